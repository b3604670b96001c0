/*
 * Serializable holder for one record. Four text fields are set together by the convenience
 * constructor, while beforeNumber and the CollectAnswerModel reference are filled only through
 * their setters.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class YiChangNameModel  implements Serializable {
    private String beforeNumber; //批改前的分数
    private String pi_gai_ren;
    private String bei_pi_gai_ren;
    private String number;
    private String reson;
    /**
     * When non-null, this is serialized along with the record, which requires CollectAnswerModel
     * to be Serializable.
     */
    private CollectAnswerModel padMode;

    public YiChangNameModel() {
    }

    /**
     * All four parameters are Strings in the order pi_gai_ren, bei_pi_gai_ren, number, reson, so a
     * swap still compiles. beforeNumber and padMode stay null.
     */
    public YiChangNameModel(String pi_gai_ren, String bei_pi_gai_ren, String number, String reson) {
        this.pi_gai_ren = pi_gai_ren;
        this.bei_pi_gai_ren = bei_pi_gai_ren;
        this.number = number;
        this.reson = reson;
    }

    public String getPi_gai_ren() {
        return pi_gai_ren;
    }

    public void setPi_gai_ren(String pi_gai_ren) {
        this.pi_gai_ren = pi_gai_ren;
    }

    public String getBei_pi_gai_ren() {
        return bei_pi_gai_ren;
    }

    public void setBei_pi_gai_ren(String bei_pi_gai_ren) {
        this.bei_pi_gai_ren = bei_pi_gai_ren;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getReson() {
        return reson;
    }

    public void setReson(String reson) {
        this.reson = reson;
    }

    public CollectAnswerModel getPadMode() {
        return padMode;
    }

    public void setPadMode(CollectAnswerModel padMode) {
        this.padMode = padMode;
    }

    public String getBeforeNumber() {
        return beforeNumber;
    }

    public void setBeforeNumber(String beforeNumber) {
        this.beforeNumber = beforeNumber;
    }

}
