/*
 * Shrinks a TextView's font one pixel at a time until the text fits the view's width minus
 * padding, without going below a floor size. The starting size is taken once in the constructor,
 * and the fit runs again whenever the text or the width changes.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据控件宽度自动缩小字体的TextView
 */
public class AutoScaleTextView extends TextView {

    /**
     * Static, so shared by all instances; with a floor of 0, shrinking can go all the way down to
     * zero.
     */
    private static float minTextSize = 0; //字体最小
    private static float maxTextSize = 48; //字体最大

    private Paint paint;
    private float textSize;
    private float lowerTextSize;

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.set(getPaint());
        textSize = getTextSize();
        // A starting size of zero or less falls back to 48 px.
        if (textSize <= minTextSize) {
        textSize = maxTextSize;
    }
    lowerTextSize = minTextSize;
}

    private void fitTextToWidth(String text, int widthInPixel) {
        if (widthInPixel > 0) {
            int targetWidth = widthInPixel - getPaddingLeft() - getPaddingRight();
            float originalTextSize = textSize;
            paint.setTextSize(originalTextSize);
            // Each pass starts from the captured size, so shorter text can grow back. For example,
            // starting at 48 with text measuring 300 px against a 200 px target, the size drops to
            // 47, 46 and so on until the text fits or reaches the floor.
            while ((originalTextSize > lowerTextSize) && (paint.measureText(text) > targetWidth)) {
                originalTextSize--;
                if (originalTextSize <= lowerTextSize) {
                originalTextSize = lowerTextSize;
                break;
            } else {
                paint.setTextSize(originalTextSize);
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
    }}

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Before layout getWidth is 0 and fitTextToWidth does nothing; onSizeChanged covers the
        // first real width.
        fitTextToWidth(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes trigger a refit; height changes are ignored.
        if (w != oldw) {
            fitTextToWidth(this.getText().toString(), w);
        }
    }
}
