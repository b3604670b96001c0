/*
 * Tab entry with an id, a label and a clicked flag. Only the flag can change after construction,
 * through setClicked, so a list of these can mark which tab is selected by flipping flags.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class TopMenuModel implements Serializable {

    private int id;
    private String tabName;
    private boolean clicked;

    public TopMenuModel(int id, String tabName, boolean clicked) {
        this.id = id;
        this.tabName = tabName;
        this.clicked = clicked;
    }

    public String getTabName() {
        return tabName;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
