/*
 * Carries three string fields, ind, equipmentid and result, each read and written through a plain
 * getter and setter; with no serialVersionUID declared, Java computes one from the class shape, so
 * changing any field stops older serialized copies from reading back.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 推送的课件信息 model
 */

public class KeJianMessageModel implements Serializable {
    /**
     * ind : 123456
     * equipmentid : MDEBAT-1001
     * result : fail
     */

    @Expose
    private String ind;
    @Expose
    private String equipmentid;
    @Expose
    private String result;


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


    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
