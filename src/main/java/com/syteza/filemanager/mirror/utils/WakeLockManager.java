/*
 * Keeps the CPU awake with one shared partial wake lock while mirror work is running, and drops
 * the lock once that work ends. startWakeLockCheck takes a three-minute timed lock and schedules
 * checkRunnable. Each run of checkRunnable either releases the lock or renews it for three more
 * minutes and re-posts itself 30 seconds later. The PowerManager and the lock are static and built
 * when the class first loads, so ContextUtil must already hold a context by then; acquiring and
 * releasing are synchronized on the class.
 */
package com.syteza.filemanager.mirror.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService;
import com.syteza.filemanager.utils.ClusterListener;
import com.syteza.filemanager.utils.DelegateHolder;

import push.MirrorPushHelper;

public class WakeLockManager {
    private static final PowerManager powerManager = (PowerManager) ContextUtil.getContext().getSystemService(Context.POWER_SERVICE);

    /**
     * Built at class load with the platform's default reference counting; only a lock rebuilt in
     * acquireWakeLock is set to non-counted.
     */
    private static PowerManager.WakeLock wakeLock =
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FileManager:WakeLockManager");

    @SuppressLint("WakelockTimeout")
    private static synchronized void acquireWakeLock(long time) {
        // releaseWakeLock sets the field to null once the lock is no longer held, so the next
        // acquire builds a fresh lock here.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FileManager:WakeLockManager");
            wakeLock.setReferenceCounted(false);
        }
        // A lock that is already held is left alone and its timeout is not extended; this is why
        // checkRunnable releases the lock before renewing it.
        if (wakeLock.isHeld()) {
            LogUtil.d("mirror WakeLockManager", "acquireWakeLock :: isHeld already ",true);
            return;
        }
        LogUtil.d("mirror WakeLockManager", "acquireWakeLock :: time:" + time,true);
        // A positive time gives a lock that expires by itself after that many milliseconds; zero
        // or a negative time holds it until it is released.
        if (time > 0) {
            wakeLock.acquire(time);
        } else {
            wakeLock.acquire();
        }
    }

    public static void startWakeLockCheck(){
        // 3 * 60 * 1000 = 180,000 ms, six times the 30-second check interval, so if the checks
        // stop the lock still lapses within three minutes.
        WakeLockManager.acquireWakeLock(3 * 60 * 1000);

        // Removing any pending callback first keeps repeated calls from stacking up several
        // checks.
        HandlerHelper.getWakeLockHandler().removeCallbacks(checkRunnable);
        HandlerHelper.getWakeLockHandler().postDelayed(checkRunnable, 30 * 1000);
    }

    public static void postWakeLockCheck(){
        HandlerHelper.getWakeLockHandler().removeCallbacks(checkRunnable);
        // Runs the check as soon as the wake-lock handler reaches it, instead of after 30 seconds.
        HandlerHelper.getWakeLockHandler().post(checkRunnable);
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            LogUtil.d("mirror WakeLockManager", "releaseWakeLock :: ",true);
            wakeLock.release();
            // A reference-counted lock acquired more than once can stay held after one release, so
            // the field is cleared only when the lock is fully released.
            if (!wakeLock.isHeld()) {
                wakeLock = null;
            }
        } else {
            LogUtil.d("mirror WakeLockManager", "releaseWakeLock :: mWakeLock == null or !mWakeLock.isHeld()",true);
        }
    }

    private static final Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {

            boolean isScreenOff = DeviceStatusUtil.INSTANCE.isKeyguardLocked();
            // 当前正在进行的任务
            int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();

            // This value and isScreenOff are only logged; neither affects the decision below.
            boolean isPushAvailable = MirrorPushHelper.hasToken();// 推送可用
            boolean httpServerLaunched = HttpFileService.Companion.getInstance().getRunning();

            // True only when the device is charging, the keyguard is locked and the status value
            // is above zero.
            boolean hasOcrTasks = DeviceStatusUtil.INSTANCE.isCharging() && DeviceStatusUtil.INSTANCE.isKeyguardLocked() && DeviceStatusUtil.INSTANCE.getStatusValue() > 0;
            boolean isFaceClusterTaskRunning = false;

            // With no delegate registered, the clustering check counts as not running.
            ClusterListener clusterListener = DelegateHolder.delegate;
            if(clusterListener != null){
                isFaceClusterTaskRunning = clusterListener.isEnabled();
            }

            LogUtil.d("mirror WakeLockManager", "checkNeedReleaseWakeLockRunnable ongoingTaskCount:" + ongoingTaskCount
                    + " push is available:" + isPushAvailable
                    + " Screen is off:" + isScreenOff
                    + " httpServer launched:"+httpServerLaunched
                    + " isFaceClusterTaskRunning:" + isFaceClusterTaskRunning
                    + " hasOcrTasks:"+hasOcrTasks,true);

            // The lock is released only when all four checks are idle: no tasks are counted, the
            // HTTP server is stopped, the charging-and-locked condition is false and clustering is
            // disabled. In that case the check is not posted again.
            if (ongoingTaskCount < 1 && !httpServerLaunched && !hasOcrTasks && !isFaceClusterTaskRunning) {
                LogUtil.d("mirror WakeLockManager", "checkNeedReleaseWakeLockRunnable release wake_lock",true);
                WakeLockManager.releaseWakeLock();
                HandlerHelper.getWebsocketHandler().removeCallbacks(this);
            } else {
                // Renew the timed lock so it stays held while work continues.
                WakeLockManager.releaseWakeLock();
                // The lock must be released first because acquireWakeLock ignores a lock that is
                // already held; the new lock again lasts 180,000 ms.
                WakeLockManager.acquireWakeLock(3 * 60 * 1000);
                HandlerHelper.getWebsocketHandler().removeCallbacks(this);
                // The follow-up runs on the websocket handler after any pending copy there is
                // removed. Each renewal comes 30 seconds after the last, well inside the
                // three-minute timeout.
                HandlerHelper.getWebsocketHandler().postDelayed(this, 30 * 1000);
            }
        }
    };

}
