package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class SplitPolicyModel implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
