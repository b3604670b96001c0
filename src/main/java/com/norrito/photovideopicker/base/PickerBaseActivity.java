/*
 * Base activity that fixes the screen to the sensor variant of the orientation
 * PickerUtils.isLandscape reports at creation, then runs setContentView, initViews, setupListeners
 * and initData in that order. Because of this order, subclasses can use their views in
 * setupListeners and rely on listeners being set before initData. On each touch-down outside the
 * focused EditText, it also hides the soft keyboard.
 */
package com.norrito.photovideopicker.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.support.annotation.UiThread;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrito.photovideopicker.utils.PickerUtils;

public abstract class PickerBaseActivity
        extends AppCompatActivity {
    private boolean hideKeyboardOnTouch = true;

    public boolean isHideKeyboardOnTouch() {
        return hideKeyboardOnTouch;
    }

    @LayoutRes
    public abstract int getLayoutId();

    @UiThread
    public abstract void setupListeners();

    @UiThread
    public void initData(Bundle savedInstanceState) {
    }

    public void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PickerUtils.isLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//横屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // The layout must be set before initViews, since views looked up earlier would not exist
        // yet.
        setContentView(getLayoutId());
        initViews();
        setupListeners();
        initData(savedInstanceState);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException at the
     * call site.
     */
    public final <E extends View> E findView(int viewId) {
        return (E) findViewById(viewId);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down is examined, and the event always continues to super, so the touched
        // view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isHideKeyboardOnTouch()) {
                return super.dispatchTouchEvent(ev);
            }
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    hideSoftInput(token);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch is not strictly inside
     * its window rectangle; a null or non-EditText focus counts as inside. For an EditText at
     * (100,200) sized 300x50, a touch at (150,220) is inside and one at (150,260) is outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        boolean isOutsideEditText = false;
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
            } else {
                isOutsideEditText = true;
            }
        }
        return isOutsideEditText;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means the view is not attached to a window, so there is nothing to hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
