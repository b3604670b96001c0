/*
 * A flow layout whose children all come from a TagAdapter. setAdapter links layout and adapter
 * both ways and fills the views at once. Each later refill removes every child and asks the
 * adapter for a fresh view for each item, in list order.
 */
package fentalia.commonmodule.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 由 TagAdapter 提供子 View 的流式布局
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        fillViews();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void fillViews() {
        // Existing tag views are discarded rather than reused.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }
}
