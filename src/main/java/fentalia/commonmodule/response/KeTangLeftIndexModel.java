/*
 * Holds a tree in which each KeTangData has an int id, a description and a child list of further
 * KeTangData. Code that walks it must recurse and treat a null child list as a leaf, since nothing
 * here fills that list.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class KeTangLeftIndexModel implements Serializable {

    private List<KeTangData> list;

    public List<KeTangData> getList() {
        return list;
    }

    public static class KeTangData implements Serializable {

        private int id;
        private String description;
        private List<KeTangData> child;

        public int getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public List<KeTangData> getChild() {
            return child;
        }
    }
}
