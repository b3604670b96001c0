/*
 * Gson-mapped class statistics: student_num plus a flat list of QuestionEntity records, each
 * carrying its own AnswerEntity rows. Unlike ExerciseWebModel it has no middle level, so questions
 * sit directly in question, and AnswerEntity.student is a List<String> instead of one String. Both
 * nested classes are inner (non-static), so instances built by hand need an enclosing object, e.g.
 * model.new QuestionEntity() and then question.new AnswerEntity().
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class KeTangWebModel {

    /**
     * An int, so it reads 0 when never set.
     */
    @Expose
    private int student_num;

    @Expose
    private List<QuestionEntity> question;

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public void setStudent_num(int student_num) {
        this.student_num = student_num;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public int getStudent_num() {
        return student_num;
    }

    public class QuestionEntity {
        @Expose
        private String title_key;
        /**
         * number is a String, as in ExerciseWebModel.ListEntity, so numeric ordering needs
         * parsing: as text, "10" sorts before "9".
         */
        @Expose
        private String number;
        @Expose
        private String parse_key;
        /**
         * question_accuracy is text; nothing here computes it from answer.
         */
        @Expose
        private String question_accuracy;
        /**
         * multiple, question_item_id and type_id are ints that default to 0.
         */
        @Expose
        private int multiple;
        @Expose
        private int question_item_id;
        @Expose
        private String parse;
        @Expose
        private String title;
        /**
         * uuid is a String kept alongside the int question_item_id; both are stored as given.
         */
        @Expose
        private String uuid;
        @Expose
        private int type_id;

        /**
         * Null until set; each entry is one AnswerEntity.
         */
        @Expose
        private List<AnswerEntity> answer;

        public void setTitle_key(String title_key) {
            this.title_key = title_key;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setParse_key(String parse_key) {
            this.parse_key = parse_key;
        }

        public void setQuestion_accuracy(String question_accuracy) {
            this.question_accuracy = question_accuracy;
        }

        public void setAnswer(List<AnswerEntity> answer) {
            this.answer = answer;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setMultiple(int multiple) {
            this.multiple = multiple;
        }

        public void setQuestion_item_id(int question_item_id) {
            this.question_item_id = question_item_id;
        }

        public void setParse(String parse) {
            this.parse = parse;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTitle_key() {
            return title_key;
        }

        public String getNumber() {
            return number;
        }

        public String getParse_key() {
            return parse_key;
        }

        public String getQuestion_accuracy() {
            return question_accuracy;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        public int getType_id() {
            return type_id;
        }

        public int getMultiple() {
            return multiple;
        }

        public int getQuestion_item_id() {
            return question_item_id;
        }

        public String getParse() {
            return parse;
        }

        public String getTitle() {
            return title;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * One answer row: is_answer, text and a list of student strings.
         */
        public class AnswerEntity {
            @Expose
            private int is_answer;
            @Expose
            private String text;
            /**
             * A list here, so its length comes from student.size(), whereas the AnswerEntity in
             * ExerciseWebModel stores a separate int count.
             */
            @Expose
            private List<String> student;

            public void setIs_answer(int is_answer) {
                this.is_answer = is_answer;
            }

            /**
             * Stores the given list reference, so later changes to that list show through
             * getStudent.
             */
            public void setStudent(List<String> student) {
                this.student = student;
            }

            public void setText(String text) {
                this.text = text;
            }

            public int getIs_answer() {
                return is_answer;
            }

            public List<String> getStudent() {
                return student;
            }

            public String getText() {
                return text;
            }
        }
    }
}
