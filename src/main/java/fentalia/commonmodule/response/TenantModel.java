package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class TenantModel implements Serializable {

    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {

        private String platMark;
        private String platmarkName;

        public String getPlatMark() {
            return platMark;
        }

        public String getPlatmarkName() {
            return platmarkName;
        }
    }
}
