/*
 * Immutable playback point that carries its stroke's color and width, so each point can be drawn
 * on its own. down marks the stroke's first point and up its last.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

/**
 * 回放用的一个点：所在笔画的颜色、粗细，是否为笔画的起点（按下）、终点（抬起）
 */
public class PointBean {

    private String color;
    private float width;
    private boolean up;
    private boolean down;
    private float x;
    private float y;

    /**
     * Note the argument order: up comes before down, so callers must pass the end flag first.
     */
    public PointBean(String color, float width, boolean up, boolean down, float x, float y) {
        this.color = color;
        this.width = width;
        this.up = up;
        this.down = down;
        this.x = x;
        this.y = y;
    }

    public String getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isUp() {
        return up;
    }

    public boolean isDown() {
        return down;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
