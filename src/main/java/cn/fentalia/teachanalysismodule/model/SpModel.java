/*
 * Small Gson-mapped value holding a double ratio, a region string and a note, all exposed. Its
 * setters return this, so an instance can be filled by chaining from the no-arg constructor or
 * built in one call with the three-argument constructor.
 */
package cn.fentalia.teachanalysismodule.model;

import com.google.gson.annotations.Expose;

public class SpModel {
    @Expose private double ratio;
    @Expose private String region;
    @Expose private String spNote;

    public SpModel() {
    }

    public SpModel(double ratio, String region, String spNote) {
        this.ratio = ratio;
        this.region = region;
        this.spNote = spNote;
    }

    public double getRatio() {
        return ratio;
    }

    public SpModel setRatio(double ratio) {
        this.ratio = ratio;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public SpModel setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getSpNote() {
        return spNote;
    }

    public SpModel setSpNote(String spNote) {
        this.spNote = spNote;
        return this;
    }
}
