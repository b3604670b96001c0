/*
 * Wraps a data block with three lists: contexts, each holding an int contextId and content;
 * questions; and students. Each question has a name, a number, an int type and a list of items.
 * Each item carries item_id, number, key, title, answer, correct, options, parse and score
 * strings, plus an int contextId and the optional fields. Each student has an id, a name and
 * answers that also carry an item_id.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class KaoShiExplainModel implements Serializable {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {

        private List<ContextsEntity> contexts;
        private List<QuestionListEntity> question_list;
        private List<StudentListEntity> student_list;

        public List<ContextsEntity> getContexts() {
            return contexts;
        }

        public List<QuestionListEntity> getQuestion_list() {
            return question_list;
        }

        public List<StudentListEntity> getStudent_list() {
            return student_list;
        }

        public static class ContextsEntity implements Serializable {

            private int contextId;
            private String content;

            public int getContextId() {
                return contextId;
            }

            public String getContent() {
                return content;
            }
        }

        public static class QuestionListEntity implements Serializable {

            private String name;
            private String number;
            private int type;
            private List<ItemListEntity> item_list;

            public String getName() {
                return name;
            }

            public String getNumber() {
                return number;
            }

            public int getType() {
                return type;
            }

            public List<ItemListEntity> getItem_list() {
                return item_list;
            }

            public static class ItemListEntity implements Serializable {

                /**
                 * Here item_id is a string, while AnswersEntity.item_id is an int, so matching an
                 * answer to its item needs a conversion. For example, String.valueOf(12) equals
                 * "12"; going the other way, Integer.parseInt on this side throws
                 * NumberFormatException for non-numeric text.
                 */
                private String item_id;
                private String number;
                private String key;
                private String title;
                private String answer;
                private String correct;
                /**
                 * options is a string here, unlike the int options field in DaoXueDetailModel's
                 * question bean, so code that moves values between the two models must convert
                 * them.
                 */
                private String options;
                private String parse;
                private String score;
                /**
                 * Shares its int type with ContextsEntity.contextId, so comparing the two is a
                 * plain ==. An absent value reads 0 and would therefore match any other absent
                 * value.
                 */
                private int contextId;
                private int optional;
                private int optional_num;
                /**
                 * optional_sub stays null when absent, so check it before iterating, whatever
                 * optional and optional_num hold; nothing in this class ties the list's size to
                 * optional_num.
                 */
                private List<String> optional_sub;

                public String getItem_id() {
                    return item_id;
                }

                public String getNumber() {
                    return number;
                }

                public String getKey() {
                    return key;
                }

                public String getTitle() {
                    return title;
                }

                public String getAnswer() {
                    return answer;
                }

                public String getCorrect() {
                    return correct;
                }

                public String getOptions() {
                    return options;
                }

                public String getParse() {
                    return parse;
                }

                public String getScore() {
                    return score;
                }

                /**
                 * score is the only item field with a setter, so it is the one value callers can
                 * rewrite after loading.
                 */
                public void setScore(String score) {
                    this.score = score;
                }

                public int getContextId() {
                    return contextId;
                }

                public int getOptional() {
                    return optional;
                }

                public int getOptional_num() {
                    return optional_num;
                }

                public List<String> getOptional_sub() {
                    return optional_sub;
                }
            }
        }

        public static class StudentListEntity implements Serializable {

            private int student_id;
            private String student_name;
            private List<AnswersEntity> answers;

            public int getStudent_id() {
                return student_id;
            }

            public String getStudent_name() {
                return student_name;
            }

            public List<AnswersEntity> getAnswers() {
                return answers;
            }

            public static class AnswersEntity implements Serializable {

                private int item_id;
                private String answer;
                /**
                 * This is a string, like the item score, so totals need parsing first.
                 */
                private String score;

                public int getItem_id() {
                    return item_id;
                }

                public String getAnswer() {
                    return answer;
                }

                public String getScore() {
                    return score;
                }
            }
        }
    }
}
