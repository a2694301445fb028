/*
 * Runs on-device text recognition over image files that the mark table lists as vector-supported
 * but without an OCR result, and stores the recognized text for vector search. invokeOCR checks
 * the network and the AI-search setting, rebuilds the single-thread executor if it was shut down,
 * holds a wake lock and a foreground service, then submits a fresh OCRRunnable. The runnable loads
 * pending rows and decodes each image. It keeps only confident characters, writes the cleaned text
 * back to the mark table and inserts mapping rows, then hands off to
 * VectorizationAdapter.invokeTransform. shutdown flags the latest runnable and interrupts the
 * executor, while startOCRService and stopOCRService control OCRService on their own.
 */
package com.syteza.filemanager.search.transform

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.mirror.PushServiceHelper
import com.syteza.filemanager.mirror.push.PushHelper
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.search.CommonUtil
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.request.RequestModel
import com.syteza.filemanager.search.service.OCRService
import com.syteza.filemanager.search.vecbase.MarkFileDataManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService

object OCRAdapter {
    private const val TAG = "search OCRAdapter"

    /**
     * Volatile because invokeOCR may replace the executor after shutdown while other threads read
     * it; with a single worker thread, runs submitted here never overlap.
     */
    @Volatile
    private lateinit var executorService: ScheduledExecutorService
    /**
     * Holds only the runnable from the most recent invokeOCR call, so shutdown can set its stop
     * flag; earlier runnables are not kept.
     */
    private lateinit var runnable: OCRRunnable

    /**
     * Future of the latest submission, which shutdown cancels with interruption.
     */
    private var future: Future<*>? = null

    /**
     * Creates the executor on first access to the object, so executorService is set before any
     * method reads it.
     */
    init {
        initExecutorService()
    }

    private fun initExecutorService(){
        executorService = Executors.newSingleThreadScheduledExecutor()
    }

    fun instantInvokeOCR(){
        // Starts OCR only when the backlog is small: with 30 pending images invokeOCR is called,
        // with 31 this returns after logging; invokeOCR reads the count again itself.
        val waitCount = MarkFileDataManager.getVectorFileMarkDao().getImageVectorSupportedAndNoOCRRetCount()
        AppLogger.d(TAG,"instantInvokeOCR wait count:$waitCount",true)
        if(waitCount <= 30){
            AppLogger.d(TAG,"instantInvokeOCR count:$waitCount")
            invokeOCR()
        }
    }

    /**
     * A limit of 0 or below makes the runnable fetch every pending row; a positive value uses the
     * limited query.
     */
    fun invokeOCR(
        limit : Int = 0
    ){
        // Both checks return before the executor or runnable is touched, so a failed check leaves
        // the previous runnable in place.
        if(!Networks.isNetworkAvailable(ContextUtil.getContext())){
            AppLogger.d(TAG,"invokeOCR network unavailable, abort!")
            return
        }

        if(!RequestModel.isSearchAiEnable){
            AppLogger.d(TAG,"invokeOCR abort! user doesn't enable AI Search--Thread id:${Thread.currentThread().name}",true)
            return
        }

        // A shut-down executor rejects new tasks, so a new one is built here after shutdown;
        // otherwise submit would throw and only be logged below.
        if(executorService.isShutdown){
            initExecutorService()
        }

        // The runnable is replaced even when nothing is pending, so a later shutdown flags this
        // new, unsubmitted instance.
        runnable = OCRRunnable(ContextUtil.getContext(),limit)
        val unTransformedCount = MarkFileDataManager.getVectorFileMarkDao().getImageVectorSupportedAndNoOCRRetCount()

        if(unTransformedCount > 0){
            AppLogger.d(TAG,"invokeOCR start, unTransformedCount:$unTransformedCount",true)
            try {
                // Wake lock, temporary idle whitelist and foreground service are set up before
                // submission so work can continue in the background; the runnable stops the
                // foreground service when push is available.
                WakeLockManager.acquireWakeLockAndCheck()
                PushServiceHelper.tryAddTempIdleWhiteList()
                BgKeepAliveUtil.startForegroundService(ContextUtil.getContext(), false)
                future = executorService.submit(runnable)
            }catch (e: Exception){
                AppLogger.e(TAG,"OCRRunnable launch failed: ${e.stackTraceToString()}")
            }
        }else {
            AppLogger.d(TAG,"invokeOCR abort, unTransformedCount:$unTransformedCount")
        }
    }

    /**
     * Stops in two ways: the flag makes the loop leave at its next file, while cancel(true) and
     * shutdownNow interrupt the worker thread, which can end the run through the
     * InterruptedException path; invokeOCR rebuilds the executor afterwards.
     */
    fun shutdown(){
        try {
            // runnable is lateinit and stays unset until invokeOCR has passed its network and
            // setting checks.
            if (::runnable.isInitialized) {
                runnable.stop()
            }
            if(!executorService.isShutdown){
                future?.cancel(true)
                executorService.shutdownNow()
            }
        }catch (e: InterruptedException){
            executorService.shutdownNow()
        }
    }

    /**
     * With needCondition false the service starts without checking the AI-search setting;
     * otherwise a disabled setting stops any running OCRService instead of starting it.
     */
    fun startOCRService(needCondition: Boolean? = true){
        val context = ContextUtil.getContext()
        if(!needCondition!!){
            context.startService(Intent(context,
                OCRService::class.java))
            return
        }
        if(!RequestModel.isSearchAiEnable){
            stopOCRService(context)
            LogUtil.d(TAG,"aiSearchEnable is false stopOCRService and return",true)
            return
        }
        LogUtil.d(TAG,"startOCRService",true)
        context.startService(Intent(context, OCRService::class.java))
    }

    fun stopOCRService(context: Context){
        LogUtil.d(TAG,"stopAliveForegroundService")
        // stopService is sent only when the service appears among the running services.
        if(isServiceRunning(context,OCRService::class.java.canonicalName)){
            LogUtil.d(TAG,"stop OCRService")
            context.stopService(Intent(context,
                OCRService::class.java))
        }
    }

    private fun isServiceRunning(
        context: Context,
        serviceName: String
    ): Boolean {
        // Compares the canonical class name against at most 100 running services reported by
        // ActivityManager, returning on the first match and false when none matches.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(100)) {
            if (serviceName == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * context is passed in, but run reads the context again from ContextUtil; limit chooses which
     * pending-row query is used.
     */
    class OCRRunnable(
        var context: Context,
        var limit : Int = 0
    ): Runnable{
        companion object{
            const val TAG = "search OCRRunnable"
            /**
             * The lock lives in the companion, so runnables submitted to different executors still
             * process one at a time.
             */
            private val lock = Object()
        }

        /**
         * Volatile so a stop() from another thread is seen by the loop at its next check.
         */
        @Volatile
        private var stop = false

        fun stop(){
            stop = true
        }

        override fun run() {
            synchronized(lock){
                var processedCount = 0
                val startTime = System.currentTimeMillis()
                try {
                    AppLogger.d(TAG,"start--Thread id:${Thread.currentThread().name}")
                    val context = ContextUtil.getContext()
                    val needOCRData = if(limit <=0)
                        MarkFileDataManager.getVectorFileMarkDao().getImageVectorSupportedAndNoOCRRet()
                    else
                        MarkFileDataManager.getVectorFileMarkDao().getImageVectorSupportedAndNoOCRRet(limit)
                    if(!needOCRData.isNullOrEmpty()){
                        // Marks the app as busy with OCR for the run; it is cleared on the stop
                        // path and after the loop.
                        AppGlobals.setKeepAlive(true)
                        LogUtil.d(TAG,"ocr recognition needOCRData size:${needOCRData.size} " +
                                "start:$startTime Thread id:${Thread.currentThread().name}",true)
                        for (data in needOCRData){
                            // Checked only before each file, so a file already in recognition
                            // finishes first. On stop, pending work is handed to vectorization,
                            // keep-alive is cleared and the foreground service is stopped before
                            // returning; the finally block still logs.
                            if(stop){
                                AppLogger.d(TAG,"ocr task stopped due to smartSearchSwitch off or ScreenOn or BatteryLow")
                                VectorizationAdapter.invokeTransform()
                                AppGlobals.setKeepAlive(false)
                                if(PushHelper.isPushAvailable()){
                                    BgKeepAliveUtil.stopAliveForegroundService(ContextUtil.getContext())
                                }
                                return
                            }
                            try {
                                // Document files go through the separate Android-data decoder;
                                // both decoders are asked for the image at a minimum width of 800.
                                val bitmap = if (!data.isDocumentFile) ThumbUtils.getBitmapForImageWithMinWidth(context,
                                    data.filePath,
                                    800)
                                    else ThumbUtils.getBitmapForAndroidDataImageWithMinWidth(context,
                                data.filePath,
                                800)
                                val width = bitmap.width
                                val height = bitmap.height

                                val startInferenceTime = System.currentTimeMillis()
                                LogUtil.d(TAG, "recognition ${data.filePath}" + " width: $width height: $height, start:$startInferenceTime")

                                val detector = OCRUtil.getOcrEngine()
                                val res = detector.detect(bitmap,null,0)
                                processedCount++

                                LogUtil.d(TAG, "ocr recognition process:${data.filePath}" + " cost:${System.currentTimeMillis() - startInferenceTime}",true)

                                // Raw results of 5 characters or fewer are rejected at once, and
                                // the row is updated with empty text and 0.
                                if(res.strRes.isNotEmpty() && res.strRes.length > 5){
                                var resultTxt = ""
                                val detectTime = res.detectTime
                                val textBlocks = res.textBlocks
                                var text = "识别文字=\n" + res.strRes + "\n识别时间=" + detectTime + " ms\n更多信息=\n"
                                for ((i,textBlock) in textBlocks.withIndex()) {
                                    if (textBlock.text.isNotEmpty()) {
                                        LogUtil.d(TAG,"textBlock.text before:${textBlock.text}")
                                        // Whitespace is removed first so each remaining character
                                        // lines up with one entry of charScores.
                                        var segStr = textBlock.text.replace(Regex("\\s+"), "")
                                        val strLen = segStr.length
                                        val scoreLen = textBlock.charScores.size
                                        LogUtil.d(TAG,"textBlock.text strLen:$strLen scoreLen:$scoreLen")
                                        segStr = ""
                                        // When lengths match, only characters scoring above 0.6
                                        // are kept: stripped text "abc" with scores [0.9, 0.5,
                                        // 0.7] gives "ac". When they differ, the whole stripped
                                        // text is kept, since scores cannot be paired with
                                        // characters.
                                        if(strLen == scoreLen){
                                            for(index in 0 until textBlock.charScores.size){
                                                if(textBlock.charScores[index] > 0.6){
                                                    segStr += textBlock.text.replace(Regex("\\s+"), "")[index]
                                                }
                                            }
                                        }else{
                                            segStr += textBlock.text.replace(Regex("\\s+"), "")
                                            LogUtil.d(TAG,"textBlock.text strLen dont match scoreLen, maybe empty str filtered")
                                        }
                                        LogUtil.d(TAG,"textBlock.text  after:$segStr")
                                        text += ("$i" + ": 文字：" + textBlock.text + "；"
                                                + " 框置信度boxScore：" + textBlock.boxScore + "；"
                                                + "angleScore "+ textBlock.angleScore + "；"
                                                + "charScore：" + textBlock.charScores + "\n")
                                        // Blocks are joined with a trailing space, so blocks "ab"
                                        // and "cd" give "ab cd ".
                                        resultTxt += segStr + " "
                                    }
                                }
                                LogUtil.d(TAG, "text:${resultTxt}")
                                //处理检测出来的结果
                                text = resultTxt.replace(Regex("\\r\\n|\\r|\\n"), "")
                                    .replace(Regex("\\s+"), " ")
                                    .trim()

                                // The text has had line breaks removed, whitespace runs collapsed
                                // and ends trimmed, and must still exceed 5 characters: "ab cd "
                                // becomes "ab cd", length 5, so that row is updated with empty
                                // text and 0.
                                if(text.isNotEmpty() && text.length > 5){
                                    LogUtil.d(TAG, "text final:${text} size:${text.length}")
                                    // The full cleaned text goes to the mark table with 1 before
                                    // any mapping rows are inserted.
                                    MarkFileDataManager.getVectorFileMarkDao().updateOCRResult(
                                            data.filePath,text,1)
                                    // The text is split by CommonUtil.getStrList with 40 as its
                                    // argument, and the number of pieces decides how mapping rows
                                    // are written below.
                                    val strArray = CommonUtil.getStrList(text,40)
                                    LogUtil.i(TAG, "text strArray size:${strArray.size}")
                                        // Several pieces give one mapping row each, with the path
                                        // suffixed "@1", "@2" and so on and the 1-based index
                                        // passed last. A single piece stores the whole text under
                                        // the plain path with no index argument.
                                        if(strArray.size > 1){
                                            strArray.forEachIndexed{index,it ->
                                                val path = data.filePath + "@" + (index + 1)
                                                val obj = VectorFileMappingStruct(
                                                    0L,
                                                    data.fileId,
                                                    path,
                                                    data.fileName,
                                                    data.fileSize,
                                                    data.fileModifiedInMills,
                                                    data.isDocumentFile,
                                                    0,
                                                    "",
                                                    2,
                                                    0,
                                                    data.filePath,
                                                    it,
                                                    index + 1
                                                )
                                                VectorFileDataManager.getInstance().vectorFileDao.insert(obj)
                                            }
                                        }else{
                                            val obj = VectorFileMappingStruct(
                                                0L,
                                                data.fileId,
                                                data.filePath,
                                                data.fileName,
                                                data.fileSize,
                                                data.fileModifiedInMills,
                                                data.isDocumentFile,
                                                0,
                                                "",
                                                2,
                                                0,
                                                data.filePath,
                                                text
                                            )
                                            VectorFileDataManager.getInstance().vectorFileDao.insert(obj)
                                        }
                                }else{
                                    MarkFileDataManager.getVectorFileMarkDao().updateOCRResult(data.filePath, "", 0)
                                }
                            } else {
                                AppLogger.w(TAG, " ocr result is empty")
                                MarkFileDataManager.getVectorFileMarkDao().updateOCRResult(data.filePath, "", 0)
                            }
                                bitmap.recycle()
                            }catch (e: Exception) {
                                e.printStackTrace()
                                // InterruptedException is rethrown so the outer catch ends the
                                // whole run; any other exception only skips the current file and
                                // the loop moves on.
                                if(e is InterruptedException){
                                    LogUtil.d(TAG,"OCR Interrupted 1:" + e.stackTraceToString())
                                    throw e
                                }
                                LogUtil.e(TAG, "Exception 1:${e.stackTraceToString()}")
                            }
                        }
                        // Runs after every pending row has been tried, so vectorization follows
                        // OCR.
                        VectorizationAdapter.invokeTransform()
                    }else{
                        AppLogger.d(TAG,"needOCRData is null or empty")
                    }
                    // This is skipped when an exception escapes the loop, so the OCR-running flag
                    // can stay true in that case.
                    AppGlobals.setKeepAlive(false)
                    if(PushHelper.isPushAvailable()){
                        BgKeepAliveUtil.stopAliveForegroundService(ContextUtil.getContext())
                    }
                    AppLogger.d(TAG,"thread id:${Thread.currentThread().name} " +
                            "cost:${(System.currentTimeMillis() - startTime)}")
                }catch (e: Exception){
                    e.printStackTrace()
                    // Interruptions and other errors end the run here after logging; nothing is
                    // rethrown to the executor.
                    if(e is InterruptedException){
                        LogUtil.d(TAG,"OCR Interrupted 2:" + e.stackTraceToString())
                    }
                    LogUtil.e(TAG, "Exception 2:${e.stackTraceToString()}")
                }finally {
                    // processedCount counts files for which detect returned, including those whose
                    // text was rejected, and is logged even after the stop return.
                    LogUtil.d(TAG,"ocr recognition processedCount:${processedCount} " +
                            "cost:${(System.currentTimeMillis() - startTime)} thread id:${Thread.currentThread().name}",true)
                }
            }
        }
    }
}
