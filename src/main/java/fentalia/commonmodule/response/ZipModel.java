/*
 * Mutable pair of a kid string and a list of strings, both with getters and setters. setList
 * stores the given list reference, so later changes to that list show through getList.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class ZipModel implements Serializable {

    private String kid;
    private List<String> list;

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
