/*
 * Holds one answer-card draft row: an optional Long key, a creation time and two text payloads.
 * QuestionCardModelDao fills it through the four-argument constructor when reading, and reads it
 * back through the getters when binding.
 */
package fentalia.commonmodule.db.questioncard;

/**
 * 答题卡草稿
 * Entity mapped to table "QUESTION_CARD_MODEL".
 */
public class QuestionCardModel {

    /**
     * Stays null until the first insert, when QuestionCardModelDao stores the new row id here.
     */
    private Long id;
    /**
     * A primitive, so it is 0 rather than null when unset, which matches its NOT NULL column.
     */
    private long create_time;
    private String question_type_model;
    private String question_data;

    public QuestionCardModel() {
    }

    public QuestionCardModel(Long id, long create_time, String question_type_model, String question_data) {
        this.id = id;
        this.create_time = create_time;
        this.question_type_model = question_type_model;
        this.question_data = question_data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getQuestion_type_model() {
        return question_type_model;
    }

    public void setQuestion_type_model(String question_type_model) {
        this.question_type_model = question_type_model;
    }

    public String getQuestion_data() {
        return question_data;
    }

    public void setQuestion_data(String question_data) {
        this.question_data = question_data;
    }

}
