/*
 * Mutable per-question record with @Expose on every field. It holds sNumber, bNumber, bTitle,
 * uuid, score, analysis, answer, rate, body and missingScore as strings, int optionNum and type,
 * an isCurrent flag and a list of stuAnswers strings. Every field has both a getter and a setter,
 * so one instance can be filled by Gson, edited and written back out.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class QuestionTypeModel implements Serializable {

    /**
     * sNumber, bNumber, score, rate and missingScore are strings, so comparing or adding them
     * needs parsing first; string order puts "10" before "9".
     */
    @Expose
    private String sNumber;
    @Expose
    private String bNumber;
    @Expose
    private String bTitle;
    @Expose
    private int optionNum;
    @Expose
    private String uuid;
    @Expose
    private int type;
    @Expose
    private String score;
    @Expose
    private String analysis;
    @Expose
    private String answer;
    @Expose
    private String rate;
    @Expose
    private String body;
    @Expose
    private String missingScore;
    /**
     * Gson keys this on the field name isCurrent. Bean tools derive the property from isCurrent()
     * and setCurrent() and see it as current instead.
     */
    @Expose
    private boolean isCurrent;
    /**
     * The list is null until set or deserialized, and setStuAnswers stores the given reference
     * without copying it.
     */
    @Expose
    private List<String> stuAnswers;

    public String getsNumber() {
        return sNumber;
    }

    public void setsNumber(String sNumber) {
        this.sNumber = sNumber;
    }

    public String getbNumber() {
        return bNumber;
    }

    public void setbNumber(String bNumber) {
        this.bNumber = bNumber;
    }

    public String getbTitle() {
        return bTitle;
    }

    public void setbTitle(String bTitle) {
        this.bTitle = bTitle;
    }

    public int getOptionNum() {
        return optionNum;
    }

    public void setOptionNum(int optionNum) {
        this.optionNum = optionNum;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMissingScore() {
        return missingScore;
    }

    public void setMissingScore(String missingScore) {
        this.missingScore = missingScore;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public List<String> getStuAnswers() {
        return stuAnswers;
    }

    public void setStuAnswers(List<String> stuAnswers) {
        this.stuAnswers = stuAnswers;
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }
}
