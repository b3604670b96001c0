// Stands in for AndroidAutoSize's AutoSizeCompat (me.jessyan.autosize): puts the global adaptation back on a
// Resources (after something reset it): the design width from the manifest, or the system density without one.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Width only here, while the library can base the global adaptation on
        // design_height_in_dp.
        if (config.getDesignWidthInDp() > 0) {
            float density = (float) config.getScreenWidth() / config.getDesignWidthInDp();
            AutoSize.apply(metrics, density, (int) (density * DisplayMetrics.DENSITY_DEFAULT),
                    density * (config.getInitScaledDensity() / config.getInitDensity()));
        } else {
            AutoSize.apply(metrics, config.getInitDensity(), config.getInitDensityDpi(), config.getInitScaledDensity());
        }
    }
}
