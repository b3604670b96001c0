/*
 * Mutable record of one question package: an int id, a uuid_hash, a title, int count and position,
 * and downloaded and deleted flags, all with @Expose. The two flags have setters but no getters,
 * so code here only writes them and they are read back only through serialization.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuestionPackageClassNetModel implements Serializable {

    @Expose
    private int id;
    @Expose
    private String uuid_hash;
    @Expose
    private String title;
    /**
     * count and position are ints and stay 0 when unset or absent from the input.
     */
    @Expose
    private int count;
    @Expose
    private int position;
    @Expose
    private boolean downloaded;
    @Expose
    private boolean deleted;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid_hash() {
        return uuid_hash;
    }

    public void setUuid_hash(String uuid_hash) {
        this.uuid_hash = uuid_hash;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
