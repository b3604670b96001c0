/*
 * Read-only wrapper exposing one status string inside obj. A missing obj leaves getObj() null, so
 * callers check it before reading the status.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlatLiveModel implements Serializable {

    @Expose
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean implements Serializable {

        @Expose
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
