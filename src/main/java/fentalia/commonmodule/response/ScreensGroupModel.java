/*
 * Mutable record of an id, a name and an online flag with plain getters and setters. It has no
 * @Expose, so an expose-only Gson would skip all three fields.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class ScreensGroupModel implements Serializable {

    private String id;
    private String name;
    private boolean online;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
