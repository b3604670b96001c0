/*
 * Holds one speed option for the picker: its label, an integer level and whether it is the
 * selected entry.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

import java.io.Serializable;

public class MultipleModel implements Serializable {
    private String value;
    /**
     * HandWriteTouPingFragment sends this value as the speed level, 1 to 4 across its four
     * options, rather than as a duration.
     */
    private int millis;
    private boolean isCheck;

    public MultipleModel(String value, int millis, boolean isCheck) {
        this.value = value;
        this.millis = millis;
        this.isCheck = isCheck;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMillis() {
        return millis;
    }

    public void setMillis(int millis) {
        this.millis = millis;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
