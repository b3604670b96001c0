/*
 * Holds one student's exam report as a flat set of strings: exam name, date, course, student
 * identity, score fields, class figures, two long text blocks and a list of per-question rows.
 * Every value, numeric-looking ones included, is a String, so the model passes text along as given
 * and any arithmetic or numeric sorting needs parsing first. The outer class and QuestionInfoBean
 * both implement Serializable and every field is exposed, so the same object can go through Gson
 * and through Java serialization.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StudentExamHtmlModel implements Serializable {

    /**
     * exam_name : X小学X年级X学科测试1
     * exam_date : 2016-10-10
     * student_name : 张三
     * student_no : 20株0001
     * exam_course : 数学
     * exam_score : 甲
     * score_level : 总分：95 / 满分：120
     * class_score : 85
     * class_rank : 1/10
     * exam_note : 本次考试注意事项内容本次考试注意事项内容本次考试注意事项内容本次考试注意事项内容注意事项内容本次考试注意事项内容本次考试本次考试注意事项内容本次考试注意事项内容本次考试注意事项内容考试注意事项内容注意事项内容本次考试注意事项内容本次考试注意事项内容本次考试注意事项内容注意事项内容注意事项内容本次考试注意事项内容
     * exam_sp : 本次考试注意事项满分实得实惠苹果公司大公司发达本次注意事项满分分为师傅呢去年今年后年明年昨天前天本次考试注意事项为今年后年明年本次考试注意事项项满分实得实惠苹果公司大公司发达本次注意事项满分分为师傅
     * question_info : [{"num":"1","qscore":"1.5","answer":"B","options":"A","score":"1","cscore":"0"},{"num":"1","qscore":"1.5","answer":"B","options":"A","score":"1","cscore":"0"},{"num":"1","qscore":"1.5","answer":"B","options":"A","score":"1","cscore":"0"},{"num":"1","qscore":"1.5","answer":"B","options":"A","score":"1","cscore":"0"}]
     */

    @Expose private String exam_name;
    /**
     * exam_date is plain text with no parsing or format check, so a date in any format passes
     * through unchanged.
     */
    @Expose private String exam_date;
    @Expose private String student_name;
    @Expose private String student_no;
    @Expose private String exam_course;
    /**
     * exam_score, score_level, class_score and class_rank are free text, so a combined value such
     * as a rank written as "3/40" stays one string, and the caller must split it to use its parts.
     */
    @Expose private String exam_score;
    @Expose private String score_level;
    @Expose private String class_score;
    @Expose private String class_rank;
    @Expose private String exam_note;
    @Expose private String exam_sp;
    /**
     * Java serialization writes this list with the report, so the assigned List implementation
     * must be serializable; a null list stays null.
     */
    @Expose private List<QuestionInfoBean> question_info;

    public String getExam_name() {
        return exam_name;
    }

    public void setExam_name(String exam_name) {
        this.exam_name = exam_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }

    public String getExam_date() {
        return exam_date;
    }

    public void setExam_date(String exam_date) {
        this.exam_date = exam_date;
    }

    public String getExam_course() {
        return exam_course;
    }

    public void setExam_course(String exam_course) {
        this.exam_course = exam_course;
    }

    public String getExam_score() {
        return exam_score;
    }

    public void setExam_score(String exam_score) {
        this.exam_score = exam_score;
    }

    public String getScore_level() {
        return score_level;
    }

    public void setScore_level(String score_level) {
        this.score_level = score_level;
    }

    public String getClass_score() {
        return class_score;
    }

    public void setClass_score(String class_score) {
        this.class_score = class_score;
    }

    public String getClass_rank() {
        return class_rank;
    }

    public void setClass_rank(String class_rank) {
        this.class_rank = class_rank;
    }

    public String getExam_note() {
        return exam_note;
    }

    public void setExam_note(String exam_note) {
        this.exam_note = exam_note;
    }

    public String getExam_sp() {
        return exam_sp;
    }

    public void setExam_sp(String exam_sp) {
        this.exam_sp = exam_sp;
    }

    public List<QuestionInfoBean> getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(List<QuestionInfoBean> question_info) {
        this.question_info = question_info;
    }

    public static class QuestionInfoBean implements Serializable {
        /**
         * num : 1
         * qscore : 1.5
         * answer : B
         * options : A
         * score : 1
         * cscore : 0
         */

        @Expose private String num;
        /**
         * qscore, score and cscore are Strings, so adding them up, for example "1.5" plus "2",
         * needs Double.parseDouble on each. Null or empty values must be handled first, since
         * parseDouble throws on them.
         */
        @Expose private String qscore;
        @Expose private String answer;
        /**
         * options and answer are separate strings, and nothing here compares them to mark a
         * question right or wrong.
         */
        @Expose private String options;
        @Expose private String score;
        @Expose private String cscore;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getQscore() {
            return qscore;
        }

        public void setQscore(String qscore) {
            this.qscore = qscore;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getCscore() {
            return cscore;
        }

        public void setCscore(String cscore) {
            this.cscore = cscore;
        }
    }
}
