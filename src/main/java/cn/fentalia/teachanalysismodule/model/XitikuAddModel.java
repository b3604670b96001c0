package cn.fentalia.teachanalysismodule.model;

/** The answer to question/add: the id of the question set created on the school service. */
public class XitikuAddModel {

    /**
     * No setter: only filled by parsing the reply. It is 0 if the reply has no id.
     */
    private int id;

    public int getId() {
        return id;
    }
}
