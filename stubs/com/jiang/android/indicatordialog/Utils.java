// Stands in for IndicatorDialog's Utils (com.jiang.android.indicatordialog): a(context, dp) is the shrunk dp-to-px.
package com.jiang.android.indicatordialog;

import android.content.Context;

public final class Utils {

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
