/*
 * Wraps a list named special whose entries carry an int id, a name and an int is_toa. All are
 * read-only, and the int fields read 0 when absent.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class DaoXueIndexLeftModel implements Serializable {

    private List<SpecialEntity> special;

    public List<SpecialEntity> getSpecial() {
        return special;
    }

    public static class SpecialEntity implements Serializable {

        private int id;
        private String name;
        private int is_toa;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIs_toa() {
            return is_toa;
        }
    }
}
