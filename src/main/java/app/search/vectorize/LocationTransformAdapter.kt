/*
 * Starts a background pass that fills in place information for stored location rows.
 * invokeTransform checks network availability, then the online state reported by LsfWrapper, then
 * whether AI search is enabled, and returns with a debug log at the first check that fails. Only
 * after that does it count untransformed rows and queue one LocationTransformRunnable when the
 * count is positive.
 */
package app.search.vectorize

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import com.syteza.filemanager.search.request.RequestModel
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object LocationTransformAdapter {
    private const val TAG = "search LocationTransformAdapter"

    /**
     * Volatile so that a replacement made by createExecutor is seen by other calling threads. The
     * single thread means queued runs execute one after another.
     */
    @Volatile
    private var executorService: ScheduledExecutorService

    init {
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    private fun createExecutor() {
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    fun invokeTransform() {
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            AppLogger.debug(TAG, "invokeTransform network unavailable, abort!")
            return
        }

        if (!LsfWrapper.isOnline(ContextUtil.getContext())) {
            AppLogger.debug(TAG, "User is not login, return")
            return
        }

        if(!RequestModel.isSearchAiEnable()) {
            AppLogger.debug(TAG, "invokeTransform abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().name)
            return
        }

        // A shut-down executor rejects new tasks, so a fresh one is built before scheduling.
        if(executorService.isShutdown) {
            createExecutor()
        }

        // The count query runs on the caller's thread, and a count of zero schedules nothing.
        val unTransformedCount = LocFileDBManager.getInstance().getDao().countUntransformedLocFiles()

        if(unTransformedCount > 0) {
            AppLogger.debugFlagged(TAG, "invokeTransform start, unTransformedCount:$unTransformedCount",true)
            executorService.schedule(LocationTransformRunnable(ContextUtil.getContext()), 0, TimeUnit.MILLISECONDS)
        }
    }
}
