/*
 * TextView that always reports itself as focused, so a marquee ellipsize setting scrolls its text
 * without the view holding real focus.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 始终返回true,使android:ellipsize="marquee"生效 textview跑马灯
     */
    @Override
    public boolean isFocused() {
        // Every caller of isFocused sees true, not only the marquee logic.
        return true;
    }
}
