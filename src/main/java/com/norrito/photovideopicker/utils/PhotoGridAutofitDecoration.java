/*
 * Fixes GridSpacingItemDecoration's third argument to false, so callers choose only the span count
 * and the spacing.
 */
package com.norrito.photovideopicker.utils;

import fentalia.commonmodule.widget.recycleview.GridSpacingItemDecoration;

/**
 * 网格等间距，四周不留边
 */
public class PhotoGridAutofitDecoration extends GridSpacingItemDecoration {

    public PhotoGridAutofitDecoration(int spanCount, int spacing) {
        super(spanCount, spacing, false);
    }
}
