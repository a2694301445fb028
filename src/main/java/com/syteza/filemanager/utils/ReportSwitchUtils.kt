/*
 * Turns transfer report entries into batches of at most 100 and hands each batch, as a
 * ReportRunnable, to a single-thread executor owned by a lazily created singleton. A companion
 * flag switches off both entry points. The report method builds one entry through Tracker and
 * passes it to submitReports, and batches run one at a time in the order they were submitted.
 */
package com.syteza.filemanager.utils

import android.annotation.SuppressLint
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import org.json.JSONObject
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ReportSwitchUtils {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ReportSwitchUtils? = null

        private val keepAliveUnit: TimeUnit = TimeUnit.SECONDS
        private val cpuCount: Int = Runtime.getRuntime().availableProcessors()

        private var isReportEnabled: Boolean = true

        /**
         * Double-checked locking: the volatile instance is read without a lock, and only a null
         * read enters the synchronized block, which checks again so that at most one instance is
         * created.
         */
        val ins: ReportSwitchUtils
            get() = instance ?: synchronized(this) {
                instance ?: ReportSwitchUtils().also { instance = it }
            }

        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            isReportEnabled = enabled
        }

    }


    private lateinit var executorService: ExecutorService
    private val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    private val threadFactory: ThreadFactory = ReportThreadFactory()


    /**
     * One core thread and one maximum thread with an unbounded queue mean the pool never grows
     * past one worker. The 5-second keep-alive therefore never removes that worker, and queued
     * batches run strictly in order.
     */
    private fun createExecutor() {
        executorService = ThreadPoolExecutor(
            1,
            1,
            5L,
            keepAliveUnit,
            workQueue,
            threadFactory
        )
    }

    init {
        createExecutor()
    }

    // Splits the list into batches of at most 100 entries
    private fun partition(list: ArrayList<JSONObject>): List<List<JSONObject>> {
        val size = list.size
        val chunkSize = if (size > 100) 100 else size
        val totalBatches = (size + chunkSize - 1) / chunkSize
        val batches = ArrayList<List<JSONObject>>(totalBatches)

        for (i in 0 until totalBatches) {
            val start = i * chunkSize
            val end = kotlin.math.min((i + 1) * chunkSize, size)
            // subList returns views backed by the caller's list, so that list must not be
            // structurally changed while its batches are still waiting to run.
            batches.add(list.subList(start, end))
        }

        return batches
    }

    @Suppress("unused")
    fun report(
        opType: String?,
        serviceName: String?,
        serviceId: String?,
        serviceType: String?,
        deviceType: String?,
        cpuId: String?,
        cpuType: String?,
        categoryId1: String?,
        appCode: String?,
        appName: String?,
        fileType: String?,
        fileSize: String?,
        transferTimes: String?,
        opError: String?,
    ) {
        if (!isReportEnabled) {
            LogUtil.i("mirror ReportHelper", "isReportEnabled = false")
            return
        }
        val reportData: JSONObject = Tracker.buildTransferReport(
            opType, serviceName, serviceId, serviceType,
            deviceType, cpuId, cpuType, categoryId1,
            appCode, appName, fileType, fileSize, transferTimes, opError
        )
        val reportDataList = arrayListOf<JSONObject>()
        reportDataList.add(reportData)
        submitReports(reportDataList)
    }

    fun submitReports(reportDataList: ArrayList<JSONObject>) {
        if (!Companion.isReportEnabled) {
            LogUtil.i("mirror ReportHelper", "2 isReportEnabled = false")
            return
        }
        // This must stay ahead of partition: an empty list would make chunkSize zero, and the
        // batch count would then divide by zero.
        if (reportDataList.size <= 0) {
            return
        }

        // A shut-down pool rejects execute, so a new executor over the same queue and thread
        // factory replaces it first.
        if (executorService.isShutdown) {
            createExecutor()
        }
        val threadName = Thread.currentThread()
        LogUtil.d("mirror ReportHelper", "report thread start reportDataList:$reportDataList, threadId:$threadName")
        val partitionedList = partition(reportDataList)

        if (partitionedList.isEmpty()) {
            return
        }


        partitionedList.forEach {
            try {
                executorService.execute(ReportRunnable(it))
                // The sleep blocks the calling thread after each batch is handed off, so
                // submitting three batches holds the caller for about 600 ms. An interrupt is
                // logged and the loop moves on to the next batch.
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                AppLogger.error("mirror ReportHelper", "execute report error:$e reportDataList:$it")
            }
        }
    }

    private class ReportThreadFactory : ThreadFactory {
        private val counter = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "mirror ReportHelper#" + counter.getAndIncrement())
        }
    }
}
