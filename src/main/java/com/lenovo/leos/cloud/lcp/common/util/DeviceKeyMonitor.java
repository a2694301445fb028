package com.lenovo.leos.cloud.lcp.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the system keys that close system dialogs and tells the listener when the recent-apps
 * key was pressed. It registers itself on construction; unregister() must be called when the
 * owner goes away.
 */
public class DeviceKeyMonitor {

    public interface OnKeyListener {
        void onRecentClick();
    }

    private static final String TAG = "DeviceKeyMonitor";

    private final Context context;
    private final OnKeyListener listener;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            // The reason extra tells which key closed the dialogs; only the recent-apps key is
            // passed on.
            String reason = intent.getStringExtra("reason");
            LogUtil.d(TAG, "close system dialogs, reason: " + reason);
            if ("recentapps".equals(reason) && listener != null) {
                listener.onRecentClick();
            }
        }
    };

    public DeviceKeyMonitor(Context context, OnKeyListener listener) {
        this.context = context;
        this.listener = listener;
        register();
    }

    private void register() {
        if (registered) {
            return;
        }
        try {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_EXPORTED);
            registered = true;
        } catch (Exception e) {
            LogUtil.d(TAG, "register failed: " + e);
        }
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtil.d(TAG, "unregister failed: " + e);
        }
        registered = false;
    }
}
