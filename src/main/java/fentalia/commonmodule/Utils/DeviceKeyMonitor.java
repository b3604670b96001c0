/*
 * Registers a broadcast receiver for ACTION_CLOSE_SYSTEM_DIALOGS on the given context as soon as
 * it is constructed, and maps the broadcast's "reason" extra to listener calls. "homekey" goes to
 * onHomeKey, "recentapps" to onRecentAppsKey, and any other or empty reason is ignored. The
 * receiver stays registered until unregister is called on this instance.
 */
package fentalia.commonmodule.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 监听设备HOME键与最近任务键事件
 */
public class DeviceKeyMonitor {
    private Context context;
    private OnKeyListener keyListener;
    private final String logTag = "DeviceKeyMonitor";

    public interface OnKeyListener {
        void onHomeKey();// 设备HOME事件

        void onRecentAppsKey();// 设备最近事件
    }

    private BroadcastReceiver receiver = null;

    public DeviceKeyMonitor(Context context, OnKeyListener keyListener) {
        this.context = context;
        this.keyListener = keyListener;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is skipped before its action is compared.
                if (null != intent && intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if (!TextUtils.isEmpty(reason)) {
                        if ("homekey".equals(reason)) {
                            DeviceKeyMonitor.this.keyListener.onHomeKey();
                        } else if ("recentapps".equals(reason)) {
                            DeviceKeyMonitor.this.keyListener.onRecentAppsKey();
                        }
                    }
                }
            }
        };
        // Registration happens inside the constructor, so callbacks can arrive as soon as it
        // returns, and the listener must be non-null because it is called without a check.
        this.context.registerReceiver(this.receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister() {
        if (null != this.receiver) {
            context.unregisterReceiver(this.receiver);
            // Clearing the field makes a second unregister call do nothing instead of
            // unregistering again.
            this.receiver = null;
        }
    }
}
