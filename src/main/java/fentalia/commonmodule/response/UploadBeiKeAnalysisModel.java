/*
 * Upload payload with title, class_id, course_id, a long create_time and key at the top level,
 * plus two lists. The question list holds entries with summary text and per-student DetailsBean
 * answers. The pic_json list pairs a student_id and attend value with its own key string. Answers
 * are grouped under each question rather than under each student, the opposite of
 * UploadAnalysisModel's json_data layout. The top level has getters and setters, while the nested
 * beans are mostly set-only.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UploadBeiKeAnalysisModel implements Serializable {

    private String title;
    private int class_id;
    private int course_id;
    /**
     * A long, so values past int range fit, for example a millisecond count like
     * 1,600,000,000,000. The unit is whatever the caller passes.
     */
    private long create_time;
    private String key;
    private List<Question> question;
    private List<Pic_json> pic_json;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Question> getQuestion() {
        return question;
    }

    public void setQuestion(List<Question> question) {
        this.question = question;
    }

    public List<Pic_json> getPic_json() {
        return pic_json;
    }

    public void setPic_json(List<Pic_json> pic_json) {
        this.pic_json = pic_json;
    }

    public static class Pic_json implements Serializable {

        /**
         * The key here belongs to one student entry and is separate from the top-level key.
         */
        @Expose private int student_id;
        @Expose private int attend;
        @Expose private String key;

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setAttend(int attend) {
            this.attend = attend;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    public static class Question implements Serializable {

        @Expose private String question_uuid;
        /**
         * A boxed Integer, unlike the int fields beside it, so it can stay null. Gson leaves null
         * fields out of the JSON unless serializeNulls is enabled.
         */
        @Expose private Integer question_type;
        @Expose private int course_standard_id;
        /**
         * An int, so ordering by sort compares numbers directly: 2 comes before 10.
         */
        @Expose private int sort;
        @Expose private String summary;
        @Expose private List<DetailsBean> details;

        public void setQuestion_uuid(String question_uuid) {
            this.question_uuid = question_uuid;
        }

        public void setQuestion_type(Integer question_type) {
            this.question_type = question_type;
        }

        public void setCourse_standard_id(int course_standard_id) {
            this.course_standard_id = course_standard_id;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        public static class DetailsBean implements Serializable {

            @Expose private int student_id;
            @Expose private String answer;
            @Expose private int judge;
            /**
             * posttime is a long like create_time, holding the same kind of large values without
             * overflow.
             */
            @Expose private long posttime;

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setJudge(int judge) {
                this.judge = judge;
            }

            public void setPosttime(long posttime) {
                this.posttime = posttime;
            }
        }
    }
}
