/*
 * Runs OCR over images that the mark table lists as pending, and turns the recognised text into
 * rows for the vector table. invokeOCR checks network, the AI-search setting and the pending
 * count, then submits a fresh OcrRunnable to a single-thread executor. The runnable holds a lock
 * shared by all instances while it loads each thumbnail, runs the OCR engine, keeps confident
 * characters, tidies whitespace and stores the text on the mark with flag 1, or an empty result
 * with flag 0. It then inserts one vector mapping row per StringSplitter piece and finally calls
 * VectorizationAdapter.invokeTransform. stop() sets the runnable's cancel flag and shuts the
 * executor down, and the next invokeOCR builds a new executor; reVectorize rebuilds vector rows
 * from OCR text already stored, without running OCR.
 */
package app.search.vectorize

import com.syteza.filemanager.search.request.RequestModel
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import app.task.LanStatusReporter
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.MarkFileDataManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import push.MirrorPushHelper
import text.split.StringSplitter
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

object OcrAdapter {
    private const val LOG_TAG = "search OCRAdapter"
    private const val SPLIT_CHUNKLEN = 40

    /**
     * Handle of the most recent submission only; each invokeOCR that submits overwrites it, and
     * stop() cancels just this one.
     */
    private var future: Future<*>? = null
    /**
     * Assigned in init and replaced by invokeOCR once shut down; being single-threaded, runnables
     * submitted to one executor run one after another.
     */
    @Volatile
    private lateinit var executorService: ScheduledExecutorService

    /**
     * One pass over the pending marks; a limit of zero or less selects every pending mark, a
     * positive limit uses the limited query.
     */
    class OcrRunnable(
        private var context: Context,
        private var limit: Int
    ) : Runnable {

        companion object {
            /**
             * Lives in the companion, so it is shared by every instance: a runnable still
             * finishing on an executor that shutdownNow abandoned blocks a new one on a
             * replacement executor, and two OCR passes never overlap.
             */
            private val lock = Any()
            private const val TAG = "search OCRRunnable"
            /**
             * Compared with a strict greater-than, so a character scored exactly 0.6 is dropped.
             */
            private const val CONFIDENCE_BLOCK_SCORE_FILTER = 0.6
        }

        /**
         * Read only at the top of each file iteration, so the file in progress still completes
         * unless an interrupt stops a blocking call first.
         */
        @Volatile
        private var cancelled = false

        fun cancel() {
            cancelled = true
        }

        override fun run() {
            synchronized(lock) {
                val start = System.currentTimeMillis()
                var processCnt = 0
                try {
                    AppLogger.debug(TAG, "start--Thread id:" + Thread.currentThread().getName())
                    val ctx = ContextUtil.getContext()
                    // 获取需要进行OCR识别的文件列表
                    val needOCRData =
                        if (limit <= 0) MarkFileDataManager.getMarkDao().findOcrPending()
                        else MarkFileDataManager.getMarkDao().findOcrPendingLimited(limit)
                    // With nothing pending, the loop and invokeTransform are skipped and control
                    // falls through to release keep-alive.
                    if (needOCRData == null || needOCRData.isEmpty()) {
                        AppLogger.debug(TAG, "needOCRData is null or empty")
                    } else {
                        // Raised only when there is work; the cancelled return, the normal end and
                        // the outer catch each set it back to false.
                        AppGlobals.setKeepAlive(true)
                        LogUtil.d(
                            TAG,
                            "ocr recognition needOCRData size:" + needOCRData.size + " start:" + start +
                                    " Thread id:" + Thread.currentThread().getName(), true
                        )

                        for (fileData in needOCRData) {
                            // On cancel, text already stored is still handed to vectorization
                            // before keep-alive is released; the finally block below still logs
                            // the count.
                            if (cancelled) {
                                AppLogger.debug(
                                    TAG,
                                    "ocr task stopped due to smartSearchSwitch off or ScreenOn or BatteryLow"
                                )
                                VectorizationAdapter.invokeTransform()
                                AppGlobals.setKeepAlive(false)
                                if (MirrorPushHelper.hasToken()) {
                                    BgKeepAliveUtil.stopKeepAliveService(ContextUtil.getContext())
                                }
                                return
                            }
                            try {
                                // 需要阻塞等待加载比较大的做识别用的缩略图
                                val bitmapMap: Bitmap = if (!fileData.isDocumentFile) {
                                    ThumbUtils.loadImageThumbByMinSide(
                                        ctx, fileData.filePath,
                                        800
                                    )
                                } else {
                                    ThumbUtils.loadAndroidDataImage(
                                        ctx, fileData.filePath,
                                        800
                                    )
                                }
                                val w = bitmapMap.width
                                val h = bitmapMap.height
                                val recognitionStart = System.currentTimeMillis()
                                LogUtil.d(
                                    TAG,
                                    ("recognition " + fileData.filePath + " width: " + w + " height: " + h) +
                                            ", start:" + recognitionStart
                                )
                                // Called with a null second bitmap and 0; the result's strRes,
                                // textBlocks and detectTime are read below.
                                val ocrResult = OcrEngineHolder.getOcrEngine().detect(bitmapMap, null as Bitmap?, 0)
                                // Counts every detection run, including results later thrown away
                                // as too short.
                                processCnt++
                                LogUtil.d(
                                    TAG,
                                    ("ocr recognition process:" + fileData.filePath) +
                                            " cost:" + (System.currentTimeMillis() - recognitionStart), true
                                )
                                ocrResult.strRes
                                // Raw text of five characters or fewer is rejected, e.g. "abcde"
                                // is cleared while "abcdef" goes on; the mark gets empty text and
                                // 0.
                                if (ocrResult.strRes.isEmpty() || ocrResult.strRes.length <= 5) {
                                    AppLogger.warnAgain(
                                        TAG,
                                        " ocr result is empty"
                                    )
                                    MarkFileDataManager.getMarkDao().updateOcrResult(
                                        fileData.filePath, "", 0
                                    )
                                    // Recycled here because the continue skips the recycle at the
                                    // end of the try block.
                                    bitmapMap.recycle()
                                    continue
                                }
                                var text = ""
                                var bt = ocrResult.detectTime
                                var ocrInfo =
                                    "识别文字=\n" + ocrResult.strRes + "\n识别时间=" + bt + " ms\n更多信息=\n"
                                var i = 0
                                // i advances for every block, including empty ones, so it numbers
                                // blocks by their position in the result.
                                for (textBlock in ocrResult.textBlocks) {
                                    if (textBlock.text.isNotEmpty()) {
                                        LogUtil.d(TAG, "textBlock.text before:" + textBlock.text)
                                        // 去空格和换行符
                                        var finalStr: String =
                                            textBlock.text.replace("\\s+".toRegex(), "")
                                        val startLen = finalStr.length
                                        val scoreLen = textBlock.charScores.size
                                        LogUtil.d(
                                            TAG,
                                            "textBlock.text strLen:$startLen scoreLen:$scoreLen"
                                        )
                                        var filtered = ""
                                        // When the lengths match, character j survives only if
                                        // score j beats the threshold, e.g. "ab1" with scores
                                        // [0.9, 0.5, 0.7] gives "a1"; on a mismatch the stripped
                                        // block is kept whole and unfiltered.
                                        if (startLen == scoreLen) {
                                            // 只保留置信度高于阈值的字符
                                            for (j in textBlock.charScores.indices) {
                                                if (textBlock.charScores[j] > CONFIDENCE_BLOCK_SCORE_FILTER) {
                                                    filtered += finalStr[j]
                                                }
                                            }
                                            finalStr = filtered
                                        } else {
                                            LogUtil.d(
                                                TAG,
                                                "textBlock.text strLen dont match scoreLen, maybe empty str filtered"
                                            )
                                        }
                                        LogUtil.d(
                                            TAG,
                                            "textBlock.text  after:$finalStr"
                                        )
                                        ocrInfo += i.toString() + ": " + "文字：" + textBlock.text + "； " +
                                                "框置信度boxScore：" + textBlock.boxScore + "；" +
                                                "angleScore " + textBlock.angleScore + "；" +
                                                "charScore：" +
                                                textBlock.charScores + "\n"
                                        // Blocks are joined with a trailing space each, so "ab"
                                        // and "cd" give "ab cd " before the clean-up below.
                                        text += "$finalStr "  //将过滤后的文本结果添加到text变量中
                                    }
                                    i++
                                }

                                LogUtil.d(TAG, "text:$text")
                                // 只存储text中的文本
                                var finalText = ""
                                // 去换行符、回车符
                                if (text.isNotEmpty()) {
                                    finalText = text.replace("\\r\\n|\\r|\\n".toRegex(), "")
                                    // 连续空白合并为单个空格并去除首尾空白
                                    finalText = finalText.replace("\\s+".toRegex(), " ").trim()
                                }
                                // A second length gate on the filtered text, since confidence
                                // filtering can shrink a long raw result to five characters or
                                // fewer.
                                if (finalText.isEmpty() || finalText.length <= 5) {
                                    MarkFileDataManager.getMarkDao().updateOcrResult(
                                        fileData.filePath, "", 0
                                    )
                                    bitmapMap.recycle()
                                    continue
                                }
                                LogUtil.d(
                                    TAG,
                                    "text final:" + finalText + " size:" + finalText.length
                                )
                                // The text is stored with flag 1 before any vector row is written,
                                // so a failure during the inserts leaves the mark updated while
                                // some or all rows are missing.
                                MarkFileDataManager.getMarkDao().updateOcrResult(
                                    fileData.filePath, finalText, 1
                                )
                                val strArray = StringSplitter.split(finalText, SPLIT_CHUNKLEN)
                                LogUtil.i(
                                    TAG,
                                    "text strArray size:" + strArray.size
                                )

                                // 根据分段数量决定是分段批量插入还是直接单条插入
                                if (strArray.size > 1) {
                                    // With several pieces each row gets the path plus "@" and a
                                    // 1-based index, and that index is also passed last, e.g.
                                    // /a.jpg@1 and /a.jpg@2; a single piece keeps the plain path
                                    // and uses the constructor without an index.
                                    var index = 1
                                    for (str in strArray) {
                                        VectorFileDataManager.getInstance().getDao().insertOne(
                                            VectorFileMappingStruct(
                                                0L,
                                                fileData.fileId,
                                                fileData.filePath + "@" + index,
                                                fileData.fileName,
                                                fileData.fileSize,
                                                fileData.fileModifiedInMills,
                                                fileData.isDocumentFile,
                                                0,
                                                "",
                                                2,
                                                0,
                                                fileData.filePath,
                                                str,
                                                index
                                            )
                                        )
                                        index++
                                    }
                                } else {
                                    VectorFileDataManager.getInstance().getDao().insertOne(
                                        VectorFileMappingStruct(
                                            0L,
                                            fileData.fileId,
                                            fileData.filePath,
                                            fileData.fileName,
                                            fileData.fileSize,
                                            fileData.fileModifiedInMills,
                                            fileData.isDocumentFile,
                                            0,
                                            "",
                                            2,
                                            0,
                                            fileData.filePath,
                                            finalText
                                        )
                                    )
                                }
                                bitmapMap.recycle()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // An interrupt from stop() is rethrown so that it leaves the loop
                                // through the outer catch rather than going on to the next file.
                                if (e is InterruptedException) {
                                    LogUtil.d(
                                        TAG,
                                        "OCR Interrupted 1:" + e.stackTraceToString()
                                    )
                                    throw e
                                }
                                // Only IllegalArgumentException clears the mark with empty text
                                // and 0; any other exception leaves the mark as it was and the
                                // loop moves on.
                                if (e is IllegalArgumentException) {
                                    MarkFileDataManager.getMarkDao().updateOcrResult(
                                        fileData.filePath, "", 0
                                    )
                                }
                                LogUtil.e(
                                    TAG,
                                    "Exception 1:" + e.stackTraceToString()
                                )
                            }
                        }
                        // OCR识别完成后触发向量化任务
                        VectorizationAdapter.invokeTransform()
                    }
                    // This runs after both the empty-list branch and a completed loop (the cancelled
                    // return and the outer catch do the same).
                    AppGlobals.setKeepAlive(false)
                    // The keep-alive service is stopped only when MirrorPushHelper reports a
                    // token.
                    if (MirrorPushHelper.hasToken()) {
                        BgKeepAliveUtil.stopKeepAliveService(ContextUtil.getContext())
                    }
                    AppLogger.debug(
                        TAG, "thread id:" + Thread.currentThread().getName()
                                + " cost:" + (System.currentTimeMillis() - start)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Rethrown interrupts land here; this path releases keep-alive but does not
                    // call invokeTransform.
                    if (e is InterruptedException) {
                        LogUtil.d(
                            TAG,
                            "OCR Interrupted 2:" + e.stackTraceToString()
                        )
                    }
                    LogUtil.e(
                        TAG,
                        "Exception 2:" + e.stackTraceToString()
                    )
                    AppGlobals.setKeepAlive(false)
                    if (MirrorPushHelper.hasToken()) {
                        BgKeepAliveUtil.stopKeepAliveService(ContextUtil.getContext())
                    }
                } finally {
                    // Runs on every exit, including the cancelled return, so processCnt is always
                    // logged.
                    LogUtil.d(
                        TAG,
                        ("ocr recognition processedCount:" + processCnt) +
                                " cost:" + (System.currentTimeMillis() - start) +
                                " thread id:" + Thread.currentThread().getName(), true
                    )
                }
            }
        }
    }

    /**
     * Runs on first access to the object, so executorService is assigned before invokeOCR or stop
     * can read it.
     */
    init {
        initExecutor()
    }

    private fun initExecutor() {
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Replaced on every invokeOCR call that passes the network and AI checks, even when nothing is
     * then submitted; stop() checks isInitialized because it may never have been assigned.
     */
    @SuppressLint("StaticFieldLeak")
    private lateinit var runnable: OcrRunnable

    /**
     * Returns at once, without logging a count, if the network is down or AI search is off; the
     * actual work runs on the executor thread, not the caller's.
     */
    fun invokeOCR(limit: Int) {
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            AppLogger.debug(
                LOG_TAG,
                "invokeOCR network unavailable, abort!"
            )
            return
        }
        if (!RequestModel.isSearchAiEnable()) {
            AppLogger.debugFlagged(
                LOG_TAG,
                "invokeOCR abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().getName(), true
            )
            return
        }
        // After stop() the old executor is shut down and cannot accept tasks, so a new one is made
        // before submitting.
        if (executorService.isShutdown()) initExecutor()
        runnable = OcrRunnable(ContextUtil.getContext(), limit)
        // Only gates submission; this count comes from a separate query, and the limit is applied
        // later by the runnable.
        val unTransformedCount = MarkFileDataManager.getMarkDao().countImagesNeedingOcr()
        if (unTransformedCount > 0) {
            AppLogger.debugFlagged(
                LOG_TAG,
                "invokeOCR start, unTransformedCount:$unTransformedCount", true
            )

            try {
                // These three run before submitting; if any throws, the error is logged and the
                // task is not submitted.
                WakeLockManager.startWakeLockCheck()
                LanStatusReporter.postCheck()
                BgKeepAliveUtil.updateKeepAlive(ContextUtil.getContext(), false)
                future = executorService.submit(runnable)
            } catch (e: Exception) {
                AppLogger.error(
                    LOG_TAG,
                    "OCRRunnable launch failed: " + e.stackTraceToString()
                )
            }
        } else {
            AppLogger.debug(
                LOG_TAG,
                "invokeOCR abort, unTransformedCount:$unTransformedCount"
            )
        }
    }

    /**
     * Runs on the caller's thread without the runnable's lock and without the network or AI-search
     * checks.
     */
    fun reVectorize() {
        val needingReVectorizeData =
            MarkFileDataManager.getMarkDao().findOcrSupportedWithData()
        if (needingReVectorizeData != null) {
            for (fileData in needingReVectorizeData) {
                // The !! throws if a mark from findOcrSupportedWithData has null OCR data. The exception is
                // not caught here, so it ends the whole loop.
                val ocrData = fileData.image_ocr_data!!
                // Uses the same five-character floor as run, so stored text that would not pass
                // there is cleared here instead.
                if (ocrData.isNotEmpty() && ocrData.length > 5) {
                    LogUtil.d(
                        LOG_TAG,
                        "reVectorizeOCRText text final:" + ocrData + " size:" + ocrData.length, true
                    )
                    val strArray = StringSplitter.split(ocrData, SPLIT_CHUNKLEN)
                    LogUtil.i(
                        LOG_TAG,
                        "text strArray size:" + strArray.size
                    )

                    // 根据分段数量决定是分段批量插入还是直接单条插入
                    if (strArray.size > 1) {
                        var index = 1
                        for (str in strArray) {
                            VectorFileDataManager.getInstance().getDao().insertOne(
                                VectorFileMappingStruct(
                                    0L,
                                    fileData.fileId,
                                    fileData.filePath + "@" + index,
                                    fileData.fileName,
                                    fileData.fileSize,
                                    fileData.fileModifiedInMills,
                                    fileData.isDocumentFile,
                                    0,
                                    "",
                                    2,
                                    0,
                                    fileData.filePath,
                                    str,
                                    index
                                )
                            )
                            index++
                        }
                    } else {
                        VectorFileDataManager.getInstance().getDao().insertOne(
                            VectorFileMappingStruct(
                                0L,
                                fileData.fileId,
                                fileData.filePath,
                                fileData.fileName,
                                fileData.fileSize,
                                fileData.fileModifiedInMills,
                                fileData.isDocumentFile,
                                0,
                                "",
                                2,
                                0,
                                fileData.filePath,
                                ocrData
                            )
                        )
                    }
                } else {
                    // Too-short stored text is cleared with empty text and 0, so no vector rows
                    // are written for it.
                    MarkFileDataManager.getMarkDao().updateOcrResult(
                        fileData.filePath, "", 0
                    )
                }
            }
        }
    }

    /**
     * Cancelling the runnable and then the executor covers both a task between files (flag) and
     * one blocked in a call (interrupt).
     */
    fun stop() {
        try {
            // 取消正在执行的OCR任务
            if (::runnable.isInitialized) {
                runnable.cancel()
            }
            // 线程池未关闭时，取消当前任务并立即停止线程池
            if (!executorService.isShutdown()) {
                // cancel(true) interrupts the worker thread if the task is running, and
                // shutdownNow also drops queued tasks; neither waits for the running task to end.
                future?.cancel(true)
                executorService.shutdownNow()
            }
        } catch (e: InterruptedException) {
            executorService.shutdownNow()
        }
    }
}
