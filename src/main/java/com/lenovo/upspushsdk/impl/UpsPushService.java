/*
 * Bound service that receives push payloads over a Messenger, answers the sender with this app's
 * package name, and then processes the payload. A payload is a JSON string under "message" plus an
 * "md5" digest of it. After receipt is reported, a notice of type 1 is rebroadcast inside this
 * package. Any other notice becomes a system notification only if notifications are enabled, the
 * app is not in the foreground and the digest matches. The reply Messenger is held in a static
 * field shared by all instances and handlers.
 */
package com.lenovo.upspushsdk.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import ups.push.NotificationHelper;
import ups.push.ReportHelper;

import util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpsPushService extends Service {
    public static final String TAG = "UpsPushService";

    private static final int MSG_PACKAGE_NAME = 5;
    private static final int MSG_UNBIND = 3;
    /**
     * Holds either this service's own Messenger, set in onBind, or the sender's replyTo once a
     * message arrives; a failed reply resets it to null.
     */
    private static Messenger messenger;

    public static Messenger getMessenger() {
        return messenger;
    }

    public static Messenger setMessenger(Messenger messenger) {
        UpsPushService.messenger = messenger;
        return messenger;
    }

    public static void dispatchPushMessage(UpsPushService service, Context context, Bundle bundle) {
        service.handlePushMessage(context, bundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind " + intent.getAction());
        // Each bind replaces the static Messenger with a new one that wraps a fresh handler tied
        // to this instance.
        messenger = new Messenger(new MessageHandler(this));
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind ");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the handler's thread; messageId and feedbackParams stay null if the JSON fails to
     * parse, and those nulls are then passed to the later report calls.
     */
    private void handlePushMessage(Context context, Bundle bundle) {
        String messageId = null;
        String feedbackParams = null;
        SharedPreferences mSharedPreferences = context.getSharedPreferences("upsSdk", 0);
        String message = bundle.getString("message");
        JSONObject root = null;
        try {
            root = new JSONObject(message);
            messageId = SdkUtils.getNestedString(root, "feedback", "messageId");
            Log.d(TAG, "messageId: " + messageId);
            feedbackParams = SdkUtils.getNestedString(root, "feedback", "feedbackParams");
            ReportHelper.getInstance(context).reportEvent(messageId, "app_receive", null, feedbackParams);

            // Type 1 means pass-through: the notice content goes out as an in-package broadcast,
            // and no notification or display report follows.
            if (SdkUtils.getNestedInt(root, "notice", "noticeType") == 1) { // notice type == 1, 通知透传
                String noticeContent = SdkUtils.getNestedString(root, "notice", "noticeContent");
                Intent intent = new Intent();
                intent.setAction("com.lenovo.upssdk.internal.message");
                intent.setPackage(getPackageName());
                intent.putExtra("message", noticeContent);
                sendBroadcast(intent);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The three branches are exclusive and checked in order: disabled notifications report
        // "app_notice_close", a foreground app reports "app_upper_layer", and only otherwise is a
        // notification considered.
        if (!SdkUtils.isNotificationEnabled(context)) {
            ReportHelper.getInstance(context).reportEvent(messageId, "display", "app_notice_close", feedbackParams);
            Log.d(TAG, "app notification is closed");
            return;
        } else if (SdkUtils.isAppForeground(context)) {
            ReportHelper.getInstance(context).reportEvent(messageId, "display", "app_upper_layer", feedbackParams);
            Log.d(TAG, "app is Foreground");
            return;
        } else {
            String md5 = bundle.getString("md5");
            String messageMd5 = SdkUtils.getMd5(message);
            // A missing or mismatched digest drops the message silently, with no display report.
            if (md5 != null && md5.equals(messageMd5)) {
                try {
                    String noticeTitle = SdkUtils.getNestedString(root, "notice", "noticeTitle");
                    String noticeContent = SdkUtils.getNestedString(root, "notice", "noticeContent");
                    // The full message JSON is saved under its messageId in the "upsSdk"
                    // preferences before the notification appears, so UpsSdkService can later find
                    // its feedback parameters and follow actions on click or clear.
                    mSharedPreferences.edit().putString(messageId, message).commit();
                    new NotificationHelper(context).showNotification(messageId, noticeTitle, noticeContent);
                    ReportHelper.getInstance(context).reportEvent(messageId, "display", null, feedbackParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class MessageHandler extends Handler {
        private Context context;

        public MessageHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            // Only what == 3, the MSG_UNBIND value, is handled here; the reply uses 5, the
            // MSG_PACKAGE_NAME value.
            if (message.what != 3) {
                super.handleMessage(message);
                return;
            }
            UpsPushService.setMessenger(message.replyTo);
            Log.d(UpsPushService.TAG, "send unbind message " + UpsPushService.getMessenger());
            try {
                Message replyMessage = new Message();
                replyMessage.what = 5;
                Bundle reply = new Bundle();
                reply.putString("pkgName", context.getPackageName());
                replyMessage.setData(reply);
                // The reply is sent before the payload is processed, and a RemoteException from it
                // does not stop processing of message.getData().
                UpsPushService.getMessenger().send(replyMessage);
            } catch (RemoteException e) {
                UpsPushService.setMessenger(null);
                e.printStackTrace();
            }
            UpsPushService.dispatchPushMessage(UpsPushService.this, context, message.getData());
        }
    }
}
