/*
 * Collects the practice report page's top-level data for Gson output: the title, the class-wide
 * rate, the question count as text, whether lesson periods are shown with their heading, and the
 * page's parts.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/** The practice report page's data (the exam's is HtmlWebExamModel): title, class rate, question count and its JSON parts. */
public class HtmlWebModel {

    @Expose
    private String title;
    @Expose
    private String all_rate;
    @Expose
    private boolean needKeshi;
    @Expose
    private String size;
    @Expose
    private String keshiTitle;
    /**
     * Each entry is a string, so Gson writes it as a quoted JSON string, not as a nested object.
     */
    @Expose
    private List<String> jsons;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAll_rate(String all_rate) {
        this.all_rate = all_rate;
    }

    public void setNeedKeshi(boolean needKeshi) {
        this.needKeshi = needKeshi;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setKeshiTitle(String keshiTitle) {
        this.keshiTitle = keshiTitle;
    }

    public void setJsons(List<String> jsons) {
        this.jsons = jsons;
    }
}
