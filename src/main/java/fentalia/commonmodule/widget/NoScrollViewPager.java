/*
 * Wraps ViewPager so that finger paging can be switched off while pages can still be changed from
 * code. The scrollable flag gates both touch handlers. setCurrentItem(int) always jumps to the
 * page without animation.
 */
package fentalia.commonmodule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁用ViewPager滑动
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Defaults to false, so touch paging stays blocked until setNoScroll(true) is called.
     */
    private boolean scrollable = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing true lets touches reach ViewPager's paging logic, and false blocks it; the parameter
     * is stored as given.
     */
    public void setNoScroll(boolean scrollable){
        this.scrollable = scrollable;
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Returning false leaves the event unconsumed, so a swipe neither pages nor is claimed by
        // this view.
        if (scrollable){
            return super.onTouchEvent(ev);
        }else{
            return false;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets child views inside the pages keep receiving their own touches
        // while paging is off.
        if (scrollable){
            return super.onInterceptTouchEvent(ev);
        }else{
            return false;
        }

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Forces smoothScroll to false, so the one-argument call always jumps straight to the
        // page.
        super.setCurrentItem(item,false);
    }
}
