/*
 * Wraps one data value of type T with read-only access; Java serialization of the wrapper needs
 * the T value itself to be Serializable.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

public class BaseModel<T> implements Serializable {

    private T data;

    public T getData() {
        return data;
    }
}
