/*
 * Holds six string fields for one message, each with a plain getter and setter and each marked
 * @Expose for Gson. Nothing is parsed or checked, so numeric-looking values stay text.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any change to the fields alters the derived one and breaks
 * older serialized copies.
 */
public class PicMessageModel implements Serializable{


    /**
     * Every field here stays null when its key is missing from the JSON.
     */
    @Expose
    private String ind;
    @Expose
    private String equipmentid;
    @Expose
    private String policyid;
    @Expose
    private String pipPos;
    @Expose
    private String manualRole;
    @Expose
    private String splitPolicy;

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

    public String getPolicyid() {
        return policyid;
    }

    public void setPolicyid(String policyid) {
        this.policyid = policyid;
    }

    public String getPipPos() {
        return pipPos;
    }

    public void setPipPos(String pipPos) {
        this.pipPos = pipPos;
    }

    public String getManualRole() {
        return manualRole;
    }

    public void setManualRole(String manualRole) {
        this.manualRole = manualRole;
    }

    public String getSplitPolicy() {
        return splitPolicy;
    }

    public void setSplitPolicy(String splitPolicy) {
        this.splitPolicy = splitPolicy;
    }
}
