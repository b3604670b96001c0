/*
 * Holds a list of kids strings that can be set but not read back in code, so it leaves only
 * through serialization.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class RepeatReceiveQuestion implements Serializable {

    private List<String> kids;

    public void setKids(List<String> kids) {
        this.kids = kids;
    }
}
