/*
 * Manages one app-wide draggable action button that is re-parented into each activity's content
 * frame. getInstance gives the shared manager. init creates the button once. attachToActivity
 * moves it from the previously recorded frame into the new activity's frame unless that activity
 * is filtered, and detachFromActivity takes it out again. Besides chainable setters for adsorb,
 * visibility, background and text, getButtonLocation reports a four-number position, taken either
 * from the button itself or derived from screen size. Setters silently do nothing until init has
 * built the button.
 */
package fentalia.commonmodule.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fentalia.commonmodule.widget.DragFloatActionButton;

/****
 *@desc 悬浮组件
 */
public class FloatViewManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile FloatViewManager instance = null;
    /**
     * Content frame currently holding the button, or null; shared by the attach, detach and
     * createButton paths.
     */
    private FrameLayout containerLayout;
    private DragFloatActionButton button;
    /**
     * Activity simple names excluded by attachToActivity; null or empty means no exclusions.
     */
    private String[] filterActivities;

    private FloatViewManager() {
    }

    /**
     * The second null check inside the lock keeps two racing threads from each creating a manager.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Repeated calls keep the first button and its layout params until reset.
     */
    public FloatViewManager init(Context context, FrameLayout.LayoutParams params) {
        createButton(context, params);
        return this;
    }

    private void createButton(Context context, FrameLayout.LayoutParams params) {
        synchronized (this) {
            if (button == null) {
                // The application context avoids tying the long-lived button to one activity.
                button = new DragFloatActionButton(context.getApplicationContext());
                button.setLayoutParams(
                        params == null ? createDefaultLayoutParams() : params);
                // Only adds the button now if an attach happened earlier and left a frame
                // recorded.
                addButtonToContainer(button);
            }
        }
    }

    public FloatViewManager setAdsorb(boolean isAdsorb) {
        if (button != null) {
            button.setAdsorb(isAdsorb);
        }
        return this;
    }

    /**
     * GONE removes the button from layout, not just from sight.
     */
    public FloatViewManager setShow(boolean show) {
        if (button != null) {
            button.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    @SuppressLint("WrongConstant")
    public FloatViewManager setBackgroundRes(@DrawableRes int res) {
        if (button != null) {
            button.setBackgroundResource(res);
        }
        return this;
    }

    @SuppressLint("WrongConstant")
    public FloatViewManager setText(String text){
        if(button != null){
            button.setText(text);
        }
        return this;
    }

    /***
     * 获取动作按钮位置
     */
    public int[] getButtonLocation(Activity activiy){
        // Returned as all zeros when init has not built the button yet.
        int[] location = new int[4];
        if(button == null){
            return  location;
        }
        // When the button reports isReleased, its own getLocation array is returned as is.
        if(button.isReleased()){
            return button.getLocation();
        }else {
           // Otherwise values are derived from screen size. For example, with a 1080x1920 screen,
           // a 150x150 button and a 60 px status bar: x=930, y=1920-150-60=1710, w=1080,
           // h=960+75-60=975.
           int x = DisplayUtil.getScreenSize(activiy)[0] - button.getWidth();
           int y = DisplayUtil.getScreenSize(activiy)[1] - button.getHeight() - DisplayUtil.getStatusBarHeight(activiy);
           int w = DisplayUtil.getScreenSize(activiy)[0];
           int h = DisplayUtil.getScreenSize(activiy)[1]/2 + button.getHeight()/2 - DisplayUtil.getStatusBarHeight(activiy);
            return new int[]{x,y,w,h};
        }
    }


    public DragFloatActionButton getButton() {
        return button;
    }

    /**
     * Ignored before init; the listener is not stored for a later button.
     */
    public void setClickListener(IClickListener listener) {
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    /**
     * Filtered activities get no attach call at all, so the button stays wherever it was.
     */
    public FloatViewManager attachToActivity(Activity context) {
        if (isActivityAllowed(context)) {
            FrameLayout container = getContentLayout(context);
            attachToLayout(container);
        }
        return this;
    }

    /**
     * Bypasses filterActivities.
     */
    public FloatViewManager attachToActivityForced(Activity context) {
        FrameLayout container = getContentLayout(context);
        attachToLayout(container);
        return this;
    }

    private FloatViewManager attachToLayout(FrameLayout container) {
        if (container != null && button != null) {
            // Skipping an attach to the current parent avoids addView on a view that already has a
            // parent.
            if (button.getParent() != container) {
                if (containerLayout != null && button.getParent() == containerLayout) {
                    containerLayout.removeView(button);
                }
                containerLayout = container;
                containerLayout.addView(button);
            }
        } else {
            // With no button yet, the frame is just remembered so createButton can add the button
            // later.
            containerLayout = container;
        }
        return this;
    }

    public FloatViewManager setFilterActivities(@NonNull String... filter) {
        filterActivities = filter;
        return this;
    }

    private boolean isActivityAllowed(Activity context) {
        if (filterActivities == null || filterActivities.length == 0) {
            return true;
        }
        // Compared by getSimpleName, so filter entries must be unqualified class names.
        String currentActivityName = context.getClass().getSimpleName();
        for (String name : filterActivities) {
            if (name.equals(currentActivityName)) {
                return false;
            }
        }
        return true;
    }

    public FloatViewManager detachFromActivity(Activity context) {
        FrameLayout container = getContentLayout(context);
        detachFromLayout(container);
        return this;
    }

    private FloatViewManager detachFromLayout(FrameLayout container) {
        // Removes the button only when this activity's frame is its actual parent.
        if (button != null && container != null && button.getParent() == container) {
            container.removeView(button);
        }
        // Clearing only a matching frame stops a late detach of an old activity from erasing the
        // newer one.
        if (containerLayout == container) {
            containerLayout = null;
        }
        return this;
    }

    private FrameLayout getContentLayout(Activity context) {
        FrameLayout container = null;
        try {
            if (context != null) {
                // android.R.id.content is the frame around the activity's own layout; exceptions
                // are logged and turned into null.
                container = (FrameLayout) context.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return container;
    }

    private FrameLayout.LayoutParams createDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Default: wrap content in the bottom-start corner.
        params.gravity = Gravity.START | Gravity.BOTTOM;
        return params;
    }

    private void addButtonToContainer(DragFloatActionButton button) {
        if (containerLayout != null) {
            containerLayout.addView(button);
        }
    }

    /**
     * 移除所有view相关的数据
     */
    public void reset() {
        // The view is not detached from its parent here; after reset, getInstance creates a new
        // manager that needs init again.
        containerLayout = null;
        button = null;
        instance = null;
    }

    public interface IClickListener {
        void onClick();
    }
}
