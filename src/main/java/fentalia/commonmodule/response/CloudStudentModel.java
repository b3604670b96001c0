/*
 * Carries one class's identity, its student list, and counters and flags about that class, read
 * from or written to JSON through Gson with every field exposed. The counts and isAllCommit are
 * stored independently; nothing here derives them from the student list or from each other, so
 * whoever fills the bean keeps them consistent.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import fentalia.commonmodule.db.student.StudentDbModel;

public class CloudStudentModel implements Serializable {

    @Expose
    private String classid;
    @Expose
    private String schoolname;
    @Expose
    private String classname;
    /**
     * Gson builds StudentDbModel objects for the elements from the declared type; Java
     * serialization of this bean also requires those objects to be serializable.
     */
    @Expose
    private List<StudentDbModel> studednts;
    @Expose
    private int onlineCount;
    @Expose
    private int commitCount;
    /**
     * With Gson's default naming the JSON key is isAllCommit, while the accessors are isAllCommit
     * and setAllCommit; renaming the field changes the key.
     */
    @Expose
    private boolean isAllCommit;
    @Expose
    private boolean isMain;
    @Expose
    private boolean isExist;

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public boolean isAllCommit() {
        return isAllCommit;
    }

    public void setAllCommit(boolean allCommit) {
        isAllCommit = allCommit;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getCommitCount() {
        return commitCount;
    }

    public void setCommitCount(int commitCount) {
        this.commitCount = commitCount;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<StudentDbModel> getStudednts() {
        return studednts;
    }

    public void setStudednts(List<StudentDbModel> studednts) {
        this.studednts = studednts;
    }

}
