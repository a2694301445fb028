/*
 * Uploads one byte range (a piece) of a local file to a remote endpoint and turns the outcome into
 * a DownloadResult for whoever runs this Callable. doUpload first picks the readable file and
 * loads the parent Task2. It then checks the network, reuses or fetches an upload URL, and posts
 * the range with part headers. onUploadProgress stores the piece's progress on each callback, and
 * updateTaskProgress rolls every piece of the remote task up into the Task2 fraction. Three kinds
 * of failure share a process-wide counter keyed by remote task id plus piece index: no network,
 * request exceptions and unsuccessful responses. The first three such failures each sleep, reset
 * the piece's stored progress and return 100120; the next returns a final error code.
 */
package app.mirror.download

import android.content.Context
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.CommonUtil
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.net.model.HttpHeaders
import com.syteza.net.model.HttpProgress
import com.syteza.net.request.base.FileRangeRequestBody
import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.Task2
import progress.RemoteTaskProgressManager
import dalsadex.DalsaDexAdapter
import com.syteza.net.OkHttpFacade
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.request.callback.convert.StringConvert
import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import kotlin.math.pow
import org.json.JSONException
import org.json.JSONObject
import okhttp3.Response

/**
 * One instance is bound to a single DownloadTaskInfo piece, and each call() runs one upload
 * attempt for it. The context field serves database access and string resources, while several
 * steps fetch their own context through ContextUtil.getContext() instead.
 */
class UploadTaskCallable(private var context: Context, private val taskInfo: DownloadTaskInfo) :
    Callable<DownloadResult> {

    @Throws(InterruptedException::class)
    override fun call(): DownloadResult {
        // Any InterruptedException raised by the backoff sleeps inside doUpload passes straight
        // through to the caller of call().
        return doUpload(taskInfo)
    }

    /**
     * Recomputes the parent task's overall progress from all stored piece rows of the same remote
     * task, persists it and broadcasts it. If no rows are returned, it does nothing.
     */
    private fun updateTaskProgress(task: Task2) {
        val dbMgr = FileIndexDBManager.getInstance(context)
        // These rows include the current piece, which onUploadProgress saved just before calling
        // here, so the sum already contains the latest byte count.
        val items = dbMgr.getTaskItems(task.remoteTaskId)
        if (items != null && !items.isEmpty()) {
            var uploadedSize: Long = 0
            for (item in items) {
                uploadedSize += item.currentSize
            }
            // The fraction is the sum of each piece's currentSize over the whole file's size. For
            // example, pieces at 4 MB and 2 MB of an 8 MB file give 6/8 = 0.75. This is float
            // division, so a totalSize of 0 yields Infinity or NaN instead of throwing.
            val fraction = (uploadedSize.toFloat()) / task.totalSize
            val context = ContextUtil.getContext()
            val taskDao = FileIndexDBManager.getInstance(context).taskDao
            task.setFraction(fraction)
            task.setCurrentSize(uploadedSize)
            task.setUpdateTime(System.currentTimeMillis())
            // The database row is written before the cap below, so it can hold 1.0 while the
            // broadcast gets the capped value.
            taskDao.updateEntity(task)
            // Only the in-memory task sent to RemoteTaskProgressManager is lowered to 0.99. A
            // fully uploaded sum is therefore never broadcast as 1.0 from this method.
            if (fraction == 1.0f) {
                task.setFraction(0.99f)
            }
            RemoteTaskProgressManager.sendProgress(task)
            LogUtil.d(
                TAG, "current fraction:" + fraction + " fileName" + task.fileName + " fileId" + task.fileId
                        + " RemoteTaskId" + taskInfo.remoteTaskId
            )
        }
    }

    /**
     * Returns the uploadUrl from a successful response's data object. Every other path returns an
     * empty string: a false result, a missing data object, or any exception. If data exists but
     * has no uploadUrl key, optString returns its fallback text, which doUpload rejects because it
     * does not start with http.
     */
    private fun fetchUploadUrl(targetFile: DownloadTaskInfo): String {
        try {
            val _fetch_url = "https://files-api.example/superfileapi/v1/uploadUrl"

            val postDatLoad = JSONObject()
            postDatLoad.put("type", 2)
            postDatLoad.put("modifyTime", targetFile.modifyTime)
            postDatLoad.put("localFileId", targetFile.localFileId)
            // The request body is the JSON built above, with type 2, the file's modifyTime and its
            // localFileId. The response text comes back as a string and is parsed right away, so
            // the calling worker thread waits for it.
            val postRequest = OkHttpFacade.post<String>(_fetch_url).upJson(postDatLoad).executeWithStrResponse()

            val responseJson = JSONObject(postRequest)

            // optBoolean defaults to false, so a body without a result field is handled like an
            // explicit failure.
            if (responseJson.optBoolean("result", false)) {
                val dataJson = responseJson.optJSONObject("data")
                if (dataJson != null) {
                    return dataJson.optString("uploadUrl", "FILE_NO_UPLOADING_URL")
                }
            } else {
                // After these diagnostics no URL is produced, and control falls through to the
                // empty-string return at the end.
                LogUtil.w(TAG, "||:: fetchUploadUrl response is false")
                val envDat = RuntimeEnvHelper.collectRuntimeEnv()
                val s = "battery no limit:" + envDat.isIgnoringBatteryOptimizations +
                        " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable +
                        " NetworkAvailable:" + envDat.networkAvailable +
                        " push available:" + envDat.pushAvailable
                LogUtil.d(TAG, "||:: fetchUploadUrl \n $s", true)
                CommonUtil.logNetworkInterfaces()
                CommonUtil.init()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.error(TAG, "||:: fetchUploadUrl backupInit e : " + e.message)
            val envDat = RuntimeEnvHelper.collectRuntimeEnv()
            val s = "battery no limit:" + envDat.isIgnoringBatteryOptimizations +
                    " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable +
                    " NetworkAvailable:" + envDat.networkAvailable +
                    " push available:" + envDat.pushAvailable
            LogUtil.d(TAG, "||:: fetchUploadUrl exception:${e.stackTraceToString()}\n $s", true)
            CommonUtil.logNetworkInterfaces()
            CommonUtil.init()
        }
        return ""
    }

    /**
     * For example, the path "/sdcard/a.bin" + remote id "r7" with index 3 gives
     * "/sdcard/a.binr7@3". The same string tags the upload request and is later given to cancelTag
     * to stop that request.
     */
    private fun buildRequestTag(path: String, index: Int): String {
        return String.format("%s@%s", path, index)
    }

    companion object {
        private const val TAG: String = "mirror UploadTaskCallable"
        /**
         * Retry counts shared by every instance in the process. The key is remoteTaskId
         * concatenated with the piece index, and the value is how many retries that key has used
         * so far. The network check, the request exception path and the unsuccessful-response path
         * all read and increment the same entry. This file only adds and increments entries and
         * never removes them.
         */
        private val retriedTaskInfoMap = Collections.synchronizedMap(HashMap<String, Int>())

        /**
         * Exponential backoff starting at 5 seconds, capped at 20 seconds.
         */
        private fun retrySleepMills(retryTimes: Int): Long {
            // Callers only pass 0, 1 or 2, because each retry path requires the count to be below
            // 3. That gives sleeps of 5000, 10000 and 20000 ms. A count of 3 would compute 40000
            // and be cut to 20000.
            return (5000 * 2.0.pow(retryTimes)).toLong().coerceAtMost(20000L)
        }
    }

    /**
     * Every outcome is reported through the returned DownloadResult rather than by throwing. The
     * codes are 0 on success, 100120 after a retry backoff, 3007 on cancel, and 3000, 3002, 3008
     * or 3009 on failure. The only exception that escapes is InterruptedException from
     * Thread.sleep.
     */
    @Throws(InterruptedException::class)
    fun doUpload(taskInfo: DownloadTaskInfo): DownloadResult {
        val startTime = System.currentTimeMillis()
        LogUtil.d(
            TAG, "||:: syncUploadFile, start source filename:" + taskInfo.fileName + " localFieldId:" + taskInfo.localFileId + " remoteTaskId:" + taskInfo.remoteTaskId + " Thread id: " + Thread.currentThread(), true
        )
        val resResult = DownloadResult()
        var fileToUpload = File(taskInfo.filePath)
        // The piece carries the file and the start and end offsets that FileRangeRequestBody reads
        // later. Any file substitution below must also update partFile.file, or the body would
        // read a different file from the one checked and measured here.
        val partFile = taskInfo.genFilePiece()
        // For paths under the Android data area, an existing temp cache copy named after the file
        // is preferred. Otherwise the path is converted through AndroidDataAccess. If that
        // conversion returns null, the original File is kept.
        if (AndroidDataAccess.isAndroidDataPath(taskInfo.filePath)) {
            val tmpFile = FileUtils.getTempCacheFile(taskInfo.fileName)
            var docFile: File? = tmpFile
            if (!tmpFile.exists()) {
                docFile = AndroidDataAccess.documentFileToFile(taskInfo.filePath)
                LogUtil.d(TAG, "transfer to documentFile: " + taskInfo.filePath)
            }
            if (docFile != null) {
                partFile.file = docFile
                fileToUpload = docFile
            }
        }

        // A missing path or a directory goes straight to the 3000 branch at the end, without
        // touching the network or the retry counter.
        if (fileToUpload.exists() && !fileToUpload.isDirectory) {
            // The parent task must be present in the local database. It is needed for logging, for
            // the status change and for every call to updateTaskProgress.
            val task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(taskInfo.remoteTaskId)
            if (null == task) {
                LogUtil.w(TAG, "||:: task is null.@RemoteTaskId:" + taskInfo.remoteTaskId)
                resResult.success = false
                resResult.resultCode = 3002
                resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                AppLogger.error(TAG, "||:: syncUploadFile, Main Task not found in DB, sth. went wrong")
                return resResult
            }
            //handle NetworkError when Uploading Mirror Tasks
            if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
                // A missing key counts as 0 retries, so the first three checks that find no
                // network take the retry branch.
                val retriedTimes = retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index] ?: 0
                val reason = context.getString(R.string.error_network_error)
                if (retriedTimes < 3) {
                    retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index] = retriedTimes + 1
                    TrackerEx.transferCommonEvent(
                        "Upload_Filepart_Fail", "need retry after upload piece exception:$reason",
                        "3009", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                    )
                    val delayTime = retrySleepMills(retriedTimes)
                    AppLogger.error(
                        TAG, "||:: 3 Retry " + (retriedTimes + 1) + "th time upload the " + taskInfo.index + "th piece" + " after " + delayTime + " mills. rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId
                    )
                    // This sleeps on the worker thread itself; an interrupt here leaves the method
                    // with InterruptedException before the progress reset.
                    Thread.sleep(delayTime)

                    // The piece's stored progress is cleared and saved, so a later attempt at this
                    // piece starts its reported progress from zero instead of the bytes from the
                    // failed attempt.
                    val tmpTaskInfo = FileIndexDBManager.getInstance(context).taskItemDao
                    taskInfo.setCurrentSize(0)
                    taskInfo.setFraction(0.0f)
                    taskInfo.setModifyTime(System.currentTimeMillis())
                    tmpTaskInfo.updateEntity(taskInfo)

                    // The result code is 100120 and the message is the localized network error;
                    // success is not set on this path.
                    resResult.resultCode = 100120
                    resResult.message = reason
                    return resResult
                }
                // This is reached when the count for this key is already 3. No sleep happens, and
                // the result is 3002 with the network error text as its message.
                TrackerEx.transferCommonEvent(
                    "Upload_Filepart_Fail", "upload piece failed.network still unavailable after retried 3 times.",
                    "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                )
                LogUtil.d(
                    TAG, ("syncUploadFile network still unavailable after retried 3 times." + " piece num:" + taskInfo.index + " rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId), true
                )
                resResult.resultCode = 3002
                resResult.message = reason
                return resResult
            }

            var uploadUrl: String? = null
            // Reuse the stored upload url while it is younger than one day, otherwise fetch a new one
            if (!TextUtils.isEmpty(taskInfo.url)) {
                uploadUrl = taskInfo.url
                // A missing or empty timestamp becomes 0, which always makes the URL count as
                // expired and forces a new fetch.
                val oldstamp = if (taskInfo.lastUpdateUrlTime.isNullOrEmpty()) {
                    0L
                } else {
                    taskInfo.lastUpdateUrlTime!!.toLong()
                }
                // The window is 24*60*60*1000 = 86,400,000 ms. For example, a URL stored 23 hours
                // ago is reused, while one stored 25 hours ago is fetched again.
                val effective = System.currentTimeMillis() - oldstamp < 24 * 60 * 60 * 1000L
                LogUtil.d(
                    TAG, " syncUploadFile, uploadUrl-is-effective: " + effective + ", uploadUrl : " + uploadUrl + ", fetchUploadUrlTime : " + oldstamp
                )
                if (!effective) {
                    uploadUrl = fetchUploadUrl(taskInfo)

                    val cur = System.currentTimeMillis()
                    // The timestamp and the URL are saved even when the fetch returned an empty
                    // string. On the next attempt taskInfo.url is then empty, so the else branch
                    // fetches again regardless of the timestamp.
                    taskInfo.lastUpdateUrlTime = "" + cur
                    taskInfo.url = uploadUrl

                    val tmpTaskInfo = FileIndexDBManager.getInstance(context).taskItemDao
                    tmpTaskInfo.updateEntity(taskInfo)
                    LogUtil.d(
                        TAG, " syncUploadFile, uploadUrl-out-of-date, uploadUrl : " + uploadUrl + ", fetchUploadUrlTime : " + cur
                    )
                }
            } else {
                // This handles a piece that has no stored URL yet, or one whose earlier fetch
                // stored an empty string. It always fetches, then saves the URL and the time.
                uploadUrl = fetchUploadUrl(taskInfo)

                val cur = System.currentTimeMillis()
                taskInfo.lastUpdateUrlTime = "" + cur
                taskInfo.url = uploadUrl

                val tmpTaskInfo = FileIndexDBManager.getInstance(context).taskItemDao
                tmpTaskInfo.updateEntity(taskInfo)
                LogUtil.d(
                    TAG, " syncUploadFile, uploadUrl-regain, uploadUrl : " + uploadUrl + ", fetchUploadUrlTime : " + cur
                )
            }

            // An empty string from fetchUploadUrl ends here with 3008. The retry counter is not
            // touched, so URL failures do not use up the three retries.
            if (TextUtils.isEmpty(uploadUrl)) {
                LogUtil.d(TAG, "||:: syncUploadFile, uploadUrl.isNullOrEmpty()", true)
                TrackerEx.transferCommonEvent(
                    "Ask_Url_Fail", "fetch uploadurl failed.localFileId:" + taskInfo.localFileId + ",filePath:" + taskInfo.filePath,
                    "3008", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                )
                resResult.success = false
                resResult.resultCode = 3008
                resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                return resResult
            }
            // This catches the placeholder returned when the response's data object has no
            // uploadUrl. It also catches any other value that is not an http or https URL.
            if (!uploadUrl!!.startsWith("http")) {
                TrackerEx.transferCommonEvent(
                    "Ask_Url_Fail", "fetch uploadurl not start with http.uploadUrl:$uploadUrl",
                    "3008", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                )
                resResult.success = false
                resResult.resultCode = 3008
                resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                LogUtil.d(TAG, "||:: syncUploadFile, uploadUrl-not-start-with-http, break.", true)
                return resResult
            }
            // The running status is set only on the in-memory Task2. It reaches the database when
            // updateTaskProgress saves this same object on the first progress callback.
            task.status = 1
            // Range carries this piece's start and end offsets, while the file-size header carries
            // the whole file's length. Commit is "true" only for the piece whose index equals
            // totalPieceCount. For example, with 4 pieces, index 4 sends true and indexes 1 to 3
            // send false.
            val headers =
                HttpHeaders()
                    .put("Connection", "close")
                    .put("Range", String.format("bytes=%s-%s", taskInfo.start, taskInfo.end))
                    .put("X-Lenovows-File-Size", "" + fileToUpload.length())
                    .put("X-Lenovows-Part-Count", "" + taskInfo.totalPieceCount)
                    .put("X-Lenovows-Part-Number", "" + taskInfo.index)
                    .put("X-Lenovows-Commit", if (taskInfo.index == taskInfo.totalPieceCount) "true" else "false")
            val requestTag = buildRequestTag(taskInfo.filePath + taskInfo.remoteTaskId, taskInfo.index)
            var response: Response? = null
            try {
                // Reads taskInfo.url, which every branch above has set to the same value as
                // uploadUrl.
                val postRequest = OkHttpFacade.post<String>(taskInfo.url)
                // The body streams only the bytes from partFile.start to partFile.end. Every
                // progress event runs onUploadProgress, which can abort the request by throwing
                // once the task is canceled.
                response = postRequest.tag(requestTag)
                    .headers(headers)
                    .params("piece", partFile)
                    .upRequestBody(FileRangeRequestBody(partFile.file, partFile.start, partFile.end))
                    .progressInterceptor { progress -> onUploadProgress(taskInfo, task, progress) }
                    .converter(StringConvert())
                    .execute()
            } catch (e: Exception) {
                // The progress interceptor throws once the task is canceled by the user
                if (DalsaDexAdapter.getInstance().isCanceledTask(taskInfo.remoteTaskId)) {
                    // Cleanup on cancel: the tagged request is canceled through the shared client,
                    // the task's pairs are dropped from DalsaDexAdapter, and the task row is
                    // checked.
                    try {
                        OkHttpFacade.cancelTag(OkHttpFacade.getInstance().getOkHttpClient(), requestTag)
                        DalsaDexAdapter.getInstance().removeTaskPairs(taskInfo.remoteTaskId)

                        val context = ContextUtil.getContext()
                        val runTask = FileIndexDBManager.getInstance(context).getTaskByRemoteId(taskInfo.remoteTaskId)
                        // Status 2 means another piece has already finished the cancel
                        // bookkeeping. This piece only returns 3007, so the canceled count and the
                        // finish broadcast happen once per task.
                        if (runTask != null && runTask.status == 2) {
                            LogUtil.w(TAG, "||:: @@@upload task " + taskInfo.remoteTaskId + " already canceled")
                            val result = DownloadResult()
                            result.success = false
                            result.resultCode = 3007
                            result.message = DownloadResult.getErrorMessage(resResult.resultCode)
                            return result
                        }

                        // The first piece to see the cancel marks the task with status 2 and
                        // result 1, records the 3007 message and the end time, saves it, counts it
                        // as canceled and sends the finish event.
                        if (runTask != null) {
                            runTask.status = 2
                            runTask.result = 1
                            runTask.errMsg = DownloadResult.getErrorMessage(3007)
                            runTask.endTime = System.currentTimeMillis()

                            val taskDao = ContextUtil.getContext()
                                .let { it1 -> FileIndexDBManager.getInstance(it1).taskDao }
                            taskDao.updateEntity(runTask)

                            MirrorTaskCount.incrementUploadCanceled()
                            RemoteTaskProgressManager.sendFinish(runTask)
                        }

                        AppLogger.error(
                            TAG, "||:: @@@task:" + taskInfo.remoteTaskId + " requestTag:" + requestTag + " cancelled at Task executing procedure uploadInterceptor"
                        )

                        val result = DownloadResult()
                        result.success = false
                        result.resultCode = 3007
                        result.message = DownloadResult.getErrorMessage(resResult.resultCode)
                        return result
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                    // This is reached only if the cleanup above threw. With response null, the
                    // code below takes the unsuccessful-response branch, so a failed cancel
                    // cleanup is counted as an ordinary failure and may be retried.
                    response = null
                } else {
                    // The full stack trace text is used both as the retry message and, further
                    // down, for matching known network error strings.
                    val reason = e.stackTraceToString()
                    val envDat = RuntimeEnvHelper.collectRuntimeEnv()
                    val s = "rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                            " \n battery no limit:" + envDat.isIgnoringBatteryOptimizations +
                            " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable +
                            " push available:" + envDat.pushAvailable
                    LogUtil.d(TAG, "||:: upload filepart failed partNum:" + taskInfo.index + " Exception:" + reason + " \n $s", true)
                    AppLogger.error(TAG, "Upload_Filepart_Fail exception 1:$reason")
                    resResult.success = false

                    val retriedTimes =
                        if (retriedTaskInfoMap.containsKey(taskInfo.remoteTaskId + taskInfo.index)) {
                            retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index]!!
                        } else {
                            0
                        }
                    // This is the same three-retry rule as the network check, and it shares the
                    // same counter. For example, one earlier no-network retry leaves only two
                    // retries for exceptions here.
                    if (retriedTimes < 3) {
                        retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index] = retriedTimes + 1
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail", "need retry after upload piece exception:$reason",
                            "3009", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                        )

                        val delayTime = retrySleepMills(retriedTimes)
                        AppLogger.error(
                            TAG, "||:: Retry " + (retriedTimes + 1) + "th time upload the " + taskInfo.index + "th piece" + " after " + delayTime + " mills. rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId
                        )
                        Thread.sleep(delayTime)

                        val tmpTaskInfo = FileIndexDBManager.getInstance(context).taskItemDao
                        taskInfo.setCurrentSize(0)
                        taskInfo.setFraction(0.0f)
                        taskInfo.setModifyTime(System.currentTimeMillis())
                        tmpTaskInfo.updateEntity(taskInfo)

                        resResult.resultCode = 100120
                        resResult.message = reason
                        return resResult
                    }
                    // Once retries are used up, exceptions whose stack trace mentions socket
                    // errors, timeouts, host resolution, connection aborts, an unexpected end of
                    // stream or a failed connection give 3009. Any other exception gives 3002.
                    if (reason.contains("java.net.SocketException", true) || reason.contains("java.net.SocketTimeoutException", true) || reason.contains("Unable to resolve host", true) || reason.contains("Software caused connection abort", true) || reason.contains("Unexpected end of stream", true) || reason.contains(
                            "Failed to connect", true
                        )
                    ) {
                        resResult.resultCode = 3009
                        resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail", "upload piece exception:$reason",
                            "3009", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                        )
                    } else {
                        resResult.resultCode = 3002
                        resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail", "upload piece exception else:$reason",
                            "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                        )
                    }
                    LogUtil.w(TAG, "syncUploadFile thread id:" + Thread.currentThread().name + " cost:" + (System.currentTimeMillis() - startTime))
                    return resResult
                }
            }
            // isSuccessful is true for HTTP status 200 to 299. A null response, which only the
            // failed cancel cleanup produces, goes to the else branch below.
            if (response != null && response.isSuccessful) {
                var responseStr: String? = null
                if (null != response.body()) {
                    // The body can be read only once, so this string is the only copy used for
                    // parsing.
                    responseStr = response.body()?.string()
                }
                if (responseStr != null) {
                    try {
                        val jsonObject = JSONObject(responseStr)
                        // The message first takes the server's errcode, or an empty string if it
                        // is absent. On failure it is replaced with the local error message, and
                        // on success it stays as it is.
                        resResult.message = jsonObject.optString("errcode")
                        // An HTTP success still needs result true in the JSON before the piece
                        // counts as uploaded. Any data object in the reply is passed on to the
                        // caller through resResult.data.
                        if (jsonObject.optBoolean("result", false)) {
                            LogUtil.d(TAG, "syncUploadFile,onProgress : 100")
                            resResult.success = true
                            resResult.resultCode = 0
                            val data = jsonObject.optJSONObject("data")
                            if (data != null) {
                                resResult.data = data
                            }
                        } else {
                            val envDat = RuntimeEnvHelper.collectRuntimeEnv()
                            val s = "rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                                    " \n battery no limit:" + envDat.isIgnoringBatteryOptimizations +
                                    " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable +
                                    " push available:" + envDat.pushAvailable
                            LogUtil.d(TAG, "||:: Upload_Filepart_Fail 1:$responseStr \n $s", true)
                            TrackerEx.transferCommonEvent(
                                "Upload_Filepart_Fail", "upload piece failed. response result is false",
                                "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                            )
                            resResult.success = false
                            resResult.resultCode = 3002
                            resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                        }
                    } catch (e: JSONException) {
                        // A body that is not valid JSON gives 3002 at once. The HTTP exchange
                        // itself succeeded, so the retry counter is not used.
                        val reason = e.stackTraceToString()
                        val envDat = RuntimeEnvHelper.collectRuntimeEnv()
                        val s = "rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                                " \n battery no limit:" + envDat.isIgnoringBatteryOptimizations +
                                " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable +
                                " push available:" + envDat.pushAvailable
                        AppLogger.error(TAG, "||:: Upload_Filepart_Fail 2 Exception:$reason \n $s")
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail", "upload piece failed after response. exception:$reason",
                            "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                        )
                        resResult.success = false
                        resResult.resultCode = 3002
                        resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                        return resResult
                    }
                } else {
                    // A missing body on an HTTP success also gives a final 3002 with no retry.
                    val envDat = RuntimeEnvHelper.collectRuntimeEnv()
                    val s = "rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                            " \n battery no limit:" + envDat.isIgnoringBatteryOptimizations + " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable + " push available:" + envDat.pushAvailable
                    AppLogger.error(TAG, "||:: Upload_Filepart_Fail 3:responseStr is null or empty \n $s")
                    TrackerEx.transferCommonEvent(
                        "Upload_Filepart_Fail", "upload piece failed. responseStr is null or empty",
                        "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                    )

                    resResult.success = false
                    resResult.resultCode = 3002
                    resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
                }
            } else {
                val envDat = RuntimeEnvHelper.collectRuntimeEnv()
                val s = "rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                        " \n battery no limit:" + envDat.isIgnoringBatteryOptimizations +
                        " tempWhiteList available:" + envDat.isAddTempIdleWhiteListServiceAvailable +
                        " NetworkAvailable:" + envDat.networkAvailable +
                        " push available:" + envDat.pushAvailable
                AppLogger.error(TAG, "||:: Upload_Filepart_Fail 4 response:$response \n $s")
                resResult.success = false
                // If response is null this sets the text "null". The message is then replaced on
                // both exits below.
                resResult.message = response.toString()
                //handle Non-NetworkError when Uploading Mirror Tasks

                val retriedTimes =
                    if (retriedTaskInfoMap.containsKey(taskInfo.remoteTaskId + taskInfo.index)) {
                        retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index]!!
                    } else {
                        0
                    }

                // Unsuccessful HTTP statuses use the same shared counter and the same backoff as
                // the exception path. The first three failures for a key each return 100120 after
                // sleeping.
                if (retriedTimes < 3) {
                    retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index] = retriedTimes + 1
                    TrackerEx.transferCommonEvent(
                        "Upload_Filepart_Fail", "upload piece failed.response:$response",
                        "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                    )

                    val delayTime = retrySleepMills(retriedTimes)
                    AppLogger.error(
                        TAG, "||:: 2 Retry " + (retriedTimes + 1) + "th time upload the " + taskInfo.index + "th piece" + " after " + delayTime + " mills. rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId
                    )
                    Thread.sleep(delayTime)

                    val tmpTaskInfo = FileIndexDBManager.getInstance(context).taskItemDao
                    taskInfo.setCurrentSize(0)
                    taskInfo.setFraction(0.0f)
                    taskInfo.setModifyTime(System.currentTimeMillis())
                    tmpTaskInfo.updateEntity(taskInfo)

                    // Unlike the other retry paths, the message here stays the response's toString
                    // text set above.
                    resResult.resultCode = 100120
                    return resResult
                }
                //request fail
                TrackerEx.transferCommonEvent(
                    "Upload_Filepart_Fail", "upload piece failed.response:$response",
                    "3002", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
                )
                // The body is read only for this log line. The result message is the local error
                // text for 3002.
                var responseStr: String? = null
                if (response != null) {
                    responseStr = response.body()?.string()
                }
                LogUtil.d(TAG, "syncUploadFile response " + responseStr)
                resResult.resultCode = 3002
                resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
            }
            LogUtil.w(TAG, "syncUploadFile thread id:" + Thread.currentThread().name + " cost:" + (System.currentTimeMillis() - startTime))
            return resResult
        } else {
            // This is the outcome for a path that does not exist or is a directory, including an
            // Android data path whose temp copy and conversion both failed. It returns 3000.
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile", "filepath is not exist or is directory.taskInfo.filepath:" + taskInfo.filePath,
                "3000", "F", taskInfo.remoteTaskId, taskInfo.did, Devices.getCurrentOpDevice()
            )
            resResult.success = false
            resResult.resultCode = 3000
            resResult.message = DownloadResult.getErrorMessage(resResult.resultCode)
            return resResult
        }
    }

    /**
     * Runs for every progress event of the request. It saves the piece's latest total, current
     * size and fraction, and refreshes the parent task through updateTaskProgress. Only after that
     * does it check for a cancel, so the last reported bytes are already stored when the abort
     * happens.
     */
    private fun onUploadProgress(taskInfo: DownloadTaskInfo, task: Task2, progress: HttpProgress) {
        LogUtil.d(
            TAG, "syncUploadFile uploadInterceptor, innerProgress " + progress + "\n  tag: " + progress.tag + " filePath: " + progress.filePath + " fraction: " + progress.fraction + " totalSize: " + progress.totalSize + " currentSize: " + progress.currentSize
        )
        //upload piece
        taskInfo.setTotalSize(progress.totalSize)
        taskInfo.setCurrentSize(progress.currentSize)
        taskInfo.setFraction(progress.fraction)
        taskInfo.setModifyTime(System.currentTimeMillis())
        // Saving the piece row first matters because updateTaskProgress reads all piece rows of
        // the remote task from the database, not from memory.
        val dittoTaskInfo = FileIndexDBManager.getInstance(context).taskItemDao
        dittoTaskInfo.updateEntity(taskInfo)
        updateTaskProgress(task)

        // Abort the running request once the task has been canceled
        if (DalsaDexAdapter.getInstance().isCanceledTask(taskInfo.remoteTaskId)) {
            // The exception leaves the request's execute() and is handled in doUpload's catch.
            // That catch checks isCanceledTask again to tell a cancel apart from a real failure.
            throw RuntimeException("user canceled")
        }
    }
}
