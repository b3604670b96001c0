// Stands in for IndicatorDialog (com.jiang.android.indicatordialog): a dialog showing a list in a rounded
// bubble whose arrow points at the anchor view. ARROW_RECTAGE is the arrow's height as a share of the width;
// show(View) / show(View, x, y) shows it at the anchor (plus an offset).
package com.jiang.android.indicatordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class IndicatorDialog {

    public static float ARROW_RECTAGE = 0.1f;

    private final IndicatorBuilder builder;
    private final Dialog dialog;
    private final Bubble bubble;

    IndicatorDialog(IndicatorBuilder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bubble = new Bubble(builder.activity);
        RecyclerView list = new RecyclerView(builder.activity);
        list.setLayoutManager(builder.layoutManager);
        list.setAdapter(builder.adapter);
        bubble.addView(list, new FrameLayout.LayoutParams(builder.width, FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(bubble);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show(View anchor) {
        show(anchor, 0, 0);
    }

    public void show(View anchor, int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        bubble.measure(View.MeasureSpec.makeMeasureSpec(builder.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = builder.width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = (builder.gravity == IndicatorBuilder.GRAVITY_LEFT ? location[0] : location[0] + anchor.getWidth() - builder.width) + xOffset;
        params.y = (builder.arrowDirection == IndicatorBuilder.TOP ? location[1] + anchor.getHeight() : location[1] - bubble.getMeasuredHeight()) + yOffset;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** The bubble: rounded background plus the arrow, the list inside it below (or above) the arrow. */
    private class Bubble extends FrameLayout {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private final int arrowHeight;

        Bubble(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(builder.bgColor);
            arrowHeight = (int) (builder.width * IndicatorDialog.ARROW_RECTAGE);
            boolean top = builder.arrowDirection == IndicatorBuilder.TOP;
            setPadding(0, top ? arrowHeight + builder.radius : builder.radius, 0, top ? builder.radius : arrowHeight + builder.radius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean top = builder.arrowDirection == IndicatorBuilder.TOP;
            float tipX = getWidth() * builder.arrowRectage;
            rect.set(0, top ? arrowHeight : 0, getWidth(), top ? getHeight() : getHeight() - arrowHeight);
            canvas.drawRoundRect(rect, builder.radius, builder.radius, paint);
            path.reset();
            float base = top ? arrowHeight : getHeight() - arrowHeight;
            path.moveTo(tipX - arrowHeight, base);
            path.lineTo(tipX, top ? 0 : getHeight());
            path.lineTo(tipX + arrowHeight, base);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
