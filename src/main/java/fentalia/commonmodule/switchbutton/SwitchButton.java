/*
 * Draws the toggle itself on a canvas rather than through drawables. onMeasure asks for 50 by 28
 * dp unless the parent sets the size. onDraw paints a rounded track with corner radius half the
 * height, then a white circle 2 dp smaller at the left or right end according to isChecked.
 * Checked state and toggling on tap come from CompoundButton.
 */
package fentalia.commonmodule.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import fentalia.commonmodule.Utils.DisplayUtil;

/**
 * 开关：点击切换选中状态，选中时滑块在右、轨道为蓝色
 */
public class SwitchButton extends CompoundButton {

    /**
     * Paint and RectF are kept as fields and reused on every onDraw call instead of being created
     * per frame.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so taps reach CompoundButton's click handling, which toggles the checked state.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default for an UNSPECIFIED spec, takes the spec size for EXACTLY,
        // and caps at the spec for AT_MOST. For example, a 40 dp AT_MOST width gives 40 dp instead
        // of 50.
        setMeasuredDimension(resolveSize(DisplayUtil.dpToPx(getContext(), 50), widthMeasureSpec),
                resolveSize(DisplayUtil.dpToPx(getContext(), 28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // A radius of half the height makes both ends fully round. At 28 dp tall this is 14 dp,
        // and the shape only reads as a pill when width is at least height.
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(isChecked() ? Color.parseColor("#62B4FB") : Color.parseColor("#E1E1E1"));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits one radius in from either end, so the circle is flush with the
        // rounded end. At 50 by 28 dp, cx is 14 dp when off and 36 dp when on.
        float cx = isChecked() ? getWidth() - radius : radius;
        // The knob radius is 2 dp below the track radius, leaving a 2 dp ring of track color
        // around it: 12 dp at the default size.
        canvas.drawCircle(cx, radius, radius - DisplayUtil.dpToPx(getContext(), 2), paint);
    }
}
