/*
 * Serializable, Gson-mapped message holding ind, equipmentid and three track mode strings. It has
 * the same ind and equipmentid field names as TaskMessageModel, so both JSON shapes use those
 * keys. All values stay text, with no validation.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TrackMessageModel  implements Serializable {


    @Expose
    private String ind;
    @Expose
    private String equipmentid;
    /**
     * trackMode, stTrackMode and ttTrackMode are stored as received, and no set of allowed values
     * is enforced.
     */
    @Expose
    private String trackMode;
    @Expose
    private String stTrackMode;
    @Expose
    private String ttTrackMode;

    public String getInd() {
        return ind;
    }

    public void setInd(String ind) {
        this.ind = ind;
    }

    public String getEquipmentid() {
        return equipmentid;
    }

    public void setEquipmentid(String equipmentid) {
        this.equipmentid = equipmentid;
    }

    public String getTrackMode() {
        return trackMode;
    }

    public void setTrackMode(String trackMode) {
        this.trackMode = trackMode;
    }

    public String getStTrackMode() {
        return stTrackMode;
    }

    public void setStTrackMode(String stTrackMode) {
        this.stTrackMode = stTrackMode;
    }

    public String getTtTrackMode() {
        return ttTrackMode;
    }

    public void setTtTrackMode(String ttTrackMode) {
        this.ttTrackMode = ttTrackMode;
    }
}
