/*
 * Holds a String key and an integer state for a receive task; Gson reads and writes them under the
 * keys prikey and mState.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReceiveTaskModel implements Serializable {

    /**
     * The state codes. 1 is not defined here, and setUploadState stores any int it is given.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_RECEIVE_WAITING = 2;
    public static final int STATE_RECEIVE_IN_PROGRESS = 3;
    public static final int STATE_RECEIVE_ERROR = 4;
    public static final int STATE_RECEIVE_COMPLETED = 5;

    @Expose
    private String prikey;

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    @Expose
    private int mState;

    public int getUploadState() {
        return mState;
    }

    /**
     * Puts the state back to STATE_NONE, which is 0, the same value a new instance starts with.
     */
    public void reset() {
        mState = STATE_NONE;
    }

    public void setUploadState(int state) {
        if (mState != state) {
            mState = state;
        }
    }

}
