/*
 * Runs file-index sync jobs on one single-thread scheduled executor held by this object. It has
 * three entry points: a repeating fixed-delay task, a count-triggered check, and an immediate
 * one-off sync. Each entry point first aborts on a cached user id of "0" or an unusable device
 * verify status. The latter two also abort when the remote device count is at most one. Each entry
 * point then recreates the executor if it has been shut down, so calls made after shutdownExecutor
 * still get a working executor.
 */
package app.mirror.sync

import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.DeviceIdentify.DeviceVerifyStatus
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object FileIndexSyncAdapter {
    private const val TAG = "mirror FileIndexSyncAdapter"
    /**
     * Volatile so that an executor replaced by createExecutor on one thread is seen by callers on
     * other threads; init assigns it before any method can read it.
     */
    @Volatile
    private lateinit var executorService: ScheduledExecutorService

    init {
        createExecutor()
    }

    private fun createExecutor() {
        // With a single thread, every periodic and one-off sync runnable runs one at a time, in
        // the order it becomes due.
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    fun runPeriodSyncTask() {
        val userId = LsfWrapper.getCachedUserId()
        // Only the exact string "0" is treated as having no user; any other cached value passes
        // this check.
        if ("0" == userId) {
            AppLogger.warnAgain(TAG, "runPeriodSyncTask abort! current userId is null or empty")
            return
        }
        val deviceVerifyStatus: DeviceVerifyStatus? = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
        // Both a missing stored status (null) and a status that still needs verification stop the
        // schedule.
        if (null == deviceVerifyStatus || deviceVerifyStatus.needVerify) {
            AppLogger.debug(TAG, "runPeriodSyncTask abort! deviceVerifyResult is null or needVerify is true")
            return
        }
        // A shut-down executor rejects new tasks, so a fresh one is created here before
        // scheduling.
        if (executorService.isShutdown) {
            createExecutor()
        }
        // The same value serves as the first delay and as the gap between the end of one run and
        // the start of the next; for example, 60000 waits one minute before the first run and one
        // minute after each run finishes.
        val delay = SuffixConfigHelper.getConfigOrDefault().fileIndexReportIntervalMsecs
        AppLogger.debug(TAG, "runPeriodSyncTask current delay $delay")
        try {
            executorService.scheduleWithFixedDelay(
                FileIndexSyncRunnable(ContextUtil.getContext()), delay, delay, TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            // Scheduling failures such as rejection are logged and swallowed, so callers never see
            // the exception.
            AppLogger.error(TAG, "runPeriodSyncTask failed: $e")
        }
    }

    fun shutdownExecutor() {
        if (!executorService.isShutdown) {
            // shutdownNow interrupts a running sync and drops queued and repeating tasks; periodic
            // sync stays stopped until runPeriodSyncTask is called again.
            executorService.shutdownNow()
        }
    }

    fun checkEventSync() {
        if (RemoteModel.getDeviceCount() <= 1) {
            return
        }
        val userId = LsfWrapper.getCachedUserId()
        if ("0" == userId) {
            AppLogger.warnAgain(TAG, "checkEventSync fileIndex abort! current userId is null or empty")
            return
        }
        val deviceVerifyStatus: DeviceVerifyStatus? = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
        if (null == deviceVerifyStatus || deviceVerifyStatus.needVerify) {
            LogUtil.d(TAG, "checkEventSync fileIndex abort! deviceVerifyResult is null or needVerify is true", true)
            return
        }

        if (executorService.isShutdown) {
            createExecutor()
        }

        val manager = FileIndexDBManager.getInstance(ContextUtil.getContext())
        val count = manager.fileCount

        LogUtil.d(TAG, "checkEventSync unsyncCount $count")
        // With a threshold of 100, for example, 100 local records trigger a sync and 99 do
        // nothing.
        if (count >= SuffixConfigHelper.getConfigOrDefault().fileIndexReportfileCount) {
            val unfinishedCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).unfinishedCount
            // When unfinishedCount is zero or less, the runnable is created with
            // deleteAllFromServerFirst set to true; otherwise it is created with false.
            syncFileIndex(unfinishedCount <= 0)
        }
    }

    fun syncFileIndex(deleteAllFromServerFirst: Boolean) {
        if (RemoteModel.getDeviceCount() <= 1) {
            return
        }
        val userId = LsfWrapper.getCachedUserId()
        if ("0" == userId) {
            AppLogger.warnAgain(TAG, "sync fileIndex abort! current userId is null or empty")
            return
        }
        val deviceVerifyStatus: DeviceVerifyStatus? = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
        if (null == deviceVerifyStatus || deviceVerifyStatus.needVerify) {
            LogUtil.d(TAG, "sync fileIndex abort! deviceVerifyResult is null or needVerify is true", true)
            return
        }

        if (executorService.isShutdown) {
            createExecutor()
        }

        AppLogger.d(TAG, "sync start", true)

        try {
            // A delay of zero makes the task due immediately, but it still waits behind any sync
            // already running on the single thread.
            executorService.schedule(
                FileIndexSyncRunnable(ContextUtil.getContext(), deleteAllFromServerFirst), 0, TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            AppLogger.error(TAG, "sync failed: $e")
        }
    }
}
