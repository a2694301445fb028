/*
 * Decides whether to run geo-location lookup for stored location records and queues that work on
 * one background thread. invokeTransform returns early when the network is down or AI search is
 * off, and recreates the executor if shutdown stopped it. It queues a LocationTransformRunnable
 * only when the DAO counts at least one untransformed row. shutdown interrupts the running task,
 * and the next invokeTransform builds a new executor.
 */
package com.syteza.filemanager.search.transform

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.search.request.RequestModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object LocationTransformAdapter {

    private const val TAG = "search LocationTransformAdapter"

    @Volatile
    private lateinit var executorService: ScheduledExecutorService

    init {
        initExecutorService()
    }

    private fun initExecutorService() {
        // A single worker thread means repeated invokeTransform calls run their tasks one after
        // another and never overlap.
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Schedules the geo location transform of untransformed files
     */
    fun invokeTransform() {
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            AppLogger.d(TAG, "invokeTransform network unavailable, abort!")
            return
        }

        if (!RequestModel.isSearchAiEnable()) {
            AppLogger.d(TAG, "invokeTransform abort! user doesn't enable AI Search" + "--Thread id:${Thread.currentThread().name}", true)
            return
        }

        // Without this, schedule on an executor stopped by shutdown would throw
        // RejectedExecutionException.
        if (executorService.isShutdown) {
            initExecutorService()
        }

        // The count query runs on the caller's thread; the runnable later does its own query.
        val unTransformedCount = LocFileDBManager.getInstance().getDao().countUntransformedLocFiles()
        if (unTransformedCount > 0) {
            AppLogger.d(TAG, "invokeTransform start, unTransformedCount:${unTransformedCount}", true)
            executorService.schedule(LocationTransformRunnable(ContextUtil.getContext()), 0, TimeUnit.MILLISECONDS)
        }
    }

    fun shutdown() {
        if (!executorService.isShutdown) {
            executorService.shutdownNow()
        }
    }

}
