/*
 * Handles incoming push broadcasts. onReceive resets the stored application_start value and hands
 * the intent to handleUpsMessage. For one specific action, handleUpsMessage checks background-data
 * and privacy-consent settings and parses the JSON message. It may fire an HTTP callback on a
 * background thread, then either enables the web-socket function or sends a throttled ping.
 * Failures are caught and logged at each level, so nothing is thrown back to the broadcast system.
 */
package com.syteza.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.BackgroundDataTools;
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil;
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil;
import com.syteza.filemanager.mirror.utils.WakeLockManager;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ThreadUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

import com.syteza.net.OkHttpFacade;
import dalsadex.WebSocketManager;

public class PushBroadcastReceiver extends BroadcastReceiver {
    private static String TAG = "mirror PushBroadcastReceiver";

    /**
     * Writes the full stack trace of e into a string through a PrintWriter over a StringWriter; if
     * that itself throws, it returns a short message with the secondary error instead, so callers
     * always get a string to log.
     */
    public static String getErrorInfoFromException(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e2) {
            return "bad getErrorInfoFromException " + e2.getMessage();
        }
    }

    /**
     * Only intents whose action matches the push message action, ignoring case, are processed;
     * others return silently. The wake-lock check runs before the background-data and privacy
     * checks, so even a rejected message still triggers it.
     */
    public static void handleUpsMessage(Intent intent){

        String action = intent.getAction();
        if ("com.lenovo.upssdk.internal.message".equalsIgnoreCase(action)){
            try {
                WakeLockManager.startWakeLockCheck();
                if(!BackgroundDataTools.isEnable()){
                    LogUtil.d(TAG,"PushBroadcastReceiver BackgroundDataTools.isEnable false return", true);
                    return ;
                }
                if(!SettingTools.readBoolean("PRIVACY_DIALOG",false)){
                    LogUtil.d(TAG,"PushBroadcastReceiver PRIVACY_DIALOG need show", true);
                    return;
                }
                // When the keyguard is locked, keep-alive is updated with false before the message
                // itself is handled.
                if(DeviceStatusUtil.INSTANCE.isKeyguardLocked()){
                    BgKeepAliveUtil.updateKeepAlive(ContextUtil.getContext(),false);
                }

                String upsMessage = intent.getStringExtra("message");
                LogUtil.d(TAG,"com.lenovo.upssdk.internal.message:"+upsMessage, true);
                String cburl = "";
                String msgId = "";
                // JSONObject throws on a null or malformed message; the outer catch logs it and
                // nothing after this line runs.
                JSONObject upsMsgObj = new JSONObject(upsMessage);
                String upsMethod ="";
                String upsModule = upsMsgObj.optString("module");
                upsMethod = upsMsgObj.optString("method");

                // cburl and msgId stay empty when data is absent. Long.parseLong throws on an
                // empty or non-numeric msgTs, which ends handling through the outer catch; for
                // example, msgTs "" means no callback and no service start.
                JSONObject dataJSONObject = upsMsgObj.optJSONObject("data");
                if (dataJSONObject != null) {
                    cburl = dataJSONObject.optString("cburl", "");
                    msgId = dataJSONObject.optString("msgId", "");
                    String msgTs = dataJSONObject.optString("msgTs", "");
                    long currentTimeMillis = System.currentTimeMillis();
                    LogUtil.d(TAG, "handleOnReceive currentTime: " + currentTimeMillis + "server sent time: " + msgTs, true);
                    LogUtil.d(TAG, "handleOnReceive msgId: " + msgId + " server-to-client cost: " + (currentTimeMillis - Long.parseLong(msgTs)), true);
                }
                // The callback fires only for method activateClient in module superFile, both
                // compared case-insensitively, and only when cburl is non-empty; the effectively
                // final copies let the lambda capture them.
                if("activateClient".equalsIgnoreCase(upsMethod) && "superFile".equalsIgnoreCase(upsModule)){
                    String msgIdTmp = msgId;
                    String cburlTmp = cburl;
                    if (!TextUtils.isEmpty(cburlTmp)) {
                        ThreadUtils.runOnBackground(() -> requestCallback(msgIdTmp, cburlTmp));
                    }
                }

                WebSocketClientService.Companion instance = WebSocketClientService.Companion;
                // This branch runs for every accepted message, whatever its method or module: the
                // function is enabled if canStartService allows it, otherwise a throttled ping is
                // sent through the socket manager.
                if(instance.canStartService()) {
                    LogUtil.d(TAG, "msgId: " + msgId + " enableSuperFileFunction from PushBroadcastReceiver with action" + action, true);
                    instance.enableSuperFileFunction();
                } else {
                    LogUtil.d(TAG, "msgId: " + msgId + " triggerHeartbeat from PushBroadcastReceiver with action" + action, true);
                    WebSocketManager.Companion.getInstance().sendPingThrottled();
                }
            }catch (Exception e){
                AppLogger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Issues a GET to the callback URL and only logs the response body. Errors are logged with
     * their full stack trace and never rethrown, so a failed callback cannot affect the rest of
     * message handling.
     */
    private static void requestCallback(String msgId, String cburlTmp) {
        try {
            LogUtil.d(TAG, "Thread: " + Thread.currentThread() + " handleOnReceive callback start. msgId: " + msgId + " cburl: " + cburlTmp, true);
            String resPStrs = OkHttpFacade.get(cburlTmp).executeWithStrResponse();
            LogUtil.d(TAG, "Thread: " + Thread.currentThread() + " handleOnReceive callback end msgId: " + msgId + " resPStrs: " + resPStrs, true);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG, "Thread: " + Thread.currentThread() + "msgId: " + msgId + " Exception:" + PushBroadcastReceiver.getErrorInfoFromException(e));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG,"receive action " + intent.getAction(), true);
        // While AppGlobals.initialFlag is set the broadcast is ignored entirely, including the
        // application_start reset.
        if(AppGlobals.initialFlag){
            return;
        }
        try {
            // application_start is reset to 0 first, then handling runs synchronously on the
            // receiver's thread.
            SettingTools.saveLong("application_start",0L);
            handleUpsMessage(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG,"Exception:" + getErrorInfoFromException(e), true);
        }
    }
}
