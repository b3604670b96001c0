/*
 * Builds the data_json body for question/save as a Gson tree. The top level holds the card's name,
 * categories, contexts, total score, question count, course, order mode and a list of sections.
 * Each section holds its category, order, scores, body and questions. Each question carries its
 * score, correct answer, option count, text, analysis and links. Every field is @Expose and every
 * class has only setters, so only Gson's output matters. Scores and orders go out as strings,
 * while questionCount, questionOrderMode and optionNum go out as JSON numbers.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An answer card as question/save takes it (data_json): the question bank's paper schema (as XiTiKuJsonModel reads it),
 * with numeric counts and the categories, item marks, knowledge points and course standard it posts empty.
 */
public class XitikuPostJsonModel {

    @Expose
    private String name;
    /**
     * An empty list is written as []. A null list is left out, because default Gson skips null
     * fields.
     */
    @Expose
    private List<String> categories;
    @Expose
    private List<String> contexts;
    @Expose
    private List<SectionsBean> sections;
    /**
     * The total score is a string, unlike questionCount below.
     */
    @Expose
    private String score;
    /**
     * Written as a JSON number, while score and the section and question orders stay strings.
     */
    @Expose
    private int questionCount;
    @Expose
    private String course;
    @Expose
    private int questionOrderMode;

    public void setName(String name) {
        this.name = name;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setContexts(List<String> contexts) {
        this.contexts = contexts;
    }

    public void setSections(List<SectionsBean> sections) {
        this.sections = sections;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setQuestionOrderMode(int questionOrderMode) {
        this.questionOrderMode = questionOrderMode;
    }

    /**
     * One section of the card, grouping its questions under a category. Its score and
     * optionalScore are strings like the top-level score.
     */
    public static class SectionsBean {

        @Expose
        private String category;
        @Expose
        private String order;
        @Expose
        private String score;
        @Expose
        private String body;
        @Expose
        private String optionalScore;
        /**
         * Questions of this section in the order they are posted; each has its own order string.
         */
        @Expose
        private List<QuestionsBean> questions;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setOptionalScore(String optionalScore) {
            this.optionalScore = optionalScore;
        }

        public void setQuestions(List<QuestionsBean> questions) {
            this.questions = questions;
        }

        /**
         * One question of the card. Its category and course repeat at question level what the
         * section and card also carry.
         */
        public static class QuestionsBean {

            @Expose
            private String category;
            @Expose
            private String uuid;
            @Expose
            private String score;
            /**
             * The only numeric field of a question; Gson writes it as a number.
             */
            @Expose
            private int optionNum;
            @Expose
            private String missingScore;
            @Expose
            private String correct;
            /**
             * itemMark and knowledgePoint are posted empty for an answer card, so each should be
             * set to an empty list rather than left null if the key must appear.
             */
            @Expose
            private List<String> itemMark;
            @Expose
            private List<String> knowledgePoint;
            @Expose
            private String order;
            @Expose
            private String analysis;
            /**
             * body and analysis hold text, and bodyUrl and analysisUrl sit beside them; nothing
             * here requires either pair to be set.
             */
            @Expose
            private String body;
            @Expose
            private String bodyUrl;
            @Expose
            private String analysisUrl;
            @Expose
            private String course;
            /**
             * CourseStandardBean declares no fields, so when set, Gson writes it as {}; when left
             * null, the key is dropped.
             */
            @Expose
            private CourseStandardBean courseStandard;

            public void setCategory(String category) {
                this.category = category;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setOptionNum(int optionNum) {
                this.optionNum = optionNum;
            }

            public void setMissingScore(String missingScore) {
                this.missingScore = missingScore;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public void setItemMark(List<String> itemMark) {
                this.itemMark = itemMark;
            }

            public void setKnowledgePoint(List<String> knowledgePoint) {
                this.knowledgePoint = knowledgePoint;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public void setBodyUrl(String bodyUrl) {
                this.bodyUrl = bodyUrl;
            }

            public void setAnalysisUrl(String analysisUrl) {
                this.analysisUrl = analysisUrl;
            }

            public void setCourse(String course) {
                this.course = course;
            }

            public void setCourseStandard(CourseStandardBean courseStandard) {
                this.courseStandard = courseStandard;
            }

            /** The question's place in the course standard (none for an answer card). */
            public static class CourseStandardBean {
            }
        }
    }
}
