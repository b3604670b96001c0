/*
 * Generic envelope pairing an int cmd with a payload of type T. Because T is erased at runtime,
 * Gson needs a TypeToken for the concrete type, or data comes back as a generic map.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PadBasicModel<T> implements Serializable {

    @Expose
    private int cmd;
    @Expose
    private T data;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
