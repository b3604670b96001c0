/*
 * Holds a name, an int id and an iconName, stored by the constructor as given without checks;
 * there are no setters to change them afterward.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class IndexNavModel implements Serializable {

    private String name;
    private int id;
    private String iconName;

    public IndexNavModel(String name, int id, String iconName) {
        this.name = name;
        this.id = id;
        this.iconName = iconName;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getIconName() {
        return iconName;
    }
}
