/*
 * Fixed id and name pair, set once in the constructor and read through getters, with no setters to
 * change it later.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class XiTiKuBottomOtherModel implements Serializable {

    private int id;
    private String name;

    public XiTiKuBottomOtherModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
