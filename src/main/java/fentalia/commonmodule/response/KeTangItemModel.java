/*
 * Holds an entry set once by its constructor: a long id and parentId, a name and an int itemId.
 * The values are stored as given without checks, so nothing ensures that parentId matches the id
 * of another entry.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class KeTangItemModel implements Serializable {

    private long id;
    private long parentId;
    private String name;
    private int itemId;

    public KeTangItemModel(long id, long parentId, String name, int itemId) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.itemId = itemId;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public int getItemId() {
        return itemId;
    }
}
