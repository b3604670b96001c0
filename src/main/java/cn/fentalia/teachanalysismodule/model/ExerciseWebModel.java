/*
 * Gson-mapped tree of exercise statistics. The root carries student_num, score_mode, question_pic
 * and a list of QuestionEntity entries; each entry holds ListEntity items, and each item holds
 * AnswerEntity rows. Every field is marked @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation still reads and writes all of them. The three nested
 * classes are inner (non-static), so code that builds them by hand needs an enclosing instance,
 * e.g. model.new QuestionEntity() and then question.new ListEntity(). Fields never set stay 0 for
 * ints and null for Strings and lists.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ExerciseWebModel {

    /**
     * student_num and score_mode are ints and read 0 when never set.
     */
    @Expose
    private int student_num;
    @Expose
    private int score_mode;
    /**
     * Plain strings; nothing here checks or resolves them.
     */
    @Expose
    private List<String> question_pic;

    /**
     * Null until set; code walking the tree should check before iterating.
     */
    @Expose
    private List<QuestionEntity> question;

    public void setQuestion_pic(List<String> question_pic) {
        this.question_pic = question_pic;
    }

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setStudent_num(int student_num) {
        this.student_num = student_num;
    }

    public List<String> getQuestion_pic() {
        return question_pic;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public int getStudent_num() {
        return student_num;
    }

    /**
     * One entry of question, carrying number, type_name, type_id, count and its own ListEntity
     * list.
     */
    public class QuestionEntity {
        @Expose
        private int number;
        @Expose
        private String type_name;
        @Expose
        private int type_id;
        /**
         * count is stored as given; nothing here ties it to list.size().
         */
        @Expose
        private int count;

        /**
         * Null until set, like every list in this tree.
         */
        @Expose
        private List<ListEntity> list;

        public void setNumber(int number) {
            this.number = number;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public int getType_id() {
            return type_id;
        }

        public int getCount() {
            return count;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * One item inside QuestionEntity.list; its scores and accuracy are Strings, while counts
         * and ids are ints.
         */
        public class ListEntity {
            @Expose
            private int error_count;
            @Expose
            private String uuid;
            @Expose
            private String pid_title;
            /**
             * A String here, while QuestionEntity.number is an int, so code comparing the two must
             * convert one side.
             */
            @Expose
            private String number;
            @Expose
            private String parse_key;
            @Expose
            private String pid_title_key;
            /**
             * full_score and avg_score are text, so arithmetic on them needs parsing first, e.g.
             * Double.parseDouble("4.5") gives 4.5.
             */
            @Expose
            private String full_score;
            @Expose
            private String avg_score;
            /**
             * multiple, question_item_id and weike are ints that default to 0 when never set.
             */
            @Expose
            private int multiple;
            @Expose
            private String accuracy;
            /**
             * question_item_id is an int id kept alongside the String uuid; nothing here links the
             * two.
             */
            @Expose
            private int question_item_id;
            @Expose
            private String title;
            @Expose
            private String error;
            @Expose
            private String parse;
            @Expose
            private String title_key;
            @Expose
            private int weike;

            /**
             * Per-item AnswerEntity rows; null until set.
             */
            @Expose
            private List<AnswerEntity> answer;
            /**
             * The element type is a wildcard, so readers get Object elements and must cast. With
             * Gson, JSON objects placed here come back as maps, not as model objects.
             */
            @Expose
            private List<?> child;

            public void setTitle_key(String title_key) {
                this.title_key = title_key;
            }

            public void setMultiple(int multiple) {
                this.multiple = multiple;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }

            public void setWeike(int weike) {
                this.weike = weike;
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

            public void setError(String error) {
                this.error = error;
            }

            public void setError_count(int error_count) {
                this.error_count = error_count;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setPid_title(String pid_title) {
                this.pid_title = pid_title;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setParse_key(String parse_key) {
                this.parse_key = parse_key;
            }

            public void setAnswer(List<AnswerEntity> answer) {
                this.answer = answer;
            }

            public void setPid_title_key(String pid_title_key) {
                this.pid_title_key = pid_title_key;
            }

            public void setFull_score(String full_score) {
                this.full_score = full_score;
            }

            public void setAvg_score(String avg_score) {
                this.avg_score = avg_score;
            }

            /**
             * Accepts any list; no element type is checked.
             */
            public void setChild(List<?> child) {
                this.child = child;
            }

            public String getTitle_key() {
                return title_key;
            }

            public int getMultiple() {
                return multiple;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public int getWeike() {
                return weike;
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

            public String getError() {
                return error;
            }

            public int getError_count() {
                return error_count;
            }

            public String getUuid() {
                return uuid;
            }

            public String getPid_title() {
                return pid_title;
            }

            public String getNumber() {
                return number;
            }

            public String getParse_key() {
                return parse_key;
            }

            public List<AnswerEntity> getAnswer() {
                return answer;
            }

            public String getPid_title_key() {
                return pid_title_key;
            }

            public String getFull_score() {
                return full_score;
            }

            public String getAvg_score() {
                return avg_score;
            }

            public List<?> getChild() {
                return child;
            }

            /**
             * One answer row of a ListEntity. student is a single String here, whereas the
             * AnswerEntity in KeTangWebModel keeps a List<String>.
             */
            public class AnswerEntity {
                /**
                 * is_answer is an int flag; nothing in this class limits its values.
                 */
                @Expose
                private int is_answer;
                @Expose
                private String student;
                /**
                 * count is independent of student; this class derives neither from the other.
                 */
                @Expose
                private int count;
                @Expose
                private String text;

                public void setIs_answer(int is_answer) {
                    this.is_answer = is_answer;
                }

                public void setStudent(String student) {
                    this.student = student;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public int getIs_answer() {
                    return is_answer;
                }

                public String getStudent() {
                    return student;
                }

                public int getCount() {
                    return count;
                }

                public String getText() {
                    return text;
                }
            }
        }
    }
}
