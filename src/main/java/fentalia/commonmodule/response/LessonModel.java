/*
 * Wraps a data block holding a list of lesson entries. Each entry has a uuid, a name, an int
 * status, type, subject and order fields, a classroom id, long_name, orderNo, scheduled start and
 * end values in two forms, a teacher photo string and a boolean lesson flag. All fields carry
 * Gson's @Expose. The uuid, type, subject-name and classroom fields have no setters, while the
 * rest can be rewritten after loading.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LessonModel implements Serializable {

    @Expose
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * getData() and getList() can each return null, so reach the entries only after checking
         * both.
         */
        @Expose
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            @Expose
            private String uuid;
            @Expose
            private String lessonName;
            /**
             * An int that reads 0 when absent; setLessonStatus lets callers change it after
             * loading.
             */
            @Expose
            private int lessonStatus;
            @Expose
            private String f_typeCode;
            @Expose
            private String f_typeName;
            @Expose
            private String f_subjectName;
            @Expose
            private String f_orderName;
            @Expose
            private String classroomId;
            @Expose
            private String long_name;
            @Expose
            private String orderNo;
            /**
             * scheduledStartDate and scheduledEndDate are boxed Long values and stay null when
             * absent. Assigning getScheduledStartDate() to a long then throws
             * NullPointerException, so check for null first.
             */
            @Expose
            private Long scheduledStartDate;
            @Expose
            private Long scheduledEndDate;
            /**
             * The Time pair are primitive long values, so an absent value reads 0 instead of null
             * and cannot be told apart from an explicit 0.
             */
            @Expose
            private long scheduledStartTime;
            @Expose
            private long scheduledEndTime;
            @Expose
            private String teacherIdPhoto;
            /**
             * Under Gson's default naming the key is lesson; the isLesson() getter name plays no
             * part in it.
             */
            @Expose
            private boolean lesson;

            public String getUuid() {
                return uuid;
            }

            public String getLessonName() {
                return lessonName;
            }

            /**
             * Setters overwrite the entry in place, and getList() returns the stored list, so the
             * change is seen by everything holding this model.
             */
            public void setLessonName(String lessonName) {
                this.lessonName = lessonName;
            }

            public int getLessonStatus() {
                return lessonStatus;
            }

            public void setLessonStatus(int lessonStatus) {
                this.lessonStatus = lessonStatus;
            }

            public String getF_typeCode() {
                return f_typeCode;
            }

            public String getF_typeName() {
                return f_typeName;
            }

            public String getF_subjectName() {
                return f_subjectName;
            }

            public String getF_orderName() {
                return f_orderName;
            }

            public void setF_orderName(String f_orderName) {
                this.f_orderName = f_orderName;
            }

            public String getClassroomId() {
                return classroomId;
            }

            public String getLong_name() {
                return long_name;
            }

            public void setLong_name(String long_name) {
                this.long_name = long_name;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public Long getScheduledStartDate() {
                return scheduledStartDate;
            }

            public void setScheduledStartDate(Long scheduledStartDate) {
                this.scheduledStartDate = scheduledStartDate;
            }

            public Long getScheduledEndDate() {
                return scheduledEndDate;
            }

            public void setScheduledEndDate(Long scheduledEndDate) {
                this.scheduledEndDate = scheduledEndDate;
            }

            public long getScheduledStartTime() {
                return scheduledStartTime;
            }

            public void setScheduledStartTime(long scheduledStartTime) {
                this.scheduledStartTime = scheduledStartTime;
            }

            public long getScheduledEndTime() {
                return scheduledEndTime;
            }

            public void setScheduledEndTime(long scheduledEndTime) {
                this.scheduledEndTime = scheduledEndTime;
            }

            public String getTeacherIdPhoto() {
                return teacherIdPhoto;
            }

            public void setTeacherIdPhoto(String teacherIdPhoto) {
                this.teacherIdPhoto = teacherIdPhoto;
            }

            public boolean isLesson() {
                return lesson;
            }

            public void setLesson(boolean lesson) {
                this.lesson = lesson;
            }
        }
    }
}
