/*
 * Read-only model of a uuid, a key and an integer source_id. source_id reads 0 when the data never
 * set it.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class QuestionPackageDetailNetModel implements Serializable {

    private String uuid;
    private String key;
    private int source_id;

    public String getUuid() {
        return uuid;
    }

    public String getKey() {
        return key;
    }

    public int getSource_id() {
        return source_id;
    }
}
