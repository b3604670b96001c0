/*
 * Serializable, Gson-mapped answer card: a name_title and time, then QuestionEntity entries that
 * each hold ListEntity rows. Every value, scores and numbers included, is a String, so a total
 * such as "10" must be parsed before any arithmetic. Both nested classes are static and also
 * Serializable. Java serialization needs this, because writing the root also writes every nested
 * object it reaches.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HtmlQuestionCardAnswerModel implements Serializable {

    @Expose
    private String name_title;
    /**
     * time is a plain String; no date parsing happens in this class.
     */
    @Expose
    private String time;

    /**
     * For Java serialization the list object itself must be serializable too; an ArrayList is, and
     * Gson fills List fields with one.
     */
    @Expose
    private List<QuestionEntity> question;

    public void setName_title(String name_title) {
        this.name_title = name_title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public String getName_title() {
        return name_title;
    }

    public String getTime() {
        return time;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    /**
     * Without implements Serializable here, writing a root whose question list is non-empty would
     * throw NotSerializableException.
     */
    public static class QuestionEntity implements Serializable {
        @Expose
        private String type;
        @Expose
        private String number;
        @Expose
        private String type_name;
        /**
         * totalScore is camelCase while type_name uses underscores, so under default naming the
         * JSON keys must match each spelling exactly.
         */
        @Expose
        private String totalScore;

        @Expose
        private List<ListEntity> list;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setTotalScore(String totalScore) {
            this.totalScore = totalScore;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public String getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * One row of a QuestionEntity list; number, score and the option fields are all Strings
         * stored as given.
         */
        public static class ListEntity implements Serializable {
            @Expose
            private String number;
            @Expose
            private String score;
            @Expose
            private String leakageScore;
            /**
             * selectedOptions and optionsNumber are kept as raw text; they are not parsed here or
             * checked against each other.
             */
            @Expose
            private String selectedOptions;
            @Expose
            private String optionsNumber;
            @Expose
            private String uuid;

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setLeakageScore(String leakageScore) {
                this.leakageScore = leakageScore;
            }

            public void setSelectedOptions(String selectedOptions) {
                this.selectedOptions = selectedOptions;
            }

            public void setOptionsNumber(String optionsNumber) {
                this.optionsNumber = optionsNumber;
            }

            public String getNumber() {
                return number;
            }

            public String getScore() {
                return score;
            }

            public String getLeakageScore() {
                return leakageScore;
            }

            public String getSelectedOptions() {
                return selectedOptions;
            }

            public String getOptionsNumber() {
                return optionsNumber;
            }
        }
    }
}
