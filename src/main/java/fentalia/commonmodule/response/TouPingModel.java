/*
 * Groups cmd, name, types, fileName, scale and y, each assigned through a setter. No getter reads
 * any of them back from the class.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class TouPingModel implements Serializable {

    private int cmd;
    private String name;
    private int types;
    private String fileName;
    /**
     * scale is a float while y is an int, so y keeps only whole values and any fraction is dropped
     * by the caller's cast.
     */
    private float scale;
    private int y;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setY(int y) {
        this.y = y;
    }
}
