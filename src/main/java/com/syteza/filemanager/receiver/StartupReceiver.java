/*
 * Reacts to a startup broadcast by moving the work onto a business handler. For one specific
 * action, it checks network, background-data, login and privacy-consent conditions, then either
 * enables the web-socket function or sends a throttled ping. handleStartup is public and static so
 * it can also be driven directly with an intent. onReceive only checks AppGlobals.initialFlag and
 * posts.
 */
package com.syteza.filemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.BackgroundDataTools;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;

import com.syteza.filemanager.utils.net.Networks;
import dalsadex.WebSocketManager;

public final class StartupReceiver extends BroadcastReceiver {
    public static void handleStartup(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("LeFile mirror StartupReceiver", "receive action " + action, true);
        // application_start is reset to 0 for every action that reaches here, before the action is
        // compared.
        SettingTools.saveLong("application_start",0);
        if ("com.lenovo.lsf.device.ACTION_STARTUP".equalsIgnoreCase(action)) {
            // Each failed condition returns quietly, in order: network, background data, login,
            // privacy flag. Any one of them keeps the socket from being touched.
            if (!Networks.isNetworkAvailable(context)) {
                return;
            }
            if(!BackgroundDataTools.isEnable()){
                LogUtil.d("LeFile mirror StartupReceiver","StartupReceiver BackgroundDataTools.isEnable false return");
                return ;
            }
            boolean isOnline = LsfWrapper.isOnline(context);
            if (!isOnline) {
                LogUtil.d("LeFile mirror StartupReceiver","StartupReceiver user is not login. return");
                return;
            }
            if(!SettingTools.readBoolean("PRIVACY_DIALOG",false)){
                LogUtil.d("LeFile mirror StartupReceiver","StartupReceiver PRIVACY_DIALOG need show");
                return;
            }
            WebSocketClientService.Companion instance = WebSocketClientService.Companion;
            // The same branch as in the push handler: the function is enabled when canStartService
            // allows it, otherwise a throttled ping goes to the existing manager.
            if(instance.canStartService()) {
                LogUtil.d("LeFile mirror StartupReceiver", "enableSuperFileFunction from StartupReceiver with action" + action, true);
                instance.enableSuperFileFunction();
            } else {
                LogUtil.d("LeFile mirror StartupReceiver", "triggerHeartbeat from StartupReceiver with action" + action, true);
                WebSocketManager.Companion.getInstance().sendPingThrottled();
            }
        }
    }

    private static void runStartup(Context context, Intent intent) {
        handleStartup(context, intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppGlobals.initialFlag){
            return;
        }
        // The work is posted to the business handler rather than run inline, so the checks and
        // socket calls run on that handler's thread, not inside onReceive.
        HandlerHelper.getBusiness0Handler().post(() -> runStartup(context, intent));

    }
}
