/*
 * A dark touchpad view that draws a point image under one or two fingers and reports movement to
 * an IPointMoveListener. onTouchEvent updates the touch mode and coordinates that onDraw reads.
 * Each move is reported as the offset of the first pointer since the previous event, together with
 * the pointer count. On lift it reports a click when the finger ends within 0.1 pixel of where it
 * went down, and it reports the end of the touch on every lift.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fentalia.commonmodule.R;

public class TouchBoardView extends View {
    public static final String TAG = TouchBoardView.class.getSimpleName();
    /**
     * Records the first nonzero size and is not updated afterwards.
     */
    private int viewWidth, viewHeight;
    private Bitmap pointBitmap;
    private float touchX = 0, touchY = 0;//第1个触摸点的真实坐标
    private float touchX2 = 0, touchY2 = 0;//第2个触摸点的真实坐标
    //移动的偏移量
    private float deltaX, deltaY;
    /**
     * Half the bitmap width, used to centre the image on the touch point.
     */
    private int pointRadius = 0;
    private int backgroundColor = Color.parseColor("#212121");
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Position at ACTION_DOWN, compared with the lift position to detect a click.
     */
    private float pressX;
    private float pressY;

    public IPointMoveListener pointMoveListener;

    public TouchBoardView(Context context) {
        super(context);
        loadPointBitmap();
    }

    public TouchBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadPointBitmap();
    }

    public TouchBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadPointBitmap();
    }


    private void loadPointBitmap() {
        // The cast is unchecked, so this throws if the mipmap does not resolve to a
        // BitmapDrawable.
        BitmapDrawable point = (BitmapDrawable) getResources().getDrawable(R.mipmap.touch_board_point);
        pointBitmap = point.getBitmap();
        pointRadius = pointBitmap.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);// 填充背景颜色
        // The background is filled even when nothing is touched, so the points disappear on the
        // first draw after a lift.
        if (pointBitmap == null || pointBitmap.isRecycled() || touchMode == TouchMode.NONE) return;
        if (touchMode == TouchMode.SINGLE)
            canvas.drawBitmap(pointBitmap, touchX - pointRadius, touchY - pointRadius, null);
        if (touchMode == TouchMode.DOUBLE) {
            canvas.drawBitmap(pointBitmap, touchX - pointRadius, touchY - pointRadius, null);
            canvas.drawBitmap(pointBitmap, touchX2 - pointRadius, touchY2 - pointRadius, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pointerCount < 2) touchMode = TouchMode.SINGLE;
                else touchMode = TouchMode.DOUBLE;
                touchX = event.getX();
                touchY = event.getY();
                pressX = touchX;
                pressY = touchY;
                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // The offset is taken before touchX and touchY are replaced, so it is the change
                // since the previous event, not since the press.
                deltaX = event.getX() - touchX;
                deltaY = event.getY() - touchY;

                if (pointMoveListener != null)
                    pointMoveListener.onPointMove(deltaX, deltaY, pointerCount);

                if (pointerCount < 2) {
                    touchMode = TouchMode.SINGLE;
                    touchX = event.getX();
                    touchY = event.getY();
                } else {
                    touchMode = TouchMode.DOUBLE;
                    // With two or more fingers only the first two pointers are tracked and drawn.
                    touchX = event.getX(0);
                    touchY = event.getY(0);
                    touchX2 = event.getX(1);
                    touchY2 = event.getY(1);
                }
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();
                touchMode = TouchMode.NONE;
                // Example: down at (120, 80) and up at (120.05, 80) counts as a click; any larger
                // drift does not.
                if (Math.abs(pressX - touchX) < 0.1 && Math.abs(pressY - touchY) < 0.1) {
                    if (pointMoveListener != null) pointMoveListener.onPointClick(touchX, touchY);
                }
                // Called after every lift, whether or not it was a click.
                if (pointMoveListener != null) pointMoveListener.onTouchEnd();
                postInvalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // No redraw is posted here, so the last drawn points stay on screen until the next
                // event.
                touchMode = TouchMode.NONE;
                break;

            default:
                break;
        }
        return true;
    }

    public void setPointMoveListener(IPointMoveListener pointMoveListener) {
        this.pointMoveListener = pointMoveListener;
    }

    public enum TouchMode {
        SINGLE, NONE, DOUBLE
    }

    /**
     * onPointMove receives offsets in pixels and the current pointer count, and onPointClick
     * receives the lift coordinates.
     */
    public interface IPointMoveListener {
        void onPointMove(float deltaX, float deltaY, int pointCount);

        void onPointClick(float touchX, float touchY);

        void onTouchEnd();
    }
}
