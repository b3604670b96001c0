// Stands in for AndroidAutoSize's ScreenUtils (me.jessyan.autosize.utils): real screen size and status bar height.
package me.jessyan.autosize.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }
}
