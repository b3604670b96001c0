/*
 * Pairs a question list with a student list. Each question has a string uuid, an int type and
 * options, and text fields with matching key fields. Each student has an id, a name and
 * per-question answers that also carry a uuid.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class DaoXueDetailModel implements Serializable {

    private List<QuestionListBean> question_list;
    private List<StudentListBean> student_list;

    public List<QuestionListBean> getQuestion_list() {
        return question_list;
    }

    public List<StudentListBean> getStudent_list() {
        return student_list;
    }

    public static class QuestionListBean implements Serializable {

        private String uuid;
        private int type;
        private String title;
        private String title_key;
        private String parse;
        private String parse_key;
        private String answer;
        private String correct;
        /**
         * Unlike the string fields around it, options is an int, so it reads 0 when absent.
         */
        private int options;

        public String getUuid() {
            return uuid;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_key() {
            return title_key;
        }

        public String getParse() {
            return parse;
        }

        public String getParse_key() {
            return parse_key;
        }

        public String getAnswer() {
            return answer;
        }

        public String getCorrect() {
            return correct;
        }

        public int getOptions() {
            return options;
        }
    }

    public static class StudentListBean implements Serializable {

        private int student_id;
        private String student_name;
        private List<AnswersBean> answers;

        public int getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public List<AnswersBean> getAnswers() {
            return answers;
        }

        public static class AnswersBean implements Serializable {

            /**
             * To pair an answer with a question, compare this uuid with QuestionListBean's uuid
             * using equals; == on strings tests reference identity, not content.
             */
            private String uuid;
            private String answer;
            /**
             * Because this is an int, an answer missing the value reads 0 and cannot be told apart
             * from an explicit 0.
             */
            private int is_right;

            public String getUuid() {
                return uuid;
            }

            public String getAnswer() {
                return answer;
            }

            public int getIs_right() {
                return is_right;
            }
        }
    }
}
