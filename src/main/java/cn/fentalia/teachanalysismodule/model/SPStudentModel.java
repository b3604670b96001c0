/*
 * Carries one student's line of results: a name, scores and a score rate as strings, a total
 * score, a rank string, a boolean flag and an SpModel. Nine fields carry @Expose. The other five
 * (rightNum, rightRate, note, class_id and right_rate_d) are skipped by an expose-only Gson and
 * exist only in memory. setSpModel, setStudent_score and setRight_rate_d return this for chaining.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

public class SPStudentModel {
    @Expose private String sequence_no;
    private String rightNum;
    private String rightRate;
    private String note;
    @Expose private SpModel spModel;
    @Expose private String studentName;
    @Expose private String student_score;
    @Expose private String student_scorerate;
    @Expose private String linkedNum;//联盟排名


    //为满分数
    @Expose private String totalScore;

    //是否有解答题
    @Expose private boolean isHaveAnswer = false;

    /**
     * student_scores and student_score are separate Strings with separate setters; setting one
     * leaves the other untouched.
     */
    @Expose private String student_scores;

    private int class_id;

    /**
     * right_rate_d and rightRate are independent, so a change to one rate must be mirrored in the
     * other by the caller.
     */
    private double right_rate_d;

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getLinkedNum() {
        return linkedNum;
    }

    public void setLinkedNum(String linkedNum) {
        this.linkedNum = linkedNum;
    }

    public boolean isHaveAnswer() {
        return isHaveAnswer;
    }

    /**
     * The JSON key stays isHaveAnswer even though the accessors drop or keep the prefix; its false
     * initializer holds when the JSON omits the key and Gson uses the implicit no-arg constructor.
     */
    public void setHaveAnswer(boolean haveAnswer) {
        isHaveAnswer = haveAnswer;
    }

    public String getStudent_scores() {
        return student_scores;
    }

    public void setStudent_scores(String student_scores) {
        this.student_scores = student_scores;
    }

    public String getStudent_scorerate() {
        return student_scorerate;
    }

    public void setStudent_scorerate(String student_scorerate) {
        this.student_scorerate = student_scorerate;
    }

    public SpModel getSpModel() {
        return spModel;
    }

    public SPStudentModel setSpModel(SpModel spModel) {
        this.spModel = spModel;
        return this;
    }

    public String getStudent_score() {
        return student_score;
    }

    public SPStudentModel setStudent_score(String student_score) {
        this.student_score = student_score;
        return this;
    }

    public double getRight_rate_d() {
        return right_rate_d;
    }

    public SPStudentModel setRight_rate_d(double right_rate_d) {
        this.right_rate_d = right_rate_d;
        return this;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getRightNum() {
        return rightNum;
    }

    public void setRightNum(String rightNum) {
        this.rightNum = rightNum;
    }

    public String getRightRate() {
        return rightRate;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
