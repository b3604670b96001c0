/*
 * Retained headless fragment that starts activities for a result and routes each result to the
 * callback that asked for it. The callback's hashCode serves as both the request code and the key
 * in the callbacks map. Retaining the instance keeps the pending callbacks across configuration
 * changes.
 */
package com.norrito.photovideopicker.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.norrito.photovideopicker.utils.OnResultRequest;

public class OnResultBlankFragment
        extends Fragment {
    private SparseArray<OnResultRequest.Callback> callbacks = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void startRequest(Intent intent, OnResultRequest.Callback callback) {
        callbacks.put(callback.hashCode(), callback);
        startActivityForResult(intent, callback.hashCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The entry is removed before the callback runs, so each callback fires at most once;
        // unknown request codes give null and are ignored.
        OnResultRequest.Callback callback = callbacks.get(requestCode);
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
