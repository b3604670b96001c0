/*
 * Holds upload fields for an LPVideo item: title, class_id, course_id, create_time, complete_time,
 * key and duration, all as Strings, plus filesize as an int. Every field has a getter and setter.
 * Unlike the int ids in other upload models here, ids and times are text, so callers convert or
 * format them before setting.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class UploadLPVideoModel implements Serializable {

    private String title;
    private String class_id;
    private String course_id;
    private String create_time;
    private String complete_time;
    private String key;
    /**
     * duration is free text, so its unit and format are whatever the caller writes.
     */
    private String duration;
    /**
     * An int, so the largest storable size is 2,147,483,647. A larger long value must be narrowed
     * by the caller before setFilesize, which changes its value.
     */
    private int filesize;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getComplete_time() {
        return complete_time;
    }

    public void setComplete_time(String complete_time) {
        this.complete_time = complete_time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }
}
