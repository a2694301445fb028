/*
 * Queues a vectorization pass when work is pending. invokeTransform returns with a debug log if
 * the network is unavailable or AI search is disabled, and rebuilds the executor if it was shut
 * down. It then counts unvectorized rows and schedules one VectorizationRunnable, with no delay,
 * only when that count is positive.
 */
package app.search.vectorize

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import com.syteza.filemanager.search.request.RequestModel
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object VectorizationAdapter {
    private const val TAG = "search VectorizationAdapter"

    @Volatile
    private var executorService: ScheduledExecutorService

    init {
        // Two pool threads let two queued runs execute at the same time.
        executorService = Executors.newScheduledThreadPool(2)
    }

    private fun createExecutor(): Unit {
        executorService = Executors.newScheduledThreadPool(2)
    }

    fun invokeTransform() {
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            AppLogger.debug(TAG, "invokeTransform network unavailable, abort!")
            return
        }

        if(!RequestModel.isSearchAiEnable()) {
            AppLogger.debug(TAG, "invokeTransform abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().name)
            return
        }

        if(executorService.isShutdown) {
            createExecutor()
        }

        val unVectorizedCount = VectorFileDataManager.getInstance().getDao().countUnvectorized()

        if(unVectorizedCount > 0) {
            AppLogger.debugFlagged(TAG, "invokeTransform start, unVectorizedCount:$unVectorizedCount",true)
            executorService.schedule(VectorizationRunnable(ContextUtil.getContext()), 0, TimeUnit.MILLISECONDS)
        }
    }
}
