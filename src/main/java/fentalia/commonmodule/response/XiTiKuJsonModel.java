/*
 * Mirrors a nested JSON document for Gson. The top-level object carries a name, score, question
 * count, ordering mode and course, plus a list of context passages and a list of sections. Each
 * section holds its own list of questions, and each question holds a course-standard object and a
 * list of knowledge points. Every field is marked @Expose, so it is still read and written when
 * Gson is built with excludeFieldsWithoutExposeAnnotation. Most numbers are kept as Strings and
 * never parsed here, and getters return the stored references, lists and arrays included, without
 * copying.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class XiTiKuJsonModel {
    /**
     * name : 试卷名称
     * score : 151
     * questionCount : 24
     * questionOrderMode : 题目排序模式.解释: 【MXM】多题多分 【MXN】多题一分 【MXS】多题一扣分【1XM】 一题多分
     * course : 语文
     */

    @Expose
    private String name;
    /**
     * Held as text. Gson's String handling accepts a JSON number such as the sample 151 and stores
     * "151", so arithmetic needs Integer.parseInt or similar, which throws NumberFormatException
     * on empty or non-numeric text.
     */
    @Expose
    private String score;
    @Expose
    private String questionCount;
    /**
     * Kept as raw text; nothing here checks that it is one of the modes listed above.
     */
    @Expose
    private String questionOrderMode;
    @Expose
    private String course;
    /**
     * Null when the JSON has no contexts key and empty when it holds [], so code iterating it must
     * handle both.
     */
    @Expose
    private List<ContextsEntity> contexts;
    /**
     * Kept in JSON array order. Walking sections and then each section's questions visits every
     * question in the paper.
     */
    @Expose
    private List<SectionsEntity> sections;

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public void setQuestionOrderMode(String questionOrderMode) {
        this.questionOrderMode = questionOrderMode;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setContexts(List<ContextsEntity> contexts) {
        this.contexts = contexts;
    }

    public void setSections(List<SectionsEntity> sections) {
        this.sections = sections;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the text form, such as "151", not a number.
     */
    public String getScore() {
        return score;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public String getQuestionOrderMode() {
        return questionOrderMode;
    }

    public String getCourse() {
        return course;
    }

    /**
     * Returns the live list, so adding or removing entries changes this model.
     */
    public List<ContextsEntity> getContexts() {
        return contexts;
    }

    /**
     * Returns the live list; edits through it change this model's sections.
     */
    public List<SectionsEntity> getSections() {
        return sections;
    }

    /**
     * Static so that Gson and callers can create it without an enclosing XiTiKuJsonModel instance;
     * the same holds for every nested entity below.
     */
    public static class ContextsEntity {
        /**
         * contextId : 1
         * content : 阅读下美学三问一文，并回答问题。
         * contentUrl :
         */

        @Expose
        private String contextId;
        @Expose
        private String content;
        @Expose
        private String contentUrl;

        public void setContextId(String contextId) {
            this.contextId = contextId;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getContextId() {
            return contextId;
        }

        public String getContent() {
            return content;
        }

        public String getContentUrl() {
            return contentUrl;
        }
    }

    /**
     * One block of the paper with its heading, body text, score and the questions it contains.
     */
    public static class SectionsEntity {
        /**
         * category : 选择题
         * multiSelect : false
         * order : 第I卷（选择题）
         * body :
         * score : 20
         * beginQuestionOrder : 1
         * additional : false
         * optional : false
         * optionalScore : 0
         * optionalChooseNum : 0
         */

        @Expose
        private String category;
        /**
         * Primitive boolean: a missing key or JSON null leaves false, so false cannot be told
         * apart from absent; additional and optional behave the same.
         */
        @Expose
        private boolean multiSelect;
        /**
         * The sample shows free heading text here, while QuestionsEntity.order in the sample is a
         * plain number string.
         */
        @Expose
        private String order;
        @Expose
        private String body;
        @Expose
        private String score;
        /**
         * Not derived from the questions list, so it and each question's order can disagree if
         * only one is edited.
         */
        @Expose
        private String beginQuestionOrder;
        @Expose
        private boolean additional;
        @Expose
        private boolean optional;
        /**
         * optionalScore and optionalChooseNum are stored whatever optional holds; nothing here
         * ties them to that flag.
         */
        @Expose
        private String optionalScore;
        @Expose
        private String optionalChooseNum;
        /**
         * Null when the section's JSON has no questions key.
         */
        @Expose
        private List<QuestionsEntity> questions;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setBeginQuestionOrder(String beginQuestionOrder) {
            this.beginQuestionOrder = beginQuestionOrder;
        }

        public void setAdditional(boolean additional) {
            this.additional = additional;
        }

        public void setOptional(boolean optional) {
            this.optional = optional;
        }

        public void setOptionalScore(String optionalScore) {
            this.optionalScore = optionalScore;
        }

        public void setOptionalChooseNum(String optionalChooseNum) {
            this.optionalChooseNum = optionalChooseNum;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            this.questions = questions;
        }

        public String getCategory() {
            return category;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public String getOrder() {
            return order;
        }

        public String getBody() {
            return body;
        }

        public String getScore() {
            return score;
        }

        public String getBeginQuestionOrder() {
            return beginQuestionOrder;
        }

        public boolean isAdditional() {
            return additional;
        }

        public boolean isOptional() {
            return optional;
        }

        public String getOptionalScore() {
            return optionalScore;
        }

        public String getOptionalChooseNum() {
            return optionalChooseNum;
        }

        /**
         * Returns the live list, so edits through it change this section.
         */
        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        /**
         * One question. Every scalar except itemMark is a String, so numeric values such as score,
         * optionNum, correct, missingScore and wordsNum must be parsed by callers.
         */
        public static class QuestionsEntity {
            /**
             * uuid : select_101_3947_1
             * category : 之前的选择题
             * order : 1
             * body : 下列加点字的读音全部正确的一组是
             * analysis :
             * bodyUrl :
             * analysisUrl :
             * score : 0
             * contextId : 6
             * optionNum : 5
             * correct : 1
             * missingScore : 1
             * itemNum :
             * wordsNum : 21
             * course : 语文
             * itemMark : [1,1,1,1,1]
             * courseStandard : {"datas":[6536],"defaultName":"语文课程标准"}
             * knowledgePoint : [{"id":7255,"name":"汉语言文学常识"}]
             */

            @Expose
            private String uuid;
            @Expose
            private String category;
            @Expose
            private String order;
            @Expose
            private String body;
            @Expose
            private String analysis;
            @Expose
            private String bodyUrl;
            @Expose
            private String analysisUrl;
            @Expose
            private String score;
            /**
             * Same field name as ContextsEntity.contextId; this class does no lookup from it to a
             * ContextsEntity.
             */
            @Expose
            private String contextId;
            @Expose
            private String optionNum;
            @Expose
            private String correct;
            @Expose
            private String missingScore;
            @Expose
            private String itemNum;
            @Expose
            private String wordsNum;
            @Expose
            private String course;
            /**
             * A JSON array of numbers becomes a double[]. The sample's whole numbers 1 arrive as
             * 1.0, and a missing key leaves null rather than an empty array.
             */
            @Expose
            private double[] itemMark;
            @Expose
            private CourseStandardEntity courseStandard;
            /**
             * A list of id and name pairs, null when the key is absent.
             */
            @Expose
            private List<KnowledgePointEntity> knowledgePoint;

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public void setOrder(String order) {
                this.order = order;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public void setBodyUrl(String bodyUrl) {
                this.bodyUrl = bodyUrl;
            }

            public void setAnalysisUrl(String analysisUrl) {
                this.analysisUrl = analysisUrl;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setContextId(String contextId) {
                this.contextId = contextId;
            }

            public void setOptionNum(String optionNum) {
                this.optionNum = optionNum;
            }

            public void setCorrect(String correct) {
                this.correct = correct;
            }

            public void setMissingScore(String missingScore) {
                this.missingScore = missingScore;
            }

            public void setItemNum(String itemNum) {
                this.itemNum = itemNum;
            }

            public void setWordsNum(String wordsNum) {
                this.wordsNum = wordsNum;
            }

            public void setCourse(String course) {
                this.course = course;
            }

            public void setItemMark(double[] itemMark) {
                this.itemMark = itemMark;
            }

            public void setCourseStandard(CourseStandardEntity courseStandard) {
                this.courseStandard = courseStandard;
            }

            public void setKnowledgePoint(List<KnowledgePointEntity> knowledgePoint) {
                this.knowledgePoint = knowledgePoint;
            }

            public String getUuid() {
                return uuid;
            }

            public String getCategory() {
                return category;
            }

            public String getOrder() {
                return order;
            }

            public String getBody() {
                return body;
            }

            public String getAnalysis() {
                return analysis;
            }

            public String getBodyUrl() {
                return bodyUrl;
            }

            public String getAnalysisUrl() {
                return analysisUrl;
            }

            public String getScore() {
                return score;
            }

            public String getContextId() {
                return contextId;
            }

            public String getOptionNum() {
                return optionNum;
            }

            public String getCorrect() {
                return correct;
            }

            public String getMissingScore() {
                return missingScore;
            }

            public String getItemNum() {
                return itemNum;
            }

            public String getWordsNum() {
                return wordsNum;
            }

            public String getCourse() {
                return course;
            }

            /**
             * Returns the array itself, so writes into it change this question's data.
             */
            public double[] getItemMark() {
                return itemMark;
            }

            public CourseStandardEntity getCourseStandard() {
                return courseStandard;
            }

            /**
             * Returns the live list without copying.
             */
            public List<KnowledgePointEntity> getKnowledgePoint() {
                return knowledgePoint;
            }

            public static class CourseStandardEntity {
                /**
                 * datas : [6536]
                 * defaultName : 语文课程标准
                 */
            }

            /**
             * id is a primitive int: a missing key leaves 0, and a JSON value that cannot be read
             * as an int makes Gson throw JsonSyntaxException while parsing.
             */
            public static class KnowledgePointEntity {
                /**
                 * id : 7255
                 * name : 汉语言文学常识
                 */

                @Expose
                private int id;
                @Expose
                private String name;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
