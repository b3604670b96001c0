package cn.fentalia.toolsmodule.activity.classroom;

import java.util.List;

/**
 * 大屏 "80" cmd 0x10 的回复：老师自己的云教室和加入过的云教室
 */
public class JoinCloudRoomModel {
    private String RoomID;
    private String RoomName;
    private String SchoolName;
    private String AttendDateTime;
    private List<JoinCloudRoomModel> AttendClassroom;

    public String getRoomID() {
        return RoomID;
    }

    public String getRoomName() {
        return RoomName;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public String getAttendDateTime() {
        return AttendDateTime;
    }

    public List<JoinCloudRoomModel> getAttendClassroom() {
        return AttendClassroom;
    }
}
