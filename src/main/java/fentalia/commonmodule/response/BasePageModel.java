/*
 * Holds a data list of sub-type entries, each pairing a subTypeCode with a subTypeName. data stays
 * null until it is filled reflectively, so callers must check it before iterating.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class BasePageModel implements Serializable {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        private String subTypeCode;
        private String subTypeName;

        public String getSubTypeCode() {
            return subTypeCode;
        }

        public String getSubTypeName() {
            return subTypeName;
        }
    }
}
