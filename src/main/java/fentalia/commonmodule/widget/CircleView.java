/*
 * Draws a filled circle with a radius of 10 px in the colour given to setPointColor, centred
 * horizontally and placed the same distance from the top.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Paint paint;
    private int pointColor;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPointColor(int pointColor) {
        // The setter does not call invalidate, so the new colour appears on the next redraw; until
        // then the colour is 0, which is fully transparent.
        this.pointColor = pointColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        // Half the width is used for both coordinates, so a 40 px wide view draws the circle at
        // (20, 20) whatever its height.
        int center = getWidth() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pointColor);
        paint.setStrokeWidth(1);
        canvas.drawCircle(center, center, 10, paint);
        super.onDraw(canvas);
    }
}
