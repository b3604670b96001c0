/*
 * Gson model holding a list of rows, each a platMark and platmarkName string pair read back
 * through getters.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TenantModel implements Serializable {

    @Expose
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {

        @Expose
        private String platMark;
        @Expose
        private String platmarkName;

        public String getPlatMark() {
            return platMark;
        }

        public String getPlatmarkName() {
            return platmarkName;
        }
    }
}
