/*
 * Serializable message that carries a command code together with course, class and file
 * descriptors, a list of kid strings, question JSON held as text, an analysis title, a module id
 * and a test flag. All fields carry @Expose for Gson, and a fixed serialVersionUID pins the Java
 * serialization identity. The class only stores values; it has no logic of its own.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SocketPackageModel   implements Serializable {
    /**
     * A fixed UID keeps Java-serialized instances readable after compatible field changes.
     * Changing the value makes earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 4217351118937624290L;
    @Expose
    private int cmd;
    /**
     * sendtoclass and copytodesktop are ints rather than booleans, so their JSON values stay
     * numeric.
     */
    @Expose
    private int sendtoclass;
    @Expose
    private int copytodesktop;
    @Expose
    private String url;
    @Expose
    private int courseId;
    @Expose
    private String classTitle;
    @Expose
    private  String courseName;
    @Expose
    private  String fileName;
    @Expose
    private  int fileType;
    @Expose
    private String classUuid;
    @Expose
    private int classType;
    @Expose
    private List<String> kids;
    /**
     * qJson holds JSON as an unparsed string, and Gson writes it out as one escaped string value.
     */
    @Expose
    private String qJson;
    /**
     * Gson uses field names as JSON keys unless a naming policy is set, so underscored names such
     * as analysis_Title and module_id appear exactly as written.
     */
    @Expose
    private String analysis_Title;
    @Expose
    private  int module_id;
    /**
     * The JSON key is the field name isCeYan, while the accessors are isCeYan and setCeYan.
     */
    @Expose
    private boolean isCeYan;

    public boolean isCeYan() {
        return isCeYan;
    }

    public void setCeYan(boolean ceYan) {
        isCeYan = ceYan;
    }

    public int getModule_id() {
        return module_id;
    }

    public void setModule_id(int module_id) {
        this.module_id = module_id;
    }

    public String getAnalysis_Title() {
        return analysis_Title;
    }

    public void setAnalysis_Title(String analysis_Title) {
        this.analysis_Title = analysis_Title;
    }

    public List<String> getKids() {
        return kids;
    }

    public void setKids(List<String> kids) {
        this.kids = kids;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getSendtoclass() {
        return sendtoclass;
    }

    public void setSendtoclass(int sendtoclass) {
        this.sendtoclass = sendtoclass;
    }

    public int getCopytodesktop() {
        return copytodesktop;
    }

    public void setCopytodesktop(int copytodesktop) {
        this.copytodesktop = copytodesktop;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getClassUuid() {
        return classUuid;
    }

    public void setClassUuid(String classUuid) {
        this.classUuid = classUuid;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    /**
     * The accessors capitalise the Q, so bean-style tools see a property named QJson, whereas Gson
     * uses the field name qJson.
     */
    public String getQJson() {
        return qJson;
    }

    public void setQJson(String qJson) {
        this.qJson = qJson;
    }
}
