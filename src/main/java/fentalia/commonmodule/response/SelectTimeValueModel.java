package fentalia.commonmodule.response;

import java.io.Serializable;

public class SelectTimeValueModel implements Serializable {

    private String start;
    private String end;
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
