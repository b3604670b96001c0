/*
 * Holds one student row from STUDENT_DB_MODEL: a Long key, nine text fields, four boolean flags
 * and an int group. StudentDbModelDao builds it through the fifteen-argument constructor, whose
 * parameter order matches the column order, and reads it back through the getters. Implementing
 * Serializable lets an instance go wherever Java serialization is required.
 */
package fentalia.commonmodule.db.student;

import java.io.Serializable;

/**
 * 学生名单
 * Entity mapped to table "STUDENT_DB_MODEL".
 */
public class StudentDbModel implements Serializable {

    /**
     * Null until the first insert, when StudentDbModelDao writes the new row id here.
     */
    private Long id;
    private String kid;
    private String name;
    private String sequence_no;
    private String student_id;
    private String class_id;
    private String device_sn;
    private String user_id;
    private String grade_id;
    private String wacom_sn;
    /**
     * Each of the four booleans is stored as a NOT NULL integer, 1 for true and 0 for false. The
     * no-argument constructor leaves them false.
     */
    private boolean online;
    private boolean checked;
    private boolean lock;
    private boolean corrected;
    /**
     * A primitive int stored in the GROUP column; it is 0 when not set and never null.
     */
    private int group;

    public StudentDbModel() {
    }

    /**
     * Arguments follow column order 0 to 14. Nine of them are Strings, so swapping two of those
     * still compiles and silently puts data in the wrong field.
     */
    public StudentDbModel(Long id, String kid, String name, String sequence_no, String student_id, String class_id, String device_sn, String user_id, String grade_id, String wacom_sn, boolean online, boolean checked, boolean lock, boolean corrected, int group) {
        this.id = id;
        this.kid = kid;
        this.name = name;
        this.sequence_no = sequence_no;
        this.student_id = student_id;
        this.class_id = class_id;
        this.device_sn = device_sn;
        this.user_id = user_id;
        this.grade_id = grade_id;
        this.wacom_sn = wacom_sn;
        this.online = online;
        this.checked = checked;
        this.lock = lock;
        this.corrected = corrected;
        this.group = group;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public String getWacom_sn() {
        return wacom_sn;
    }

    public void setWacom_sn(String wacom_sn) {
        this.wacom_sn = wacom_sn;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The getter is named isLock for the lock field; StudentDbModelDao reads it when binding the
     * LOCK column.
     */
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isCorrected() {
        return corrected;
    }

    public void setCorrected(boolean corrected) {
        this.corrected = corrected;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

}
