/*
 * Starts an activity for a result without overriding onActivityResult: it finds or adds a UI-less
 * OnResultBlankFragment under a fixed tag, then hands each request and its callback to that
 * fragment.
 */
package com.norrito.photovideopicker.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.norrito.photovideopicker.fragment.OnResultBlankFragment;

/**
 * 通过挂在 Activity 上的无界面 OnResultBlankFragment 启动页面，结果直接交给回调
 */
public class OnResultRequest {
    private static final String TAG = "OnResultRequest";
    private OnResultBlankFragment fragment;

    public OnResultRequest(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // Reusing the tagged fragment keeps repeated constructions on one activity from adding a
        // second fragment.
        fragment = (OnResultBlankFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new OnResultBlankFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the pending add right away, so the fragment is attached before startForResult
            // uses it.
            manager.executePendingTransactions();
        }
    }

    public void startForResult(Intent intent, Callback callback) {
        fragment.startRequest(intent, callback);
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }
}
