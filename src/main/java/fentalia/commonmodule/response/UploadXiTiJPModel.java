/*
 * Write-only model: key can be set but has no getter.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class UploadXiTiJPModel implements Serializable {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }
}
