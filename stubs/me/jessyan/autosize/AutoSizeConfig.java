// Stands in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize): the screen size AutoSize adapts to,
// the global design width read from the manifest's <meta-data> design_width_in_dp
// (read the first time AutoSize is called with an activity), the system density, and the adapt listener.
package me.jessyan.autosize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * Keeps one shared instance holding the screen size and system densities read at construction, the
 * adapt listener, and the design width that readDesign reads once from the manifest meta-data
 * design_width_in_dp, leaving it 0 when there is no meta-data.
 */
public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private int screenWidth;
    private int screenHeight;
    private final float initDensity;
    private final float initScaledDensity;
    private final int initDensityDpi;
    private boolean designRead;
    private int designWidthInDp;
    private onAdaptListener onAdaptListener;

    private AutoSizeConfig() {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        screenWidth = system.widthPixels;
        screenHeight = system.heightPixels;
        initDensity = system.density;
        initScaledDensity = system.scaledDensity;
        initDensityDpi = system.densityDpi;
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setOnAdaptListener(onAdaptListener onAdaptListener) {
        this.onAdaptListener = onAdaptListener;
    }

    onAdaptListener getOnAdaptListener() {
        return onAdaptListener;
    }

    float getInitDensity() {
        return initDensity;
    }

    float getInitScaledDensity() {
        return initScaledDensity;
    }

    int getInitDensityDpi() {
        return initDensityDpi;
    }

    int getDesignWidthInDp() {
        return designWidthInDp;
    }

    synchronized void readDesign(Context context) {
        if (designRead) {
            return;
        }
        designRead = true;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                designWidthInDp = metaData.getInt("design_width_in_dp");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
