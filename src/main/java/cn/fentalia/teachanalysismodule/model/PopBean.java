package cn.fentalia.teachanalysismodule.model;

/** One line of ListPopWindow (a lesson video of an analysis). */
public class PopBean {

    /**
     * The only field: the text shown on the line.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
