package fentalia.commonmodule.response;

import java.io.Serializable;

public class PlatLiveModel implements Serializable {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean implements Serializable {

        private String status;

        public String getStatus() {
            return status;
        }
    }
}
