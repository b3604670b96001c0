// Stands in for SegmentControl (com.sevenheaven.segmentcontrol): a row of text segments, one selected;
// tapping a segment selects it and tells the listener its index through onSegmentControlClick(int).
// The segments' texts come from setText or from the layout's texts attribute ("a|b").
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int COLOR = 0xFF62B4FB;

    private int selectedIndex;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) getResources().getDisplayMetrics().density, COLOR);
        setBackground(border);
        int texts = getResources().getIdentifier("texts", "attr", context.getPackageName());
        if (attrs != null && texts != 0) {
            android.content.res.TypedArray array = context.obtainStyledAttributes(attrs, new int[]{texts});
            if (array.getString(0) != null) {
                setText(array.getString(0).split("\\|"));
            }
            array.recycle();
        }
    }

    public void setText(String... texts) {
        removeAllViews();
        for (int i = 0; i < texts.length; i++) {
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(texts[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onSegmentControlClick(index);
                    }
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedIndex(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == index ? COLOR : Color.TRANSPARENT);
            segment.setTextColor(i == index ? Color.WHITE : COLOR);
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }
}
