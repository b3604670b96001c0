/*
 * Builds an upload payload in three layers. Top-level fields carry name, class_id, course_id, key,
 * the picture strings and score_mode. json_ques lists question groups with their items, and
 * json_data lists per-student entries with per-question details. Both DetailsBean and ItemListBean
 * carry a question_uuid string, so the two lists can be matched by that value. All top-level
 * fields have getters and setters, while the nested beans are mostly set-only.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class UploadAnalysisModel implements Serializable {

    private String name;
    private int class_id;
    private int course_id;
    private String key;
    /**
     * pics, question_pics and question_pics_paths are plain Strings, so any list format inside
     * them is fixed by the caller that sets them.
     */
    private String pics;
    private String question_pics;
    private String question_pics_paths;
    private int score_mode;
    /**
     * Typed lists despite the json_ prefix, so Gson emits them as nested JSON arrays rather than
     * as encoded strings.
     */
    private List<Json_ques> json_ques;
    private List<Json_data> json_data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getQuestion_pics() {
        return question_pics;
    }

    public void setQuestion_pics(String question_pics) {
        this.question_pics = question_pics;
    }

    public String getQuestion_pics_paths() {
        return question_pics_paths;
    }

    public void setQuestion_pics_paths(String question_pics_paths) {
        this.question_pics_paths = question_pics_paths;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public List<Json_ques> getJson_ques() {
        return json_ques;
    }

    public void setJson_ques(List<Json_ques> json_ques) {
        this.json_ques = json_ques;
    }

    public List<Json_data> getJson_data() {
        return json_data;
    }

    public void setJson_data(List<Json_data> json_data) {
        this.json_data = json_data;
    }

    /**
     * One entry per student_uid, with an attend int, a picture string and a details list holding
     * one DetailsBean per answered question.
     */
    public static class Json_data implements Serializable {

        @Expose private int student_uid;
        @Expose private int attend;
        @Expose private String picture;
        @Expose private List<DetailsBean> details;

        public void setStudent_uid(int student_uid) {
            this.student_uid = student_uid;
        }

        public void setAttend(int attend) {
            this.attend = attend;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        /**
         * judge is an int and score a double, so fractional scores such as 2.5 are kept as given.
         * This picture belongs to a single detail and is separate from the enclosing Json_data
         * picture.
         */
        public static class DetailsBean implements Serializable {

            @Expose private String question_uuid;
            @Expose private String answer;
            @Expose private int judge;
            @Expose private double score;
            @Expose private String picture;

            public void setQuestion_uuid(String question_uuid) {
                this.question_uuid = question_uuid;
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

            public void setScore(double score) {
                this.score = score;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }
        }
    }

    /**
     * A named group tagged with one type_id. Its item_list holds the items, each carrying its own
     * number, answer, options and full_score.
     */
    public static class Json_ques implements Serializable {

        @Expose private String name;
        @Expose private int type_id;
        @Expose private List<ItemListBean> item_list;

        public void setName(String name) {
            this.name = name;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public List<ItemListBean> getItem_list() {
            return item_list;
        }

        public void setItem_list(List<ItemListBean> item_list) {
            this.item_list = item_list;
        }

        public static class ItemListBean implements Serializable {

            /**
             * number is a String, so if items are compared by it as text, "10" comes before "2"
             * unless it is parsed first.
             */
            @Expose private String number;
            @Expose private String question_uuid;
            @Expose private String answer;
            /**
             * options is one String rather than a list, so splitting it into choices is left to
             * the reader.
             */
            @Expose private String options;
            /**
             * A double, so partial full scores like 0.5 are representable.
             */
            @Expose private double full_score;

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setQuestion_uuid(String question_uuid) {
                this.question_uuid = question_uuid;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setOptions(String options) {
                this.options = options;
            }

            public void setFull_score(double full_score) {
                this.full_score = full_score;
            }
        }
    }
}
