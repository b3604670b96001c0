/*
 * Draws a circular progress indicator that shows upload or save progress from 0 to 100. Each frame
 * paints a light grey ring, then a green arc that starts at twelve o'clock and sweeps clockwise in
 * proportion to progress. In the centre it shows the percentage, the "准备中" label while progress is
 * 0, or a check bitmap once progress reaches 100. onSizeChanged derives the stroke width and arc
 * bounds from the view size, so it must run before the first onDraw. setProgress clamps the value
 * and triggers a redraw.
 */
package cn.fentalia.toolsmodule.activity.pc_record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;

import cn.fentalia.toolsmodule.R;

/**
 * 圆形进度view
 */

public class CircleProgressView extends View {
    /**
     * Drawn first, as a full ring under the progress arc.
     */
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * One twentieth of the view width, recomputed on each size change; a 200 px wide view gets a
     * 10 px stroke.
     */
    private int strokeWidth = 0;
    /**
     * Kept within 0..100, and 100 is terminal: setProgress ignores all later calls once it is
     * reached.
     */
    private int progress = 0;
    /**
     * Reused on every draw and reset before the new arc is added, so no arc segments pile up
     * between frames.
     */
    private Path arcPath = new Path();
    private RectF arcRect = new RectF();
    /**
     * Shown instead of a percentage while progress is 0.
     */
    private String preparingText = "准备中";


    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the paints always exist before the view can
     * draw.
     */
    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#f3f3f3"));


        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#72de70"));

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#72de70"));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE); //画笔工作模式：填充并描边
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Paint.setTextSize takes pixels, so the label does not scale with screen density.
        textPaint.setTextSize(50);
        textPaint.setFakeBoldText(true); //字体加粗
        // This later call replaces the RIGHT alignment set above, so the x given to drawText is
        // the horizontal centre of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    /**
     * Out-of-range values are clamped, so 120 becomes 100 and -5 becomes 0. Once 100 is stored,
     * even lower values are ignored, which keeps the view in its check state.
     */
    public void setProgress(int progress) {
        //如果已经 100% 则不更新状态
        if (this.progress != 100) {
            if (progress < 0) {
                this.progress = 0;
            } else if (progress > 100) {
                this.progress = 100;
            } else {
                this.progress = progress;
            }
            invalidate();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // For a 200x200 view with no padding, the stroke is 10 and arcRect becomes (0,0)-(180,180)
        // before drawProgressArc offsets the path.
        strokeWidth = viewWidth / 20;
        arcRect.left = getPaddingLeft();
        arcRect.top = getPaddingTop();
        arcRect.right = viewWidth - (strokeWidth * 2);
        arcRect.bottom = viewHeight - (strokeWidth * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundCircle(canvas);
        drawProgressArc(canvas);
        // At 100 the check icon replaces the text, so "100%" is never drawn.
        if (progress == 100) {
            drawCheckIcon(canvas);
        } else {
            drawProgressText(canvas);
        }


    }

    //进度文字
    private void drawProgressText(Canvas canvas) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

        String textString = progress > 0 ? progress + "%" : preparingText;
        // The baseline is the view centre minus (descent - (descent - ascent)/2). For example,
        // with ascent -40 and descent 10 this is 10 - 25 = -15, so the baseline sits 15 px below
        // centre and the glyphs span 25 px above and below it.
        canvas.drawText(textString, getWidth() / 2, getHeight() / 2 - (fontMetrics.descent - ((fontMetrics.descent + -fontMetrics.ascent) / 2)), textPaint);

    }

    //绘制完成的打勾状态
    private void drawCheckIcon(Canvas canvas) {
        canvas.save();
        // Clips to the area inset by two stroke widths on each side, so the bitmap cannot paint
        // over the ring.
        canvas.clipRect(getPaddingLeft() + (strokeWidth * 2), getPaddingTop() + (strokeWidth * 2), viewWidth - (strokeWidth * 2), viewHeight - (strokeWidth * 2));
        // A new bitmap is rasterised from the resource on every frame drawn in the completed
        // state.
        Bitmap bitmap = createBitmapFromDrawable(this.getContext(), R.drawable.ic_check_24dp);
        // The bitmap is centred against the canvas dimensions, not viewWidth/viewHeight.
        canvas.drawBitmap(bitmap, canvas.getWidth() / 2 - bitmap.getWidth() / 2, canvas.getHeight() / 2 - bitmap.getHeight() / 2, progressPaint);
        canvas.restore();
    }

    /**
     * Loads the drawable through AppCompat's drawable manager and renders it once into an
     * ARGB_8888 bitmap at the drawable's intrinsic size.
     */
    public static Bitmap createBitmapFromDrawable(Context context, @DrawableRes int resId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    //进度圆弧
    private void drawProgressArc(Canvas canvas) {

        progressPaint.setStrokeWidth(strokeWidth);
        arcPath.reset();

        // The start angle -90 is twelve o'clock, and a positive sweep runs clockwise. Progress 25
        // gives 0.25 * 360 = 90 degrees, which ends at three o'clock.
        arcPath.addArc(arcRect, -90, (progress * 1.0f / 100) * 360);
        // Shifts the arc right and down by padding plus one stroke width from the arcRect origin
        // computed in onSizeChanged.
        arcPath.offset(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth);

        canvas.drawPath(arcPath, progressPaint);


    }

    //底部背景圆
    private void drawBackgroundCircle(Canvas canvas) {
        //设置圆圈粗细
        trackPaint.setStrokeWidth(strokeWidth);

        // Radius is half the width minus one stroke and ignores the height, so a non-square view
        // still gets a circle sized by its width.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (viewWidth / 2) - strokeWidth, trackPaint);

    }
}
