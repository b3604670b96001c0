package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

/** A question's row of the practice report page: its number, correct rate, who got it wrong, its lesson period. */
public class HtmlTableModel {

    /**
     * Write-only: set in code and serialized with Gson, so these field names are the JSON keys;
     * every value is text.
     */
    @Expose
    private String number;
    @Expose
    private String correct;
    @Expose
    private String names;
    @Expose
    private String keshiNumber;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public void setKeshiNumber(String keshiNumber) {
        this.keshiNumber = keshiNumber;
    }
}
