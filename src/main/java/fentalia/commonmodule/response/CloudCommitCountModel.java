/*
 * Holds a read-only pair of strings, key and kid, with no setters or constructor.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class CloudCommitCountModel implements Serializable {

    private String key;
    private String kid;

    public String getKey() {
        return key;
    }

    public String getKid() {
        return kid;
    }
}
