/*
 * Decides whether to run vectorization and queues it on a two-thread scheduled pool.
 * invokeTransform returns early when the network is down or AI search is off, and recreates the
 * pool after shutdown. It queues a VectorizationRunnable only when the DAO counts at least one
 * unvectorized file. shutdown interrupts running tasks and drops queued ones.
 */
package com.syteza.filemanager.search.transform

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import app.search.vectorize.VectorizationRunnable
import com.syteza.filemanager.search.request.RequestModel
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object VectorizationAdapter {

    private const val TAG = "search VectorizationAdapter"

    /**
     * Two core threads let two VectorizationRunnable tasks queued by separate calls run at the
     * same time.
     */
    private const val corePoolSize: Int = 2

    @Volatile
    private lateinit var executorService: ScheduledExecutorService

    init {
        initExecutorService()
    }

    private fun initExecutorService() {
        executorService = Executors.newScheduledThreadPool(corePoolSize)
    }

    fun invokeTransform() {
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            AppLogger.d(TAG, "invokeTransform network unavailable, abort!")
            return
        }

        if (!RequestModel.isSearchAiEnable()) {
            AppLogger.d(TAG, "invokeTransform abort! user doesn't enable AI Search" + "--Thread id:${Thread.currentThread().name}", true)
            return
        }
        // Rebuilding here lets invokeTransform work again after shutdown instead of having
        // schedule reject the task.
        if (executorService.isShutdown) {
            initExecutorService()
        }

        val unVectorizedCount = VectorFileDataManager.getInstance().getDao().countUnvectorized()
        if (unVectorizedCount > 0) {
            AppLogger.d(TAG, "invokeTransform start, unVectorizedCount:${unVectorizedCount}", true)
            executorService.schedule(VectorizationRunnable(ContextUtil.getContext()), 0, TimeUnit.MILLISECONDS)
        }
    }

    fun shutdown() {
        if (!executorService.isShutdown) {
            executorService.shutdownNow()
        }
    }

}
