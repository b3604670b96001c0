package fentalia.commonmodule.widget.canvasview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 可缩放的批注画布：单指按画笔模式绘制（坐标为图片坐标），双指缩放/拖动。
 * 画笔模式：4 画笔，5 矩形，7 椭圆，8 圆，9 等腰三角形，10 直角三角形，11 梯形，12 平行四边形，13 直线，14 虚线，15 箭头
 */
public class PinchZoomCanvasView extends PhotoView {

    /**
     * 每画完一笔（画笔模式为每个点）回调图片坐标
     */
    public interface OnDrawPointsListener {
        void onPointDraw(float x, float y);

        void onClosedShapeDraw(float x, float y, float sx, float sy, float ex, float ey, float cx, float cy);

        void onLineDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float);

        void onRectDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float);

        void onTriangleDraw(float x, float y, float sx, float sy, float ex, float ey);

        void onQuadDraw(float x, float y, float sx, float sy, float ex, float ey, float cx, float cy);

        void onPolygonDraw(float x, float y, float sx, float sy, float ex, float ey, float cx, float cy);

        void onArcDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float);

        void onCurveDraw(float start_X_float, float start_Y_float, float end_X_float, float end_Y_float);

        void onPentagonDraw(float x, float y, float sx, float sy, float ex, float ey, float le, float li, float cx, float cy);
    }

    private static class Stroke {
        Path path = new Path();
        Paint paint;
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Stroke current;
    private int penMode;
    private int penColor = Color.RED;
    private float paintStrokeWidth = 5;
    private boolean needKeepMatrix;
    private OnDrawPointsListener onDrawPointsListener;
    private final float[] start = new float[2];
    private final float[] end = new float[2];

    public PinchZoomCanvasView(Context context) {
        super(context);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPenMode(int penMode) {
        this.penMode = penMode;
    }

    /**
     * 不画的交互方式：1 拖动缩放，3 只显示（也不能缩放）
     */
    public void setInteractionMode(int mode) {
        this.penMode = 0;
        setZoomable(mode != 3);
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPaintStrokeWidth(float paintStrokeWidth) {
        this.paintStrokeWidth = paintStrokeWidth;
    }

    public void setOnDrawPointsListener(OnDrawPointsListener onDrawPointsListener) {
        this.onDrawPointsListener = onDrawPointsListener;
    }

    /**
     * 为 true 时更换图片保持当前缩放位置
     */
    public void setNeedKeepMatrix(boolean needKeepMatrix) {
        this.needKeepMatrix = needKeepMatrix;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Matrix kept = needKeepMatrix && getDrawable() != null ? new Matrix(getDisplayMatrix()) : null;
        super.setImageDrawable(drawable);
        if (kept != null) {
            setDisplayMatrix(kept);
        }
    }

    /**
     * 已画的笔数
     */
    public int getSize() {
        return strokes.size();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearCanvas() {
        strokes.clear();
        invalidate();
    }

    private boolean isDrawMode() {
        return penMode >= 4 && penMode <= 15;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isDrawMode() || getDrawable() == null) {
            return super.dispatchTouchEvent(event);
        }
        if (event.getPointerCount() > 1) {
            //多指交给缩放，放弃未画完的一笔
            if (current != null) {
                strokes.remove(current);
                current = null;
                invalidate();
            }
            return super.dispatchTouchEvent(event);
        }
        float[] point = toImagePoint(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start[0] = point[0];
                start[1] = point[1];
                current = new Stroke();
                current.paint = newPaint();
                current.path.moveTo(point[0], point[1]);
                strokes.add(current);
                if (penMode == 4 && onDrawPointsListener != null) {
                    onDrawPointsListener.onPointDraw(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    break;
                }
                if (penMode == 4) {
                    current.path.lineTo(point[0], point[1]);
                    if (onDrawPointsListener != null) {
                        onDrawPointsListener.onPointDraw(point[0], point[1]);
                    }
                } else {
                    end[0] = point[0];
                    end[1] = point[1];
                    buildShape(current.path, false);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (current != null && penMode != 4) {
                    end[0] = point[0];
                    end[1] = point[1];
                    buildShape(current.path, true);
                    invalidate();
                }
                current = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(penColor);
        paint.setStrokeWidth(paintStrokeWidth);
        if (penMode == 14) {
            paint.setPathEffect(new DashPathEffect(new float[]{paintStrokeWidth * 4, paintStrokeWidth * 3}, 0));
        }
        return paint;
    }

    private float[] toImagePoint(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    /**
     * 按起点 start、终点 end 生成图形；finished 为 true 时回调
     */
    private void buildShape(Path path, boolean finished) {
        float sx = start[0], sy = start[1], ex = end[0], ey = end[1];
        float quarter = (ex - sx) / 4;
        float[] p;
        path.reset();
        switch (penMode) {
            case 5:
                p = new float[]{sx, sy, ex, sy, ex, ey, sx, ey};
                polygon(path, p, true);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onClosedShapeDraw(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
                }
                break;
            case 7:
                path.addOval(new RectF(Math.min(sx, ex), Math.min(sy, ey), Math.max(sx, ex), Math.max(sy, ey)), Path.Direction.CW);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onRectDraw(sx, sy, ex, ey);
                }
                break;
            case 8:
                float r = (float) Math.hypot(ex - sx, ey - sy);
                path.addCircle(sx, sy, r, Path.Direction.CW);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onArcDraw(sx - r, sy - r, sx + r, sy + r);
                }
                break;
            case 9:
            case 10:
                p = penMode == 9 ? new float[]{(sx + ex) / 2, sy, ex, ey, sx, ey} : new float[]{sx, sy, ex, ey, sx, ey};
                polygon(path, p, true);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onTriangleDraw(p[0], p[1], p[2], p[3], p[4], p[5]);
                }
                break;
            case 11:
                p = new float[]{sx + quarter, sy, ex - quarter, sy, ex, ey, sx, ey};
                polygon(path, p, true);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onQuadDraw(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
                }
                break;
            case 12:
                p = new float[]{sx + quarter, sy, ex, sy, ex - quarter, ey, sx, ey};
                polygon(path, p, true);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onPolygonDraw(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
                }
                break;
            case 13:
            case 14:
                path.moveTo(sx, sy);
                path.lineTo(ex, ey);
                if (finished && onDrawPointsListener != null) {
                    if (penMode == 13) {
                        onDrawPointsListener.onLineDraw(sx, sy, ex, ey);
                    } else {
                        onDrawPointsListener.onCurveDraw(sx, sy, ex, ey);
                    }
                }
                break;
            case 15:
                //箭头两翼：与箭杆成 30 度，长为箭杆的 1/4（至少 10）
                double angle = Math.atan2(ey - sy, ex - sx);
                float wing = Math.max(10, (float) Math.hypot(ex - sx, ey - sy) / 4);
                float w1x = ex - (float) (wing * Math.cos(angle - Math.PI / 6));
                float w1y = ey - (float) (wing * Math.sin(angle - Math.PI / 6));
                float w2x = ex - (float) (wing * Math.cos(angle + Math.PI / 6));
                float w2y = ey - (float) (wing * Math.sin(angle + Math.PI / 6));
                polygon(path, new float[]{sx, sy, ex, ey, w1x, w1y, ex, ey, w2x, w2y}, false);
                if (finished && onDrawPointsListener != null) {
                    onDrawPointsListener.onPentagonDraw(sx, sy, ex, ey, w1x, w1y, w2x, w2y, ex, ey);
                }
                break;
        }
    }

    private void polygon(Path path, float[] p, boolean close) {
        path.moveTo(p[0], p[1]);
        for (int i = 2; i < p.length; i += 2) {
            path.lineTo(p[i], p[i + 1]);
        }
        if (close) {
            path.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokes.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(save);
    }
}
