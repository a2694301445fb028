/*
 * Reacts to system broadcasts (screen on and off, user unlock, power connect and disconnect, low
 * battery, connectivity change) by starting or stopping the app's background work. onReceive moves
 * every broadcast onto the business handler, and handleOnReceive then gates on network, the
 * background-data setting and the privacy flag before switching on the action. Delayed runnables
 * posted to that same handler form a chain: after unlock, a screen-off check repeats every 10
 * minutes until the device is charging with the screen off. It then schedules a start task that
 * runs face clustering followed by OCR. Timestamps saved through SettingTools throttle thumbnail
 * cache clearing, suffix config fetching and recycle bin cleanup across process restarts.
 */
package com.syteza.filemanager.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.upspushsdk.api.UpsPushApi;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.BackgroundDataTools;
import com.syteza.filemanager.faceCluster.FaceClusterTaskManager;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.thumb.ThumbHelper;
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil;
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil;
import app.mirror.sync.FileIndexSyncAdapter;
import com.syteza.filemanager.mirror.utils.ThumbUtils;
import com.syteza.filemanager.mirror.utils.WakeLockManager;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper;
import com.syteza.filemanager.storageimpl.RecycleFileScanner;
import com.syteza.filemanager.utils.ClusterListener;
import com.syteza.filemanager.utils.DelegateHolder;
import com.syteza.filemanager.utils.FeedbackUtil;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.ThreadPoolHelper;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.aiFileService.AiFileServiceHelper;

import com.syteza.filemanager.utils.net.Networks;
import java.util.List;

import app.search.vectorize.LocationTransformAdapter;
import app.search.vectorize.OcrAdapter;
import app.search.vectorize.VectorizationAdapter;

import device.identity.DeviceInfoStore;

import push.MirrorPushHelper;

import dalsadex.WebSocketManager;

import remotedevice.RemoteShareManager;


@SuppressLint("LongLogTag")
public class WakeUpBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "WakeUpBroadcastReceiver";
    public static final String LAST_CLEAN_TIME = "LAST_CLEAN_TIME";
    public static final String LAST_TRIGGER_TIME = "LAST_TRIGGER_TIME";
    public static final String LAST_RECYCLE_HANDLE_TIME = "LAST_RECYCLE_HANDLE_TIME";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the minimum gap between two thumbnail cache clears.
     */
    private static final long THUMB_CLEAN_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final long RECYCLE_HANDLE_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * 60 * 5 * 1000 = 300,000 ms (five minutes) between two suffix config fetches.
     */
    private static final long THUMB_TRIGGER_INTERVAL = 60 * 5L * 1000;
    /**
     * Shared by checkCleanCondition and checkTriggerCondition so that reading and saving a
     * timestamp happen as one step.
     */
    private static final Object lock = new Object();
    /**
     * Both runnables are kept as single instances so that removeCallbacks can find and cancel an
     * earlier post before a new one is queued.
     */
    private static final Runnable delayStartTaskRunnable = () -> runDelayStartTask();
    private static final Runnable delayScreenOffCheckRunnable = () -> runDelayScreenOffCheck();

    // 确认进行的清理资源操作，线程不安全，在锁中使用
    private static boolean checkCleanCondition() {
        // Passes at most once per THUMB_CLEAN_INTERVAL and saves the new time only when it passes.
        // With no saved value the stored default is 0, so the first call sees a huge interval and
        // returns true.
        synchronized (lock) {
            long nowCheckTime = System.currentTimeMillis();
            long lastCheckTime = SettingTools.readLong(LAST_CLEAN_TIME, 0);
            LogUtil.d(TAG, "checkCleanCondition-lastCheckTime-" + lastCheckTime
                    + ",curr=" + nowCheckTime);
            long timeInterval = nowCheckTime - lastCheckTime;
            // A negative interval means the clock moved backwards. Saving the current time
            // restarts the 24 h window from the new clock, so a clock set back a day does not
            // block cleaning for two days.
            if (timeInterval < 0) {
                LogUtil.d(TAG, "checkCleanCondition-当前时间小于上次检查时间，说明系统时间有修改，退出检查");
                SettingTools.saveLong(LAST_CLEAN_TIME, nowCheckTime);
                return false;
            }
            if (timeInterval < THUMB_CLEAN_INTERVAL) {
                LogUtil.d(TAG, "checkCleanCondition-2次(通知)时间间隔小于24h，退出");
                return false;
            }
            SettingTools.saveLong(LAST_CLEAN_TIME, nowCheckTime);
            return true;
        }
    }
    private static boolean checkTriggerCondition() {
        // Same pattern as checkCleanCondition but keyed on LAST_TRIGGER_TIME with a five minute
        // window. A call 200,000 ms after the last success returns false and keeps the old
        // timestamp.
        synchronized (lock) {
            long nowCheckTime = System.currentTimeMillis();
            long lastCheckTime = SettingTools.readLong(LAST_TRIGGER_TIME, 0);
            LogUtil.d(TAG, "checkTriggerCondition lastCheckTime-" + lastCheckTime + ",curr=" + nowCheckTime);

            long timeInterval = nowCheckTime - lastCheckTime;
            if (timeInterval < 0) {
                LogUtil.d(TAG, "checkTriggerCondition 当前时间小于上次检查时间，说明系统时间有修改，退出检查");
                SettingTools.saveLong(LAST_TRIGGER_TIME, nowCheckTime);
                return false;
            }

            if (timeInterval < THUMB_TRIGGER_INTERVAL) {
                LogUtil.d(TAG, "checkTriggerCondition 2次(触发)时间间隔小于120S，退出");
                return false;
            }
            SettingTools.saveLong(LAST_TRIGGER_TIME, nowCheckTime);
            return true;
        }
    }
    /**
     * Runs on a thread-pool thread started by checkRecycleHandleTime. The rescan runs before the
     * purge, so expiry is judged against a populated database.
     */
    private static void runRecycleCleanup() {
        RecycleFileScanner.rescanIfDbEmpty();
        RecycleFileScanner.purgeExpiredFiles();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 交给后台 Handler 串行处理
        HandlerHelper.getBusiness0Handler().post(() -> dispatchReceive(context, intent));
    }

    private static void dispatchReceive(Context context, Intent intent) {
        handleOnReceive(context, intent);
    }

    /**
     * Public so the same logic can be invoked directly. checkRecycleHandleTime runs before the
     * network check, so recycle cleanup can still happen while offline.
     */
    public static void handleOnReceive(Context context, Intent intent) {
        checkRecycleHandleTime();
        LogUtil.d(TAG, "handleOnReceive -intent.getAction()="+intent.getAction());
        // With no network the local HTTP file service is stopped and no action is handled,
        // including the thumbnail clean at the end.
        if (!Networks.isNetworkAvailable(context)) {
            if (HttpFileService.Companion.getInstance() != null) {
                HttpFileService.Companion.getInstance().stopService();
            }
            LogUtil.d(TAG, "network is unavailable, return.");
            return;
        }

        if (!BackgroundDataTools.isEnable()) {
            LogUtil.d(TAG, "BackgroundDataTools.isEnable false, return");
            return;
        }
        // Unread feedback is polled on unlock before the privacy check, so this also happens while
        // PRIVACY_DIALOG is still false.
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            ThreadPoolHelper.getInstance().execute(() -> handleUnreadFeedback());
        }
        // The flag defaults to false, so no action-specific work runs until it has been stored as
        // true.
        boolean privacyDialog = SettingTools.readBoolean("PRIVACY_DIALOG", false);
        if (!privacyDialog) {
            LogUtil.d(TAG, "PRIVACY_DIALOG need show, return");
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                if (MirrorPushHelper.hasToken()) {
                    // The keep-alive service is only stopped when a push token exists and
                    // AppGlobals reports no keep-alive need.
                    if (!AppGlobals.isKeepAlive()){
                        BgKeepAliveUtil.stopKeepAliveService(context);
                        LogUtil.d(TAG, "ACTION_SCREEN_ON OCRAdapter stopAliveForegroundService");
                    }
                }
                break;
            case Intent.ACTION_BATTERY_LOW:
                LogUtil.d(TAG,"action:"+intent.getAction()+" OCRAdapter && FaceClusterTaskManager shutdown",true);
                stopBackgroundTasks();
                WakeLockManager.releaseWakeLock();
                // isCharging means charging with the screen off. In that case the start task is
                // retried after 180 s instead of being dropped. runDelayStartTask still re-checks
                // battery level through isTaskStartAllowed.
                if(isCharging()){
                    rescheduleDelayStartTask();
                }else {
                    cancelDelayStartTask();
                }
                break;
            case Intent.ACTION_POWER_CONNECTED:
                LogUtil.d(TAG,"ACTION_POWER_CONNECTED",true);
                scheduleDelayStartTask();
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                // A disconnect broadcast can arrive while the device still reports charging.
                // Returning early keeps the pending start task and running jobs, and also skips
                // the thumbnail clean below.
                if (isCharging()) {
                    LogUtil.d(TAG,"action:"+intent.getAction()+"ACTION_POWER_DISCONNECTED but isCharing(Maybe battery full.encounter this situation on x50 ultra)",true);
                    return;
                }
                LogUtil.d(TAG,"ACTION_POWER_DISCONNECTED OCRAdapter && FaceClusterTaskManager shutdown",true);
                cancelDelayStartTask();
                stopBackgroundTasks();
                WakeLockManager.releaseWakeLock();
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // Only when initialFlag is false does the connection change either enable the
                // WebSocket feature or send a throttled ping on the existing manager.
                if (!AppGlobals.initialFlag) {
                    if (WebSocketClientService.Companion.canStartService()) {
                        LogUtil.d(TAG,
                                "enableSuperFileFunction with action" + intent.getAction(),
                                true);
                        WebSocketClientService.Companion.enableSuperFileFunction();
                    } else {
                        WebSocketManager.Companion.getInstance().sendPingThrottled();
                    }
                }
                break;
            case Intent.ACTION_USER_PRESENT:
                LogUtil.d(TAG, "ACTION_USER_PRESENT. Check and sync fileIndices.");
                // Unlock cancels a pending stop of the keep-alive service posted by
                // ACTION_SCREEN_OFF, and any pending start task. OCR and face clustering are
                // stopped further down.
                HandlerHelper.getBusiness0Handler().removeCallbacks(stopAliveServiceRunnable);
                cancelDelayStartTask();
                // When initialFlag is false the file index sync, WebSocket and RemoteModel device
                // query run. Otherwise only RemoteShareManager queries devices.
                if (!AppGlobals.initialFlag) {
                    FileIndexSyncAdapter.INSTANCE.syncFileIndex(false);
                    if (WebSocketClientService.Companion.canStartService()) {
                        LogUtil.d(TAG,
                                "enableSuperFileFunction with action" + intent.getAction(),
                                true);
                        WebSocketClientService.Companion.enableSuperFileFunction();
                    } else {
                        WebSocketManager.Companion.getInstance().sendPingThrottled();
                    }
                    RemoteModel.INSTANCE.queryDeviceList();
                } else {
                    RemoteShareManager.getInstance(ContextUtil.getContext()).queryDeviceList();
                }
                LocationTransformAdapter.INSTANCE.invokeTransform();
                VectorizationAdapter.INSTANCE.invokeTransform();
                LogUtil.d(TAG,"ACTION_USER_PRESENT OCRAdapter && FaceClusterTaskManager shutdown",true);

                stopBackgroundTasks();

                // Keep-alive is kept on only when initialFlag is false and no push token exists.
                // With a token it is stopped, and with initialFlag set updateKeepAlive gets false.
                if (AppGlobals.initialFlag) {
                    BgKeepAliveUtil.updateKeepAlive(context, false);
                } else if (!MirrorPushHelper.hasToken()) {
                    BgKeepAliveUtil.updateKeepAlive(context, true);
                } else {
                    BgKeepAliveUtil.stopKeepAliveService(context);
                }
                AiFileServiceHelper.checkService(context);
                LogUtil.d(TAG, "ACTION_USER_PRESENT delayScreenOffCheck", true);
                // Starts the 10 minute polling chain that eventually leads to the delayed start
                // task once the device is charging with the screen off.
                scheduleScreenOffCheck();
                break;
            case Intent.ACTION_SCREEN_OFF:
                LogUtil.d(TAG, "ACTION_SCREEN_OFF. Check tasks and push service");
                // Database cleanup and the config fetch run off the handler thread, while the
                // start task is still scheduled here without waiting for them.
                ThreadUtils.runOnBackground(() -> refreshIndexAndSuffixConfig(context, intent));
                LogUtil.d(TAG,"ACTION_SCREEN_OFF",true);
                scheduleDelayStartTask();
                if (!AppGlobals.initialFlag) {
                    if (!LsfWrapper.isOnline(context)) {
                        LogUtil.d(TAG, "User is not login, updatePushToken return");
                        // This return also skips posting stopAliveServiceRunnable and the
                        // thumbnail clean, so a logged-out user keeps the keep-alive service after
                        // screen off.
                        return;
                    }
                    String deviceToken = UpsPushApi.getInstance(ContextUtil.getContext()).getAppToken(ContextUtil.getContext());
                    String lastPushToken = DeviceInfoStore.getPushToken();
                    // An empty token or the literal "no token" is treated as invalid and never
                    // sent. A valid token is sent only when it differs from the stored one.
                    if (StringUtils.isEmpty(deviceToken) || deviceToken.equals("no token")){
                        // token 无效时不更新
                    } else if (!deviceToken.equals(lastPushToken)||StringUtils.isEmpty(lastPushToken)) {
                        RemoteModel.INSTANCE.updatePushToken(deviceToken);
                        LogUtil.d(TAG, "update push token");
                    }
                }
                // After 118,000 ms the keep-alive service is stopped unless isBackgroundJobRunning
                // reports work. ACTION_USER_PRESENT removes this callback again.
                HandlerHelper.getBusiness0Handler().postDelayed(stopAliveServiceRunnable, 118000);
                break;
        }
        // Thumbnail cache clearing is limited to once per 24 h by checkCleanCondition, and only
        // while no thumbnail upload is running.
        ThumbHelper thumbInstance = ThumbHelper.Companion.getInstance(context);
        // Runs after every handled action that did not return early, regardless of which branch
        // ran.
        if (thumbInstance.isTaskIdel()) {
            if (checkCleanCondition()) {
                LogUtil.d(TAG, "mirror--wakeup filemanage-" + TAG + "-触发索引图片清理");
                ThumbUtils.clearThumbCache(context);
            }
        }
    }

    public static void stopBackgroundTasks() {
        OcrAdapter.INSTANCE.stop();
        FaceClusterTaskManager.stop(ContextUtil.getContext());
    }

    /**
     * True when the file index database holds one or more tasks, the keep-alive flag is set, or a
     * registered ClusterListener reports enabled. The push token is only logged and does not
     * affect the result.
     */
    public static boolean isBackgroundJobRunning() {
        int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
        boolean isPush = MirrorPushHelper.hasToken();
        ClusterListener clusterListener = DelegateHolder.delegate;
        boolean isFaceClusterTaskRunning = false;
        if (clusterListener != null) {
            isFaceClusterTaskRunning = clusterListener.isEnabled();
        }
        LogUtil.d(TAG, "isBackgroundJobRunning ongoingTaskCount:" + ongoingTaskCount + " push:" + isPush
                + " OCRIsRunning:" + AppGlobals.isKeepAlive()
                + " isFaceClusterTaskRunning:" + isFaceClusterTaskRunning, true);
        return ongoingTaskCount >= 1 || AppGlobals.isKeepAlive() || isFaceClusterTaskRunning;
    }

    private static void handleUnreadFeedback() {
        FeedbackUtil feedbackUtil = FeedbackUtil.INSTANCE;
        // The two arguments are passed unchanged to FeedbackUtil. haveUnreadMsg is called only for
        // a non-null, non-empty list.
        List<FeedbackUtil.FeedbackRecord> unread = feedbackUtil.feedbackUnread(1, 50);
        if (unread != null && unread.size() > 0) {
            feedbackUtil.haveUnreadMsg(unread);
        }
    }

    /**
     * Background jobs may start only when memory is not low and the battery reports high enough,
     * independent of charging.
     */
    private static boolean isTaskStartAllowed() {
        DeviceStatusUtil statusUtil = DeviceStatusUtil.INSTANCE;
        boolean isLowMem = statusUtil.isLowMemory();
        boolean isHighEnoughBattery = statusUtil.isBatteryHigh();
        return !isLowMem && isHighEnoughBattery;
    }

    /**
     * Requires both charging and screen off, so plugging in while the screen is on does not count
     * as charging here.
     */
    private static boolean isCharging() {
        DeviceStatusUtil statusUtil = DeviceStatusUtil.INSTANCE;
        boolean isCharging = statusUtil.isCharging();
        boolean isScreenOn = statusUtil.isScreenOn();
        return isCharging && !isScreenOn;
    }

    /**
     * Declared as a field so the same instance can be posted on screen off and removed on unlock.
     */
    private static Runnable stopAliveServiceRunnable =
            () -> stopAliveServiceIfIdle();

    private static void refreshIndexAndSuffixConfig(Context context, Intent intent) {
        // Expired and remote tasks are cleaned only for an online user. Outdated record removal
        // and the periodic sync run in either case.
        if (LsfWrapper.isOnline(context)) {
            FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).cleanExpiredTasks();
            FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).cleanupRemoteTasks();
        }
        FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).removeOutdatedRecords();
        FileIndexSyncAdapter.INSTANCE.runPeriodSyncTask();
        // Fetches suffix config at most once every five minutes, however often the screen turns
        // off.
        if (checkTriggerCondition()) {
            LogUtil.d(TAG, "wakeup refresh suffix config with action" + intent.getAction());
            SuffixConfigHelper.INSTANCE.fetchConfig(context);
        }
    }

    private static void cancelDelayStartTask() {
        HandlerHelper.getBusiness0Handler().removeCallbacks(delayStartTaskRunnable);
    }

    /**
     * Removing first keeps only one pending start task. Repeated screen-off or power events just
     * push it back to 30 s from the latest event.
     */
    private static void scheduleDelayStartTask() {
        HandlerHelper.getBusiness0Handler().removeCallbacks(delayStartTaskRunnable);
        HandlerHelper.getBusiness0Handler().postDelayed(delayStartTaskRunnable, 30000L);
    }

    /**
     * Used when conditions fail. The longer 180 s delay gives battery or memory time to recover
     * before the next attempt.
     */
    public static void rescheduleDelayStartTask() {
        HandlerHelper.getBusiness0Handler().removeCallbacks(delayStartTaskRunnable);
        HandlerHelper.getBusiness0Handler().postDelayed(delayStartTaskRunnable, 180000L);
    }

    private static void cancelScreenOffCheck() {
        HandlerHelper.getBusiness0Handler().removeCallbacks(delayScreenOffCheckRunnable);
    }

    private static void runDelayStartTask() {
        // When the device is not charging with the screen off, nothing is rescheduled and the
        // chain stops here until a new event schedules it.
        if (isCharging()) {
            //此时已经启动充电，无需再排查了
            cancelScreenOffCheck();

            LogUtil.d(TAG,"delayStartTaskRunnable TaskWorkshop#start",true);
            if (isTaskStartAllowed()) {
                Context ctx = ContextUtil.getContext();
                LogUtil.d(TAG,"delayStartTaskRunnable TaskWorkshop#realy start",true);
                // Face clustering runs first when it has work, and OCR starts from its completion
                // callback. Otherwise OCR starts immediately with argument 0.
                if (FaceClusterTaskManager.isHaveTask(ctx)) {
                    FaceClusterTaskManager.start(ctx, () -> {
                        // Conditions are checked again because clustering can take long enough for
                        // the charger to be unplugged or the screen to turn on.
                        if (isCharging() && isTaskStartAllowed()) {
                            LogUtil.d(TAG, "after faceCluster.Invoke OCR");
                            OcrAdapter.INSTANCE.invokeOCR(0);
                        } else {
                            LogUtil.d(TAG, "after faceCluster.condition not satisfied, OCR invoking abort", true);
                        }
                        // The callback's result value is unused here, so it returns null.
                        return null;
                    });
                } else {
                    LogUtil.d(TAG, "no faceCluster task.Invoke OCR");
                    OcrAdapter.INSTANCE.invokeOCR(0);
                }
            } else {
                rescheduleDelayStartTask();
            }
        }
    }

    private static void runDelayScreenOffCheck() {
        LogUtil.d(TAG, "delayScreenOffCheckRunnable startCheck", true);
        // While not charging with the screen off, the check re-posts itself every 10 minutes. Only
        // cancelScreenOffCheck in runDelayStartTask or a new schedule removes it.
        if (isCharging()) {
            LogUtil.d(TAG, "delayScreenOffCheckRunnable delayStartTask()", true);
            Tracker.trackPn("invokeTaskCheckByScreenOffCheck", "");
            scheduleDelayStartTask();
        } else {
            scheduleScreenOffCheck();
        }
    }

    public static void scheduleScreenOffCheck() {
        HandlerHelper.getBusiness0Handler().removeCallbacks(delayScreenOffCheckRunnable);
        // 10 * 60 * 1000 = 600,000 ms between screen-off checks.
        HandlerHelper.getBusiness0Handler().postDelayed(delayScreenOffCheckRunnable, 10 * 60 * 1000L);
    }

    private static void stopAliveServiceIfIdle() {
        if (!isBackgroundJobRunning()) {
            BgKeepAliveUtil.stopKeepAliveService(ContextUtil.getContext());
            LogUtil.d(TAG, "stopAliveForegroundService", true);
        }
    }

    /**
     * Same 24 h throttle as checkCleanCondition but without the lock. On success the timestamp is
     * saved before cleanup starts, so a failing cleanup still waits a full day before retrying.
     */
    private static void checkRecycleHandleTime() {
        long nowCheckTime = System.currentTimeMillis();
        long lastCheckTime = SettingTools.readLong(LAST_RECYCLE_HANDLE_TIME, 0);
        LogUtil.d(TAG, "recycleFileHandle-lastCheckTime-" + lastCheckTime
                + ",curr=" + nowCheckTime);
        long timeInterval = nowCheckTime - lastCheckTime;
        if (timeInterval < 0) {
            LogUtil.d(TAG, "recycleFileHandle-当前时间小于上次检查时间，说明系统时间有修改，退出检查");
            SettingTools.saveLong(LAST_RECYCLE_HANDLE_TIME, nowCheckTime);
            return;
        }
        if (timeInterval < RECYCLE_HANDLE_INTERVAL) {
            LogUtil.d(TAG, "recycleFileHandle-2次(通知)时间间隔小于24h，退出");
            return;
        }
        SettingTools.saveLong(LAST_RECYCLE_HANDLE_TIME, nowCheckTime);
        ThreadPoolHelper.getInstance().execute(() -> runRecycleCleanup());
    }

}
