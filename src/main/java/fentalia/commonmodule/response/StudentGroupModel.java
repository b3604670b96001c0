package fentalia.commonmodule.response;

import java.io.Serializable;

public class StudentGroupModel implements Serializable {

    private String teacher_id;
    private String classId;
    private int groupNumer;
    private String kid;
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
