/*
 * Plain holder pairing a sequence_no string with a double rate and a long count, with no @Expose
 * marks. Its only constructor takes all three values, so there is no no-arg constructor to call.
 */
package cn.fentalia.teachanalysismodule.model;

public class SModel {
    private String sequence_no;
    private double rate;
    private long rightNum;

    public SModel(String sequence_no, double rate, long rightNum) {
        this.sequence_no = sequence_no;
        this.rate = rate;
        this.rightNum = rightNum;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getRightNum() {
        return rightNum;
    }

    public void setRightNum(long rightNum) {
        this.rightNum = rightNum;
    }
}
