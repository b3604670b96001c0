/*
 * Gson-mapped response made of a success string and a list of DataBean records, each describing
 * one classroom entry. Every field carries @Expose, so all of them stay in play when Gson is built
 * to honour only annotated fields. Many fields are typed Object, so Gson fills them with whatever
 * JSON type arrives, and readers must check and cast the value themselves.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SeedClassRoomModel implements Serializable {


    /**
     * success is kept as text, so callers compare the string rather than read a boolean.
     */
    @Expose
    private String success;
    @Expose
    private List<DataBean> data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One record of the data array. It has a default constructor, so any keys missing from the
     * JSON leave the Java defaults in place: 0 for the ints and null for everything else.
     */
    public static class DataBean {

        /**
         * An Object field receives the JSON value as Gson parses it: null, a String, a Double for
         * any number, or a Map or List for nested objects and arrays.
         */
        @Expose
        private Object classroomName;
        /**
         * Because the field is an int, a missing key or JSON null leaves 0, and a fractional
         * number such as 2.5 makes parsing fail.
         */
        @Expose
        private int listenRcount;
        @Expose
        private Object contacts;
        @Expose
        private Object teacherId;
        /**
         * A JSON number arriving for a String field such as uuid is kept as its text, so 42
         * becomes "42".
         */
        @Expose
        private String uuid;
        @Expose
        private String schoolId;
        @Expose
        private Object lessonClassId;
        /**
         * status is an int like listenRcount: it reads 0 when the key is absent, so an absent key
         * cannot be told apart from a real 0.
         */
        @Expose
        private int status;
        @Expose
        private String lessonId;
        @Expose
        private Object contactsPhone;
        @Expose
        private String classroomId;
        @Expose
        private Object school;
        @Expose
        private Object lessonClassName;
        @Expose
        private Object schoolName;
        @Expose
        private Object classroom;
        /**
         * platMark is a plain String with no checks on its content.
         */
        @Expose
        private String platMark;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getLessonId() {
            return lessonId;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getClassroomId() {
            return classroomId;
        }

        public void setClassroomId(String classroomId) {
            this.classroomId = classroomId;
        }

        /**
         * Object getters hand back the raw parsed value without conversion.
         */
        public Object getContacts() {
            return contacts;
        }

        public void setContacts(Object contacts) {
            this.contacts = contacts;
        }

        public Object getContactsPhone() {
            return contactsPhone;
        }

        public void setContactsPhone(Object contactsPhone) {
            this.contactsPhone = contactsPhone;
        }

        public int getListenRcount() {
            return listenRcount;
        }

        public void setListenRcount(int listenRcount) {
            this.listenRcount = listenRcount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPlatMark() {
            return platMark;
        }

        public void setPlatMark(String platMark) {
            this.platMark = platMark;
        }

        public Object getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(Object schoolName) {
            this.schoolName = schoolName;
        }

        public Object getClassroomName() {
            return classroomName;
        }

        public void setClassroomName(Object classroomName) {
            this.classroomName = classroomName;
        }

        /**
         * For example, if teacherId arrives as the JSON number 5, this returns the Double 5.0, and
         * casting it to Integer throws ClassCastException.
         */
        public Object getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(Object teacherId) {
            this.teacherId = teacherId;
        }

        public Object getLessonClassId() {
            return lessonClassId;
        }

        public void setLessonClassId(Object lessonClassId) {
            this.lessonClassId = lessonClassId;
        }

        public Object getLessonClassName() {
            return lessonClassName;
        }

        public void setLessonClassName(Object lessonClassName) {
            this.lessonClassName = lessonClassName;
        }

        public Object getSchool() {
            return school;
        }

        public void setSchool(Object school) {
            this.school = school;
        }

        public Object getClassroom() {
            return classroom;
        }

        public void setClassroom(Object classroom) {
            this.classroom = classroom;
        }
    }
}
