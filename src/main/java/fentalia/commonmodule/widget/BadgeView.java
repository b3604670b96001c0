/*
 * A text view whose visibility follows its text: this String overload of setText hides the view
 * (GONE) for null or "" and shows it for anything else. Text set through other overloads or from
 * XML leaves visibility unchanged.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 角标：文字为空时隐藏
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
