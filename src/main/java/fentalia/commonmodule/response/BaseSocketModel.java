/*
 * Generic response wrapper that exposes one payload of type T from its data field, and it has no
 * setter.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BaseSocketModel<T> implements Serializable {

    @Expose
    private T data;

    public T getData() {
        return data;
    }
}
