// Stands in for PageIndicatorView's AnimationType (com.rd.animation.type): WORM stretches the selected dot
// toward the next one while the pager scrolls.
package com.rd.animation.type;

public enum AnimationType {
    /**
     * Only WORM here; PageIndicatorView's own enum has more types.
     */
    WORM
}
