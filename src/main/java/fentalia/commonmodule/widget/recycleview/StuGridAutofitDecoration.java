/*
 * Works like its parent spacing decoration, except that spacing is given in dp and converted to
 * pixels first; the third argument is fixed to true.
 */
package fentalia.commonmodule.widget.recycleview;

import android.content.Context;

import fentalia.commonmodule.Utils.DisplayUtil;

/**
 * 学生网格间距，spacing 以 dp 计
 */
public class StuGridAutofitDecoration extends GridSpacingItemDecoration {

    public StuGridAutofitDecoration(Context context, int spanCount, int spacing) {
        super(spanCount, DisplayUtil.dpToPx(context, spacing), true);
    }
}
