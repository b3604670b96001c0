/*
 * Rescales a TextView's font on each layout change so its text, measured with its own Paint, spans
 * the changed view's width; textView must be set before registering.
 */
package fentalia.commonmodule.Utils;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 监听布局变化，按宽度缩放textView的文字大小
 */

final class AutoSizeLayoutChangeListener implements View.OnLayoutChangeListener {
    TextView textView;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int leftWas, int topWas, int rightWas, int bottomWas) {
        final float newWidth = v.getWidth();
        final CharSequence charSequence = textView.getText();
        final Paint paint = textView.getPaint();
        final float textWidth = paint.measureText(charSequence.toString());
        final float textSize = textView.getTextSize();
        // Empty text measures 0 and is skipped, avoiding division by zero; text 200px wide at size
        // 20px in a 100px view becomes 10px.
        if (textWidth != 0 && textWidth != newWidth) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newWidth * textSize / textWidth);
        }
    }
}
