/*
 * Read-only Gson model listing classrooms, each holding an id and a name. classroomList stays
 * null, not empty, when the JSON has no such field, so callers must check for null before
 * iterating. Both fields of each entry carry @Expose, so they survive Gson's exclusion of
 * unannotated fields.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class EquipClassRoomModel implements Serializable {

    @Expose
    private List<ClassroomListBean> classroomList;

    public List<ClassroomListBean> getClassroomList() {
        return classroomList;
    }

    public static class ClassroomListBean implements Serializable {

        @Expose
        private String classroomId;
        @Expose
        private String classroomName;

        public String getClassroomId() {
            return classroomId;
        }

        public String getClassroomName() {
            return classroomName;
        }
    }
}
