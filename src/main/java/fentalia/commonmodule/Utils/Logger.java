/*
 * Routes debug and warning messages to LogUtils behind a static flag. The static initializer turns
 * off both the flag and LogUtils' own switch, so every method returns without logging.
 */
package fentalia.commonmodule.Utils;

import com.apkfuns.logutils.LogUtils;

public class Logger {

    private static boolean enabled = true;

    static {
        enabled = false;
        LogUtils.configAllowLog = enabled;
    }


    public static void log(String message) {
        if (!enabled) {
            return;
        }
        LogUtils.d(message);
    }

    public static void logObject(String message) {
        if (!enabled) {
            return;
        }
        LogUtils.d((Object) message);
    }

    public static void logWarning(String message) {
        if (!enabled) {
            return;
        }
        LogUtils.w(message);

    }

}
