// Stands in for AndroidAutoSize's AutoSize (me.jessyan.autosize): sets the density of an activity (and of the
// application) so that the screen is sizeInDp wide (or high), like the library does. The global variant uses the
// manifest's design_width_in_dp; without one it puts back the system density.
package me.jessyan.autosize;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class AutoSize {

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.readDesign(activity.getApplicationContext());
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float density = screenSize / sizeInDp;
        // Always keeps the system font-scale ratio, while the library can exclude the font scale
        // or apply its own.
        float scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        apply(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }

    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.readDesign(activity.getApplicationContext());
        if (config.getDesignWidthInDp() > 0) {
            autoConvertDensity(activity, config.getDesignWidthInDp(), true);
        } else {
            AutoSizeCompat.autoConvertDensityOfGlobal(activity.getResources());
            AutoSizeCompat.autoConvertDensityOfGlobal(activity.getApplication().getResources());
        }
    }

    static void apply(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
