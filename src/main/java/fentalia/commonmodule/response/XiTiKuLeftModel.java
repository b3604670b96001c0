/*
 * Holds a list of ListEntity rows plus a last_id int. Each row has an int id, key, title and an
 * is_score String, all read-only through getters.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class XiTiKuLeftModel implements Serializable {

    private int last_id;
    private List<ListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {

        private int id;
        private String key;
        private String title;
        /**
         * is_score is a String, not a boolean, so callers compare its text rather than test a
         * flag.
         */
        private String is_score;

        public int getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public String getIs_score() {
            return is_score;
        }
    }
}
