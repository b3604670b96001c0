package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class FromClassRoomModel implements Serializable {

    private String roomId;
    private String roomKey;
    private String roomName;
    private String schoolName;
    private String className;
    private String subjectName;
    private String teacherName;
    private String deviceModeName;
    private boolean isConnect;
    private boolean isMain;
    private List<FromStudentListModel.ListBean> studentList;

    public String getRoomId() {
        return roomId;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getClassName() {
        return className;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getDeviceModeName() {
        return deviceModeName;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public boolean isMain() {
        return isMain;
    }

    public List<FromStudentListModel.ListBean> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<FromStudentListModel.ListBean> studentList) {
        this.studentList = studentList;
    }
}
