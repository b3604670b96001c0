/*
 * Bundles one question's statistics as display strings, a double correct_rate_d alongside them,
 * and an attached SpModel. Only questionNum, average, defenRate and spModel carry @Expose, so a
 * Gson instance that excludes unexposed fields reads and writes just those four and leaves the
 * rest at null or 0.0. The setters for mNames and spModel return this so they can be chained; the
 * others return void.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

public class SPQuesionModel {
    private String keshiTitle;
    private String keshiNumber;
    /**
     * Because questionNum is a String, comparing two numbers with compareTo orders "10" before
     * "9"; parse them first for numeric order.
     */
    @Expose private String questionNum;
    @Expose private String average;
    @Expose private String defenRate;
    private String correctRate;

    /**
     * correct_rate_d and correctRate have separate setters, so nothing here keeps the double and
     * the String in step; a caller that changes one must change the other.
     */
    private double correct_rate_d;
    private String accuracyNum;
    private String statistics;
    private String errormNum;
    private String mNames;
    private String note;
    @Expose private SpModel spModel;
    private String uuid;

    public String getKeshiTitle() {
        return keshiTitle;
    }

    public void setKeshiTitle(String keshiTitle) {
        this.keshiTitle = keshiTitle;
    }

    public String getKeshiNumber() {
        return keshiNumber;
    }

    public void setKeshiNumber(String keshiNumber) {
        this.keshiNumber = keshiNumber;
    }

    public String getmNames() {
        return mNames;
    }

    /**
     * Returns this so a caller can chain it with setSpModel in one expression.
     */
    public SPQuesionModel setmNames(String mNames) {
        this.mNames = mNames;
        return this;
    }

    public SpModel getSpModel() {
        return spModel;
    }

    public SPQuesionModel setSpModel(SpModel spModel) {
        this.spModel = spModel;
        return this;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public double getCorrect_rate_d() {
        return correct_rate_d;
    }

    public void setCorrect_rate_d(double correct_rate_d) {
        this.correct_rate_d = correct_rate_d;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(String questionNum) {
        this.questionNum = questionNum;
    }

    public String getAccuracyNum() {
        return accuracyNum;
    }

    public void setAccuracyNum(String accuracyNum) {
        this.accuracyNum = accuracyNum;
    }

    public String getStatistics() {
        return statistics;
    }

    public void setStatistics(String statistics) {
        this.statistics = statistics;
    }

    public String getErrormNum() {
        return errormNum;
    }

    public void setErrormNum(String errormNum) {
        this.errormNum = errormNum;
    }

    public String getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(String correctRate) {
        this.correctRate = correctRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDefenRate() {
        return defenRate;
    }

    public void setDefenRate(String defenRate) {
        this.defenRate = defenRate;
    }
}
