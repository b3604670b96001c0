/*
 * Read-only list of regions. Each region has an int region_id, a name, a url, a cloud_domain
 * string, a webview string and an int status, all filled by deserialization.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class RegionListModel implements Serializable {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {

        private int region_id;
        private String name;
        private String url;
        private String cloud_domain;
        private String webview;
        /**
         * status and region_id are ints, so an absent value reads 0 and cannot be told apart from
         * a real 0.
         */
        private int status;

        public int getRegion_id() {
            return region_id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getCloud_domain() {
            return cloud_domain;
        }

        public String getWebview() {
            return webview;
        }

        public int getStatus() {
            return status;
        }
    }
}
