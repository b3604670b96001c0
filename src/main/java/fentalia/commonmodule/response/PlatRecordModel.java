package fentalia.commonmodule.response;

import java.io.Serializable;

public class PlatRecordModel implements Serializable {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean implements Serializable {

        private String recStatus;
        private String recTime;

        public String getRecStatus() {
            return recStatus;
        }

        public String getRecTime() {
            return recTime;
        }
    }
}
