/*
 * Holds exam-wide figures for one paper: a score_mode, total and attend counts with two name
 * lists, a question count, total and average scores, an average accuracy, and a list of bands.
 * Each band pairs an int num with a section label. The types are mixed, with ints for counts, a
 * double for total_score and Strings for the two averages, so the averages need parsing before
 * arithmetic. ListEntity is an inner class, so building one in code needs outer.new ListEntity().
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ZhaiYaoModel {

    /**
     * score_mode : 0
     * total_num : 6
     * attend_num : 1
     * avg_question_accuracy : 11.11
     * total_score : 15
     * title : 模板3期中试卷1
     * list : [{"num":10,"section":"0.0-2.5"},{"num":0,"section":"2.6-5.0"},{"num":1,"section":"5.1-7.5"},{"num":0,"section":"7.6-10.0"},{"num":0,"section":"10.1-12.5"},{"num":0,"section":"12.6-15.0"}]
     * avg_score : 1.06
     * question_num : 6
     */

    @Expose private int score_mode;
    @Expose private int total_num;
    /**
     * attend_num and the attend_student and not_attend_student lists are set independently, so
     * nothing here guarantees that the count equals a list size; callers should not assume they
     * match.
     */
    @Expose private int attend_num;
    @Expose private List<String> not_attend_student;
    @Expose private String avg_question_accuracy;
    /**
     * total_score is a double while avg_score is a String, so relating the two, for example an
     * average of "1.5" against a total of 15.0, needs Double.parseDouble on the average first.
     */
    @Expose private double total_score;
    @Expose private String title;
    @Expose private List<ListEntity> list;
    @Expose private List<String> attend_student;
    @Expose private String avg_score;
    @Expose private int question_num;

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setAttend_num(int attend_num) {
        this.attend_num = attend_num;
    }

    public void setNot_attend_student(List<String> not_attend_student) {
        this.not_attend_student = not_attend_student;
    }

    public void setAvg_question_accuracy(String avg_question_accuracy) {
        this.avg_question_accuracy = avg_question_accuracy;
    }

    public void setTotal_score(double total_score) {
        this.total_score = total_score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setAttend_student(List<String> attend_student) {
        this.attend_student = attend_student;
    }

    public void setAvg_score(String avg_score) {
        this.avg_score = avg_score;
    }

    public void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getAttend_num() {
        return attend_num;
    }

    public List<String> getNot_attend_student() {
        return not_attend_student;
    }

    public String getAvg_question_accuracy() {
        return avg_question_accuracy;
    }

    public double getTotal_score() {
        return total_score;
    }

    public String getTitle() {
        return title;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public List<String> getAttend_student() {
        return attend_student;
    }

    public String getAvg_score() {
        return avg_score;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public class ListEntity {
        /**
         * num : 10
         * section : 0.0-2.5
         */

        @Expose private int num;
        /**
         * section is a label string whose bounds are not parsed here, so a caller that needs the
         * numbers must split the text itself.
         */
        @Expose private String section;

        public void setNum(int num) {
            this.num = num;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public int getNum() {
            return num;
        }

        public String getSection() {
            return section;
        }
    }
}
