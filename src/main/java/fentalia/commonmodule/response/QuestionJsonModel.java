/*
 * Builds a question set for serialization: a title, an int period_id and a list of QuestionsBean
 * entries, each filled field by field through setters. Only the list and each entry's title can be
 * read back in code. The other values have no getters, so they leave only through serialization.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class QuestionJsonModel implements Serializable {

    private String title;
    private int period_id;
    /**
     * questions starts null. setQuestions stores the caller's list reference, not a copy, so later
     * changes to that list appear here and in serialized output.
     */
    private List<QuestionsBean> questions;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }

    public List<QuestionsBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsBean> questions) {
        this.questions = questions;
    }

    public static class QuestionsBean implements Serializable {

        private String uuid;
        private int type;
        private int number;
        private String title;
        private String answer;
        private int options;
        private String parse;
        /**
         * rate is a string, not a number, so whatever text the caller passes is written out
         * unchanged.
         */
        private String rate;

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setOptions(int options) {
            this.options = options;
        }

        public void setParse(String parse) {
            this.parse = parse;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
