/*
 * Square grid cell sized from the screen width. It ignores the parent's measure spec, and instead
 * divides the display width, minus 5dp gaps between columns, by the grid column count from
 * PickerUtils.
 */
package com.norrito.photovideopicker.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norrito.photovideopicker.utils.PickerUtils;

/**
 * 固定比例的ImageView
 */
public class GridImageView extends SimpleDraweeView {

    public GridImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int spanCount = PickerUtils.getGridColumnCount(this.getContext());
        // Example: a 1080px display with 3 columns, if 5dp is 15px, gives (1080 − 15 × 2) / 3 =
        // 350px. Integer division drops any remainder.
        int widthSize = (getDisplayWidth() - PickerUtils.dp2px(this.getContext(), 5) * (spanCount - 1)) / spanCount;
        int heightSize = widthSize;
        // The height copies the width, so the superclass measurement above is overridden.
        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private int getDisplayWidth() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }
}
