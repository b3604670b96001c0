package fentalia.commonmodule.response;

import java.io.Serializable;

public class ConferenceCreateModel implements Serializable {

    private long duration;

    public long getDuration() {
        return duration;
    }
}
