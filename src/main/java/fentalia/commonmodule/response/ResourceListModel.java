/*
 * Read-only list of resource entries, each holding uuid, title, type, size, key and position as
 * strings, plus an httpError flag that callers can set afterwards.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class ResourceListModel implements Serializable {

    private List<ListEntity> list;
    private boolean httpError;

    public List<ListEntity> getList() {
        return list;
    }

    public boolean isHttpError() {
        return httpError;
    }

    /**
     * Returns this for chaining. Since list has no setter, new
     * ResourceListModel().setHttpError(true) gives a null list with the flag on.
     */
    public ResourceListModel setHttpError(boolean httpError) {
        this.httpError = httpError;
        return this;
    }

    public static class ListEntity implements Serializable {

        private String uuid;
        private String title;
        private String type;
        /**
         * size and position are strings, so numeric use needs parsing and fails on non-numeric
         * text.
         */
        private String size;
        private String key;
        private String position;

        public String getUuid() {
            return uuid;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getSize() {
            return size;
        }

        public String getKey() {
            return key;
        }

        public String getPosition() {
            return position;
        }
    }
}
