/*
 * Gson model of a handwriting file: the writing area's width and height, plus a list of strokes.
 * Each stroke holds an ordered list of integer points, a color string and a line width.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 手写笔迹文件：书写区域的宽高与各笔画（颜色、粗细、点）
 */
public class Brush {

    @Expose
    private int width;
    @Expose
    private int height;
    @Expose
    private List<PointsBean> points;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<PointsBean> getPoints() {
        return points;
    }

    /**
     * One stroke; p holds its points in list order.
     */
    public static class PointsBean {

        @Expose
        private List<PBean> p;
        // 笔迹文件可不带颜色和粗细（如 HandWritingPlayActivity 的 sampleJson），这时用回放画布的默认黑色细线
        @Expose
        private String color = "#000000";
        @Expose
        private float width = 2;

        public List<PBean> getP() {
            return p;
        }

        public String getColor() {
            return color;
        }

        public float getWidth() {
            return width;
        }

        public static class PBean {

            /**
             * Coordinates are in the writing area whose size is given by Brush's width and height.
             */
            @Expose
            private int x;
            @Expose
            private int y;

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }
        }
    }
}
