/*
 * teacher_id, classId and groupNumer can only be set and are read through serialization, while kid
 * and groupId have only getters and are filled by deserialization. groupId is an int here, unlike
 * the string groupId in StudentGroupIndexModel's entries.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StudentGroupModel implements Serializable {

    @Expose
    private String teacher_id;
    @Expose
    private String classId;
    @Expose
    private int groupNumer;
    @Expose
    private String kid;
    @Expose
    private int groupId;

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setGroupNumer(int groupNumer) {
        this.groupNumer = groupNumer;
    }

    public String getKid() {
        return kid;
    }

    public int getGroupId() {
        return groupId;
    }
}
