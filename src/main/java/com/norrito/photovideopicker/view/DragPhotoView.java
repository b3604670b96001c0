/*
 * Lets the user drag an unzoomed photo vertically to dismiss its Activity. Touch dispatch records
 * the down point, then switches into dragging once a mostly vertical move passes the touch slop.
 * Each later move updates the shared translateX, translateY, scale and alpha fields, which onDraw
 * applies to a black backdrop and to the image. On release, the vertical drag ratio chooses
 * between an exit animation that fades out and finishes the Activity, and a reset animation back
 * to rest. Images load through Fresco into a DraweeHolder whose lifecycle follows the view's
 * attach and detach calls.
 */
package com.norrito.photovideopicker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import uk.co.senab.photoview.PhotoView;

/**
 * 拖动手势
 */
public class DragPhotoView extends PhotoView {

    /**
     * These settings are static, so they are shared by every instance and changing a public one
     * tunes all DragPhotoViews at once. touchSlop is the minimum vertical travel before a move
     * counts as a drag.
     */
    public static final int touchSlop = ViewConfiguration.getTouchSlop();
    public static int animationDuration = 200;
    /**
     * Horizontal offset in pixels past which the exit animation also slides the image sideways by
     * dismissDistance.
     */
    public static int swipeThreshold = 100;
    /**
     * 背景最大透明度
     */
    public static int maxAlpha = 255;
    /**
     * 拖动时图片的最小缩放倍数
     */
    public static float minScale = 0.8f;
    /**
     * Resting scale; both animation starters treat a scale equal to it as no drag having moved the
     * image, and return false.
     */
    private static float maxScale = 1;
    /**
     * 垂直拖动距离超过该比例时松手退出
     */
    public static float dismissRatio = 0.3f;

    private Activity activity;
    /**
     * Set in onSizeChanged to three quarters of the height; it stays 0 until the first sizing, so
     * the ratios that divide by it only make sense after layout.
     */
    private int dismissDistance = 0;
    /**
     * alpha, scale, translateX and translateY are the drawing state written by updateDragPosition
     * and the animators and read by onDraw.
     */
    private int alpha = maxAlpha;
    private float scale = maxScale;
    private float translateY;
    private float translateX;
    /**
     * Point of the last ACTION_DOWN; drag offsets are measured from it.
     */
    private int downX, downY;
    private Paint backgroundPaint;
    /**
     * Its attach and detach calls must follow the view's own lifecycle, as forwarded in the
     * overrides below.
     */
    DraweeHolder<GenericDraweeHierarchy> draweeHolder;
    private AnimatorSet restoreAnimatorSet, exitAnimatorSet;
    /**
     * True from the first accepted drag move until release, so later moves skip the slop and
     * direction checks.
     */
    private boolean dragging = false;

    /**
     * Reference to the decoded image currently shown, held open so its bitmap stays valid; each
     * load in setImageUri replaces it and closes the old one.
     */
    private CloseableReference<CloseableImage> imageReference = null;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity, or this cast throws; that Activity is finished when a
        // drag exits.
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        // 初始化Fresco核心控件，只做一次初始化
        if (draweeHolder == null) {
            // The hierarchy's top-level drawable is the one verifyDrawable accepts.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300).build();
            // Fresco 源码提供了一个　DraweeHolder 来管理 Drawee 控件生命周期的帮助类。
            draweeHolder = DraweeHolder.create(hierarchy, getContext());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The backdrop alpha falls from 255 toward 0 as the drag moves away, so whatever lies
        // behind shows through.
        backgroundPaint.setAlpha(alpha);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(),
                getWidth() + getPaddingLeft(), getHeight() + getPaddingTop(),
                backgroundPaint);
        // Translate first, then scale about the view's center, so the image follows the finger
        // while shrinking in place; PhotoView then draws into this transformed canvas.
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, (getWidth() / 2), (getHeight() / 2));
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // 可拖动的最大距离为高度的3/4
        dismissDistance = (int) (getHeight() * 0.75);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 图片放大的时候不拦截事件
        if (getScale() != 1) {
            // Zoomed images go straight to PhotoView for panning and pinching.
            return super.dispatchTouchEvent(ev);
        }
        final int action;
        // getActionMasked strips the pointer index bits; older API levels fall back to the raw
        // action.
        if (Build.VERSION.SDK_INT < 8) {
            action = ev.getAction();
        } else {
            action = ev.getActionMasked();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // recordDownPosition always returns false, so the down event still reaches
                // PhotoView after its point is stored.
                if (!recordDownPosition(ev)) {
                    return super.dispatchTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // handleTouchUp returns false when no drag changed the scale, and then PhotoView
                // receives the up or cancel as usual.
                if (!handleTouchUp(ev)) {
                    return super.dispatchTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once a move is accepted as a drag, it and every later move up to release are
                // consumed here and never reach PhotoView.
                if (isDragGesture(ev)) {
                    dragging = true;
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 松开手后根据垂直拖动距离判断是退出还是复原
     */
    private boolean handleTouchUp(MotionEvent ev) {
        dragging = false;
        // Example: a height of 1000 gives a dismissDistance of 750. Releasing at translateY 300
        // gives 0.4, above 0.3, so the view exits; releasing at 150 gives 0.2, so it resets. The
        // sign of the drag does not matter.
        if (Math.abs(translateY / dismissDistance) > dismissRatio) {
            return startExitAnimation();
        } else {
            return releaseWithoutDismiss();
        }
    }

    private boolean startExitAnimation() {
        // A previous exit run is cancelled before its set is reused.
        if (exitAnimatorSet != null) {
            exitAnimatorSet.cancel();
        } else {
            exitAnimatorSet = new AnimatorSet();
        }
        // A scale still at 1 means no drag moved the image, so the touch goes back to PhotoView.
        if (scale == maxScale) {
            return false;
        }
        // Horizontal target: past plus or minus swipeThreshold the image slides a full
        // dismissDistance that way, otherwise it keeps its current X. For example, translateX 150
        // targets dismissDistance, while 50 stays at 50.
        int transX = translateX > swipeThreshold ? dismissDistance
                : (translateX < -swipeThreshold ? -dismissDistance : (int) (translateX));
        // The vertical target continues the drag direction: upward drags leave upward, and
        // downward or zero drags leave downward.
        int transY = translateY < 0 ? -dismissDistance : dismissDistance;

        ValueAnimator tranXAnim = ValueAnimator.ofFloat(translateX, transX).setDuration(
                animationDuration);
        tranXAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translateX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator tranYAnim = ValueAnimator.ofFloat(translateY, transY).setDuration(
                animationDuration);
        tranYAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translateY = (Float) animation.getAnimatedValue();
            }
        });
        ValueAnimator alphaAnim = ValueAnimator.ofInt(this.alpha, 0).setDuration(animationDuration);
        alphaAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Finishing on both end and cancel means the Activity closes even if the exit animation is
        // interrupted.
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                finishActivity();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }
        });

        exitAnimatorSet.playTogether(tranXAnim, alphaAnim, tranYAnim);
        exitAnimatorSet.start();
        return true;
    }

    private void finishActivity() {
        if (activity != null) {
            activity.finish();
            // Zero transition resources mean the Activity leaves without a further system close
            // animation after this view's own exit.
            activity.overridePendingTransition(0, 0);
        }
    }

    private boolean releaseWithoutDismiss() {
        return startResetAnimation();
    }

    private boolean startResetAnimation() {
        if (scale == maxScale) {
            return false;
        }
        // Cancelling a running restore stops it from writing stale values while the new set
        // animates from the current ones.
        if (restoreAnimatorSet != null) {
            restoreAnimatorSet.cancel();
        }
        restoreAnimatorSet = new AnimatorSet();
        // Each animator starts from the present value, so a release mid-drag moves smoothly back
        // to rest: both offsets 0, full backdrop and scale 1.
        ValueAnimator tranXAnim = ValueAnimator.ofFloat(translateX, 0).setDuration(
                animationDuration);
        tranXAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translateX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator tranYAnim = ValueAnimator.ofFloat(translateY, 0).setDuration(
                animationDuration);
        tranYAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translateY = (Float) animation.getAnimatedValue();
            }
        });
        ValueAnimator alphaAnim = ValueAnimator.ofInt(this.alpha, maxAlpha).setDuration(
                animationDuration);
        alphaAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (Integer) animation.getAnimatedValue();
            }
        });

        ValueAnimator scaleAnim = ValueAnimator.ofFloat(scale, maxScale).setDuration(
                animationDuration);
        scaleAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
            }
        });
        restoreAnimatorSet.playTogether(tranXAnim, tranYAnim, alphaAnim, scaleAnim);
        restoreAnimatorSet.start();
        return true;
    }

    private boolean isDragGesture(MotionEvent ev) {
        if (dragging) {
            // 已经在拖动中就直接更新位置
            updateDragPosition(ev);
            return true;
        }

        // Multi-touch is left to PhotoView for pinch zoom.
        if (ev.getPointerCount() > 1) {
            return false;
        }
        // getScale is PhotoView's zoom level, not the drag scale field.
        if (getScale() > 1) {
            return false;
        }
        int currentX = (int) (ev.getX());
        int currentY = (int) (ev.getY());
        int dx = Math.abs(currentX - downX);
        int dy = Math.abs(currentY - downY);
        // 只处理以垂直方向为主的拖动
        if (dy < touchSlop || dx > dy) {
            // Example: down at (100,100) and a move to (110,140) gives dx 10 and dy 40, which is a
            // drag if 40 reaches touchSlop. A move to (160,140) gives dx 60 > dy 40, so it is left
            // to PhotoView.
            return false;
        }
        updateDragPosition(ev);
        return true;
    }

    /**
     * 拖动中 更新图片的透明度,缩放倍数等等
     *
     * @param ev
     */
    private void updateDragPosition(MotionEvent ev) {
        int moveX = (int) (ev.getX() - downX);
        int moveY = (int) (ev.getY() - downY);
        translateX = moveX; // 设置图片在 X 轴的偏移量
        translateY = moveY; // 设置图片在 Y 轴的偏移量
        float fraction = Math.abs(translateY / dismissDistance);// 用手拖动的偏移量/能拖动的最大偏移量
        scale = 1.0f - fraction;// 逐渐缩小图片,fraction 是 0 -> 1
        // Example: with a dismissDistance of 750 and a 300px drag, fraction is 0.4, scale 0.6 is
        // raised to 0.8, and alpha is 255 − 102 = 153. Scale hits its 0.8 floor after 150px, while
        // alpha keeps falling until 750px.
        alpha = maxAlpha - (int) (fraction * maxAlpha);

        // 合法性检查
        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > maxAlpha) {
            alpha = maxAlpha;
        }

        // Once fraction exceeds 1 − minScale, only alpha still changes during the drag.
        if (scale <= minScale) {
            scale = minScale;
        }

        if (scale >= maxScale) {
            scale = maxScale;
        }

        invalidate();
    }

    private boolean recordDownPosition(MotionEvent ev) {
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        // 返回 false 才会继续向下传递,返回 true 自己处理不继续传递
        return false;
    }

    //设置图片路径
    public void setImageUri(String url) {
        // The same request feeds both the pipeline fetch and the controller.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        // A separate fetch with this view as caller context; its result is read once the
        // controller reports the final image, so the bitmap can be set on PhotoView, an ImageView.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

        // Passing the old controller lets Fresco reuse it for the new request.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setOldController(draweeHolder.getController())
                .setImageRequest(imageRequest).setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                @Nullable Animatable animatable) {
                        // The previous reference is kept until the new one is taken, then closed
                        // in finally.
                        CloseableReference<CloseableImage> oldReference = imageReference;
                        try {
                            imageReference = dataSource.getResult();
                            if (imageReference != null) {
                                CloseableImage image = imageReference.get();
                                // Only static bitmaps are shown; other image types leave the
                                // current image in place.
                                if (image != null && image instanceof CloseableStaticBitmap) {
                                    CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                    Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                    if (bitmap != null) {
                                        DragPhotoView.this.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        } finally {
                            // The data source is closed once its result has been taken; the new
                            // reference itself stays open in imageReference.
                            dataSource.close();
                            CloseableReference.closeSafely(oldReference);
                        }
                    }
                }).setAutoPlayAnimations(true);
        AbstractDraweeController draweeController = controllerBuilder.build();
        draweeHolder.setController(draweeController);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching and attaching the holder along with the view lets Fresco release or resume the
        // image while the view is off the window.
        draweeHolder.onDetach();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        init();
        draweeHolder.onAttach();
        super.onAttachedToWindow();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Only the hierarchy's top-level drawable is accepted, so its invalidations redraw this
        // view; super is not consulted.
        return dr == draweeHolder.getHierarchy().getTopLevelDrawable();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Temporary detaches also detach the holder, which onFinishTemporaryDetach attaches again.
        draweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        draweeHolder.onAttach();
    }
}
