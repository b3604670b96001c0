/*
 * Holds one Gson-mapped message with a type string, a nested ObjBean, layoutOnOff and duration
 * ints, and an e164lessonId string. ObjBean groups the conference fields. Accessors only read and
 * write fields, and both classes implement Serializable, so a message and its ObjBean travel as
 * one serialized graph.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AutoSpeakMessageModel implements Serializable {

    /**
     * Plain String, so any dispatch on it is a text comparison. It is null when the key is absent.
     */
    @Expose
    private String type;
    /**
     * Null when the message has no obj key, so check it before reading conference fields.
     */
    @Expose
    private ObjBean obj;
    @Expose
    private int layoutOnOff;
    @Expose
    private String e164lessonId;
    /**
     * Held as int: an absent key leaves 0, and a number above Integer.MAX_VALUE makes Gson fail
     * the whole parse.
     */
    @Expose
    private int duration;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public int getLayoutOnOff() {
        return layoutOnOff;
    }

    public void setLayoutOnOff(int layoutOnOff) {
        this.layoutOnOff = layoutOnOff;
    }

    public String getE164lessonId() {
        return e164lessonId;
    }

    public void setE164lessonId(String e164lessonId) {
        this.e164lessonId = e164lessonId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Static nested, so Gson builds it without an outer instance, and it serializes together with
     * the message.
     */
    public static class ObjBean implements Serializable {

        @Expose
        private String realId;
        @Expose
        private String uniqueId;
        @Expose
        private String mcuProductSN;
        @Expose
        private String conferenceName;
        /**
         * A String here, while AloneLessonModel.DataBean holds e164 as Object.
         */
        @Expose
        private String e164;
        @Expose
        private String confPasswd;
        /**
         * An absent key or a JSON null leaves false, the same as an explicit false.
         */
        @Expose
        private boolean lectureMode;
        @Expose
        private String lectureName;

        public String getRealId() {
            return realId;
        }

        public void setRealId(String realId) {
            this.realId = realId;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public String getMcuProductSN() {
            return mcuProductSN;
        }

        public void setMcuProductSN(String mcuProductSN) {
            this.mcuProductSN = mcuProductSN;
        }

        public String getConferenceName() {
            return conferenceName;
        }

        public void setConferenceName(String conferenceName) {
            this.conferenceName = conferenceName;
        }

        public String getE164() {
            return e164;
        }

        public void setE164(String e164) {
            this.e164 = e164;
        }

        public String getConfPasswd() {
            return confPasswd;
        }

        public void setConfPasswd(String confPasswd) {
            this.confPasswd = confPasswd;
        }

        public boolean isLectureMode() {
            return lectureMode;
        }

        public void setLectureMode(boolean lectureMode) {
            this.lectureMode = lectureMode;
        }

        public String getLectureName() {
            return lectureName;
        }

        public void setLectureName(String lectureName) {
            this.lectureName = lectureName;
        }
    }
}
