/*
 * Logs and reports what started the app. onReceive passes its intent to logStartSource, which logs
 * the from extra and sends a WakeUp tracking event carrying the intent action.
 */
package com.syteza.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.syteza.filemanager.utils.TrackEvents;

public class StartNotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.d("StartNotiReceiver", "StartNotiReceiver onCreate" + (intent == null ? "null" : intent.getAction()));
        logStartSource("StartNotiReceiver", intent);
    }

    public static void logStartSource(String action, Intent i) {
        // A null intent is ignored. A missing or empty from extra is logged as unknown, but the
        // reported extra is built from the action instead, as "from=" followed by the action.
        if (i == null) return;
        String from = i.getStringExtra("from");
        if (TextUtils.isEmpty(from)) {
            from = "unknown";
        }
        String extra = "from=" + i.getAction();
        LogUtil.d(action, "started from:" + from);
        ParamMap param = new ParamMap();
        param.put(1, "extra", extra);
        TrackEvents.INSTANCE.reportWithMap("A", "WakeUp", param);
    }
}
