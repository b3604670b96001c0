/*
 * Request model with grade, class and course ids, start and end times as Strings, and an ArrayList
 * of DetailsBean. Every field is marked @Expose and assigned only through setters.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadRankingModel implements Serializable {

    @Expose
    private int grade_id;
    @Expose
    private int class_id;
    @Expose
    private int course_id;
    /**
     * Times are plain Strings, so their format is whatever the caller supplies.
     */
    @Expose
    private String start_time;
    @Expose
    private String end_time;
    /**
     * Declared as ArrayList rather than List, so setDetails accepts only ArrayList instances and
     * not other List types.
     */
    @Expose
    private ArrayList<DetailsBean> details;

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setDetails(ArrayList<DetailsBean> details) {
        this.details = details;
    }

    public static class DetailsBean implements Serializable {
    }
}
