package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class UploadBeiKeAnalysisModel implements Serializable {

    private String title;
    private int class_id;
    private int course_id;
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

        private int student_id;
        private int attend;
        private String key;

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

        private String question_uuid;
        private Integer question_type;
        private int course_standard_id;
        private int sort;
        private String summary;
        private List<DetailsBean> details;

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

            private int student_id;
            private String answer;
            private int judge;
            private long posttime;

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
