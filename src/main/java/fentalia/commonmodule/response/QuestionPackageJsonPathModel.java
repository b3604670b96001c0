/*
 * Entry holding a uuid, a key and an int source_id. uuid and key can be read and written, while
 * source_id can only be set, so it leaves only through serialization.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuestionPackageJsonPathModel implements Serializable {

    @Expose
    private String uuid;
    @Expose
    private String key;
    @Expose
    private int source_id;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }
}
