/*
 * Gson model for a list of PointsBeanX entries. Each entry has a cmd, a color string, width,
 * rotation and its own list of PointsBean x and y floats. Data only flows outward through getters,
 * since no setters are declared.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TuyaModel implements Serializable {

    @Expose
    private List<PointsBeanX> points;

    public List<PointsBeanX> getPoints() {
        return points;
    }

    public static class PointsBeanX implements Serializable {

        @Expose
        private int cmd;
        /**
         * color is kept as text, so turning it into a color value is left to whoever reads it.
         */
        @Expose
        private String color;
        @Expose
        private int width;
        @Expose
        private int rotation;
        /**
         * Same field name points as the outer list but a different element type. The nesting runs
         * TuyaModel.points, then PointsBeanX.points, then PointsBean.
         */
        @Expose
        private List<PointsBean> points;

        public int getCmd() {
            return cmd;
        }

        public String getColor() {
            return color;
        }

        public int getWidth() {
            return width;
        }

        public int getRotation() {
            return rotation;
        }

        public List<PointsBean> getPoints() {
            return points;
        }

        public static class PointsBean implements Serializable {

            /**
             * Floats, so fractional coordinates survive parsing without rounding.
             */
            @Expose
            private float x;
            @Expose
            private float y;

            public float getX() {
                return x;
            }

            public float getY() {
                return y;
            }
        }
    }
}
