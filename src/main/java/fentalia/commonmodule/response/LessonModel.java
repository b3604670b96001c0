package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class LessonModel implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean implements Serializable {

            private String uuid;
            private String lessonName;
            private int lessonStatus;
            private String f_typeCode;
            private String f_typeName;
            private String f_subjectName;
            private String f_orderName;
            private String classroomId;
            private String long_name;
            private String orderNo;
            private Long scheduledStartDate;
            private Long scheduledEndDate;
            private String scheduledStartTime;
            private String scheduledEndTime;
            private String teacherIdPhoto;
            private boolean lesson;

            public String getUuid() {
                return uuid;
            }

            public String getLessonName() {
                return lessonName;
            }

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

            public String getScheduledStartTime() {
                return scheduledStartTime;
            }

            public String getScheduledEndTime() {
                return scheduledEndTime;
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
