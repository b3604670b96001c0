package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class EquipClassRoomModel implements Serializable {

    private List<ClassroomListBean> classroomList;

    public List<ClassroomListBean> getClassroomList() {
        return classroomList;
    }

    public static class ClassroomListBean implements Serializable {

        private String classroomId;
        private String classroomName;

        public String getClassroomId() {
            return classroomId;
        }

        public String getClassroomName() {
            return classroomName;
        }
    }
}
