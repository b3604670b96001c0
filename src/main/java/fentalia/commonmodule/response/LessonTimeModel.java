/*
 * Holds a list of order entries, each with an order number and start and end times kept as
 * strings. Neither class has setters, so values are filled by deserialization such as Gson's, and
 * @Expose marks every field for a Gson built to include exposed fields only.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LessonTimeModel implements Serializable {

    @Expose
    private List<OrderAllresultBean> orderAllresult;

    public List<OrderAllresultBean> getOrderAllresult() {
        return orderAllresult;
    }

    public static class OrderAllresultBean implements Serializable {

        @Expose
        private String orderNo;
        @Expose
        private String startTime;
        @Expose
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
