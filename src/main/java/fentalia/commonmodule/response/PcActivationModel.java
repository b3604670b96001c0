/*
 * Carries an activation reply: a global-update flag plus a list of RegionInfoBean code and name
 * pairs. Snake_case field names match JSON keys directly under Gson's default field naming.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PcActivationModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps bytes written earlier readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -966051590579262656L;
    @Expose
    private boolean is_global_update;
    @Expose
    private List<RegionInfoBean> region_info;

    /**
     * The JSON key comes from the field, so it stays is_global_update.
     */
    public boolean isIs_global_update() {
        return is_global_update;
    }

    public void setIs_global_update(boolean is_global_update) {
        this.is_global_update = is_global_update;
    }

    public List<RegionInfoBean> getRegion_info() {
        return region_info;
    }

    public void setRegion_info(List<RegionInfoBean> region_info) {
        this.region_info = region_info;
    }

    public static class RegionInfoBean  implements Serializable{
        private static final long serialVersionUID = 3010835675834095682L;
        /**
         * Defaults to 0 when absent, which is indistinguishable from a real code of 0.
         */
        @Expose
        private int region_code;
        @Expose
        private String region_name;

        public String getRegion_name() {
            return region_name;
        }

        public void setRegion_name(String region_name) {
            this.region_name = region_name;
        }

        public int getRegion_code() {
            return region_code;
        }

        public void setRegion_code(int region_code) {
            this.region_code = region_code;
        }
    }


}
