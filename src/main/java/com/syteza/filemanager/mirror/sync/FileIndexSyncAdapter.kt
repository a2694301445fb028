/*
 * Queues file-index sync jobs, each a FileIndexSyncRunnable, on one shared single-thread scheduled
 * executor, so they run one after another. Every public entry point first checks that LsfWrapper's
 * user id is not "0" and that a stored device verification status exists without needVerify. sync
 * and checkEventSync also return when RemoteModel reports one device or fewer. checkEventSync
 * reads the local index counts and may call sync, which queues an immediate run, while
 * runPeriodSyncTask queues a repeating run.
 */
package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.AppLogger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object FileIndexSyncAdapter {

    private const val TAG = "mirror FileIndexSyncAdapter"

    /**
     * Volatile so that an executor rebuilt on one thread is seen by callers on other threads; the
     * init block assigns it before any method runs.
     */
    @Volatile
    private lateinit var executorService: ScheduledExecutorService
    private const val corePoolSize = 1

    init {
        initExecutorService()
    }

    private fun initExecutorService() {
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * 恢复定时调度任务
     */
    fun runPeriodSyncTask() {

        if (LsfWrapper.getUserId() == "0") {
            AppLogger.w(TAG, "runPeriodSyncTask abort! current userId is null or empty")
            return
        }

        val deviceVerifyResult = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(Devices.getUserId())
        if (deviceVerifyResult == null || deviceVerifyResult.needVerify) {
            AppLogger.d(TAG, "runPeriodSyncTask abort! deviceVerifyResult is null or needVerify is true")
            return
        }

        // Scheduling on a shut-down executor throws RejectedExecutionException, so a fresh
        // executor replaces it first; the same step repeats in checkEventSync and sync.
        if (executorService.isShutdown) {
            initExecutorService()
        }

        // The configured interval serves as both the first delay and the gap between runs,
        // measured from the end of one run to the start of the next.
        val delay = SuffixConfigHelper.getConfigOrDefault().getFileIndexReportIntervalMsecs()
        AppLogger.d(TAG, "runPeriodSyncTask current delay $delay")

        try {
            // Each call adds another repeating task; no task scheduled earlier is cancelled here.
            executorService.scheduleWithFixedDelay(
                FileIndexSyncRunnable(ContextUtil.getContext()),
                delay,
                delay,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            AppLogger.e(TAG, "runPeriodSyncTask failed: $e")
        }
    }

    /**
     * 数据库检查触发同步
     */
    fun checkEventSync() {

        if (RemoteModel.getDeviceCount() <= 1){
            return
        }

        if (LsfWrapper.getUserId() == "0") {
            AppLogger.w(TAG, "checkEventSync fileIndex abort! current userId is null or empty")
            return
        }

        val deviceVerifyResult = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(Devices.getUserId())
        if (deviceVerifyResult == null || deviceVerifyResult.needVerify) {
            LogUtil.d(TAG, "checkEventSync fileIndex abort! deviceVerifyResult is null or needVerify is true", true)
            return
        }

        if (executorService.isShutdown) {
            initExecutorService()
        }

        //tab内索引文件数达到阀值 进行同步
        val unsyncCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).fileCount
        LogUtil.d(TAG, "checkEventSync unsyncCount $unsyncCount")
        // Example: with 120 unsynced rows and a threshold of 100, sync runs; with 99 unsynced rows
        // it does not.
        if (unsyncCount >= SuffixConfigHelper.getConfigOrDefault().getFileIndexReportfileCount()) {
            var needDel = true
            // If any row is unfinished, sync is called with false, so this device's remote index
            // entries are not deleted first.
            if (FileIndexDBManager.getInstance(ContextUtil.getContext()).unfinishedCount > 0) {
                needDel = false
            }
            sync(needDel)
        }
    }

    /**
     * 启动一次同步
     * @param deleteAllFromServerFirst 先删除远端所有本设备索引文件索引, 再同步
     */
    fun sync(deleteAllFromServerFirst: Boolean = false) {

        if (RemoteModel.getDeviceCount() <= 1){
            return
        }

        if (LsfWrapper.getUserId() == "0") {
            AppLogger.w(TAG, "sync fileIndex abort! current userId is null or empty")
            return
        }

        val deviceVerifyResult = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(Devices.getUserId())
        if (deviceVerifyResult == null || deviceVerifyResult.needVerify) {
            LogUtil.d(TAG, "sync fileIndex abort! deviceVerifyResult is null or needVerify is true", true)
            return
        }

        if (executorService.isShutdown) {
            initExecutorService()
        }
        AppLogger.d(TAG, "sync start", true)

        try {
            // A delay of zero queues the run at once, but it still waits behind any task already
            // running on the single thread.
            executorService.schedule(
                FileIndexSyncRunnable(ContextUtil.getContext(), deleteAllFromServerFirst),
                0,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            AppLogger.e(TAG, "sync failed: $e")
        }
    }

    fun shutdown() {
        // shutdownNow interrupts a running task and drops queued ones, including periodic ones;
        // the next entry point that gets past its checks recreates the executor.
        if (!executorService.isShutdown) {
            executorService.shutdownNow()
        }
    }

}
