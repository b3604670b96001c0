/*
 * Carries seven exposed values through Gson, six as String and duration as int. Nothing links the
 * fields, so setting startTime or endTime never recomputes duration, and callers must keep them
 * consistent.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ZhiBoConferenceCreateModel implements Serializable{

    @Expose
    private String lessonId;
    @Expose
    private String equipmentid;
    @Expose
    private String ind;
    @Expose
    private String fineClassOver;
    /**
     * Times are plain strings with no parsing or format check here. A missing key leaves null,
     * while an absent duration reads as 0.
     */
    @Expose
    private String startTime;
    @Expose
    private String endTime;
    @Expose
    private int duration;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getEquipmentid() {
        return equipmentid;
    }

    public void setEquipmentid(String equipmentid) {
        this.equipmentid = equipmentid;
    }

    public String getInd() {
        return ind;
    }

    public void setInd(String ind) {
        this.ind = ind;
    }

    public String getFineClassOver() {
        return fineClassOver;
    }

    public void setFineClassOver(String fineClassOver) {
        this.fineClassOver = fineClassOver;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
