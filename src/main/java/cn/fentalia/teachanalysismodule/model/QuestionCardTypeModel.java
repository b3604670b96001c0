/*
 * Holds one exam paper's layout as a Gson-mapped bean: an id, a title, a time string, a score flag
 * and an ordered list of question groups. Each group pairs a starting question number with a
 * question count, a per-question value, a type code, a check flag and a missScore. Every field
 * carries @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation() still
 * reads and writes all of them, under JSON keys equal to the field names with the default naming
 * policy. Both classes implement Serializable, so the whole tree can also go through Java
 * serialization.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * description： 试题卡号的对应题目分组的model
 *
 * */
public class QuestionCardTypeModel implements Serializable {

    /**
     * web_id starts at 0, and because the class has an implicit no-arg constructor that Gson can
     * call, it keeps that 0 when the JSON omits the key.
     */
    @Expose private int web_id = 0;//试卷的id
    /**
     * Java serialization writes this list along with the object, so the List implementation
     * assigned must itself be serializable; a null list stays null after a round trip.
     */
    @Expose private List<QuestionTypeListModel> questionTypeListModels;//本次考试的题型列表
    @Expose private String name_title;
    @Expose private String time;
    /**
     * has_score is a String rather than a boolean, and nothing here interprets its value, so
     * callers compare the text themselves.
     */
    @Expose private String has_score;


    public int getWeb_id() {
        return web_id;
    }

    public void setWeb_id(int web_id) {
        this.web_id = web_id;
    }

    public List<QuestionTypeListModel> getQuestionTypeListModels() {
        return questionTypeListModels;
    }

    public void setQuestionTypeListModels(List<QuestionTypeListModel> questionTypeListModels) {
        this.questionTypeListModels = questionTypeListModels;
    }

    public String getName_title() {
        return name_title;
    }

    public void setName_title(String name_title) {
        this.name_title = name_title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHas_score() {
        return has_score;
    }

    public void setHas_score(String has_score) {
        this.has_score = has_score;
    }

    /**
     * description： 题型的model
     *
     * */
    public static class QuestionTypeListModel implements Serializable {
        /**
         * No method here derives a last question number from startQuestionNumber and
         * questionCount, or checks that one group's numbers follow on from the previous group's.
         */
        @Expose private int startQuestionNumber;//题型起始的第一题的题号
        @Expose private String name;//题型名称
        @Expose private int questionCount;//题型题目的数量
        @Expose private double questionValue;//题型题目的分值
        @Expose private int type;//题型题目的类型：判断、选择、填空、解答题

        /**
         * The initializer sets missScore to 0 for both constructors, and for Gson whenever Gson
         * builds the object through the no-arg constructor.
         */
        @Expose private double missScore = 0;

        /**
         * The JSON key is isChecked, while the accessors are isChecked() and setChecked(), so
         * renaming the field changes the key on the wire.
         */
        @Expose private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public double getMissScore() {
            return missScore;
        }

        public void setMissScore(double missScore) {
            this.missScore = missScore;
        }

        public QuestionTypeListModel() {
        }

        /**
         * The parameter order (name, type, count, value, start) differs from the field declaration
         * order, so positional calls must follow this signature; isChecked and missScore keep
         * their defaults of false and 0.
         */
        public QuestionTypeListModel(String name, int type, int questionCount, double questionValue, int startQuestionNumber) {
            this.name = name;
            this.type = type;
            this.questionCount = questionCount;
            this.questionValue = questionValue;
            this.startQuestionNumber = startQuestionNumber;
        }

        public int getStartQuestionNumber() {
            return startQuestionNumber;
        }

        public void setStartQuestionNumber(int startQuestionNumber) {
            this.startQuestionNumber = startQuestionNumber;
        }
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
        public int getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(int questionCount) {
            this.questionCount = questionCount;
        }
        public double getQuestionValue() {
            return questionValue;
        }

        public void setQuestionValue(double questionValue) {
            this.questionValue = questionValue;
        }
    }
}
