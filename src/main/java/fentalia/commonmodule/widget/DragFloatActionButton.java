/*
 * An image button that the user can drag inside its parent; when adsorb is on, it glides on
 * release to the nearer left or right edge. ACTION_DOWN records the parent's size, ACTION_MOVE
 * shifts the view by raw pointer deltas clamped to the parent, and ACTION_UP decides whether to
 * animate. Whether a touch also reaches normal button handling depends on isAtEdge. onDraw centres
 * an optional text label and, on each draw, records the button's window rectangle, adjusted for
 * the status bar height, into location. getLeftX and getTopY report that rectangle once released
 * is set.
 */
package fentalia.commonmodule.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.DisplayUtil;

/**
 * 可拖拽按钮,同时具有跟随效果
 */

public class DragFloatActionButton extends AppCompatImageButton {
    /**
     * Raw screen coordinates of the last pointer position, used to compute each move delta.
     */
    private int lastX;
    private int lastY;
    /**
     * Captured on ACTION_DOWN; while either value is 0, ACTION_MOVE ignores movement.
     */
    private int parentHeight;
    private int parentWidth;
    private boolean draggable = true;
    /**
     * Set true when ACTION_MOVE actually moves the view, and false on ACTION_DOWN or a zero-length
     * move; while it is true, isAtEdge reports false.
     */
    private boolean idle = true;
    private boolean adsorb = true;
    private String text;
    private Paint textPaint;
    private int textSizeSp = 16;
    /**
     * Set on the first ACTION_UP and never cleared; it switches getLeftX and getTopY from default
     * values to the recorded location.
     */
    private boolean released;
    /**
     * Four values, left, top, right and bottom, in window coordinates with the status bar height
     * taken off both vertical values; null until onDraw or setLocation fills it.
     */
    private int[] location;//屏幕坐标

    public DragFloatActionButton(Context context) {
        super(context);
        initPaint();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragFloatActionButton);
        // Reads the isDrag attribute, which defaults to true; when it is false, every touch goes
        // straight to the ImageButton handling.
        draggable = a.getBoolean(R.styleable.DragFloatActionButton_isDrag,true);
        initPaint();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public int[] getLocation() {
        return location;
    }
    public void setLocation(int[] location) {
        this.location = location;
    }

    public void setAdsorb(boolean adsorb) {
        this.adsorb = adsorb;
    }


    public boolean isReleased() {
        return released;
    }

    public int getLeftX() {
        // Before any release, this is the left edge of a button flush with the parent's right
        // side; a 1080 px parent and a 120 px button give 960.
        return !released ? this.parentWidth - getWidth() : location[0] ;
    }

    public int getTopY() {
        // Before any release, this is the top of a 60 dp block centred vertically; if 60 dp is 180
        // px, a 1920 px parent gives 960 - 90 = 870.
        return !released ? this.parentHeight / 2 - DisplayUtil.dpToPx(getContext(),60) / 2 : location[1];
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(spToPx(getContext(), textSizeSp));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (draggable) {
            int rawX = (int) event.getRawX();   //获取触摸点的坐标
            int rawY = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    idle = false;
                    // Stops parents such as scroll containers from taking over the gesture once it
                    // has started.
                    getParent().requestDisallowInterceptTouchEvent(true);//设置父控件不拦截
                    lastX = rawX;
                    lastY = rawY;      //初始化
                    if (getParent() != null) {
                        ViewGroup parent = (ViewGroup) getParent();
                        parentHeight = parent.getHeight(); //初始化
                        parentWidth = parent.getWidth();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // No parent size has been captured, so the move is ignored and idle stays
                    // false.
                    if (this.parentHeight <= 0 || this.parentWidth == 0) {
                        idle = false;
                        break;
                    }
                    idle = true;
                    int dx = rawX - lastX;   //获取偏移量
                    int dy = rawY - lastY;
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);  //偏移距离
                    // A move event with no pointer displacement does not count as a drag.
                    if (distance == 0) {
                        idle = false;
                        break;
                    }
                    float x = getX() + dx;  //获取用户移动后的点坐标
                    float y = getY() + dy;
                    // Keeps the button inside the parent: with parent width 1080 and button width
                    // 120, x 1000 becomes 960 and x -30 becomes 0; y is clamped the same way
                    // against the height.
                    x = x < 0 ? 0 : x > parentWidth - getWidth() ? parentWidth - getWidth() : x;   //检测是否到达边缘 左上右下
                    y = y < 0 ? 0 : y + getHeight() > parentHeight ? parentHeight - getHeight() : y;
                    setX(x);
                    setY(y);   //重新对其进行定位于相对布
                    // Updating the last point after each move keeps the deltas incremental.
                    lastX = rawX;
                    lastY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Right after a drag idle is true, so isAtEdge is false and the snap runs; a
                    // tap without movement on a button already at an edge skips it.
                    if (!isAtEdge()) {
                        // 松开手的时候执行的动画
                        setPressed(false);
                        if (this.adsorb) {
                            // The side is chosen by the finger's raw x against half the parent
                            // width; for example, 600 in a 1080 px parent snaps right, by the
                            // relative distance to x = parentWidth - getWidth().
                            if (rawX >= parentWidth / 2) {
                                //靠右吸附
                                animate().setInterpolator(new DecelerateInterpolator())
                                        .setDuration(500)
                                        .xBy(parentWidth - getWidth() - getX())
                                        .start();
                            } else {
                                //靠左吸附
                                ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                                oa.setInterpolator(new DecelerateInterpolator());
                                oa.setDuration(500);
                                oa.start();
                            }
                        }
                    }
                    // The first release makes getLeftX and getTopY read from location.
                    this.released = true;
                    break;
            }
            // While dragging, or when the button rests away from both side edges, the event is
            // consumed without reaching ImageButton handling; only a touch on a button resting at
            // the left or right edge goes through super, for the pressed state and clicks.
            ret = !isAtEdge() || super.onTouchEvent(event);   //如果是拖拽则消耗事件，否则正常传递即可。
        } else {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    private boolean isAtEdge() {
        if (!idle) {
            // Compared exactly, so only positions of exactly 0 or exactly parentWidth -
            // getWidth(), such as those reached by clamping or snapping, count as an edge.
            return getX() == 0 || getX() == parentWidth - getWidth();
        } else {
            return false;
        }
    }


    public void setText(String text){
        this.text = text;

        // postInvalidate schedules the redraw and can be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text nothing is drawn here, but the window rectangle is still recorded.
        if (TextUtils.isEmpty(text)) {
            int[]  location = new int[2];
            // The window position is only correct after layout, which is why it is taken during
            // draw; the status bar height is subtracted from both vertical values.
            this.getLocationInWindow(location);    //执行计算才能得到组件的位置
            setLocation(new int[]{location[0],location[1] - DisplayUtil.getStatusBarHeight(getContext()),location[0] + this.getWidth(),location[1] + this.getHeight() - DisplayUtil.getStatusBarHeight(getContext())});
            return;
        }

        // Text longer than five characters, for example six, is drawn at 14 sp instead of the
        // starting 16 sp.
        if (text.length() > 5) {
            //文字大小动态处理
            textPaint.setTextSize(spToPx(getContext(), 14));
        }

        Rect targetRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), targetRect);// 得到text绘制范围
        // Centred horizontally from the measured text bounds; a 180 px view and a 60 px wide text
        // give xpos 60.
        float xpos = (getWidth() - targetRect.width()) / 2.0F;

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float textheight = fontMetrics.bottom - fontMetrics.top;

        // Centres the font box vertically, then shifts the baseline down by 12 dp. For example,
        // with height 180, text height 40, bottom 10 and 12 dp as 36 px, this gives 180 - 70 - 10
        // + 36 = 136.
        float ypos = getHeight() - (getHeight() - textheight) / 2 - fontMetrics.bottom + dpToPx(getContext(), 12);

        canvas.drawText(text, xpos, ypos, textPaint);

        int[] location = new int[2] ;
        this.getLocationInWindow(location);    //执行计算才能得到组件的位置
        setLocation(new int[]{location[0],location[1] - DisplayUtil.getStatusBarHeight(getContext()),location[0] + this.getWidth(),location[1] + this.getHeight() - DisplayUtil.getStatusBarHeight(getContext())});
    }

    private int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel; 16 sp at a scaled density of 3
        // gives 48.5, which becomes 48.
        return (int) (sp * scale + 0.5f);
    }

    private int dpToPx(android.content.Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5F);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    @Nullable
    @Override
    protected android.os.Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_data", super.onSaveInstanceState());
        bundle.putInt("lastX", lastX);
        bundle.putInt("lastY", lastY);
        // idle is stored under the key "isDrag"; onRestoreInstanceState reads the same keys.
        bundle.putBoolean("isDrag", idle);
        bundle.putBoolean("isAdsorb", adsorb);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the state to be the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        Parcelable superData = bundle.getParcelable("super_data");
        lastX = bundle.getInt("lastX");
        lastY = bundle.getInt("lastY");
        idle = bundle.getBoolean("isDrag");
        adsorb = bundle.getBoolean("isAdsorb");
        super.onRestoreInstanceState(superData);
    }

}
