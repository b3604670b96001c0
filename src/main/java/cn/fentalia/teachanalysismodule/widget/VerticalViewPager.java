/*
 * A ViewPager that pages vertically. Touch coordinates are swapped between the axes before
 * ViewPager sees them, so vertical drags act as horizontal ones. The page transformer undoes the
 * horizontal slide and moves pages vertically instead. Over-scroll effects are turned off.
 */
package cn.fentalia.teachanalysismodule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可以上下滑动的viewpager
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        super(context);
        initPager();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages fully off screen (position below -1 or above 1) are made invisible. Visible
            // pages cancel ViewPager's horizontal offset and move vertically instead: at position
            // 0.5, translationX -0.5 × width keeps the page in place and translationY 0.5 × height
            // moves it half a page down.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            } else {
                view.setAlpha(0);
            }
        }
    }

    private MotionEvent swapAxes(MotionEvent ev){
        final float width = getWidth();
        final float height = getHeight();

        // Each coordinate is scaled across to the other axis. In a 1080×1920 view, the touch (270,
        // 1440) becomes (810, 480), so an upward drag becomes a leftward drag, which ViewPager
        // treats as moving to the next page.
        final float x = ev.getY() / height * width;
        final float y = ev.getX() / width * height;


        ev.setLocation(x, y);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        try{
            // Swapping twice gives back the original point, so the second call restores the event
            // before it goes on to the children. An IllegalArgumentException from the superclass
            // is printed, and the touch is then not intercepted.
            intercept=super.onInterceptTouchEvent(swapAxes(ev));
            swapAxes(ev);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        return intercept;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapAxes(ev));
    }

}
