/*
 * Draws a circular countdown: a filled, bordered circle, a progress arc that sweeps clockwise from
 * the top, and the remaining time as centered text. Time values are shared through the
 * CountTimeUtils singleton, which setCountdownTime fills before startCountdown reads them to size
 * the arc animation. startCountdown runs a ValueAnimator that drives the arc and subscribes to
 * CountTimeUtils.countdownSubject, whose string emissions update the text and go to the
 * OnCountdownListener. Pause, resume and restart act on both the animator and the CountTimeUtils
 * flags.
 */
package fentalia.commonmodule.circleview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import fentalia.commonmodule.R;
import fentalia.commonmodule.Utils.timer.CountTimeUtils;

public class CircleCountTimeView extends View {

    /**
     * Each style field starts from a default and is replaced only by attributes present in XML;
     * dimension fields then hold pixel values from getDimension, truncated to int.
     */
    private static final int defaultSolidColor = Color.parseColor("#62B4FB");
    private static final int defaultStrokeColor = Color.parseColor("#EDEDED");
    /* 圆环内部实体颜色*/
    private int solidColor = defaultSolidColor;
    /* 圆环边框颜色*/
    private int strokeColor = defaultStrokeColor;
    /* 圆环边框宽度*/
    private int strokeWidth = 10;
    /* 圆环半径*/
    private int radius = 125;

    private static final int progressColorDefault = Color.parseColor("#62B4FB");
    /* 圆环上进度条颜色*/
    private int progressColor = progressColorDefault;
    /* 圆环上进度条宽度*/
    private int progressWidth = 10;

    private static final int smallSolidColorDefault = Color.parseColor("#62B4FB");
    private static final int smallStrokeColorDefault = Color.parseColor("#EDEDED");
    /* 小圆点内部实体颜色*/
    private int smallSolidColor = smallSolidColorDefault;
    /* 小圆点边框颜色*/
    private int smallStrokeColor = smallStrokeColorDefault;
    /* 小圆点边框宽度*/
    private int smallStrokeWidth = 2;
    /* 小圆点半径*/
    private int smallRadius = 5;

    private static final int textColorDefault = Color.parseColor("#333333");
    /* 文字颜色*/
    private int textColor = textColorDefault;
    /* 文字大小*/
    private int textSize = 46;

    /* 进度条初始的旋转角度*/
    private float startAngle = -90;
    /* 当前的旋转角度*/
    private float progress;

    /**
     * 将圆环画布，其他基础Canvas的静态画布进行绘制
     */
    private Paint strokePaint;
    private Paint solidPaint;
    private Paint textPaint;
    /**
     * 将移动的点和进度条的画布，以及小原点进度的画布进行绘制
     */
    private Paint progressPaint;
    private Paint smallStrokePaint;

    /**
     * 倒计时时间
     */
    private String minutes;
    private String seconds;
    /**
     * Derived from minutes and seconds, e.g. "2" and "30" give (2*60 + 30) * 1000 = 150000.
     */
    private long countdownMillis;
    /**
     * Text drawn at the center; onDraw measures it on every frame to center it, so any length is
     * placed correctly.
     */
    private String timeText = "00:00";

    /**
     * Null until startCountdown runs; pause and restart act only when it exists, and setTimeResume
     * uses null to decide to start a fresh countdown.
     */
    private ValueAnimator animator;

    /**
     * Set in onSubscribe and disposed on the next subscribeToTimer, so repeated starts keep only
     * one active subscription.
     */
    private Disposable timerDisposable;

    public CircleCountTimeView(Context context) {
        this(context, null);
    }

    public CircleCountTimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCountTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getIndexCount and getIndex cover only the attributes actually set, so absent ones keep
        // their field defaults.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CircleCountTimeView);
        int indexCount = array.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = array.getIndex(i);
            if (index == R.styleable.CircleCountTimeView_default_circle_solide_color) {//圆环内部实体颜色
                solidColor = array.getColor(index, solidColor);
            } else if (index == R.styleable.CircleCountTimeView_default_circle_stroke_color) {//圆环边框颜色
                strokeColor = array.getColor(index, strokeColor);
            } else if (index == R.styleable.CircleCountTimeView_default_circle_stroke_width) {//圆环边框宽度
                strokeWidth = (int) array.getDimension(index, strokeWidth);
            } else if (index == R.styleable.CircleCountTimeView_default_circle_radius) {//圆环半径
                radius = (int) array.getDimension(index, radius);
            } else if (index == R.styleable.CircleCountTimeView_progress_color) {//圆环上进度条颜色
                progressColor = array.getColor(index, progressColor);
            } else if (index == R.styleable.CircleCountTimeView_progress_width) {//圆环上进度条宽度
                progressWidth = (int) array.getDimension(index, progressWidth);
            } else if (index == R.styleable.CircleCountTimeView_small_circle_solide_color) {//小圆点内部实体颜色
                smallSolidColor = array.getColor(index, smallSolidColor);
            } else if (index == R.styleable.CircleCountTimeView_small_circle_stroke_color) {//小圆点边框颜色
                smallStrokeColor = array.getColor(index, smallStrokeColor);
            } else if (index == R.styleable.CircleCountTimeView_small_circle_stroke_width) {//小圆点边框宽度
                smallStrokeWidth = (int) array.getDimension(index, smallStrokeWidth);
            } else if (index == R.styleable.CircleCountTimeView_small_circle_radius) {//小圆点半径
                smallRadius = (int) array.getDimension(index, smallRadius);
            } else if (index == R.styleable.CircleCountTimeView_text_color) {//文字颜色
                textColor = array.getColor(index, textColor);
            } else if (index == R.styleable.CircleCountTimeView_text_size) {//文字大小
                textSize = (int) array.getDimension(index, textSize);
            }
        }
        // recycle returns the TypedArray to its pool, so all attributes must be read before this.
        array.recycle();
        // The paints copy colors and widths now, so attributes must be applied first; later
        // changes to the fields do not reach the paints.
        initPaints();
    }

    /**
     * 初始化所有画布
     */
    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        solidPaint = new Paint();
        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setColor(solidColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        smallStrokePaint = new Paint();
        smallStrokePaint.setAntiAlias(true);
        smallStrokePaint.setDither(true);
        smallStrokePaint.setStyle(Paint.Style.STROKE);
        smallStrokePaint.setColor(smallStrokeColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * 测量控件的大小区域
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getMode(widthMeasureSpec);
        // Both variables hold measure modes, not sizes.
        int measureHeight = MeasureSpec.getMode(heightMeasureSpec);

        /*Panit画笔有宽度，所以我们的画笔宽度应该算在计算当前View的大小区域中*/
        int paintWidth = Math.max(strokeWidth, progressWidth);

        // Any mode other than EXACTLY is replaced by an exact size of padding plus the wider
        // stroke plus the diameter. With the defaults, 10 + 125*2 = 260 pixels plus padding, where
        // the added width leaves room for half a stroke on each side.
        super.onMeasure(measureWidth == MeasureSpec.EXACTLY ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(getPaddingLeft() + paintWidth + radius * 2 + getPaddingRight(), MeasureSpec.EXACTLY),
                measureHeight == MeasureSpec.EXACTLY ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(getPaddingTop() + paintWidth + radius * 2 + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    /**
     * 绘制控件上所有的画布
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin so the circle's bounding square, of side 2*radius, is centered in the
        // padded area; all later drawing treats (radius, radius) as the center.
        canvas.translate((getWidth() + getPaddingLeft() - getPaddingRight()) / 2f - radius,
                (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f - radius);
        /*绘制背景实心圆*/
        canvas.drawCircle(radius, radius, radius, solidPaint);
        // The border uses the same radius as the fill, and half its stroke lies outside that
        // radius.
        canvas.drawCircle(radius, radius, radius, strokePaint);
        /*绘制圆环上进度条*/
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        // A startAngle of -90 begins at the top and a positive sweep runs clockwise, so progress
        // 0.25 draws a 90 degree arc and progress 1 a full ring.
        canvas.drawArc(rectF, startAngle, progress * 360, false, progressPaint);
        /*绘制文字*/
        float width = textPaint.measureText(timeText);

        // 计算基线Y轴坐标使文字垂直居中
        float baselineY = (textPaint.descent() + textPaint.ascent()) / 2;

// 在 (radius, radius) 坐标处绘制文字，使其在中心点周围水平和垂直居中
        canvas.drawText(timeText, radius - width / 2, radius - baselineY, textPaint);
        // Undoes the translate so the canvas state is as it was before onDraw.
        canvas.restore();
    }


    /**
     * setCountdownTime must run first, since the start fraction parses getMinutesStr and
     * getSecondsStr from CountTimeUtils.
     */
    public void startCountdown() {


        // ValueAnimator: animates progress from the elapsed fraction up to 1
        animator = ValueAnimator.ofFloat(1f - (CountTimeUtils.getInstance().getMinutes() * 60 + CountTimeUtils.getInstance().getSeconds()) / (Float.parseFloat(CountTimeUtils.getInstance().getMinutesStr()) * 60 + Float.parseFloat(CountTimeUtils.getInstance().getSecondsStr())), 1f);
        // The start value is the elapsed fraction: a 10:00 total (600 s) with 4:00 remaining (240
        // s) gives 1 - 240/600 = 0.6, and a duration of 240 * 1000 = 240000 ms carries it linearly
        // to 1.
        animator.setDuration((CountTimeUtils.getInstance().getMinutes() * 60 + CountTimeUtils.getInstance().getSeconds()) * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated fraction, and invalidate makes onDraw redraw the
                // arc with it.
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();

        // The arc follows the animator, while the text follows timer emissions; the two run side
        // by side.
        subscribeToTimer();
    }

    /**
     * Animator.pause and resume exist from API 19, hence the KITKAT requirement. This calls
     * cancelCountdown on CountTimeUtils and pauses the animator, which holds the arc at its
     * current fraction.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setTimePause(){
        if(animator != null)
        {
            CountTimeUtils.getInstance().setCountdownRunning(true);
            CountTimeUtils.getInstance().cancelCountdown();
            animator.pause();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setTimeReStart() {
        if(animator != null)
        {
            // progress is zeroed before the cancel so that the invalidate below draws an empty
            // arc; the animator is cancelled but not cleared.
            progress = 0f; // 进度归零

            animator.cancel(); // 取消当前动画

            minutes = "00";
            seconds = "00";
            // Always 0 here, since both parts are "00".
            countdownMillis = (Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds)) * 1000;
            timeText = minutes + ":" + seconds;

            // 重置CountTimeUtils中的倒计时状态
            CountTimeUtils.getInstance().resetCountdown();
            // With done set to true, a later subscribeToTimer takes its second branch and calls
            // CountTimeUtils.startCountdown again.
            CountTimeUtils.getInstance().setCountdownRunning(false);
            CountTimeUtils.getInstance().setCountdownPaused(false);
            CountTimeUtils.getInstance().setCountdownDone(true);
            CountTimeUtils.getInstance().setReportSent(false);

            // Reset minutes and seconds in CountTimeUtils
            CountTimeUtils.getInstance().setMinutes(Integer.parseInt(minutes));
            CountTimeUtils.getInstance().setSeconds(Integer.parseInt(seconds));

            invalidate(); // 更新视图

        }
    }

    /**
     * With no animator yet, resume falls back to a full startCountdown, which reads the times
     * stored in CountTimeUtils.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setTimeResume(){
        if(animator != null)
        {
            animator.resume();
            CountTimeUtils.getInstance().setCountdownRunning(false);
            CountTimeUtils.getInstance().resumeCountdown();
        }else
        {
            startCountdown();
        }
    }

    private void subscribeToTimer() {
        // Disposing the previous subscription leaves a single observer when startCountdown is
        // called again.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // observeOn the Android main thread delivers emissions on the UI thread, where invalidate
        // and listener calls may touch views.
        CountTimeUtils.countdownSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>()
        {

            @Override
            public void onSubscribe(Disposable d) {
                // Stores the handle that the next subscribeToTimer disposes.
                timerDisposable = d;
            }

            @Override
            public void onNext(String s) {
            handleTick(s);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
            public void handleTick(String time) {

            // The literal "finish" marks the end; any other emission is read as three
            // comma-separated fields.
            if ("finish".equals(time))
            {
                minutes = "00";
                seconds = "00";
                timeText = minutes + ":" + seconds;

                CountTimeUtils.getInstance().setCountdownDone(true);
                CountTimeUtils.getInstance().setCountdownPaused(false);
                CountTimeUtils.getInstance().setCountdownRunning(false);

                // Called without a null check, so setOnCountdownListener must run before the
                // countdown ends.
                countdownListener.onFinish();

            } else
            {
                // A leading "00" field is dropped: "00,04,30" shows 04:30, while "01,04,30" shows
                // 01:04:30.
                String[] timeInfo = time.split(",");
                if (timeInfo[0].equals("00")) {

                    timeText = timeInfo[1] + ":" + timeInfo[2];

                } else {
                    timeText = timeInfo[0] + ":" + timeInfo[1] + ":" + timeInfo[2];
                }

                // A done flag overrides the parsed text with 00:00, so ticks that arrive after a
                // restart show zero.
                if(CountTimeUtils.getInstance().getCountdownDone())
                {
                    timeText = "00:00";
                }

                invalidate();
                // The raw emission, commas included, is passed on to the listener.
                countdownListener.onTick(time);
            }
        }
        });


        // Starts CountTimeUtils only when it is idle (not done, paused or running) or when it is
        // done, and then sets the flags to paused and not done. A paused or running countdown is
        // left alone, so subscribing again does not restart it.
        if (!CountTimeUtils.getInstance().getCountdownDone() && !CountTimeUtils.getInstance().getCountdownPaused() && !CountTimeUtils.getInstance().getCountdownRunning())
        {
            CountTimeUtils.getInstance().startCountdown();
            CountTimeUtils.getInstance().setCountdownRunning(false);
            CountTimeUtils.getInstance().setCountdownPaused(true);
            CountTimeUtils.getInstance().setCountdownDone(false);
        }else if (CountTimeUtils.getInstance().getCountdownDone())
        {
            CountTimeUtils.getInstance().startCountdown();
            CountTimeUtils.getInstance().setCountdownRunning(false);
            CountTimeUtils.getInstance().setCountdownPaused(true);
            CountTimeUtils.getInstance().setCountdownDone(false);
        }
    }

    // Callback interface for countdown events
    private OnCountdownListener countdownListener;

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setOnCountdownListener(OnCountdownListener listener) {
        this.countdownListener = listener;
    }

    /**
     * Both strings must parse as integers, or Integer.parseInt throws NumberFormatException. They
     * are stored in CountTimeUtils both as ints and as the original strings, and startCountdown
     * later uses the strings as the total time.
     */
    public void setCountdownTime(String minutes,String seconds) {
        countdownMillis = (Integer.parseInt(minutes) * 60 + Integer.parseInt(seconds)) * 1000;
       this.minutes = minutes;
       this.seconds = seconds;

       {
            CountTimeUtils.getInstance().setMinutes(Integer.parseInt(this.minutes));
            CountTimeUtils.getInstance().setSeconds(Integer.parseInt(this.seconds));

            CountTimeUtils.getInstance().setMinutesStr(this.minutes);
            CountTimeUtils.getInstance().setSecondsStr(this.seconds);
       }

        // Minutes above 60 are split into hours: "90" and "15" give 90/60 = 1 and 90%60 = 30,
        // shown as 01:30:15, while exactly "60" stays 60:15. Seconds are shown as given.
        if (Integer.parseInt(this.minutes) > 60) {
            String finalHours = "" + Integer.parseInt(this.minutes) / 60;
            if (finalHours.length() == 1) {
                finalHours = "0" + finalHours;
            }
            String finalMinutes = "" + Integer.parseInt(this.minutes) % 60;
            if (finalMinutes.length() == 1) {
                finalMinutes = "0" + finalMinutes;
            }
            timeText = finalHours + ":" + finalMinutes + ":" + seconds;
        } else {
            timeText = minutes + ":" + seconds;
        }

        // The view is redrawn here only when CountTimeUtils is idle or done; while a countdown is
        // paused or running, the new text is not drawn by this call.
        if (!CountTimeUtils.getInstance().getCountdownDone() && !CountTimeUtils.getInstance().getCountdownPaused() && !CountTimeUtils.getInstance().getCountdownRunning())
        {
            invalidate();
        }else if (CountTimeUtils.getInstance().getCountdownDone())
        {
            invalidate();
        }
    }

    /**
     * Only the text and the stored remaining minutes and seconds change; progress is untouched and
     * no invalidate is requested. checktimemillis is read as a whole-minute count and
     * checktimemillisString as the seconds text, so "75" and "20" give 01:15:20.
     */
    public void setCurrentAngle(String checktimemillis,String checktimemillisString, String remainingMinutes,String remainingSeconds) {

       this.minutes = remainingMinutes;
       this.seconds = remainingSeconds;

        if (Integer.parseInt(checktimemillis) > 60) {
            String finalHours = "" + Integer.parseInt(checktimemillis) / 60;
            if (finalHours.length() == 1) {
                finalHours = "0" + finalHours;
            }
            String finalMinutes = "" + Integer.parseInt(checktimemillis) % 60;
            if (finalMinutes.length() == 1) {
                finalMinutes = "0" + finalMinutes;
            }
            timeText = finalHours + ":" + finalMinutes + ":" + checktimemillisString;
        } else {
            timeText = checktimemillis + ":" + checktimemillisString;
        }

    }
}
