/*
 * Passes spanCount and spacing unchanged to GridSpacingItemDecoration, with the third argument
 * fixed to true.
 */
package fentalia.commonmodule.widget.recycleview;

/**
 * 网格间距（含四周）
 */
public class K12GridAutofitDecoration extends GridSpacingItemDecoration {

    public K12GridAutofitDecoration(int spanCount, int spacing) {
        super(spanCount, spacing, true);
    }
}
