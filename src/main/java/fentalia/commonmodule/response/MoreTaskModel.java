/*
 * Mutable record of one task: a uuid, a title, int type, from and position values, a file path, an
 * image folder path, the current picture, a TimeCounter and a long time. Instances are ordered by
 * time through Comparable, so Collections.sort on a list of them puts the smallest time first.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

import fentalia.commonmodule.Utils.TimeCounter;

public class MoreTaskModel implements Serializable, Comparable<MoreTaskModel> {

    private String uuid;
    private String title;
    private int type;
    private int from;
    private int position;
    /**
     * time has a setter but no getter; compareTo is the only method in the class that reads it.
     */
    private long time;
    private String filePath;
    private String imgFolderPath;
    private String currentPic;
    private TimeCounter timeCounter;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImgFolderPath(String imgFolderPath) {
        this.imgFolderPath = imgFolderPath;
    }

    public void setCurrentPic(String currentPic) {
        this.currentPic = currentPic;
    }

    public TimeCounter getTimeCounter() {
        return timeCounter;
    }

    public void setTimeCounter(TimeCounter timeCounter) {
        this.timeCounter = timeCounter;
    }

    @Override
    public int compareTo(MoreTaskModel o) {
        // Long.compare avoids the overflow that subtracting and casting to int could cause; e.g.
        // times 100 and 200 give a negative result, so the 100 task sorts first. Equal times give
        // 0, so a TreeSet or TreeMap treats two such tasks as one key.
        return Long.compare(time, o.time);
    }
}
