/*
 * Holds a student list in which each student has an int id, a name, an int status and a list of
 * answers. Each answer carries an int item_id, an answer string, an int if_right and a string
 * score. Most fields have setters, so callers can build or rewrite the structure themselves rather
 * than relying only on loaded data.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class JiangJieStudentAnswerModel implements Serializable {

    private List<StudentListBean> student_list;

    public List<StudentListBean> getStudent_list() {
        return student_list;
    }

    /**
     * Replaces the whole list reference; the passed list is kept rather than copied, so the
     * caller's later edits to it show here too.
     */
    public void setStudent_list(List<StudentListBean> student_list) {
        this.student_list = student_list;
    }

    public static class StudentListBean implements Serializable {

        private int student_id;
        private String student_name;
        private int status;
        private List<AnswersBean> answers;

        public int getStudent_id() {
            return student_id;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public int getStatus() {
            return status;
        }

        public List<AnswersBean> getAnswers() {
            return answers;
        }

        public void setAnswers(List<AnswersBean> answers) {
            this.answers = answers;
        }

        public static class AnswersBean implements Serializable {

            private int item_id;
            private String answer;
            private int if_right;
            /**
             * score is a string while if_right is an int, so summing scores needs parsing. For
             * example, "2.5" needs Double.parseDouble, because Integer.parseInt would throw on it.
             */
            private String score;

            public int getItem_id() {
                return item_id;
            }

            public void setItem_id(int item_id) {
                this.item_id = item_id;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public int getIf_right() {
                return if_right;
            }

            public void setIf_right(int if_right) {
                this.if_right = if_right;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }
}
