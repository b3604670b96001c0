/*
 * Replays recorded handwriting on a SurfaceView. A replay runnable walks each stroke's points,
 * scales them and builds a smoothed Path on an offscreen canvas, sleeping between points. A timer
 * task started in surfaceCreated repaints the surface every 50 ms while the shared volatile
 * drawing flag is true. At the end of replay, message 1 goes to the handler, which stops the
 * timer, releases the bitmap and callbacks, and notifies the stop listener.
 */
package cn.fentalia.toolsmodule.activity.handwriting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class A4SurfaceView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    private int width;// 宽
    private int height;// 高
    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    /**
     * Set true in surfaceCreated and false by surfaceDestroyed, stop and the end of replay. It is
     * volatile because the timer and replay threads read it while other threads write it.
     */
    private volatile boolean drawing;
    private Paint paint; // 画笔格式
    private SurfaceHolder surfaceHolder;
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * Each PointsBean is one stroke whose PBean points are in source units; replay multiplies them
     * by scale to get view pixels.
     */
    private List<Brush.PointsBean> points;
    private double scale;

    public A4SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run before the constructor body, so strokeWidth is already 3 here.
        initPaint(Color.BLACK, strokeWidth);
        initCanvas();
    }

    public A4SurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(Color.BLACK, strokeWidth);
        initCanvas();
    }

    private void initPaint(int color, float strokeWidth) {
        paint = new Paint(); // 创建画笔
        paint.setColor(color); // 画笔颜色
        paint.setStrokeWidth(strokeWidth); // 设置画笔宽度
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE); // 设置画笔风格
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMillis() {
        return millis;
    }

    /**
     * Delay in milliseconds after each point and after each stroke. It is volatile because the
     * replay thread reads it through getMillis.
     */
    private volatile int millis = 15;

    public void setMillis(int millis) {
        this.millis = millis;
    }

    @SuppressLint("WrongCall")
    @Override
    public void run() {
        while (drawing) {
            onDraw(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawing = true;
        // A cancelled Timer cannot be rescheduled, and a TimerTask can be scheduled only once, so
        // each new surface gets a fresh timer and a wrapper task that delegates to drawTask.
        timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                drawTask.run();
            }
        };
        // Runs at once, then every 50 ms, which is about 20 repaints a second.
        timer.schedule(timerTask, 0, 50);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawing = false;
    }

    public void setPoints(List<Brush.PointsBean> points) {
        this.points = points;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    //创建画布
    private void initCanvas() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);// 焦点
        setFocusableInTouchMode(true);// 触摸
        setKeepScreenOn(true);// 屏保
        // Without positive dimensions, no bitmap or offscreen canvas is made, and canvas stays
        // null; the timer task and replay both check for that before drawing.
        if (width <= 0 || height <= 0) {
            return;
        }
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.argb(0, 0, 0, 0));
            canvas = new Canvas(bitmap); // 创建画布
            canvas.drawColor(Color.WHITE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The canvas argument is replaced by the locked surface canvas. If lockCanvas returns
            // null, the drawColor call throws, and the catch below absorbs it.
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            if (path != null) {
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The surface is unlocked and posted only when a live bitmap exists.
            if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private Timer timer = new Timer();
    private TimerTask timerTask = new TimerTask() {
        @SuppressLint("WrongCall")
        @Override
        public void run() {
            if (drawing) {
                if (surfaceHolder.getSurface().isValid()) {
                    if (canvas != null) {
                        // Locks the holder so this repaint does not interleave with other code
                        // synchronized on the same holder.
                        synchronized (surfaceHolder) {
                            onDraw(canvas);
                        }
                    }
                }
            }
        }
    };
    /**
     * Keeps the first task so the wrappers made in surfaceCreated can run its body.
     */
    private final TimerTask drawTask = timerTask;
    Thread thread = null;

    public void stop() {
        drawing = false;
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
        // Removes the callback only while the surface is still in creation.
        if (surfaceHolder != null&& surfaceHolder.isCreating()) {
            surfaceHolder.removeCallback(this);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        if (thread != null) {
            thread.interrupt();
            try {
                // Blocks the caller until the thread exits.
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface IStopListener {
        void onStopped();
    }

    public IStopListener stopListener;
    public volatile boolean paused = false;
    private int strokeWidth = 3;

    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks the Runnable itself, so concurrent runs of it replay one after another.
            synchronized (this) {
                replay();
            }
        }
    };
    private Path path;
    private float lastX, lastY;

    private void replay() {
        for (int i = 0; i < points.size(); i++) {
            List<Brush.PointsBean.PBean> p = points.get(i).getP();
            // Each stroke starts a fresh Path. The first point is passed to moveTo and then to
            // smoothLineTo, which adds nothing because dx and dy are both 0.
            path = new Path();
            for (int j = 0; j < p.size(); j++) {
                if (j == 0) {
                    moveTo((float) (p.get(j).getX() * scale), (float) (p.get(j).getY() * scale));
                }
                smoothLineTo((float) (p.get(j).getX() * scale), (float) (p.get(j).getY() * scale));
                if (canvas != null && paint != null) {
                    canvas.drawPath(path, paint);
                    // Busy-waits on this thread while paused is true.
                    while (paused) {
                    }
                    try {
                        // Sleeps only when a canvas exists. With millis 15 and a 100-point stroke,
                        // drawing the stroke takes about 1.5 s, plus the 15 ms sleep after it.
                        Thread.sleep(getMillis());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(getMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i("SecondSurfaceView", "run: " + getMillis());

        }
        // Clearing drawing halts the timer repaints. The message runs on the looper of the thread
        // that constructed the view.
        drawing = false;
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.i("handleMessage ", "stop");
                    stop();
                    handler.removeCallbacks(replayRunnable);
                    handler.removeCallbacksAndMessages(null);
                    if (stopListener != null) {
                        // The listener fires only when millis is not negative.
                        if (millis >= 0) {
                            stopListener.onStopped();
                        }
                    }
                    break;
            }
        }
    };


    private void moveTo(float x, float y) {
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }


    /**
     * Points closer than 4 px on both axes are skipped without updating lastX and lastY, so small
     * moves accumulate until one axis reaches 4. For example, last (10,10) and new (20,14) give dx
     * 10, so the curve uses control (10,10) and ends at the midpoint (15,12).
     */
    private void smoothLineTo(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(lastY - y);
        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
    }

    public void setListener(IStopListener stopListener) {
        this.stopListener = stopListener;
    }
}
