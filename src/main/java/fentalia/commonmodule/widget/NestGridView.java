/*
 * Makes a GridView grow to the full height of all its rows by replacing the parent's height limit
 * with a very large AT_MOST bound during measurement.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可以自适应高度的GridView
 */
public class NestGridView extends GridView {
    public NestGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NestGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored. Shifting right by two keeps the size inside the
        // bits a MeasureSpec reserves for size, because the top two bits hold the mode. AT_MOST
        // then lets GridView report the height of all its rows.
        int heightSize=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSize);
    }
}
