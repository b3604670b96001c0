package fentalia.commonmodule.response;

import java.io.Serializable;
import java.util.List;

public class TuyaModel implements Serializable {

    private List<PointsBeanX> points;

    public List<PointsBeanX> getPoints() {
        return points;
    }

    public static class PointsBeanX implements Serializable {

        private int cmd;
        private String color;
        private int width;
        private int rotation;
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

            private float x;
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
