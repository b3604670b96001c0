/*
 * Bundles answer-related state in one Serializable object: stored answers, students, sub-question
 * models, correction results, a mode number, an answer key, a click count and the JSON sent to the
 * server. Nothing here is annotated for Gson; every field is a plain holder whose getter and
 * setter store and return references unchanged.
 */
package fentalia.commonmodule.response;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import fentalia.commonmodule.db.answer.AnswerDbModel;
import fentalia.commonmodule.db.student.StudentDbModel;

public class PADAnswerActivityModel implements Serializable {

    /**
     * Serializing this object needs every element in these lists, like every other field value, to
     * be Serializable, or writeObject throws NotSerializableException.
     */
    private List<AnswerDbModel> answerDbModels;

    /**
     * Marked transient, so Java serialization leaves it out and a copy read back has a null
     * context until setContext is called again; Gson also skips transient fields by default.
     */
    private transient Context context;

    private List<CorrectionModel> correctionModels;  //纠错后的结果

    private List<QuestionTypeModel> mQuesitons;  //子题模型

    private List<StudentDbModel> students;       //学生集合

    private CorrectionModel correctionModel; //纠错结果

    private int module_id;  //纠错模式

    private String pri_key;  //答案对应uuid

    /**
     * Starts at 0 and changes only through setOnCheckCount; nothing here increments it.
     */
    private int onCheckCount;  //用户点击结束上课按钮的次数

    private String json;  //答案传给服务器的json

    public CorrectionModel getCorrectionModel() {
        return correctionModel;
    }

    public void setCorrectionModel(CorrectionModel correctionModel) {
        this.correctionModel = correctionModel;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getPri_key() {
        return pri_key;
    }

    public void setPri_key(String pri_key) {
        this.pri_key = pri_key;
    }

    public int getOnCheckCount() {
        return onCheckCount;
    }

    public void setOnCheckCount(int onCheckCount) {
        this.onCheckCount = onCheckCount;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<AnswerDbModel> getAnswerDbModels() {
        return answerDbModels;
    }

    public void setAnswerDbModels(List<AnswerDbModel> answerDbModels) {
        this.answerDbModels = answerDbModels;
    }

    public List<CorrectionModel> getCorrectionModels() {
        return correctionModels;
    }

    public void setCorrectionModels(List<CorrectionModel> correctionModels) {
        this.correctionModels = correctionModels;
    }

    public List<QuestionTypeModel> getmQuesitons() {
        return mQuesitons;
    }

    public void setmQuesitons(List<QuestionTypeModel> mQuesitons) {
        this.mQuesitons = mQuesitons;
    }

    public List<StudentDbModel> getStudents() {
        return students;
    }

    public void setStudents(List<StudentDbModel> students) {
        this.students = students;
    }
}
