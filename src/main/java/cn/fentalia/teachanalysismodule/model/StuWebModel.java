/*
 * Maps a per-student score list: a score_mode plus entries giving each student's name, id,
 * attendance code, score and full_score, and the ints right_num and total_num. All fields are
 * exposed. ListEntity is an inner class, so building one in code needs an enclosing instance via
 * outer.new ListEntity().
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StuWebModel {

    /**
     * score_mode : 0
     */

    @Expose private int score_mode;
    @Expose private List<ListEntity> list;

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public class ListEntity {
        /**
         * score : 1
         * attend : 1
         * total_num : 88
         * student_id : 64
         * full_score : 2.5
         * right_num : 1
         * sequence_no : 1
         */

        @Expose private double score;
        /**
         * attend is an int left uninterpreted here; no method maps it to a label.
         */
        @Expose private int attend;
        /**
         * total_num and right_num are ints while score and full_score are doubles, and no method
         * here relates or checks any of them against the others.
         */
        @Expose private int total_num;
        @Expose private String name;
        @Expose private int student_id;
        @Expose private double full_score;
        @Expose private int right_num;
        /**
         * sequence_no is a String here but an int in StuAnswerWebModel.ListEntity, so code copying
         * between the two needs Integer.parseInt or String.valueOf.
         */
        @Expose private String sequence_no;

        public void setScore(double score) {
            this.score = score;
        }

        public void setAttend(int attend) {
            this.attend = attend;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setFull_score(double full_score) {
            this.full_score = full_score;
        }

        public void setRight_num(int right_num) {
            this.right_num = right_num;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public double getScore() {
            return score;
        }

        public int getAttend() {
            return attend;
        }

        public int getTotal_num() {
            return total_num;
        }

        public String getName() {
            return name;
        }

        public int getStudent_id() {
            return student_id;
        }

        public double getFull_score() {
            return full_score;
        }

        public int getRight_num() {
            return right_num;
        }

        public String getSequence_no() {
            return sequence_no;
        }
    }
}
