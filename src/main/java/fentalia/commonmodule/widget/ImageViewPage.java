/*
 * ViewPager that remembers whether a child asked it not to intercept touches. For events with more
 * than one pointer, it lifts that request during dispatch so the pager's own interception check
 * runs, then puts it back.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewPage extends ViewPager {

    private boolean disallowIntercept = false;

    public ImageViewPage(Context context) {
        super(context);
    }

    public ImageViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recorded so dispatchTouchEvent knows whether a child's request is in force; it is still
     * passed up to the parent.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Restoring the request after dispatch keeps it in force for later single-pointer events;
        // both calls go through this override, so disallowIntercept ends true again.
        if (ev.getPointerCount() > 1 && disallowIntercept) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
