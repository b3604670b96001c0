/*
 * Holds a single Gson-exposed, read-only long duration, which reads 0 when absent.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ConferenceCreateModel implements Serializable {

    @Expose
    private long duration;

    public long getDuration() {
        return duration;
    }
}
