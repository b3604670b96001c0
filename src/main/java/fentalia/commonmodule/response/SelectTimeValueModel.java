/*
 * Outgoing value with start, end and order number strings. They are set through setters and read
 * only by serialization, so the time format is whatever the caller passes.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SelectTimeValueModel implements Serializable {

    @Expose
    private String start;
    @Expose
    private String end;
    @Expose
    private String orderNo;

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
