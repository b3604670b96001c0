/*
 * Describes a room with id, key and name strings; school, class, subject, teacher and device-mode
 * names; connect and main flags; and a student list of FromStudentListModel.ListBean elements. All
 * fields carry Gson's @Expose, and only the student list has a setter.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class FromClassRoomModel implements Serializable {

    @Expose
    private String roomId;
    @Expose
    private String roomKey;
    @Expose
    private String roomName;
    @Expose
    private String schoolName;
    @Expose
    private String className;
    @Expose
    private String subjectName;
    @Expose
    private String teacherName;
    @Expose
    private String deviceModeName;
    /**
     * Under Gson's default naming the key is isConnect, the field's own name, not one derived from
     * the getter; the same holds for isMain. Both read false when absent.
     */
    @Expose
    private boolean isConnect;
    @Expose
    private boolean isMain;
    @Expose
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

    /**
     * Stores the caller's list reference as it is, so later changes the caller makes to that list
     * show through this model.
     */
    public void setStudentList(List<FromStudentListModel.ListBean> studentList) {
        this.studentList = studentList;
    }
}
