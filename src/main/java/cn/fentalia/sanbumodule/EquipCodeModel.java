/*
 * Holds one already booked lesson that the platform returns when a new lesson's time clashes with
 * it. Gson fills the four exposed string fields, and the getters only read them back, since there
 * are no setters.
 */
package cn.fentalia.sanbumodule;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 添加课程时间冲突时，平台返回的已预约课程（hasSelectTimeList）
 */
public class EquipCodeModel implements Serializable {

    @Expose
    private String classroomName;
    @Expose
    private String lessonName;
    @Expose
    private String startTime;
    @Expose
    private String endTime;

    public String getClassroomName() {
        return classroomName;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
