/*
 * Shows a full-screen tinted overlay window through WindowManager and removes it again. Callers
 * use builder(context), which stores the context on the shared singleton, then call show() or
 * dismiss() on the Builder, so the context must be set before show(). The overlay takes neither
 * focus nor touches, so input reaches the windows beneath it. Its tint comes from
 * getColorForLevel. dismiss() resets the static instance, so the next builder call works on a
 * fresh helper.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 全屏悬浮遮罩层帮助工具
 **/
public class WindowHelper {
    /**
     * Set by show() and read by dismiss() to remove the same view.
     */
    private WindowManager windowManager;
    private FrameLayout overlayView;
    /**
     * Set only through the Builder constructor.
     */
    private Context context;
    /**
     * True from a completed addView until dismiss() removes the view.
     */
    private boolean attached;
    private static WindowHelper instance;

    public static WindowHelper getInstance() {
        synchronized (WindowHelper.class) {
            if (instance == null) {
                synchronized (WindowHelper.class) {
                    instance = new WindowHelper();
                }
            }
        }
        return instance;
    }

    public static WindowHelper.Builder builder(Context context) {
        return new WindowHelper.Builder(context);
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Each call creates and adds a new transparent FrameLayout and applies the tint only after the
     * view has been added.
     */
    public void show() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        overlayView = new FrameLayout(context);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams params;
        params = new WindowManager.LayoutParams();
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT
        );

        // Replaces the type given to the constructor: the overlay type on Android O and later, the
        // system-alert type before that; both require overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.x = 0;
        params.y = 0;

        windowManager.addView(overlayView, params);
        attached = true;
        // Level 30 gives a ratio of 0.375: alpha 67, red 128, green 116, blue 37 after truncation.
        overlayView.setBackgroundColor(getColorForLevel(30));
    }

    /**
     * Clamps the level to 10..80 and interpolates linearly on level/80. Level 80 gives argb(180,
     * 10, 10, 0), and level 10 gives about argb(22, 176, 158, 52); the int casts truncate.
     */
    public int getColorForLevel(int level) {
        // level 限制在 10-80 之间
        int r, g, b, alpha;
        if (level < 10) level = 10;
        if (level > 80) level = 80;

        // 渐变位置比例
        float ratio = (float)(level)/80f;

        // 插值计算
        alpha = (int)(ratio * 180f);
        r = (int)(200f - ratio * 190f);
        g = (int)(180f - ratio * 170f);
        b = (int)(60f - ratio * 60f);

        return Color.argb(alpha, r, g, b);
    }

    public static class Builder {

        /**
         * Every Builder shares the current singleton, and its constructor overwrites that
         * singleton's context.
         */
        private WindowHelper helper = WindowHelper.getInstance();

        public Builder (Context context) {
            helper.context = context;
        }

        public void show() {
            helper.show();
        }

        public void dismiss() {
            // Clears the tint and removes the view immediately, then resets attached and the
            // static instance. It does nothing if show() never ran, and any exception is printed
            // and swallowed.
            try {
                if (helper.windowManager != null && helper.overlayView != null) {
                    helper.overlayView.setBackgroundColor(Color.TRANSPARENT);
                    helper.windowManager.removeViewImmediate(helper.overlayView);
                    helper.attached = false;
                    instance = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
