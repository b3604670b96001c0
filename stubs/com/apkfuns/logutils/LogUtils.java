// Stands in for LogUtils (com.apkfuns.logutils), under the shrunk names the app calls:
// a = the "log allowed" switch, b(String) = debug, a(Object) = debug of an object, c(String) = warning.
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "LogUtils";

    public static boolean a = true;

    public static void b(String message) {
        if (a) {
            Log.d(TAG, message);
        }
    }

    public static void a(Object object) {
        if (a) {
            Log.d(TAG, String.valueOf(object));
        }
    }

    public static void c(String message) {
        if (a) {
            Log.w(TAG, message);
        }
    }
}
