// Stands in for AndroidAutoSize's LogUtils (me.jessyan.autosize.utils), which some screens use as a logger.
package me.jessyan.autosize.utils;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "AndroidAutoSize";

    /**
     * Always logs, while the library's LogUtils checks AutoSizeConfig's isLog first.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
