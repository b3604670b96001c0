/*
 * Holds one region of the practice report's S-P chart for Gson to write out: its type, its note
 * and the questions that fall in it. The object has only setters, so it is filled and serialised
 * and never read back here.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/** A region of the S-P chart on the practice report page, its note and its questions. */
public class HtmlSpModel {

    @Expose
    private String type;
    @Expose
    private String message;
    @Expose
    private List<ListBean> list;

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One question in the region, with its number, correct rate and lesson-period number, all
     * written as strings.
     */
    public static class ListBean {

        @Expose
        private String number;
        @Expose
        private String correct;
        @Expose
        private String keshiNumber;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setCorrect(String correct) {
            this.correct = correct;
        }

        public void setKeshiNumber(String keshiNumber) {
            this.keshiNumber = keshiNumber;
        }
    }
}
