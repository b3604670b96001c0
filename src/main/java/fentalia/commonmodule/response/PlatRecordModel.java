/*
 * Read-only wrapper whose obj carries a record status and a record time, both kept as strings. Any
 * parsing of the time is left to the caller, and obj is null when absent.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlatRecordModel implements Serializable {

    @Expose
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean implements Serializable {

        @Expose
        private String recStatus;
        @Expose
        private String recTime;

        public String getRecStatus() {
            return recStatus;
        }

        public String getRecTime() {
            return recTime;
        }
    }
}
