// Stands in for WheelView (com.wx.wheelview.widget): a scrolling wheel of wheelSize rows whose middle row is the
// selection; it snaps to a row when the scroll stops and then tells the listener. Style colours and text size
// apply to the rows (the middle one in selectedTextColor), the Holo skin draws lines around the middle row, and
// the extra text is drawn right of the middle row.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ListView {

    public enum Skin {
        Holo, None
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textSize = 16;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }

    private final int rowHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter adapter;
    private List data = new ArrayList();
    private WheelViewStyle style = new WheelViewStyle();
    private Skin skin = Skin.None;
    private int wheelSize = 3;
    private boolean loop;
    private String extraText;
    private int extraTextColor;
    private int extraTextSize;
    private int extraMargin;
    private int selection;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setDividerHeight(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshRows();
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        refreshWheel();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    /**
     * An empty list is taken here, unlike WheelView, which throws WheelViewException; the wheel
     * then shows only blank rows and getSelectionItem gives null.
     */
    public void setWheelData(List data) {
        this.data = data;
        refreshWheel();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        refreshRows();
    }

    /**
     * Any size is taken here, unlike WheelView, which throws WheelViewException for an even size;
     * with an even size the middle row is the lower of the two central ones, so size 4 highlights
     * the third row (first visible + 4 / 2).
     */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        refreshWheel();
        requestLayout();
    }

    public void setExtraText(String text, int textColor, int textSize, int margin) {
        extraText = text;
        extraTextColor = textColor;
        extraTextSize = textSize;
        extraMargin = margin;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        refreshWheel();
    }

    @Override
    public void setSelection(int index) {
        selection = index;
        if (adapter == null || data.isEmpty()) {
            return;
        }
        int half = wheelSize / 2;
        if (loop) {
            int base = Integer.MAX_VALUE / 2 / data.size() * data.size();
            super.setSelection(base + index - half);
        } else {
            super.setSelection(index);
        }
        refreshRows();
    }

    public Object getSelectionItem() {
        return data.isEmpty() ? null : data.get(selection);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    private void refreshWheel() {
        if (adapter == null) {
            return;
        }
        adapter.setWheel(data, loop, wheelSize / 2, rowHeight);
        if (selection >= data.size()) {
            selection = 0;
        }
        setSelection(selection);
    }

    /** The list row now in the middle of the wheel. */
    private int middleRow() {
        int first = getFirstVisiblePosition();
        View top = getChildAt(0);
        if (top != null && top.getBottom() < rowHeight / 2) {
            first++;
        }
        return first + wheelSize / 2;
    }

    private void snap() {
        View top = getChildAt(0);
        if (top == null || adapter == null) {
            return;
        }
        int offset = top.getTop();
        if (offset != 0) {
            smoothScrollBy(offset < -rowHeight / 2 ? rowHeight + offset : offset, 100);
            return;
        }
        int index = adapter.getDataIndex(middleRow());
        if (index >= 0 && index != selection) {
            selection = index;
            if (listener != null) {
                listener.onItemSelected(index, data.get(index));
            }
        }
    }

    private void refreshRows() {
        if (adapter == null) {
            return;
        }
        int middle = middleRow();
        for (int i = 0; i < getChildCount(); i++) {
            TextView row = (TextView) getChildAt(i);
            row.setTextSize(style.textSize);
            row.setTextColor(getFirstVisiblePosition() + i == middle ? style.selectedTextColor : style.textColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), rowHeight * wheelSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float top = rowHeight * (wheelSize / 2);
        if (skin == Skin.Holo) {
            paint.setColor(style.textColor);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, paint);
        }
        if (extraText != null) {
            paint.setColor(extraTextColor);
            paint.setTextSize(extraTextSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = top + rowHeight / 2f - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(extraText, getWidth() / 2f + extraMargin, baseline, paint);
        }
    }
}
