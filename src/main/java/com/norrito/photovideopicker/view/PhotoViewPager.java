/*
 * ViewPager that can be locked through setLocked. While locked it neither intercepts nor handles
 * touches, so they stay with its children.
 */
package com.norrito.photovideopicker.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {

    private boolean locked = false;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            // An IllegalArgumentException thrown while intercepting is printed, and the event is
            // then not intercepted instead of crashing touch dispatch.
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
        // When locked, the event is reported as unhandled without being passed to ViewPager.
        return !locked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int getCurrentItem() {
        return super.getCurrentItem();
    }

}
