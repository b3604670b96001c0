/*
 * Holds one entry's ids, names, an optional time text, a checked flag and a number as a plain
 * mutable bean, filled either through one of three constructors or field by field through setters.
 * No field carries @Expose and no serialVersionUID is declared, so Java serialization computes the
 * class version from its members, and any added or removed member stops older serialized instances
 * from reading back.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class ChatRoomIndexModel implements Serializable {
    private int id;
    private String name;
    private String gradle_name;
    private int xuekeid;
    private String xuekename;
    private int gradeid;

    public int getGradeid() {
        return gradeid;
    }

    public void setGradeid(int gradeid) {
        this.gradeid = gradeid;
    }

    /**
     * Leaves every field at its Java default (0, null, false) for callers that fill the bean
     * through setters.
     */
    public ChatRoomIndexModel(){

    }
    /**
     * The only constructor that sets gradeid; time stays null, isChecked false and number 0.
     */
    public ChatRoomIndexModel(int id, String name, String gradle_name, int xuekeid, String xuekename,int gradeid) {
        this.id = id;
        this.name = name;
        this.gradle_name = gradle_name;
        this.xuekeid = xuekeid;
        this.xuekename = xuekename;
        this.gradeid =  gradeid;
    }

    /**
     * Leaves gradeid at 0, so new ChatRoomIndexModel(1, n, g, t, 2, x).getGradeid() returns 0
     * while getTime() returns t.
     */
    public ChatRoomIndexModel(int id, String name, String gradle_name, String time, int xuekeid, String xuekename) {
        this.id = id;
        this.name = name;
        this.gradle_name = gradle_name;
        this.time = time;
        this.xuekeid = xuekeid;
        this.xuekename = xuekename;
    }

    /**
     * Also leaves gradeid at 0; isChecked and number are set only here or through their setters.
     */
    public ChatRoomIndexModel(int id, String name, String gradle_name, String time, int xuekeid, String xuekename, boolean isChecked,int number) {
        this.id = id;
        this.name = name;
        this.gradle_name = gradle_name;
        this.time = time;
        this.xuekeid = xuekeid;
        this.xuekename = xuekename;
        this.isChecked = isChecked;
        this.number = number;
    }
    /**
     * Declared after the constructors that assign it; field order in Java does not affect those
     * assignments.
     */
    private String time;
    private boolean isChecked;

    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGradle_name() {
        return gradle_name;
    }

    public void setGradle_name(String gradle_name) {
        this.gradle_name = gradle_name;
    }

    public String getTime() {
        return time;
    }




    public int getXuekeid() {
        return xuekeid;
    }

    public void setXuekeid(int xuekeid) {
        this.xuekeid = xuekeid;
    }

    public String getXuekename() {
        return xuekename;
    }

    public void setXuekename(String xuekename) {
        this.xuekename = xuekename;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
