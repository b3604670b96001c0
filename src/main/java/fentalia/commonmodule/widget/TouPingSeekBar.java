/*
 * A SeekBar drawn and driven vertically, with progress growing from top to bottom. Measuring and
 * sizing swap width and height so the inherited horizontal code lays out along the view's height,
 * and onDraw rotates the canvas to match. Touches are mapped to progress by setProgressFromTouch.
 * Inside a scrolling parent a drag starts only once the finger moves past the touch slop;
 * otherwise it starts on press, and the parent is then told not to intercept.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class TouPingSeekBar extends AppCompatSeekBar {

    /**
     * True from the start to the end of a drag; ACTION_MOVE uses it to decide whether to keep
     * tracking.
     */
    private boolean dragging;
    /**
     * Added to the computed progress only when the touch falls inside the padded area; it starts
     * at 0.
     */
    float thumbOffset;

    public TouPingSeekBar(Context context) {
        super(context);
    }

    public TouPingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouPingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 根据移动多少判断是点击还是移动滑块
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Set only by the two- and three-argument constructors.
     */
    private int touchSlop;

    /**
     * Y of the last ACTION_DOWN, recorded only in scrolling mode as the reference for the slop
     * check.
     */
    private float downY;

    private boolean inScrollingContainer = false;

    public boolean isInScrollingContainer() {
        return inScrollingContainer;
    }

    /**
     * 设置是否处于可滚动的父容器中
     */
    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes height as width and width as height, so the parent sizes its track along the long
        // vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with swapped specs and then swaps the result back, so a bar measured as wide
        // and short becomes tall and narrow.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(90);  //顺时针旋转90度，这样就是从上到下了
        c.translate(0, -this.getWidth()); //再将坐标系移到左上角

        super.onDraw(c);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling parent a press is not yet a drag, so the parent can still
                // take a vertical scroll.
                if (isInScrollingContainer()) {
                    downY = event.getY();
                } else {
                    invalidate();//刷新视图
                    startDragging();
                    setProgressFromTouch(event);//设置位置
                    requestParentNoIntercept();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgressFromTouch(event);
                } else {
                    float eventY = event.getY();
                    // Movement beyond touchSlop from downY turns the gesture into a drag and
                    // claims the rest of it from the parent.
                    if (Math.abs(eventY - downY) > touchSlop) {
                        invalidate();
                        startDragging();
                        setProgressFromTouch(event);
                        requestParentNoIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setProgressFromTouch(event);
                    stopDragging();
                } else {
                    // A tap without a drag still moves the thumb to the touch point.
                    startDragging();
                    setProgressFromTouch(event);
                    stopDragging();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
        }

        return true;
    }

    /**
     * Maps Y to progress measured from the top. Example: height 200, both paddings 10, max 100,
     * thumbOffset 0, y 55 gives available 180 and scale (180-55+10)/180 = 0.75, so progress is 75
     * and setProgress(25) is called. A touch above the top padding gives 0, and one below the
     * bottom padding gives max.
     */
    private void setProgressFromTouch(MotionEvent e) {
        final int height = this.getHeight();
        final int available = height - this.getPaddingTop() - this.getPaddingBottom();
        int y = (int) e.getY();
        float scale;
        float progress = 0;
        //根据触摸位置计算进度比例
        if (y > height - this.getPaddingBottom()) {
            scale = 0.0f;
        } else if (y < this.getPaddingTop()) {
            scale = 1.0f;
        } else {
            scale = (float) (available - y + this.getPaddingTop()) / (float) available;
            progress = thumbOffset;
        }

        final int max = this.getMax();
        progress += scale * max;

        setProgress((int) (max - progress));
    }

    void startDragging() {
        // 开始进行拖拽
        dragging = true;
    }

    void stopDragging() {
        // 结束拖拽
        dragging = false;
    }

    private void requestParentNoIntercept() {
        // 禁止事件拦截
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }
}
