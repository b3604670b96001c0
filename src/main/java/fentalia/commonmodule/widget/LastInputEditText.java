/*
 * EditText that keeps the caret at the end of the text: whenever the selection collapses to a
 * single point it moves to the end, while range selections are left as they are.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class LastInputEditText extends AppCompatEditText {

    public LastInputEditText(Context context) {
        super(context);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 总是使光标显示在文本末尾
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // A collapsed caret anywhere jumps to the end, e.g. tapping at offset 2 in "hello" moves
        // it to 5; dragging out a range is unaffected.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
