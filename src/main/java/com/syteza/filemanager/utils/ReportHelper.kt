/*
 * Sends transfer reports off the calling thread: the field-based report builds one JSON object
 * through Tracker and forwards it as a one-item list, which the list-based report splits into
 * chunks of at most 100 and queues, one ReportRunnable each, on a single worker thread. A
 * companion flag gates both entry points; shutdown stops the worker and the next report rebuilds
 * it.
 */
package com.syteza.filemanager.utils

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import org.json.JSONObject
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class ReportHelper {

    companion object {
        private const val TAG = "mirror ReportHelper"
        private const val MAX_REPORT_SIZE = 100
        private var isReportEnabled = true

        @JvmStatic
        fun setReportEnabaled(enabled:Boolean){
            isReportEnabled = enabled
        }

        private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
        private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
        private const val KEEP_ALIVE_TIME = 5L

        @Volatile
        private var instance: ReportHelper? = null
        fun getInstance(): ReportHelper {
            // The volatile read skips the lock once an instance exists; the second check inside
            // stops two threads from both creating one.
            return instance ?: synchronized(this) {
                instance ?: ReportHelper().also { instance = it }
            }
        }
    }

    private fun initExecutorService() {
        // Core and maximum size are both 1 and taskQueue is unbounded, so chunks run one at a time
        // in the order they were queued.
        executorService = ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, taskQueue, sThreadFactory)
    }

    private val sThreadFactory = object : ThreadFactory {
        private val mCount = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "$TAG#${mCount.getAndIncrement()}")
        }
    }

    @Volatile
    private lateinit var executorService: ExecutorService
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()

    /**
     * Initializers and init blocks run in declaration order, so this must stay below taskQueue and
     * sThreadFactory, which would otherwise still be null here.
     */
    init {
        initExecutorService()
    }

    fun report(
        action: String? = null,
        msg: String? = null,
        code: String? = null,
        result: String? = null,
        speed: String? = null,
        size: String? = null,
        format: String? = null,
        file_type: String? = null,
        id: String? = null,
        dl_device: String? = null,
        ul_device: String? = null,
        to: String? = null,
        from: String? = null,
        trans_type: String? = null
    ) {
        if (!isReportEnabled) {
            LogUtil.i(TAG, "isReportEnabled = false")
            return
        }
        val jsonObject = Tracker.buildTransferReport(
            action,
            msg,
            code,
            result,
            speed,
            size,
            format,
            file_type,
            id,
            dl_device,
            ul_device,
            to,
            from,
            trans_type
        )
        val reportDataList = ArrayList<JSONObject>()
        reportDataList.add(jsonObject)
        report(reportDataList)
    }

    fun report(reportDataList: ArrayList<JSONObject>) {
        if (!isReportEnabled) {
            LogUtil.i(TAG, "2 isReportEnabled = false")
            return
        }
        // An empty list is dropped here, which also keeps splitReportDataList from dividing by a
        // zero chunk size.
        if (reportDataList.size > 0) {
            if (executorService.isShutdown) {
                initExecutorService()
            }
            LogUtil.d(TAG, "report thread start reportDataList:$reportDataList, threadId:${Thread.currentThread()}")
            val newReportDataLists = splitReportDataList(reportDataList)
            if (newReportDataLists.isEmpty()) {
                return
            }
            for (list in newReportDataLists) {
                try {
                    executorService.execute(ReportRunnable(list))
                    // Paces submissions by blocking the calling thread 200 ms per chunk; an
                    // interrupt is only logged and the loop goes on to the next chunk.
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    AppLogger.e(TAG, "execute report error:$e reportDataList:$list")
                }
            }
        }
    }

    fun shutdown() {
        if (!executorService.isShutdown) {
            // shutdownNow also drains pending chunks from taskQueue, so they are never sent.
            executorService.shutdownNow()
        }
    }

    private fun splitReportDataList(list: ArrayList<JSONObject>): List<List<JSONObject>> {
        val reportDataLength = list.size
        val maxSize = if (reportDataLength > MAX_REPORT_SIZE) MAX_REPORT_SIZE else reportDataLength
        // Ceiling division: 250 items gives maxSize 100 and count (250+99)/100 = 3, ranges 0-100,
        // 100-200, 200-250; 30 items gives one chunk of 30.
        val count = (reportDataLength + maxSize - 1) / maxSize
        val result = ArrayList<List<JSONObject>>(count)
        for (i in 0 until count) {
            val from = i * maxSize
            val to = if ((i + 1) * maxSize < reportDataLength) (i + 1) * maxSize else reportDataLength
            // subList returns views backed by the caller's list, not copies.
            result += list.subList(from, to)
        }
        return result
    }
}
