/*
 * Holds one row of the QUESTION_DB_MODEL table as a mutable bean. Its key is the Long id, which
 * may be null before the row is inserted; QuestionDbModelDao then writes the SQLite row id back
 * through setId. Every other field is a String or an Integer that may be null, matching the
 * nullable columns.
 */
package fentalia.commonmodule.db.question;

/**
 * 题目记录
 * Entity mapped to table "QUESTION_DB_MODEL".
 */
public class QuestionDbModel {

    /**
     * Null means the row is not yet stored. bindValues then leaves the parameter unbound so the
     * AUTOINCREMENT column assigns a value, which updateKeyAfterInsert copies back here.
     */
    private Long id;
    /**
     * prikey is an ordinary nullable TEXT column with no unique or key constraint; rows are
     * identified by id, so several rows can share one prikey value.
     */
    private String prikey;
    private String uuid;
    private String module_id;
    private String class_id;
    private String course_id;
    private String book_id;
    private String node_id;
    private String resource_uuid;
    /**
     * number, right_rate and score are stored as text, so the database compares them as strings;
     * for example '10' sorts before '9'.
     */
    private String number;
    private String right_rate;
    private String score;
    private String option;
    private String body;
    /**
     * type is the only field besides id that is not a String. Being an Integer it can be null, and
     * the DAO reads it with getInt only when the column is not NULL.
     */
    private Integer type;
    private String create_time;

    public QuestionDbModel() {
    }

    /**
     * Parameter order matches the column order, which is the order readEntity passes cursor values
     * in.
     */
    public QuestionDbModel(Long id, String prikey, String uuid, String module_id, String class_id, String course_id, String book_id, String node_id, String resource_uuid, String number, String right_rate, String score, String option, String body, Integer type, String create_time) {
        this.id = id;
        this.prikey = prikey;
        this.uuid = uuid;
        this.module_id = module_id;
        this.class_id = class_id;
        this.course_id = course_id;
        this.book_id = book_id;
        this.node_id = node_id;
        this.resource_uuid = resource_uuid;
        this.number = number;
        this.right_rate = right_rate;
        this.score = score;
        this.option = option;
        this.body = body;
        this.type = type;
        this.create_time = create_time;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by the DAO after an insert, with the new row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getResource_uuid() {
        return resource_uuid;
    }

    public void setResource_uuid(String resource_uuid) {
        this.resource_uuid = resource_uuid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRight_rate() {
        return right_rate;
    }

    public void setRight_rate(String right_rate) {
        this.right_rate = right_rate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

}
