/*
 * Decides whether the foreground wake service should be running, and starts or stops it through
 * the platform's Context service calls. updateKeepAlive is the entry point. In foreground mode it
 * gathers four triggers: registered device count, pending document index tasks, the global
 * keep-alive flag and the cluster delegate's enabled state. It then starts the service, stops it
 * through stopKeepAliveService, or leaves it alone. Both paths rely on isServiceRunning, which
 * scans the ActivityManager list of running services by class name.
 */
package com.syteza.filemanager.mirror.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.resources.DeviceIdentify;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.service.ForegroundWakeService;
import com.syteza.filemanager.utils.ClusterListener;
import com.syteza.filemanager.utils.DelegateHolder;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;
import push.MirrorPushHelper;

import java.util.Iterator;
import java.util.Objects;

public class BgKeepAliveUtil {
    /**
     * Scans at most the first 500 entries returned by getRunningServices; a service not in that
     * list reports false. The name is matched exactly against the component class name, so callers
     * pass the canonical class name.
     */
    private static boolean isServiceRunning(Context context, String fullServiceName){
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningServiceInfo> it = manager.getRunningServices(500)
                .iterator();
        ActivityManager.RunningServiceInfo info;
        while (it.hasNext()) {
            info = it.next();
            if (Objects.equals(fullServiceName,info.service.getClassName()))
                return true;
        }
        return false;
    }
    /**
     * enableForeground is a boxed Boolean, so it is unboxed at the first test and a null argument
     * throws NullPointerException.
     */
    public static void updateKeepAlive(Context context, Boolean enableForeground){
        if(enableForeground){
            // The list size is read for the current device's custom IMEI. Only a count above one
            // counts as a trigger, so a single registered device does not keep the service alive.
            int registerDeviceSize = MirrorPrefUtil.getDeviceListSize(DeviceInfoUtils.getCustomImei());
            LogUtil.d("mirror BgKeepAliveUtil", "registerDeviceSize ="+registerDeviceSize);

            int documentTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
            boolean haspush = MirrorPushHelper.hasToken();
            ClusterListener listener = DelegateHolder.delegate;
            // Stays false when no delegate has been set, so a missing listener never triggers
            // keep-alive.
            boolean isFaceMerge = false;
            if(listener != null){
                isFaceMerge = listener.isEnabled();
            }
            LogUtil.d("mirror BgKeepAliveUtil", "startForegroundService ongoingTaskCount:"+documentTaskCount+" push:"
                    + haspush +" OCRIsRunning:"+AppGlobals.isKeepAlive()+" isFaceClusterTaskRunning:"+isFaceMerge, true);
            // Any one trigger is enough. For example, one device, zero tasks, the flag off and the
            // listener disabled goes to the else branch and stops the service.
            if((registerDeviceSize > 1) || documentTaskCount>=1 || AppGlobals.isKeepAlive()|| isFaceMerge){
                DeviceIdentify.DeviceVerifyStatus status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
                // The global keep-alive flag bypasses the login and verification check. Otherwise
                // a stored status must exist and must not need verification. When this test fails
                // the service is neither started nor stopped.
                if((LsfWrapper.isLoggedIn() && status != null && !status.getNeedVerify())|| AppGlobals.isKeepAlive()){
                    Intent intent = new Intent(context, ForegroundWakeService.class);
                    context.startService(intent);
                }
            }else{
                stopKeepAliveService(context);
            }
        }else{
            // In this mode the service is started unconditionally, and the running check only
            // avoids a repeated startService call.
            if(!isServiceRunning(context, ForegroundWakeService.class.getCanonicalName())) {
                Intent intent = new Intent(context, ForegroundWakeService.class);
                context.startService(intent);
            }
        }
    }

    public static void stopKeepAliveService(Context context){
        LogUtil.d("mirror BgKeepAliveUtil", "stopAliveForegroundService");
        // stopService is only issued when the scan finds the service running, so calling this
        // while stopped just logs.
        if(isServiceRunning(context,ForegroundWakeService.class.getCanonicalName())) {
            LogUtil.d("mirror BgKeepAliveUtil", "stoped foreground keepalive service");
            Intent intent = new Intent(context, ForegroundWakeService.class);
            context.stopService(intent);
        }
    }
}
