package fentalia.commonmodule.response;

import java.io.Serializable;

public class BaseSocketModel<T> implements Serializable {

    private T data;

    public T getData() {
        return data;
    }
}
