/*
 * Static helpers for the picker screens: orientation check, grid column count, loading an image
 * into a Fresco view, duration text and dp-to-pixel conversion.
 */
package com.norrito.photovideopicker.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class PickerUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void loadImage(SimpleDraweeView view, String uri) {
        view.setImageURI(Uri.parse(uri));
    }

    /**
     * 秒数显示为 分:秒
     */
    public static String formatDuration(long seconds) {
        // Minutes are not folded into hours, e.g. 3725 seconds prints as 62:05.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 网格列数：横屏 6 列，竖屏 4 列
     */
    public static int getGridColumnCount(Context context) {
        return isLandscape(context) ? 6 : 4;
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
