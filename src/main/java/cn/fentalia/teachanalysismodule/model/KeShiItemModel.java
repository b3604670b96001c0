/*
 * A plain holder for one lesson period of a report, with an int id, its number and name as
 * strings, and the uuids of its questions. No field carries @Expose.
 */
package cn.fentalia.teachanalysismodule.model;

import java.util.List;

/** A lesson period (课时) of a report and the uuids of its questions. */
public class KeShiItemModel {

    private int id;
    private String number;
    private String name;
    private List<String> uuids;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getUuids() {
        return uuids;
    }

    /**
     * Stores the given list itself, not a copy, so callers share it with this object.
     */
    public void setUuids(List<String> uuids) {
        this.uuids = uuids;
    }
}
