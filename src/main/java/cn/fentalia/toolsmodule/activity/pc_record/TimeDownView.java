/*
 * TextView that counts down once a second by reposting a Runnable on itself, then calls the
 * watcher. Example: startCountDown(3, ...) shows 3 at once, 2 after one second, 1 after two, and
 * calls onTimeDownFinish after three seconds. A start of 0 or less calls the watcher at once, with
 * no number shown.
 */
package cn.fentalia.toolsmodule.activity.pc_record;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;

/**
 * 录制前的倒计时：每秒显示剩余秒数，到 0 时回调
 */
public class TimeDownView extends AppCompatTextView {

    public interface DownTimeWatcher {
        void onTimeDownFinish();
    }

    private DownTimeWatcher watcher;
    private int remaining;
    private boolean animated;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Zero or below ends the count: the watcher is told and nothing is reposted, so the
            // ticking stops.
            if (remaining <= 0) {
                if (watcher != null) {
                    watcher.onTimeDownFinish();
                }
                return;
            }
            setText(String.valueOf(remaining));
            if (animated) {
                // Shrinks from 1.5x to normal size around the view's center over the same second
                // the number is on screen.
                ScaleAnimation scale = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, getWidth() / 2f, getHeight() / 2f);
                scale.setDuration(1000);
                startAnimation(scale);
            }
            remaining--;
            postDelayed(this, 1000);
        }
    };

    public TimeDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 从 seconds 秒开始倒数；animated 为 true 时每个数字由大缩小
     */
    public void startCountDown(int seconds, boolean animated) {
        // Clears any pending tick first, so a restart never leaves two ticks running at once.
        cancelCountDown();
        this.remaining = seconds;
        this.animated = animated;
        // The first tick runs synchronously, so the first number appears, or the watcher fires,
        // before this method returns.
        tick.run();
    }

    public void cancelCountDown() {
        removeCallbacks(tick);
    }

    public void setOnTimeDownListener(DownTimeWatcher watcher) {
        this.watcher = watcher;
    }
}
