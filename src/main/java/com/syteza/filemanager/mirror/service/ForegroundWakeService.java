/*
 * Keeps this service in the foreground while mirror work remains, and restarts it about once a
 * minute through a one-shot alarm. Each start reads the registered device count, the pending task
 * count, the keep-alive flag and the cluster delegate. If none of these calls for running, the
 * service stops itself. Otherwise it may nudge the WebSocket link, arms the next alarm and posts
 * the ongoing notification with id 1. onCreate builds the pending intents that these steps share,
 * and onDestroy removes both the notification and the alarm.
 */
package com.syteza.filemanager.mirror.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.mirror.R;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ClusterListener;
import com.syteza.filemanager.utils.DelegateHolder;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.AppGlobals;

import com.syteza.filemanager.utils.net.Networks;
import java.util.Calendar;

import push.MirrorPushHelper;

import dalsadex.WebSocketManager;

public class ForegroundWakeService extends Service {
    private static final String TAG = "mirror ForegroundService";
    private NotificationManager notificationManager;
    /**
     * Opens MainActivity when the notification is tapped; it is built once in onCreate and reused
     * by every notification.
     */
    PendingIntent contentIntent;
    /**
     * Targets this same service, so when the alarm fires, onStartCommand runs again.
     */
    PendingIntent alarmIntent;
    AlarmManager alarmManager;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d(TAG, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, ForegroundWakeService.class);
        // Request code 0 and the same intent give an equal PendingIntent each time, which lets
        // cancelRepeatAlarm match and cancel the armed alarm.
        alarmIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LogUtil.d(TAG, "onCreate", true);

        Intent contentIntent = new Intent();
        // With SINGLE_TOP plus CLEAR_TOP, a tap reuses a running MainActivity instead of stacking
        // a new copy.
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.setClassName(ContextUtil.getContext(), "com.syteza.filemanager.MainActivity");
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there; older versions keep FLAG_UPDATE_CURRENT.
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent
                .FLAG_IMMUTABLE;
        this.contentIntent = PendingIntent.getActivity(getApplicationContext(), 1, contentIntent, flags);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            // Id 1 is the same id that startForeground and the fallback notify use.
            notificationManager.cancel(1);
        }
        cancelRepeatAlarm();
        LogUtil.d(TAG, "onDestroy", true);
    }

    /**
     * Needs API 26 because startForegroundNotification builds a NotificationChannel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int registerDeviceSize = MirrorPrefUtil.getDeviceListSize(DeviceInfoUtils.getCustomImei());
        LogUtil.d(TAG, "||:: onStartCommand registerDeviceSize =" + registerDeviceSize, true);
        int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
        boolean pushIsAvailable = MirrorPushHelper.hasToken();
        ClusterListener delegate = DelegateHolder.delegate;
        boolean isFaceClusterTaskRunning =
                delegate != null ? delegate.isEnabled() : false;
        LogUtil.d(TAG, "startForegroundService ongoingTaskCount:" + ongoingTaskCount + " push:" + pushIsAvailable +
                        " OCRIsRunning:" + AppGlobals.isKeepAlive() + " isFaceClusterTaskRunning:" + isFaceClusterTaskRunning,
                true);
        // Stops only when all four checks are idle. For example, with size 1, 0 tasks, keep-alive
        // off and no cluster work, stopSelf runs. No new alarm is armed on this path, so this
        // service schedules no further wakeups.
        if (registerDeviceSize <= 1 && ongoingTaskCount < 1 && !AppGlobals.isKeepAlive() && !isFaceClusterTaskRunning) {
            LogUtil.d(TAG, "||:: service is running and registerDeviceSize =" + registerDeviceSize + " stopself",
                    true);
            stopSelf();
            return START_STICKY;
        }
        // The order is the connection attempt, then the next alarm 60 seconds ahead, then the
        // foreground notification. Each start command repeats this sequence.
        triggerWebSocketConnection();
        setRepeatAlarm(60 * 1000L);
        startForegroundNotification();
        return START_STICKY;
    }

    // 设置一次性闹钟，延迟后重新唤醒本服务
    private void setRepeatAlarm(long delay) {
        try {
            Calendar c = Calendar.getInstance();
            // set() fires once. Repeating depends on every onStartCommand arming a new alarm. If
            // this throws, the error is only logged and the chain of wakeups ends.
            alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + delay, alarmIntent);
        } catch (Throwable e) {
            LogUtil.d(TAG, "setRepeatAlarm error: " + e.getLocalizedMessage());
        }
    }

    // 启动前台通知
    private void startForegroundNotification() {
        String chanelName = getApplicationContext().getResources().getString(R.string.notification_channel_name);

        LogUtil.d(TAG, "||:: startForegroundNoti notificationManager is not null:" + (notificationManager != null) +
                ",chanelName=" + chanelName, true);
        if (notificationManager != null) {
            // Creating a channel whose id already exists does not duplicate it, so running this on
            // every start is harmless.
            NotificationChannel chan = new NotificationChannel("filemanager_superfile_notification", chanelName, NotificationManager.IMPORTANCE_LOW);
            chan.enableLights(true);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(chan);
            int registerDeviceSize = MirrorPrefUtil.getDeviceListSize(DeviceInfoUtils.getCustomImei());
            int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
            ClusterListener delegate = DelegateHolder.delegate;
            boolean isFaceClusterTaskRunning =
                    delegate != null ? delegate.isEnabled() : false;
            String contentText = "";
            // && binds tighter than ||, so the device count is shown when the service is idle or
            // more than one device is registered. The "running" text is shown otherwise.
            if (ongoingTaskCount < 1 && !AppGlobals.isKeepAlive() && !isFaceClusterTaskRunning || registerDeviceSize > 1) {
                // When initialFlag is false, one is subtracted. For example, a size of 3 displays
                // 2; when the flag is true, the size is shown unchanged.
                int adjustment = AppGlobals.initialFlag.booleanValue() ? 0 : 1;
                contentText = getString(R.string.noti_current_register_devices, registerDeviceSize - adjustment);
            } else {
                contentText = getString(R.string.noti_smart_search_service_running);
            }
            // The channel-name argument is overridden by setChannelId, so the notification lands
            // in the channel created above.
            Notification notification = new NotificationCompat.Builder(this, chanelName)
                    .setChannelId("filemanager_superfile_notification")
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(false)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.link)
                    .setContentTitle(contentText)
                    .setSound(null)
                    .setContentIntent(contentIntent)
                    .build();
            // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            try {
                LogUtil.d(TAG,"||:: startForegroundNoti NetworkAvailable=" + Networks.isNetworkAvailable(this));
                // If startForeground throws, the same notification is still posted with notify.
                // The service then keeps running without foreground status.
                startForeground(1, notification);
            } catch (Exception e) {
                AppLogger.error(TAG, "||:: startForeground exception:" + e.getMessage());
                if (null != notificationManager) {
                    notificationManager.notify(1, notification);
                }
            }
        }
    }

    // 取消闹钟
    private void cancelRepeatAlarm() {
        if (alarmIntent != null && alarmManager != null)
            alarmManager.cancel(alarmIntent);
    }

    // 尝试Websocket连接
    private void triggerWebSocketConnection() {
        // When initialFlag is true, no wakeup or ping is attempted.
        if (AppGlobals.initialFlag) return;
        boolean pushIsAvailable = MirrorPushHelper.hasToken();
        int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
        boolean netIsAvailable = Networks.isNetworkAvailable(this);
        LogUtil.d(TAG, "||:: triggerWebSocketConnection isPushAvailable:" + pushIsAvailable
                + " ongoingTaskCount:" + ongoingTaskCount  + " networkAvailable:" +
                netIsAvailable, true);

        // The link is nudged only when no push token exists or tasks are pending. It either
        // enables the client service or, if that cannot start, sends a throttled ping through the
        // shared manager.
        if (!pushIsAvailable || ongoingTaskCount > 0) {
            // 执行唤醒操作
            if (WebSocketClientService.Companion.canStartService()) {
                LogUtil.d(TAG, "||:: triggerWebSocketConnection wakeup", true);
                WebSocketClientService.Companion.enableSuperFileFunction();
            } else {
                LogUtil.d(TAG, "||:: triggerWebSocketConnection triggerHeartbeat",
                        true);
                WebSocketManager.Companion.getInstance().sendPingThrottled();
            }
        }
    }
}
