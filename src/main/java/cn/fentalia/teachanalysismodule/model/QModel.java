/*
 * Plain holder for a uuid with a double rate and a long rightnNum. The constructor sets all three
 * and setters can change them; the rate and rightnNum fields are declared last.
 */
package cn.fentalia.teachanalysismodule.model;

public class QModel {
    private String uuid;

    public QModel(String uuid, double rate, long rightnNum) {
        this.uuid = uuid;
        this.rate = rate;
        this.rightnNum = rightnNum;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getRightnNum() {
        return rightnNum;
    }

    public void setRightnNum(long rightnNum) {
        this.rightnNum = rightnNum;
    }

    private double rate;

    private long rightnNum;
}
