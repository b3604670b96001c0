/*
 * ViewPager that can be locked against swiping, and that catches IllegalArgumentException from the
 * base touch interception, treating that event as not intercepted.
 */
package fentalia.commonmodule.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * hack ViewPager 解决 IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {
    /**
     * When true, both touch methods return false, so the pager neither intercepts nor pages.
     */
    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            // Catching here keeps an exception during interception from crashing the app; the
            // event then falls through to false.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike interception, a locked-out-free touch event is passed on without catching
        // exceptions.
        if (!locked){
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Sets whether this ViewPager ignores touch events.
     * @param enabled True to lock the ViewPager, false to unlock it.
     */
    public void setLocked(boolean enabled) {
        this.locked = enabled;
    }


    @Override
    public int getCurrentItem() {
        return super.getCurrentItem();
    }


}
