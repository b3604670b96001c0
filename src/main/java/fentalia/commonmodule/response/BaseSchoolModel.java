/*
 * Carries rows of entries pairing a uuid with a typeName. The shape matches BaseGradeModel, but
 * the row types are distinct and cannot be swapped.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class BaseSchoolModel implements Serializable {

    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {

        private String uuid;
        private String typeName;

        public String getUuid() {
            return uuid;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
