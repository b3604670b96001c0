// Stands in for PageIndicatorView (com.rd): one dot per page of a ViewPager, the current page's dot
// highlighted; with AnimationType.WORM the highlight stretches between dots as the pager scrolls.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final float radius;
    private final float padding;
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ViewPager viewPager;
    private AnimationType animationType;
    private int position;
    private float offset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet is ignored in this stub, unlike the library, which reads radius, padding,
     * colors and animation type from layout attributes.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 6 * density;
        padding = 8 * density;
        unselectedPaint.setColor(0x33FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        position = pager.getCurrentItem();
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type;
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = count == 0 ? 0 : (int) (count * 2 * radius + (count - 1) * padding);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    private float centerX(int index) {
        return getPaddingLeft() + radius + index * (2 * radius + padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(centerX(i), cy, radius, unselectedPaint);
        }
        if (count == 0) {
            return;
        }
        float from = centerX(position);
        // Only WORM moves the highlight here; other types just jump the dot, while the library
        // also animates its other animation types.
        if (animationType == AnimationType.WORM && position + 1 < count && offset > 0) {
            float to = centerX(position + 1);
            float left = offset < 0.5f ? from : from + (to - from) * (offset - 0.5f) * 2;
            float right = offset < 0.5f ? from + (to - from) * offset * 2 : to;
            rect.set(left - radius, cy - radius, right + radius, cy + radius);
            canvas.drawRoundRect(rect, radius, radius, selectedPaint);
        } else {
            canvas.drawCircle(from, cy, radius, selectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (animationType != AnimationType.WORM) {
            this.position = position;
            this.offset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
