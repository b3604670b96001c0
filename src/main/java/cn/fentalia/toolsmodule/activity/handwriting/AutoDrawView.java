/*
 * Draws handwriting received as point events. A down point starts a new Path with the point's
 * color and width, following points extend it with midpoint quadratic smoothing, and an up point
 * stamps the path into an offscreen bitmap. onDraw shows the bitmap and then the in-progress path,
 * so finished strokes stay visible while a new one grows.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import fentalia.commonmodule.Utils.ApkVersionUtils;

public class AutoDrawView extends View {

    private Paint paint;
    private Bitmap bitmap;
    private Canvas canvas;
    private Path path;
    private int viewWidth;
    private int viewHeight;
    private float lastX, lastY;
    /**
     * Minimum move in pixels on either axis before a point adds a segment. From (10,10), a point
     * at (11,11.5) is ignored and lastX, lastY keep their values.
     */
    private static float moveThreshold = 2.0f;

    public AutoDrawView(Context context) {
        super(context);
        initView();
    }

    public AutoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        if (ApkVersionUtils.isHardwareClosed(getContext())) {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        path = new Path();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        viewWidth = wm.getDefaultDisplay().getWidth();
        viewHeight = wm.getDefaultDisplay().getHeight();

        // The bitmap takes the display size read at construction, not the view's measured size.
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        }
        super.onDraw(canvas);
    }


    public void handlePoint(PointBean point) {
        if (point.isDown()) {
            //down
            path = new Path();
            // Color.parseColor throws IllegalArgumentException when the point's color string
            // cannot be parsed.
            paint.setColor(Color.parseColor(point.getColor()));
            paint.setStrokeWidth(point.getWidth());
            startStroke(point.getX(), point.getY());
        } else {
            drawSmoothLine(point.getX(), point.getY());
        }
        // A point that is both down and up is stamped at once, with a path holding only its start
        // point.
        if (point.isUp()) {
            //up
            canvas.drawPath(path, paint);
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * 手写
     */
    private void startStroke(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }


    private void drawSmoothLine(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= moveThreshold || dy >= moveThreshold) {
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
    }


    /**
     * Only the bitmap is cleared; the current path is kept and onDraw still draws it.
     */
    public void clear() {
        canvas.drawColor(Color.WHITE);
        postInvalidate();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        System.gc();
    }
}
