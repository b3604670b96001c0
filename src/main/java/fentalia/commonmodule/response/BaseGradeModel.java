/*
 * Carries rows of grade entries, each pairing a uuid with a gradeName; both are read-only, and the
 * rows getter returns the stored list directly.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class BaseGradeModel implements Serializable {

    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {

        private String uuid;
        private String gradeName;

        public String getUuid() {
            return uuid;
        }

        public String getGradeName() {
            return gradeName;
        }
    }
}
