/*
 * Read-only list of entries, each pairing an int id with a name string; no setters exist, so both
 * are filled by deserialization.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class ListTreeVersionModel implements Serializable {

    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {

        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
