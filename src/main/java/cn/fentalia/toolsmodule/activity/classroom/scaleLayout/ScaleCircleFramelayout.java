/*
 * Animates a screenshot from a rectangle into a small circle at a target spot. The bitmap is drawn
 * through a shader into a rounded rect that moves, resizes and rounds its corners over 400 ms.
 * Callers fill the shared ScaleParams from getScaleParams before calling startScale. On each frame
 * the rect and shader matrix are recomputed, the view is redrawn and the listener hears the
 * progress, with onScaleEnd when progress reaches 1.
 */
package cn.fentalia.toolsmodule.activity.classroom.scaleLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 把页面截图缩成一个圆，移到悬浮按钮的位置（云教室最小化）
 */
public class ScaleCircleFramelayout extends FrameLayout {

    public interface ScaleCircleListener {
        void onScaleEnd();

        void onScaleProgress(float progress);
    }

    /**
     * 起点矩形（left, top, width, height，起始圆角 startRadius）和终点（targetLocation 的左上角，半径 targetRadius）
     */
    public static class ScaleParams {
        /**
         * These are coordinates in this view's drawing space. For the end shape to be a circle,
         * targetRadius must be half the targetSize passed to startScale.
         */
        float left, top, width, height, startRadius, targetRadius;
        /**
         * Stays (0,0) until setTargetLocation replaces it; the given array is kept, not copied.
         */
        int[] targetLocation = new int[2];

        public ScaleParams setLeft(float left) {
            this.left = left;
            return this;
        }

        public ScaleParams setTop(float top) {
            this.top = top;
            return this;
        }

        public ScaleParams setWidth(float width) {
            this.width = width;
            return this;
        }

        public ScaleParams setHeight(float height) {
            this.height = height;
            return this;
        }

        public ScaleParams setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        public ScaleParams setTargetLocation(int[] targetLocation) {
            this.targetLocation = targetLocation;
            return this;
        }

        public ScaleParams setTargetRadius(float targetRadius) {
            this.targetRadius = targetRadius;
            return this;
        }
    }

    /**
     * One params object for the view's whole life, which getScaleParams hands out to be filled
     * with the chained setters.
     */
    private final ScaleParams params = new ScaleParams();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    private ScaleCircleListener listener;
    /**
     * -1 means no frame has run yet, so onDraw skips the round rect until the animation starts.
     */
    private float progress = -1;

    public ScaleCircleFramelayout(Context context) {
        super(context);
    }

    public ScaleCircleFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleParams getScaleParams() {
        return params;
    }

    public void setScaleCircleListener(ScaleCircleListener listener) {
        this.listener = listener;
    }

    /**
     * 从截图开始缩小到直径 targetSize 的圆
     */
    public void startScale(final Bitmap bitmap, final int targetSize) {
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A FrameLayout skips onDraw by default; this turns drawing on so the round rect appears.
        setWillNotDraw(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // The corner moves linearly toward the target; for example, left 100 and target
                // 900 give 500 at progress 0.5.
                rect.left = params.left + (params.targetLocation[0] - params.left) * progress;
                rect.top = params.top + (params.targetLocation[1] - params.top) * progress;
                // Width shrinks from params.width to targetSize; for example, 1000 and 100 give
                // 550 at progress 0.5, the same for height.
                rect.right = rect.left + params.width + (targetSize - params.width) * progress;
                rect.bottom = rect.top + params.height + (targetSize - params.height) * progress;
                // Scaling the whole bitmap into the current rect shrinks the full screenshot with
                // the shape instead of cropping it.
                matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
                matrix.postTranslate(rect.left, rect.top);
                paint.getShader().setLocalMatrix(matrix);
                invalidate();
                if (listener != null) {
                    listener.onScaleProgress(progress);
                    // ValueAnimator's last frame has the value 1, so onScaleEnd follows that
                    // frame's progress call; both calls need a listener to be set.
                    if (progress >= 1f) {
                        listener.onScaleEnd();
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 0) {
            // The corner radius follows the same progress; for example, 0 to 50 gives 25 halfway.
            float radius = params.startRadius + (params.targetRadius - params.startRadius) * progress;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
