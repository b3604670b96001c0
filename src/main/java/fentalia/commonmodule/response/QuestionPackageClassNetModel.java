package fentalia.commonmodule.response;

import java.io.Serializable;

public class QuestionPackageClassNetModel implements Serializable {

    private int id;
    private String uuid_hash;
    private String title;
    private int count;
    private int position;
    private boolean downloaded;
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
