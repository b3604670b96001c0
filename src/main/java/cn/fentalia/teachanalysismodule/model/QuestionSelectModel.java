package cn.fentalia.teachanalysismodule.model;

/** A question type offered when an answer card is set up: 1 choice, 2 true/false, 4 subjective. */
public class QuestionSelectModel {

    /**
     * Type is one of 1, 2 or 4. Name has no getter and is set only through the constructor.
     */
    private int type;
    private String name;

    public QuestionSelectModel(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }
}
