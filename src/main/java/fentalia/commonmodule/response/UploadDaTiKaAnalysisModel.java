/*
 * Holds a single key string set through setKey and never read back inside the class.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class UploadDaTiKaAnalysisModel implements Serializable {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }
}
