/*
 * Read-only wrapper whose data holds a key string and a list of CollectAnswerModel items. With no
 * setters, both are filled by deserialization and stay null when absent.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class PcToPadAnswerListModel implements Serializable {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String key;
        private List<CollectAnswerModel> list;

        public String getKey() {
            return key;
        }

        public List<CollectAnswerModel> getList() {
            return list;
        }
    }
}
