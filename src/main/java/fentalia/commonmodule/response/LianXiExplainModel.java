/*
 * Maps a response envelope of a status code, a message and a data object into nested Serializable
 * classes: data holds a list of items and a list of students, and each student holds a list of
 * answers that point to items by item_id. Gson fills the fields directly, and @Expose on each
 * keeps it in when Gson is built to exclude unannotated fields. Every getter returns the stored
 * reference, so lists handed out are the same ones held here. Absent keys leave objects and lists
 * null and ints 0.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LianXiExplainModel implements Serializable {
    /**
     * Only the outer class pins serialVersionUID; the nested classes get one computed from their
     * structure, so adding or renaming a field in any of them stops older serialized copies of
     * that class from reading back.
     */
    private static final long serialVersionUID = -1056783430576090442L;

    /**
     * data : {"item_list":[{"item_id":"id_1","number": "1","question_type":0,"correct":"A","uuid":"uuid值","key":"1"},{"item_id":"id_2","number": "2","question_type":1,"correct":"ABCD","uuid":"uuid值","key":"2"}],"student_list":[{"student_id":线上答案id,"student_name":"学生姓名","status":未讲评时为0  讲评时为1,"answers":[{"item_id":"id_1","answer":"A","if_right":1},{"item_id":"id_2","answer":"AC","if_right":0}]}]}
     * msg : OK
     * status : 200
     */

    @Expose
    private DataEntity data;
    @Expose
    private String msg;
    /**
     * A missing status reads as 0, which a caller cannot tell apart from a real 0.
     */
    @Expose
    private int status;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Holds the two collections of the payload side by side; nothing here ties a student's answers
     * to item_list entries except the shared item_id values, which callers must match themselves.
     */
    public static class DataEntity implements Serializable {
        /**
         * item_id : id_1
         * number : 1
         * question_type : 0
         * correct : A
         * uuid : uuid值
         * key : 1
         */

        @Expose
        private List<ItemListEntity> item_list;
        /**
         * student_id : 线上答案id
         * student_name : 学生姓名
         * status : 未讲评时为0  讲评时为1
         * answers : [{"item_id":"id_1","answer":"A","if_right":1},{"item_id":"id_2","answer":"AC","if_right":0}]
         */

        @Expose
        private List<StudentListEntity> student_list;

        public void setItem_list(List<ItemListEntity> item_list) {
            this.item_list = item_list;
        }

        public void setStudent_list(List<StudentListEntity> student_list) {
            this.student_list = student_list;
        }

        public List<ItemListEntity> getItem_list() {
            return item_list;
        }

        public List<StudentListEntity> getStudent_list() {
            return student_list;
        }

        /**
         * One entry of item_list; number and key are kept as strings even though the sample
         * carries digits, so sorting by them is textual ("10" sorts before "2") unless a caller
         * parses them.
         */
        public static class ItemListEntity implements Serializable {
            @Expose
            private String item_id;
            @Expose
            private String number;
            @Expose
            private int question_type;
            @Expose
            private String correct;
            @Expose
            private String uuid;
            @Expose
            private String key;

            public void setItem_id(String item_id) {
                this.item_id = item_id;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setQuestion_type(int question_type) {
                this.question_type = question_type;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getItem_id() {
                return item_id;
            }

            public String getNumber() {
                return number;
            }

            public int getQuestion_type() {
                return question_type;
            }

            public String getCorrect() {
                return correct;
            }

            public String getUuid() {
                return uuid;
            }

            public String getKey() {
                return key;
            }
        }

        public static class StudentListEntity implements Serializable {
            /**
             * student_id is an int, so Gson fails the whole parse if the server sends a value here
             * that is not an integer or is outside int range.
             */
            @Expose
            private int student_id;
            @Expose
            private String student_name;
            @Expose
            private int status;
            /**
             * item_id : id_1
             * answer : A
             * if_right : 1
             */

            @Expose
            private List<AnswersEntity> answers;

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public void setStudent_name(String student_name) {
                this.student_name = student_name;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setAnswers(List<AnswersEntity> answers) {
                this.answers = answers;
            }

            public int getStudent_id() {
                return student_id;
            }

            public String getStudent_name() {
                return student_name;
            }

            public int getStatus() {
                return status;
            }

            public List<AnswersEntity> getAnswers() {
                return answers;
            }

            /**
             * One student's reply to one item; item_id here is an int while ItemListEntity keeps
             * item_id as a String, so linking an answer to its item requires converting one side
             * before comparing.
             */
            public static class AnswersEntity implements Serializable {
                @Expose
                private int item_id;
                @Expose
                private String answer;
                /**
                 * if_right is an int flag, 1 or 0 in the sample; a missing value reads as 0.
                 */
                @Expose
                private int if_right;

                public void setItem_id(int item_id) {
                    this.item_id = item_id;
                }

                public void setAnswer(String answer) {
                    this.answer = answer;
                }

                public void setIf_right(int if_right) {
                    this.if_right = if_right;
                }

                public int getItem_id() {
                    return item_id;
                }

                public String getAnswer() {
                    return answer;
                }

                public int getIf_right() {
                    return if_right;
                }
            }
        }
    }
}
