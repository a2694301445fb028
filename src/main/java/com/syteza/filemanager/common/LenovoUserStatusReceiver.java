/*
 * Reacts to account status broadcasts, and each one first clears history through
 * LiveDataKt.tryClearHistory. When LsfWrapper reports the user offline, it drops the stored token
 * for one host and disables the websocket-based feature. It then wipes the device verification
 * state, the user id and the mirrored device list on a background thread, and resets the custom
 * IMEI. Otherwise, when the sync feature flag is on, it initialises SyncHolder and runs
 * SyncAdapter.sync off the main thread.
 */
package com.syteza.filemanager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.resources.TokenManager;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.sync.SyncAdapter;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.ThreadUtils;

import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;

import feature.FeatureFlags;

public class LenovoUserStatusReceiver extends BroadcastReceiver {
	private static final String TAG = "LenovoUserStatusReceiver";
	private static void stopSync(Context context) {
    SyncAdapter.INSTANCE.sync(context);

}
	/**
	 * Both clean-ups read the stored IMEI before it is replaced with "0", so this order must stay.
	 */
	private static void onUserLoggedOut() {
		DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
		DeviceIdentifyStatusPrefUtil.clearUserId();
		MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei());
		DeviceInfoUtils.setCustomImei("0");
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		AppLogger.debug(TAG,"onReceive " + intent.getAction());
		LiveDataKt.tryClearHistory(context);
		if (!LsfWrapper.isOnline(context)) {
			LogUtil.d(TAG ,"onReceive " + intent.getAction() + "user is unlogin", true);
			TokenManager.Companion.clearToken("contact.cloud.lps.lenovo.com");
            LogUtil.d("LenovoUserStatusReceiver", "||:: onReceive:" + intent.getAction() + " user not login, disableSuperFileFunction", true);
            WebSocketClientService.Companion.disableSuperFileFunction();
			ThreadUtils.runOnBackground(() -> onUserLoggedOut());
			return;
		}
		handleOnReceive(context, intent);
	}

	private void handleOnReceive(final Context context, Intent intent) {
        // SyncHolder.init runs on the receiving thread before the background task is queued, so it
        // has finished before sync starts.
        if(FeatureFlags.isSyncEnabled()) {
            SyncHolder.init(context);
            ThreadUtils.runOnBackground(() -> stopSync(context));
        }
    }
}
