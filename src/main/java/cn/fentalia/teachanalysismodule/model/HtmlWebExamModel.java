/*
 * Serializable, Gson-mapped exam summary whose values are all Strings: title, scores, sizes, rates
 * and two fields named s_json and q_json. Every setter except setNot_complete_size returns this,
 * so calls chain, e.g. new HtmlWebExamModel().setTitle(t).setFull_score(f).setPass_score(p). Field
 * declarations sit after their accessors, which Java allows because field order inside a class
 * does not affect access.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HtmlWebExamModel implements Serializable {
    @Expose
    private String not_complete_size;

    public String getNot_complete_size() {
        return not_complete_size;
    }

    /**
     * Returns void, so it cannot be chained; call it as its own statement, e.g.
     * model.setNot_complete_size(n), before or after a chain.
     */
    public void setNot_complete_size(String not_complete_size) {
        this.not_complete_size = not_complete_size;
    }

    public String getPass_score() {
        return pass_score;
    }

    /**
     * Fluent setter: assigns the field, then returns this same instance rather than a copy.
     */
    public HtmlWebExamModel setPass_score(String pass_score) {
        this.pass_score = pass_score;
        return this;
    }

    /**
     * Stored as text, so String comparison is lexical: "60".compareTo("100") is positive even
     * though 60 is less than 100.
     */
    @Expose
    private String pass_score;

    public String getFull_score() {
        return full_score;
    }

    public HtmlWebExamModel setFull_score(String full_score) {
        this.full_score = full_score;
        return this;
    }

    @Expose
    private String full_score;

    public String getTitle() {
        return title;
    }

    public HtmlWebExamModel setTitle(String title) {
        this.title = title;
        return this;
    }

    @Expose
    private String title;

    public String getQ_size() {
        return q_size;
    }

    public HtmlWebExamModel setQ_size(String q_size) {
        this.q_size = q_size;
        return this;
    }

    @Expose
    private String q_size;

    public String getS_size() {
        return s_size;
    }

    public HtmlWebExamModel setS_size(String s_size) {
        this.s_size = s_size;
        return this;
    }

    @Expose
    private String s_size;

    public String getPass_size() {
        return pass_size;
    }

    public HtmlWebExamModel setPass_size(String pass_size) {
        this.pass_size = pass_size;
        return this;
    }

    @Expose
    private String pass_size;

    /**
     * pass_rate is whatever text was set; nothing here computes it from pass_size or s_size.
     */
    public String getPass_rate() {
        return pass_rate;
    }

    public HtmlWebExamModel setPass_rate(String pass_rate) {
        this.pass_rate = pass_rate;
        return this;
    }

    @Expose
    private String pass_rate;

    public String getNot_pass_size() {
        return not_pass_size;
    }

    public HtmlWebExamModel setNot_pass_size(String not_pass_size) {
        this.not_pass_size = not_pass_size;
        return this;
    }

    @Expose
    private String not_pass_size;

    public String getNot_pass_rate() {
        return not_pass_rate;
    }

    public HtmlWebExamModel setNot_pass_rate(String not_pass_rate) {
        this.not_pass_rate = not_pass_rate;
        return this;
    }

    /**
     * not_pass_rate, like pass_rate, is never derived here from the size fields.
     */
    @Expose
    private String not_pass_rate;

    public String getClass_score() {
        return class_score;
    }

    public HtmlWebExamModel setClass_score(String class_score) {
        this.class_score = class_score;
        return this;
    }

    @Expose
    private String class_score;

    public String getS_json() {
        return s_json;
    }

    public HtmlWebExamModel setS_json(String s_json) {
        this.s_json = s_json;
        return this;
    }

    /**
     * s_json and q_json are held as plain Strings; this class never parses them.
     */
    @Expose
    private String s_json;

    public String getQ_json() {
        return q_json;
    }

    public HtmlWebExamModel setQ_json(String q_json) {
        this.q_json = q_json;
        return this;
    }

    @Expose
    private String q_json;
}
