/*
 * Registers itself once, on the first init() call, as the application's activity lifecycle
 * listener, then attaches the three floating buttons to an activity each time it resumes and
 * detaches them each time it pauses. The other lifecycle callbacks are empty. The shared instance
 * and its registered flag live for the whole process.
 */
package fentalia.commonmodule.Utils.system_dialogutils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fentalia.commonmodule.BaseActivity;
import fentalia.commonmodule.Utils.FileFloatButton;
import fentalia.commonmodule.Utils.FloatEquipButton;
import fentalia.commonmodule.Utils.FloatViewManager;

/**
 * 悬浮按钮的窗口管理：每个页面显示时把悬浮按钮（云课堂、文件、互动课堂）挂到该页面上，离开时取下
 */
public class FloatWindowManager implements Application.ActivityLifecycleCallbacks {

    private static final FloatWindowManager instance = new FloatWindowManager();

    private boolean registered;

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /**
     * Any activity works, since only its Application is used; later calls do nothing, which keeps
     * the callbacks from arriving twice.
     */
    public void init(Activity activity) {
        if (!registered) {
            registered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A BaseActivity whose isFloatVisible() is false gets no buttons; activities that are not
        // BaseActivity always get them.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isFloatVisible()) {
            return;
        }
        FloatViewManager.getInstance().attachToActivity(activity);
        FileFloatButton.getInstance().attachToActivity(activity);
        FloatEquipButton.getInstance().attachToActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Detach runs for every paused activity, including ones skipped on resume, so these detach
        // methods are also called for activities the buttons were never attached to.
        FloatViewManager.getInstance().detachFromActivity(activity);
        FileFloatButton.getInstance().detachFromActivity(activity);
        FloatEquipButton.getInstance().detachFromActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
