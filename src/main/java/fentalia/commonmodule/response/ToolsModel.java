/*
 * Describes one tool entry with a title, an id and three flags. Equality and hashing use title,
 * id, isAvailable and isOpen, but not isSwitched. The constructor sets only title, id and isOpen,
 * and the other two flags keep their initial values.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class ToolsModel implements Serializable {
    private static final long serialVersionUID = 161338134332115624L;

    private String title;
    private int id;
    /**
     * isAvailable and isSwitched start as true, so a newly constructed entry is both available and
     * switched.
     */
    private boolean isAvailable = true;
    private boolean isOpen;
    private boolean isSwitched = true;

    public ToolsModel(String title, int id, boolean isOpen) {
        this.title = title;
        this.id = id;
        this.isOpen = isOpen;
    }


    public boolean isSwitched() {
        return isSwitched;
    }

    public void setSwitched(boolean switched) {

        isSwitched = switched;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * Two entries that differ only in isSwitched count as equal. Because setters change compared
     * fields, altering one while the entry sits in a HashSet or serves as a map key makes it
     * unfindable.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ToolsModel that = (ToolsModel) o;

        if (id != that.id) return false;
        if (isAvailable != that.isAvailable) return false;
        if (isOpen != that.isOpen) return false;
        // Titles are compared null-safely, so two null titles are equal.
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        // Worked example with a null title, id 2, available true and open false: 0, then 31*0+2=2,
        // then 31*2+1=63, then 31*63+0=1953.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + id;
        result = 31 * result + (isAvailable ? 1 : 0);
        result = 31 * result + (isOpen ? 1 : 0);
        return result;
    }
}
