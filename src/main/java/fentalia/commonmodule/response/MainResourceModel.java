/*
 * Mutable course record with an int course_id, a course_name string and a checked flag that has a
 * setter but no getter.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class MainResourceModel implements Serializable {

    private int course_id;
    private String course_name;
    private boolean checked;

    /**
     * Leaves course_id at 0 and course_name null until the setters run or a deserializer fills
     * them.
     */
    public MainResourceModel() {
    }

    public MainResourceModel(int course_id, String course_name) {
        this.course_id = course_id;
        this.course_name = course_name;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
