/*
 * Maps a per-student answer sheet: a top-level score_mode and a list of student entries. Each
 * entry has identity fields, an attendance code, a list of picture strings and a list of
 * per-question records. Each record holds the given answer, two number strings, earned and full
 * score, a judge code, a type code and a picture string. Data nests top-down: the outer object
 * owns the student list and each ListEntity owns its QuestionsEntity list, and nothing here
 * computes across levels, such as summing scores into a total. ListEntity and QuestionsEntity are
 * inner, non-static classes, so code that builds one directly must write outer.new ListEntity()
 * and entry.new QuestionsEntity().
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * description：点击学生后显示学生答题情况的webView对应的model
 */

public class StuAnswerWebModel {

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
         * attend : 1
         * questions : [{"answer":"A","number":"1","score":2.5,"question_item_id":27,"judge":1,"full_score":2.5,"type":0},{"answer":"B","number":"1","score":2.5,"question_item_id":28,"judge":0,"full_score":2.5,"type":0}]
         * student_id : 617377
         * sequence_no : 1
         */

        @Expose private String student_name;
        /**
         * attend is an int code with no interpretation here; no method maps it to a label.
         */
        @Expose private int attend;
        @Expose private List<QuestionsEntity> questions;
        @Expose private int student_id;
        /**
         * sequence_no is an int here, while StuWebModel and SPStudentModel hold the same key as a
         * String, so values cannot move between them without conversion.
         */
        @Expose private int sequence_no;
        /**
         * This student-level List of strings is distinct from the single String pictures field on
         * each question, and nothing links the two.
         */
        @Expose private List<String> pictures;

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public void setAttend(int attend) {
            this.attend = attend;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setSequence_no(int sequence_no) {
            this.sequence_no = sequence_no;
        }

        public void setPictures(List<String> pictures) {
            this.pictures = pictures;
        }

        public String getStudent_name() {
            return student_name;
        }

        public int getAttend() {
            return attend;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public int getStudent_id() {
            return student_id;
        }

        public int getSequence_no() {
            return sequence_no;
        }

        public List<String> getPictures() {
            return pictures;
        }

        public class QuestionsEntity {
            /**
             * answer : A
             * number : 1
             * score : 2.5
             * question_item_id : 27
             * judge : 1
             * full_score : 2.5
             * type : 0
             */

            @Expose private String answer;
            /**
             * number and question_num are separate String fields with separate setters, and
             * neither is filled from the other.
             */
            @Expose private String number;
            @Expose private String question_num;
            /**
             * score and full_score are doubles, so half points such as 1.5 out of 3 survive; no
             * method here compares them or checks that score stays within full_score.
             */
            @Expose private double score;
            @Expose private int question_item_id;
            /**
             * judge and type are int codes left uninterpreted; no method here maps them to labels.
             */
            @Expose private int judge;
            @Expose private double full_score;
            @Expose private int type;
            @Expose private String pictures;//图片

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public void setQuestion_item_id(int question_item_id) {
                this.question_item_id = question_item_id;
            }

            public void setJudge(int judge) {
                this.judge = judge;
            }

            public void setFull_score(double full_score) {
                this.full_score = full_score;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setPictures(String pictures) {
                this.pictures = pictures;
            }

            public void setQuestion_num(String question_num) {
                this.question_num = question_num;
            }

            public String getNumber() {
                return number;
            }

            public double getScore() {
                return score;
            }

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public int getJudge() {
                return judge;
            }

            public double getFull_score() {
                return full_score;
            }

            public int getType() {
                return type;
            }

            public String getPictures() {
                return pictures;
            }

            public String getQuestion_num() {
                return question_num;
            }
        }
    }
}
