/*
 * Carries one string flag that callers set; the class has no getter for it.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class DTQTouPingModel implements Serializable {

    private String flag;

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
