/*
 * Carries three String identifiers that Gson reads under the exact keys schoolId, classroomId and
 * student.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RecepitonMapModel implements Serializable {

    @Expose
    private String schoolId;
    @Expose
    private String classroomId;
    /**
     * A String like the two ids above; an absent key leaves it null.
     */
    @Expose
    private String student;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public String getStudent() {
        return student;
    }

    public void setStudent(String student) {
        this.student = student;
    }
}
