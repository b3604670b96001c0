/*
 * Holds one student's exercise report: exam name, date, course, student identity, the student's
 * and the class's rates, a class rank, and a list of per-question rows. Apart from is_right, every
 * value is a String, so rates and ranks arrive and leave as text and need parsing for any
 * calculation. Both classes implement Serializable and every field is exposed, so the object works
 * with both Gson and Java serialization.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StudentExerciseHtmlModel implements Serializable {

    /**
     * exam_name : X小学X年级X学科练习1
     * exam_date : 2016-10-10
     * student_name : 张三
     * student_no : 20株0001
     * exam_course : 数学
     * exam_rate : 100
     * class_rate : 85
     * class_rank : 1
     * question_info : [{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"},{"num":"1","options":"A","answer":"B","is_right":0,"crate":"0"}]
     */

    @Expose private String exam_name;
    @Expose private String student_name;
    @Expose private String student_no;
    @Expose private String exam_date;
    @Expose private String exam_course;
    /**
     * exam_rate and class_rate are Strings with no numeric check, so comparing "85" with "100"
     * needs both parsed; compared as text, "85" sorts after "100".
     */
    @Expose private String exam_rate;
    @Expose private String class_rate;
    @Expose private String class_rank;
    /**
     * Java serialization writes this list with the report, so the assigned List implementation
     * must be serializable.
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

    public String getExam_rate() {
        return exam_rate;
    }

    public void setExam_rate(String exam_rate) {
        this.exam_rate = exam_rate;
    }

    public String getClass_rate() {
        return class_rate;
    }

    public void setClass_rate(String class_rate) {
        this.class_rate = class_rate;
    }

    public String getClass_rank() {
        return class_rank;
    }

    public void setClass_rank(String class_rank) {
        this.class_rank = class_rank;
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
         * options : A
         * answer : B
         * is_right : 0
         * crate : 0
         */

        @Expose private String num;
        @Expose private String options;
        @Expose private String answer;
        /**
         * is_right is the only int in the row and its values are not interpreted here. It is set
         * separately from options and answer, so nothing recomputes it when those change.
         */
        @Expose private int is_right;
        /**
         * crate is a String like the other row fields, so any numeric use needs parsing and a
         * guard against null.
         */
        @Expose private String crate;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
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

        public int getIs_right() {
            return is_right;
        }

        public void setIs_right(int is_right) {
            this.is_right = is_right;
        }

        public String getCrate() {
            return crate;
        }

        public void setCrate(String crate) {
            this.crate = crate;
        }
    }
}
