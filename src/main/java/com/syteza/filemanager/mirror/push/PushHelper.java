/*
 * Wraps the push SDK for this app: registerToken registers with APPID and APP_SECRET and, on a
 * zero return code, broadcasts a log-enable intent and turns push on. Connection status is
 * requested by an explicit broadcast from checkStatus and answered to the static mReceiver, which
 * must first be registered through registerStatusReceiver. On a connected answer the receiver
 * sends a changed SDK token to RemoteModel on a background thread, then reports the status to the
 * single stored PushStatusCallback. isPushOnline turns this asynchronous exchange into a blocking
 * call by waiting a fixed time.
 */
package com.syteza.filemanager.mirror.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.upspushsdk.api.IUpsPushApi;
import com.lenovo.upspushsdk.api.UpsPushApi;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.miit.AnonyDeviceInfoHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class PushHelper {
	private static String TAG = "mirror PushHelper";
	public static String APPID = "APP_ID_PLACEHOLDER_A";
	public static String APP_SECRET = "APP_SECRET_PLACEHOLDER_A";
	public static boolean isTest = false;

	// the credentials in use are always replaced here, independent of isTest
	static {
		APPID = "APP_ID_PLACEHOLDER_B";
		APP_SECRET = "APP_SECRET_PLACEHOLDER_B";
	}


	/**
	 * Ignores every action except the status response; the token check only runs when status is
	 * true.
	 */
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "receive action " + intent.getAction());
			if ("com.lenovo.lsf.device.checkStatus.response".equals(intent.getAction())) {
				boolean pushStatus = intent.getBooleanExtra("status", false);
				String status = pushStatus ? "connected" : "disconnected";
				LogUtil.d(TAG, "onReceive status：" + status);
				if (pushStatus) {
					String appRegisterToken = UpsPushApi.getInstance(ContextUtil.getContext()).getAppToken(ContextUtil.getContext());
					String cachedPushToken = AnonyDeviceInfoHelper.getPushToken();
					// Updates only for a real token that differs from the cached one, e.g. SDK
					// token abc with cached abc does nothing, while cached null or def triggers
					// updatePushToken.
					if (!StringUtils.isEmptyOrNull(appRegisterToken) && !appRegisterToken.equals("no token") && (!appRegisterToken.equals(cachedPushToken) || StringUtils.isEmptyOrNull(cachedPushToken))) {
						ThreadUtils.runOnBackground(() -> {
							RemoteModel.INSTANCE.updatePushToken(appRegisterToken);
						});
						LogUtil.d(TAG, "update push token");
					}
				}
				// Runs for connected and disconnected alike, possibly before the background token
				// update has finished.
				if (mPushStatusCallback != null) mPushStatusCallback.onStatusGet(pushStatus);
			}
		}
	};

	/**
	 * One static slot: each checkStatus(callback) overwrites it and nothing clears it, so only the
	 * latest caller hears later responses.
	 */
	private static PushStatusCallback mPushStatusCallback;

	public static void registerStatusReceiver(Context context) {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.lenovo.lsf.device.checkStatus.response");
		context.registerReceiver(mReceiver, mFilter);
	}

	public static void unregisterStatusReceiver(Context context) {
		// Android throws IllegalArgumentException if the receiver is not currently registered.
		context.unregisterReceiver(mReceiver);
	}

	public static void checkStatus() {
		Intent intent = new Intent("com.lenovo.lsf.device.checkStatus");
		// The explicit component sends the broadcast straight to the push service's receiver, with
		// this app's package name as the package extra.
		intent.setClassName("com.lenovo.lsf.device", "com.lenovo.lsf.push.receiver.PushReceiver");
		intent.putExtra("package", AppGlobals.getApplication().getPackageName());
		AppGlobals.getApplication().sendBroadcast(intent);
		LogUtil.d(TAG, "send broadcast  com.lenovo.lsf.device.checkStatus");
	}

	public static void checkStatus(PushStatusCallback callback) {
		mPushStatusCallback = callback;
		checkStatus();
	}

	public static void registerToken() {
		LogUtil.d(TAG, "register "+ APPID);
		UpsPushApi.getInstance(AppGlobals.getApplication()).registerToken(AppGlobals.getApplication(), APPID, null, APP_SECRET, new IUpsPushApi.UPSRegisterCallBack() {
			@Override
			public void onResult(IUpsPushApi.TokenResult tokenResult) {
				String result = null;
				// Only return code 0 counts as success and chains log enabling and turnOnPush;
				// other codes are just logged, e.g. 7 becomes failed_7.
				if (tokenResult.getReturnCode() == 0) {
					result = "success";
					turnOnSdkLog();
					turnOnPush();
				} else {
					result = "failed_" + tokenResult.getReturnCode();
				}
				LogUtil.d(TAG, "registerToken onResult " + result, true);
			}
		});
	}

	public static void turnOnPush() {
		UpsPushApi.getInstance(AppGlobals.getApplication()).turnOnPush(AppGlobals.getApplication(), new IUpsPushApi.UPSTurnCallBack() {
			@Override
			public void onResult(IUpsPushApi.CodeResult codeResult) {
				String result = "failed_";
				if (codeResult.getReturnCode() == 0) {
					result = "success";
				} else {
					result += codeResult.getReturnCode();
				}
				LogUtil.d(TAG, "turnOnPush onResult " + result);
			}
		});
	}

	public static void turnOffPush() {
		UpsPushApi.getInstance(AppGlobals.getApplication()).turnOffPush(AppGlobals.getApplication(), new IUpsPushApi.UPSTurnCallBack() {
			@Override
			public void onResult(IUpsPushApi.CodeResult codeResult) {
				String result = "failed_";
				if (codeResult.getReturnCode() == 0) {
					result = "success";
				} else {
					result += codeResult.getReturnCode();
				}
				LogUtil.d(TAG, "turnOffPush onResult " + result);
			}
		});
	}

	public static String getToken() {
		String token = UpsPushApi.getInstance(AppGlobals.getApplication()).getAppToken(AppGlobals.getApplication());
		LogUtil.d(TAG, "getAppToken  token: " + token);
		return token;
	}

	public static void turnOnSdkLog() {
		Intent intent_enableLog = new Intent("com.lenovo.lsf.intent.LOG_CONTROL");
		intent_enableLog.putExtra("enablelog", true);
		AppGlobals.getApplication().sendBroadcast(intent_enableLog);
	}

	public static boolean isPushAvailable() {
		// Based only on the cached token, not on a live connection check.
		String pushToken = AnonyDeviceInfoHelper.getPushToken();
		return !StringUtils.isEmptyOrNull(pushToken);
	}

	public static boolean isPushOnline() {
		try {
			// Blocks the calling thread for 2000 ms; on the main thread the receiver, which runs
			// there, cannot deliver the answer during the sleep, so the result is false, as it is
			// for a late response, an unregistered receiver or an interrupted sleep.
			AtomicBoolean atomicBoolean = new AtomicBoolean(false);
			PushHelper.checkStatus(atomicBoolean::set);
			// give the status response broadcast time to arrive
			Thread.sleep(2000);
			LogUtil.d(TAG, "isPushOnline: " + atomicBoolean.get(), true);
			return atomicBoolean.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	interface PushStatusCallback {
		void onStatusGet(boolean pushStatus);
	}
}
