/*
 * Holds a room id, room name and school name read from JSON through Gson, plus a lastTime text set
 * locally. The fixed serialVersionUID keeps Java-serialized copies readable after compatible
 * member changes.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CloudRoomModel implements Serializable {
    private static final long serialVersionUID = -475018039304524652L;
    @Expose
    private String RoomId;
    @Expose
    private String RoomName;
    @Expose
    private String SchoolName;

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    private String lastTime;

    public String getRoomName() {
        return RoomName;
    }

    public void setRoomName(String roomName) {
        RoomName = roomName;
    }

    public String getRoomId() {
        return RoomId;
    }

    public void setRoomId(String roomId) {
        RoomId = roomId;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}
