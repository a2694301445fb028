/*
 * IntentService that handles three actions one at a time on its worker thread, all sharing the
 * "upsSdk" preferences as a store of message JSON keyed by messageId. The message action parses a
 * push payload, reports receipt and rebroadcasts pass-through notices. Otherwise it shows a
 * notification after checking notification permission and an MD5 digest, storing the JSON first.
 * The clear and click actions cancel that notification, look up the stored JSON and report the
 * user's action; a click also launches the follow action. The stored entry is then removed. Unlike
 * UpsPushService, this path has no foreground check.
 */
package com.lenovo.upspushsdk.impl;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import ups.push.NotificationHelper;
import ups.push.ReportHelper;

import util.SdkUtils;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpsSdkService extends IntentService {
    private static final String TAG = "UpsSdkService";
    /**
     * Set to the service itself in onCreate, which runs before onHandleIntent, so it is non-null
     * whenever intents are handled.
     */
    private Context context;

    public UpsSdkService() {
        this(TAG);
    }

    public UpsSdkService(String name) {
        super(name);
    }

    /**
     * -1 is the default used when the intent carries no "notifyId", so nothing is cancelled in
     * that case.
     */
    private static void cancelNotification(Context context, int notifyId) {
        if (notifyId != -1) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        SharedPreferences mSharedPreferences = context.getSharedPreferences("upsSdk", 0);
        if ("com.lenovo.upssdk.message".equals(action)) {
            // Set by WizardActivity when it had to fall back to startForegroundService; the
            // promotion to foreground happens before any other work in this branch.
            boolean startForeground = intent.getBooleanExtra("startForeground", false);
            if(startForeground) {
                FakeService.showForegroundNotice(this);
            }

            Bundle bundle = intent.getBundleExtra("bundle");
            // The bundle is the one forwarded by WizardActivity; its "message" and "md5" entries
            // are the payload and its digest.
            String message = bundle.getString("message");
            Log.d(TAG, "message: " + message);
            JSONObject root = null;
            String feedbackParams = null;
            String messageId = null;
            try {
                JSONObject jsonRoot = new JSONObject(message);
                root = jsonRoot;
                messageId = SdkUtils.getNestedString(jsonRoot, "feedback", "messageId");
                feedbackParams = SdkUtils.getNestedString(root, "feedback", "feedbackParams");
                ReportHelper.getInstance(context).reportEvent(messageId, "app_receive", null, feedbackParams);
                if (SdkUtils.getNestedInt(root, "notice", "noticeType") == 1) { // notice type == 1, 通知透传
                    String noticeContent = SdkUtils.getNestedString(root, "notice", "noticeContent");
                    Intent intentMessage = new Intent();
                    intentMessage.setAction("com.lenovo.upssdk.internal.message");
                    intentMessage.setPackage(getPackageName());
                    intentMessage.putExtra("message", noticeContent);
                    sendBroadcast(intentMessage);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After the pass-through check, disabled notifications end handling with an
            // "app_notice_close" report, and nothing is stored.
            if (!SdkUtils.isNotificationEnabled(context)) {
                ReportHelper.getInstance(context).reportEvent(messageId, "display", "app_notice_close", feedbackParams);
                return;
            }

            String md5 = bundle.getString("md5");
            String messageMd5 = SdkUtils.getMd5(message);
            // A notification is shown only when the supplied digest is present and equals the
            // digest computed from the message string; otherwise the message is dropped without a
            // display report.
            if (md5 != null && md5.equals(messageMd5)) {
                try {
                    String noticeTitle = SdkUtils.getNestedString(root, "notice", "noticeTitle");
                    String noticeContent = SdkUtils.getNestedString(root, "notice", "noticeContent");
                    mSharedPreferences.edit().putString(messageId, message).commit();
                    new NotificationHelper(this).showNotification(messageId, noticeTitle, noticeContent);
                    ReportHelper.getInstance(context).reportEvent(messageId, "display", null, feedbackParams);
                } catch (JSONException e) {
                }
            }
        } else if ("com.lenovo.upssdk.CLEAR_NOTIFY".equals(action)) { // click the close button to clear notification
            int notifyId = intent.getIntExtra("notifyId", -1);
            String messageId = intent.getStringExtra("messageId");
            cancelNotification(context, notifyId);
            // Without a stored entry there are no feedback parameters to report, so the cancel
            // event is skipped; the notification was already cancelled above.
            String message = mSharedPreferences.getString(messageId, null);
            if (message == null) {
                Log.d(TAG, "can not find message");
                return;
            }
            try {
                ReportHelper.getInstance(context).reportEvent(messageId, "click", "cancel", SdkUtils.getNestedString(new JSONObject(message), "feedback", "feedbackParams"));
            } catch (JSONException e) {
            }
            // Reached even when the stored JSON fails to parse, so the entry is removed either
            // way.
            mSharedPreferences.edit().remove(messageId).commit();
        } else if ("com.lenovo.upssdk.CLICK_NOTIFY".equals(action)) {
            int notifyId = intent.getIntExtra("notifyId", -1);
            cancelNotification(context, notifyId);
            String messageId = intent.getStringExtra("messageId");
            String message = mSharedPreferences.getString(messageId, null);
            if (message == null) {
                Log.d(TAG, "can not find message");
                return;
            }
            try {
                JSONObject root = new JSONObject(message);
                String feedbackParams = SdkUtils.getNestedString(root, "feedback", "feedbackParams");
                ReportHelper.getInstance(context).reportEvent(messageId, "click", null, feedbackParams);
                JSONObject jsonNotice = root.getJSONObject("notice");
                String type = SdkUtils.getNestedString(jsonNotice, "followActions", "type");
                String uri = SdkUtils.getNestedString(jsonNotice, "followActions", "url");
                // Both followActions.type and followActions.url are required; if either is
                // missing, the click is reported, nothing launches and the stored entry stays in
                // place.
                if (uri == null || type == null) {
                    return;
                }

                Intent launchIntent = null;
                try {
                    launchIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                // type is parsed as a decimal integer: 1 opens the URI as a browsable link with
                // any explicit component and selector cleared, 2 opens a target in this app, and
                // any other value ends handling after the click report.
                if (Integer.valueOf(type).intValue() != 1) {
                    if (Integer.valueOf(type).intValue() != 2) {
                        return;
                    }

                    // short URIs open the app's launch activity, longer ones stay inside this package
                    if (uri.length() <= 25) {
                        // For example, a 20-character URI takes this branch and is pointed
                        // explicitly at the launch activity found by SdkUtils, while a
                        // 40-character URI keeps its parsed target but is restricted to this
                        // package.
                        String activityClass = SdkUtils.getLaunchActivity(context, context.getPackageName());
                        if (activityClass == null) {
                            Log.i(TAG, "ActClass is null, return.");
                            return;
                        }
                        launchIntent.setClassName(context.getPackageName(), activityClass);
                    } else {
                        launchIntent.setPackage(context.getPackageName());
                    }
                } else {
                    launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    launchIntent.setComponent(null);
                    launchIntent.setSelector(null);
                }
                try {
                    // Any exception from starting the activity is reported as
                    // "app_activation_fail"; success and failure both remove the stored entry.
                    launchIntent.setFlags(335544320);
                    context.startActivity(launchIntent);
                } catch (Exception e) {
                    ReportHelper.getInstance(context).reportEvent(messageId, "activation", "app_activation_fail", feedbackParams);
                    mSharedPreferences.edit().remove(messageId).commit();
                    return;
                }
                ReportHelper.getInstance(context).reportEvent(messageId, "activation", null, feedbackParams);
                mSharedPreferences.edit().remove(messageId).commit();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
