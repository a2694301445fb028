/*
 * Links the app to the push service. registerPush registers a token with the UpsPush SDK and, if
 * that succeeds, turns on logging and push. requestStatus broadcasts a status query to the push
 * service app. The reply is handled by a static receiver, which registerStatusReceiver must
 * install first. On a connected reply, the receiver reads the SDK token; if it is usable and
 * differs from the one in DeviceInfoStore, the token is sent to RemoteModel on a background
 * thread. All state is static and shared by every caller.
 */
package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import device.identity.DeviceInfoStore;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.upspushsdk.api.IUpsPushApi;
import com.lenovo.upspushsdk.api.UpsPushApi;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.AppGlobals;

public class MirrorPushHelper {
    private static String TAG = "mirror PushHelper";

    /**
     * registerPush reads these at call time, so any change must be made before it runs.
     */
    public static String appId = "YOUR_APP_ID";
    public static String appSecret = "YOUR_APP_SECRET";

    static String getTag(){
        return TAG;
    }

    /**
     * 向push常驻发广播，请求推送状态
     */
    public static void requestStatus() {
        //发送状态查询请求
        Intent reqIntent = new Intent("com.lenovo.lsf.device.checkStatus");
        // The explicit class name sends this broadcast only to that receiver inside the push
        // service package.
        reqIntent.setClassName("com.lenovo.lsf.device", "com.lenovo.lsf.push.receiver.PushReceiver");
        reqIntent.putExtra("package", AppGlobals.getApplication().getPackageName());
        AppGlobals.getApplication().sendBroadcast(reqIntent);
        LogUtil.d(TAG, "send broadcast  com.lenovo.lsf.device.checkStatus");
    }

    /**
     * 从UnifyPush SDK获取token
     */
    public static String getAppToken() {
        // Each call asks the SDK directly; nothing is cached, and the result is not written to
        // DeviceInfoStore.
        String token = UpsPushApi.getInstance(AppGlobals.getApplication()).getAppToken(AppGlobals.getApplication());
        LogUtil.d(TAG, "getAppToken  token: " + token);
        return token;
    }

    /**
     * 检查是否有保存过的token
     *
     * @return true: 表示有保存过token
     */
    public static boolean hasToken() {
        // Returns true only when a non-empty token has been stored; it checks stored state and
        // does not ask the SDK.
        if (!StringUtils.isNullOrEmpty(DeviceInfoStore.getPushToken())) {
            return true;
        }

        return false;
    }

    /**
     * 注册接收发状态响应：push是否连接上
     */
    public static void registerStatusReceiver(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.lsf.device.checkStatus.response");
        // Exported, so the response broadcast from the push service app reaches the receiver;
        // registerStatusReceiver must run before requestStatus or the response is missed.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * A single receiver is created with the class and shared by every registerStatusReceiver call.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "receive action " + intent.getAction());

            // Any other action is logged and otherwise ignored.
            if ("com.lenovo.lsf.device.checkStatus.response".equals(intent.getAction())) {
                // A missing status extra counts as disconnected, so no token check happens.
                boolean connected = intent.getBooleanExtra("status", false);
                final String status = connected ? "connected" : "disconnected";
                LogUtil.d(TAG, "onReceive status：" + status);
                if (connected) {
                    String token = UpsPushApi.getInstance(ContextUtil.getContext()).getAppToken(ContextUtil.getContext());
                    // Example: an SDK token "t2" with "t1" stored passes the check below and is
                    // sent. An empty value or the SDK's "no token" reply never is.
                    String currentToken = DeviceInfoStore.getPushToken();
                    // token有效且与保存的不同时，在后台更新
                    if (!StringUtils.isNullOrEmpty(token) && !token.equals("no token") &&
                            (!token.equals(currentToken) || StringUtils.isNullOrEmpty(currentToken))) {
                        // The update runs off the receiver's thread because onReceive must return
                        // quickly; the lambda captures the local token.
                        ThreadUtils.runOnBackground(()->{updateToken(token);});
                        LogUtil.d(TAG, "update push token");
                    }
                }
            }
        }
        private static void updateToken(String token) {
            // Runs on the background thread started in onReceive.
            RemoteModel.INSTANCE.updatePushToken(token);
        }
    };

    /**
     * 向UnifyPush SDK注册token，成功后打开推送
     */
    public static void registerPush() {
        LogUtil.d(TAG, "register " + appId);
        // The call returns at once. The callback reports the outcome later, and only return code 0
        // counts as success.
        UpsPushApi.getInstance(AppGlobals.getApplication()).registerToken(AppGlobals.getApplication(),appId,null,appSecret,
                new IUpsPushApi.UPSRegisterCallBack() {
                    @Override
                    public void onResult(IUpsPushApi.TokenResult result) {
                        String str;
                        if (result.getReturnCode() == 0) {
                            // Logging and push are switched on only after a successful
                            // registration.
                            enableLog();
                            turnOnPush();
                            str = "success";
                        }else{
                            // Example: return code 3 is logged as failed_3, and nothing is
                            // retried.
                            str = "failed_" + result.getReturnCode();
                        }

                        LogUtil.d(TAG, "registerToken onResult " + str, true);

                    }
                });
    }

    /**
     * This can also be called on its own. Its result is only logged, with any non-zero code
     * reported as failed_ plus the code.
     */
    public static void turnOnPush() {
        UpsPushApi.getInstance(AppGlobals.getApplication()).turnOnPush(AppGlobals.getApplication(), new IUpsPushApi.UPSTurnCallBack() {
            @Override
            public void onResult(IUpsPushApi.CodeResult codeResult) {
                String str;
                if (codeResult.getReturnCode() == 0) {
                    str = "success";
                } else {
                    str = "failed_" + codeResult.getReturnCode();
                }
                LogUtil.d(TAG, "turnOnPush onResult " + str);
            }
        });
    }

    public static void enableLog() {
        // The broadcast names no target, so every receiver registered for this action gets
        // enablelog set to true.
        String intentAction = "com.lenovo.lsf.intent.LOG_CONTROL";
        Intent intent = new Intent(intentAction);
        intent.putExtra("enablelog",true);
        AppGlobals.getApplication().sendBroadcast(intent);
    }

    interface PushState{
    }

}
