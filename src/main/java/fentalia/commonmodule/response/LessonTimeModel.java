package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class LessonTimeModel implements Serializable {

    private List<OrderAllresultBean> orderAllresult;

    public List<OrderAllresultBean> getOrderAllresult() {
        return orderAllresult;
    }

    public static class OrderAllresultBean implements Serializable {

        private String orderNo;
        private String startTime;
        private String endTime;

        public String getOrderNo() {
            return orderNo;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
