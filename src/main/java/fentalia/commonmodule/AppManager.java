/*
 * Process-wide register of live activities, kept in a static stack that BaseActivity adds to in
 * onCreate and removes from in onDestroy. It finishes a single activity, all of one class, or all
 * of them. Logout and exit build on finishing all: logout then routes to the login page, and exit
 * kills the process.
 */
package fentalia.commonmodule;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    /**
     * Static and shared by every caller; the last element is the most recently added activity.
     */
    private static Stack<Activity> activityStack = new Stack<>();

    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Returns the same singleton as getInstance.
     */
    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前（最后入栈的）Activity
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public Activity getCurrentActivity() {
        return currentActivity();
    }

    /**
     * Removes the activity before finishing it, so the later removal in onDestroy finds nothing
     * left to remove.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries from the stack during the
        // loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        // Walking a copy keeps the loop stable even if finishing an activity leads to its removal
        // from the stack.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    public boolean isActivityExist(String className) {
        for (Activity activity : activityStack) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 登录信息失效，回到登录页
     */
    public void logout(Context context) {
        finishAllActivity();
        // Navigates by route path once the stack is emptied, so the login page is the only page
        // this code leaves open.
        ARouter.getInstance().build("/main/LoginActivity").navigation(context);
    }

    /**
     * 退出应用
     */
    public void exitApp(Context context) {
        finishAllActivity();
        // Finishing first lets each activity begin closing before the process is ended.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
