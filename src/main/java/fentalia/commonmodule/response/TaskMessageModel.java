/*
 * Serializable, Gson-mapped message made of seven string fields: ind, equipmentid, recStatus,
 * innerLive, outerLive, recordMode and recordTime. Every value is kept as text, so any numeric or
 * time meaning has to be parsed by the caller. With no declared serialVersionUID, Java derives one
 * from the class structure, and changing the fields breaks reading instances serialized earlier.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TaskMessageModel   implements Serializable {

    @Expose
    private String ind;
    @Expose
    private String equipmentid;
    @Expose
    private String recStatus;
    @Expose
    private String innerLive;
    @Expose
    private String outerLive;
    @Expose
    private String recordMode;
    /**
     * recordTime is stored exactly as received, with no time parsing or format check.
     */
    @Expose
    private String recordTime;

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

    public String getRecStatus() {
        return recStatus;
    }

    public void setRecStatus(String recStatus) {
        this.recStatus = recStatus;
    }

    public String getInnerLive() {
        return innerLive;
    }

    public void setInnerLive(String innerLive) {
        this.innerLive = innerLive;
    }

    public String getOuterLive() {
        return outerLive;
    }

    public void setOuterLive(String outerLive) {
        this.outerLive = outerLive;
    }

    public String getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(String recordMode) {
        this.recordMode = recordMode;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
