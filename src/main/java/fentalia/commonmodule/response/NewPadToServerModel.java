/*
 * Outgoing payload with an int cmd, name and title strings, int course, cType and module_id, a
 * file name, a url, a subjective-score flag, and two lists of QuestionsBean entries and
 * QuestionTypeModel items. Callers fill it through setters and Gson writes out the @Expose fields.
 * url has a getter but no setter, so it is filled only when the object is deserialized.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class NewPadToServerModel implements Serializable {

    @Expose
    private int cmd;
    @Expose
    private String name;
    @Expose
    private String title;
    @Expose
    private int course;
    @Expose
    private int cType;
    @Expose
    private int module_id;
    @Expose
    private String fileName;
    @Expose
    private String url;
    /**
     * Gson takes the JSON key from the field name, so it is isSubjectiveScore; the accessors keep
     * the is prefix inside getIsSubjectiveScore and setIsSubjectiveScore.
     */
    @Expose
    private boolean isSubjectiveScore;
    @Expose
    private List<QuestionsBean> questions;
    /**
     * The serialized key is this field name as spelled, quesionTypeModels, so renaming the field
     * changes the key in the output.
     */
    @Expose
    private List<QuestionTypeModel> quesionTypeModels;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public boolean getIsSubjectiveScore() {
        return isSubjectiveScore;
    }

    public void setIsSubjectiveScore(boolean isSubjectiveScore) {
        this.isSubjectiveScore = isSubjectiveScore;
    }

    public void setQuestions(List<QuestionsBean> questions) {
        this.questions = questions;
    }

    public List<QuestionTypeModel> getQuesionTypeModels() {
        return quesionTypeModels;
    }

    public void setQuesionTypeModels(List<QuestionTypeModel> quesionTypeModels) {
        this.quesionTypeModels = quesionTypeModels;
    }

    /**
     * Each entry carries int snum and bnum, an answer string, a uuid and an int type. It has
     * setters only, so its values are read back only by serialization.
     */
    public static class QuestionsBean implements Serializable {

        @Expose
        private int snum;
        @Expose
        private int bnum;
        @Expose
        private String answer;
        @Expose
        private String uuid;
        @Expose
        private int type;

        public void setSnum(int snum) {
            this.snum = snum;
        }

        public void setBnum(int bnum) {
            this.bnum = bnum;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
