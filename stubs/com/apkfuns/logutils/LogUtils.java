// Stands in for LogUtils (com.apkfuns.logutils): configAllowLog switches logging, d/w/e log an object's text
// at debug, warning and error level.
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    public static boolean configAllowLog = true;

    public static void d(Object object) {
        if (configAllowLog) {
            Log.d(TAG, String.valueOf(object));
        }
    }

    public static void w(Object object) {
        if (configAllowLog) {
            Log.w(TAG, String.valueOf(object));
        }
    }

    public static void e(Object object) {
        if (configAllowLog) {
            Log.e(TAG, String.valueOf(object));
        }
    }
}
