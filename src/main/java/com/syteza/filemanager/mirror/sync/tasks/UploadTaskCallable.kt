/*
 * Uploads one byte range (piece) of a local file over HTTP and reports the outcome as a
 * RemoteBool, run as a Callable on a worker thread. syncUploadFile resolves a readable local file,
 * loads the parent Task2 from the local database, checks the network, then reuses or refetches the
 * piece's upload URL before posting the range with headers giving the piece position. During the
 * upload, each progress callback saves the piece row and recomputes the parent task's progress
 * through calculateTaskProgress; the callback throws when the task has been cancelled, which
 * aborts the request. Failures are counted per task and piece in a map shared by all instances.
 * Until the count reaches three, the call sleeps with exponential backoff, clears the piece
 * progress and returns code 100120; after that it returns a final error code.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.Context
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.BuildConfig
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.account.TaskDao
import app.account.TaskInfoDao
import app.taskdb.model.Task2
import app.taskdb.model.DownloadTaskInfo
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.CommonUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import com.syteza.net.model.HttpHeaders
import com.syteza.net.request.PostRequest
import com.syteza.net.request.base.MultipartRequestBody
import com.syteza.net.request.callback.convert.StringConvert
import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import kotlin.math.pow
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Wraps one upload piece for an executor, where context is used for database access and string
 * lookup, and taskInfo is the piece row that call() uploads. The companion holds the backoff rule
 * and the retry counts shared across instances. The delay is min(5000 * 2^n, 20000) ms, and
 * callers pass n = retries so far minus one, so the first three retries wait 5000, 10000 and 20000
 * ms; n = 3 would give 40000, clamped to 20000. The counts live in a synchronized map because
 * pieces upload on several threads. An upload URL counts as valid for 24 hours, which is
 * 86,400,000 ms.
 */
class UploadTaskCallable(var context: Context, private val taskInfo: DownloadTaskInfo) : Callable<RemoteBool> {

    companion object {

        const val TAG = "mirror UploadTaskCallable"

        // 最大重试次数
        private const val RETRY_MAX_TIMES = 3

        //// >> 重试策略相关参数，这里使用的是指数后退算法。
        // 重试其实毫秒数。用来计算每次重试的时间间隔
        private const val RETRY_INIT_GAP = 5000
        // 指数后退因子
        private const val RETRY_FACTOR = 2.0
        // 计算得出的时间间隔
        private fun getRetryTimeGap(retryTimes: Int) = kotlin.math.min(
                (RETRY_INIT_GAP * RETRY_FACTOR.pow(
                    retryTimes.toDouble()
                )).toLong(),
            RETRY_MAX_TIME_GAP
        ) // 取计算得出的时间间隔和最大重试时间间隔的较小值

        // 最大重试时间间隔，单位毫秒
        private const val RETRY_MAX_TIME_GAP = 20 * 1000L

        //已经重试的任务，做一个map缓存，方便下次重试的时候使用
        private val retriedTaskInfoMap: MutableMap<String, Int> =
            Collections.synchronizedMap(HashMap())

        // UploadUrl 有效期
        private const val UPLOADURL_PERIOD_OF_VALIDITY = 24 * 60 * 60 * 1000
    }

    /**
     * Blocks the calling thread for the whole attempt, including any backoff sleep and the
     * synchronous HTTP execute.
     */
    override fun call(): RemoteBool {
        return syncUploadFile(taskInfo)
    }

    /**
     * 同步上传单个文件的某个分片
     * @param taskInfo 文件分片
     */
    fun syncUploadFile(taskInfo: DownloadTaskInfo): RemoteBool {
        // Start time for the cost line logged on the paths that fall through to the end.
        val callStartTime = System.currentTimeMillis()
        LogUtil.d(
            TAG,
            "||:: syncUploadFile, start source filename:${taskInfo.fileName} localFieldId:${taskInfo.localFileId} remoteTaskId:${taskInfo.remoteTaskId} Thread id: ${Thread.currentThread()}",
            true
        )

        // Every exit path below sets code on this object; success is set to true only after the
        // server answers with result true.
        val bool = RemoteBool()

        // genFilePiece supplies the file, start and end that build the multipart body, so any
        // change to filePiece.file below changes which bytes are sent.
        var targetFile: File? = File(taskInfo.filePath)
        val filePiece = taskInfo.genFilePiece()

        // A file under the Android data directory may not be directly readable, so an upload cache
        // copy named after fileName is preferred. If there is no cached copy, documentFileToFile
        // is tried. When both fail, the raw path is restored so that the existence check below
        // rejects it with code 3000.
        if (AndroidDataAccess.isAndroidDataPath(taskInfo.filePath)) {
            targetFile = FileUtils.getLeFileUploadCacheFile(taskInfo.fileName)
            if (!targetFile.exists()) {
                targetFile = AndroidDataAccess.documentFileToFile(taskInfo.filePath)
                LogUtil.d(
                    TAG,
                    "transfer to documentFile: ${taskInfo.filePath}"
                )
            }

            if (targetFile != null) {
                filePiece.file = targetFile
            } else {
                targetFile = File(taskInfo.filePath)
            }
        }

        // 文件不在或为文件夹,中断任务，返回错误
        if (targetFile == null || !targetFile.exists() || targetFile.isDirectory) {
            // Reports a missing file or a directory as code 3000 and stops without touching the
            // database.
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "filepath is not exist or is directory.taskInfo.filepath:${taskInfo.filePath}",
                "3000",
                "F",
                taskInfo.remoteTaskId,
                taskInfo.dlDevice,
                Devices.getCurrentOpDevice()
            )

            bool.success = false
            bool.code = 3000
            bool.errMsg = RemoteBool.codeToMsg(bool.code)
            return bool
        }
        // 从本地数据库查询主任务
        val appContext = ContextUtil.getContext()
        // The parent task is required for progress aggregation, status changes and logging; when
        // no row exists for remoteTaskId, the piece cannot proceed and the call returns 3002.
        val task =
            FileIndexDBManager.getInstance(appContext).getTaskByRemoteId(taskInfo.remoteTaskId)
        if (task == null) {
            LogUtil.w(
                TAG,
                "||:: task is null.@RemoteTaskId:${taskInfo.remoteTaskId}"
            )
            bool.success = false
            bool.code = 3002
            bool.errMsg = RemoteBool.codeToMsg(bool.code)
            AppLogger.e(TAG, "||:: syncUploadFile, Main Task not found in DB, sth. went wrong")
            return bool
        }

        // 网络不可用时按重试策略处理
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            // The retry key joins remoteTaskId and the piece index, so each piece of each task
            // keeps its own count in the shared map.
            val key = "${taskInfo.remoteTaskId}${taskInfo.index}"
            // 相同任务以及相同分片已重试次数
            val retriedTimes = retriedTaskInfoMap[key] ?: 0
            val errmsg = context.getString(R.string.error_network_error)
            // With RETRY_MAX_TIMES = 3, stored counts 0, 1 and 2 lead to a retry, which stores 1,
            // 2 and 3. A stored 3 falls through to the final failure below.
            if (retriedTimes < RETRY_MAX_TIMES) {// 需要重试
                val curRetriedTimes = retriedTimes + 1
                retriedTaskInfoMap[key] = curRetriedTimes
                TrackerEx.transferCommonEvent(
                    "Upload_Filepart_Fail",
                    "need retry after upload piece exception:${errmsg}",
                    "3009",
                    taskInfo.remoteTaskId,
                    taskInfo.dlDevice,
                    Devices.getCurrentOpDevice()
                )

                // 等一等，间隔一段时间后进行重试
                val retryTimeGap = getRetryTimeGap(curRetriedTimes - 1)

                AppLogger.e(
                    TAG,
                    "||:: 3 Retry ${curRetriedTimes}th time upload the ${taskInfo.index}th piece after $retryTimeGap mills. rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}"
                )

                // The sleep holds this worker thread for the backoff delay. The piece progress is
                // then zeroed and saved, so the next scheduled attempt restarts the piece from its
                // first byte.
                Thread.sleep(retryTimeGap)
                // 将taskInfo的分片进度清空，等待下次调度后再重新上传
                FileIndexDBManager.getInstance(context).taskItemDao.let { taskinfoDao: TaskInfoDao ->
                    taskInfo.currentSize = 0
                    taskInfo.fraction = 0F
                    taskInfo.modifyTime = System.currentTimeMillis()
                    taskinfoDao.updateEntity(taskInfo)
                }
                // Code 100120 is what every retry branch in this method returns, kept distinct
                // from the final codes 3002, 3008 and 3009.
                bool.code = 100120
                bool.errMsg = errmsg
                return bool
            }
            //重试耗尽
            TrackerEx.transferCommonEvent(
                "Upload_Filepart_Fail",
                "upload piece failed.network still unavailable after retried $RETRY_MAX_TIMES times.",
                "3002",
                taskInfo.remoteTaskId,
                taskInfo.dlDevice,
                Devices.getCurrentOpDevice()
            )

            // 网络一直不可用，直到重试次数耗尽，分片上传失败
            LogUtil.d(
                TAG,
                "syncUploadFile network still unavailable after retried $RETRY_MAX_TIMES times. piece num:${taskInfo.index} rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}",
                true
            )
            // After the retries run out, the localized network error text is returned as errMsg
            // instead of the codeToMsg text used elsewhere.
            bool.code = 3002
            bool.errMsg = errmsg
            return bool
        }

        // The URL is reused when one is stored and younger than 24 hours; otherwise it is fetched,
        // then stored on the piece row together with the fetch time.
        var uploadUrl: String?

        if (!TextUtils.isEmpty(taskInfo.url)) {
            uploadUrl = taskInfo.url
            // lastUpdateUrlTime holds epoch milliseconds as a string. A missing value becomes 0,
            // which makes any stored URL count as expired.
            var fetchUploadUrlTime =
                if (taskInfo.lastUpdateUrlTime.isNullOrEmpty()) 0L else taskInfo.lastUpdateUrlTime!!.toLong()
            // For example, a URL fetched 25 hours ago gives a difference of 90,000,000 ms, which
            // is not below 86,400,000, so it is fetched again.
            val uploadUrlIsEffective =
                (System.currentTimeMillis() - fetchUploadUrlTime) < UPLOADURL_PERIOD_OF_VALIDITY

            LogUtil.d(
                TAG,
                " syncUploadFile, uploadUrl-is-effective: $uploadUrlIsEffective, uploadUrl : $uploadUrl, fetchUploadUrlTime : $fetchUploadUrlTime"
            )

            if (!uploadUrlIsEffective) {
                // fetchUploadUrl returns an empty string on failure. Storing that empty URL does
                // not stop a later fetch, because an empty url sends the next call down the else
                // branch.
                uploadUrl = fetchUploadUrl(taskInfo)
                fetchUploadUrlTime = System.currentTimeMillis()
                taskInfo.lastUpdateUrlTime = fetchUploadUrlTime.toString()
                taskInfo.url = uploadUrl
                FileIndexDBManager.getInstance(context).taskItemDao.let { taskinfoDao: TaskInfoDao ->
                    taskinfoDao.updateEntity(taskInfo)
                }
                LogUtil.d(
                    TAG,
                    " syncUploadFile, uploadUrl-out-of-date, uploadUrl : $uploadUrl, fetchUploadUrlTime : $fetchUploadUrlTime"
                )
            }
        } else {
            // No stored URL, so one is always fetched and saved along with the current time.
            uploadUrl = fetchUploadUrl(taskInfo)
            val fetchUploadUrlTime = System.currentTimeMillis()
            taskInfo.lastUpdateUrlTime = fetchUploadUrlTime.toString()
            taskInfo.url = uploadUrl
            FileIndexDBManager.getInstance(context).taskItemDao.let { taskinfoDao: TaskInfoDao ->
                taskinfoDao.updateEntity(taskInfo)
            }
            LogUtil.d(
                TAG,
                " syncUploadFile, uploadUrl-regain, uploadUrl : $uploadUrl, fetchUploadUrlTime : $fetchUploadUrlTime"
            )
        }

        // An empty URL means fetchUploadUrl failed; the piece ends with code 3008 and no retry
        // count.
        if (uploadUrl.isNullOrEmpty()) {
            LogUtil.d(
                TAG,
                "||:: syncUploadFile, uploadUrl.isNullOrEmpty()",
                true
            )
            TrackerEx.transferCommonEvent(
                "Ask_Url_Fail",
                "fetch uploadurl failed.localFileId:${taskInfo.localFileId},filePath:${taskInfo.filePath}",
                "3008",
                taskInfo.remoteTaskId,
                taskInfo.dlDevice,
                Devices.getCurrentOpDevice()
            )
            //上传地址不对
            bool.success = false
            bool.code = 3008
            bool.errMsg = RemoteBool.codeToMsg(bool.code)
            return bool
        }
        // This also catches the FILE_NO_UPLOADING_URL default that fetchUploadUrl returns when the
        // response data has no uploadUrl, ending with 3008.
        if (!uploadUrl.startsWith("http")) {
            //上传地址不对
            TrackerEx.transferCommonEvent(
                "Ask_Url_Fail",
                "fetch uploadurl not start with http.uploadUrl:${uploadUrl}",
                "3008",
                taskInfo.remoteTaskId,
                taskInfo.dlDevice,
                Devices.getCurrentOpDevice()
            )
            bool.success = false
            bool.code = 3008
            bool.errMsg = RemoteBool.codeToMsg(bool.code)
            LogUtil.d(
                TAG,
                "||:: syncUploadFile, uploadUrl-not-start-with-http, break.",
                true
            )
            return bool
        }

        // The status is set only on the in-memory task; it reaches the database when
        // calculateTaskProgress saves this same object from the progress callback.
        task.status = 1
        // Range carries this piece's start and end, the size header carries the whole file length,
        // and commit is true only when index equals totalPieceCount. For example, with four
        // pieces, only the piece with index 4 sends true.
        val headers: HttpHeaders =
            HttpHeaders().put(
                "Connection",
                "close"
            )
                .put("Range", String.format("bytes=%s-%s", taskInfo.start, taskInfo.end))
                .put("X-Lenovows-File-Size", targetFile.length().toString())
                .put("X-Lenovows-Part-Count", taskInfo.totalPieceCount.toString())
                .put("X-Lenovows-Part-Number", taskInfo.index.toString())
                .put(
                    "X-Lenovows-Commit",
                    if (taskInfo.index == taskInfo.totalPieceCount) "true" else "false"
                )

        var request: PostRequest<String>?
        var response: Response? = null

        // For example, a file path "/sdcard/a.txt", remoteTaskId "R1" and index 2 give the tag
        // "/sdcard/a.txtR1@2". The cancel path uses this tag to find this exact request.
        val requestTag = generateRequestTag(taskInfo.filePath + taskInfo.remoteTaskId, taskInfo.index)

        try {
            // At this point taskInfo.url holds the same value as uploadUrl, because every branch
            // above assigns the two together.
            request = OkHttpFacade.post<String>(taskInfo.url)
                .tag(requestTag)
                .headers(headers)
                .params("piece", filePiece)
                .upRequestBody(
                    MultipartRequestBody(
                        filePiece.file, filePiece.start, filePiece.end
                    )
                )
                .progressInterceptor { innerProgress ->

                    LogUtil.d(
                        TAG,
                        "syncUploadFile uploadInterceptor, innerProgress $innerProgress\n" +
                                "  tag: ${innerProgress.tag} filePath: ${innerProgress.filePath} fraction: ${innerProgress.fraction} totalSize: ${innerProgress.totalSize} currentSize: ${innerProgress.currentSize}"
                    )

                    // Each progress event saves the piece's size, bytes sent and fraction, then
                    // recomputes the parent task from all piece rows. Throwing when the task is
                    // cancelled aborts execute, and the catch below then sees isCanceled as true.
                    taskInfo.pieceSize = innerProgress.totalSize
                    taskInfo.currentSize = innerProgress.currentSize
                    taskInfo.fraction = innerProgress.fraction
                    taskInfo.modifyTime = System.currentTimeMillis()

                    FileIndexDBManager.getInstance(context).taskItemDao.let { taskinfoDao: TaskInfoDao ->
                        taskinfoDao.updateEntity(taskInfo)
                    }

                    calculateTaskProgress(task)
                    if (DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)) {
                        throw RuntimeException("user canceled")
                    }
                }
                .converter(StringConvert())
            // The request runs synchronously on this thread; a thrown exception, including the
            // cancellation thrown above, skips straight to the catch.
            response = request.execute()
        } catch (ex: Exception) {
            // The cancellation flag decides between the two catch branches: a non-cancelled
            // exception goes through retry counting, and a cancelled one goes through task
            // cleanup.
            val isCanceled = DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)
            if (!isCanceled) {
                // The stack trace text is kept both for errMsg on retry and for matching network
                // error signatures once the retries run out.
                val errTraceStr = ex.stackTraceToString()
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                LogUtil.d(
                    TAG,
                    "||:: upload filepart failed partNum:${taskInfo.index} Exception:${errTraceStr} \n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} push available:${runtimeEnvData.pushAvailable}",
                    true
                )
                AppLogger.e(TAG, "Upload_Filepart_Fail exception 1:${errTraceStr}")
                bool.success = false

                val key = "${taskInfo.remoteTaskId}${taskInfo.index}"
                // 相同任务以及相同分片已重试次数
                val retriedTimes = retriedTaskInfoMap[key] ?: 0
                // This uses the same count and backoff rule as the network-unavailable branch, so
                // a piece gets three retries in total across both kinds of failure.
                if (retriedTimes < RETRY_MAX_TIMES) {// 需要重试
                    val curRetriedTimes = retriedTimes + 1
                    retriedTaskInfoMap[key] = curRetriedTimes
                    TrackerEx.transferCommonEvent(
                        "Upload_Filepart_Fail",
                        "need retry after upload piece exception:${errTraceStr}",
                        "3009",
                        taskInfo.remoteTaskId,
                        taskInfo.dlDevice,
                        Devices.getCurrentOpDevice()
                    )

                    // 等一等，间隔一段时间后进行重试
                    val retryTimeGap = getRetryTimeGap(curRetriedTimes - 1)

                    AppLogger.e(
                        TAG,
                        "||:: Retry ${curRetriedTimes}th time upload the ${taskInfo.index}th piece after $retryTimeGap mills. rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}"
                    )

                    // 上传异常，短暂停顿后清空分片进度
                    Thread.sleep(retryTimeGap)
                    FileIndexDBManager.getInstance(context).taskItemDao.let { taskinfoDao: TaskInfoDao ->
                        taskInfo.currentSize = 0
                        taskInfo.fraction = 0F
                        taskInfo.modifyTime = System.currentTimeMillis()
                        taskinfoDao.updateEntity(taskInfo)
                    }
                    // 一直重试，到重试的次数达到了上限再说

                    bool.code = 100120
                    // On a retry, errMsg carries the full stack trace rather than a code message.
                    bool.errMsg = errTraceStr
                    return bool
                } else {
                    //重试耗尽
                    if (errTraceStr.contains("java.net.SocketException", ignoreCase = true)
                        || errTraceStr.contains("java.net.SocketTimeoutException", ignoreCase = true)
                        || errTraceStr.contains("Unable to resolve host", ignoreCase = true)
                        || errTraceStr.contains("Software caused connection abort", ignoreCase = true)
                        || errTraceStr.contains("Unexpected end of stream", ignoreCase = true)
                        || errTraceStr.contains("Failed to connect", ignoreCase = true)
                    ) {
                        bool.code = 3009
                        bool.errMsg = RemoteBool.codeToMsg(bool.code)
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail",
                            "upload piece exception:${errTraceStr}",
                            "3009",
                            taskInfo.remoteTaskId,
                            taskInfo.dlDevice,
                            Devices.getCurrentOpDevice()
                        )
                    } else {
                        bool.code = 3002
                        bool.errMsg = RemoteBool.codeToMsg(bool.code)
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail",
                            "upload piece exception else:${errTraceStr}",
                            "3002",
                            taskInfo.remoteTaskId,
                            taskInfo.dlDevice,
                            Devices.getCurrentOpDevice()
                        )
                    }
                    LogUtil.w(
                        TAG,
                        "syncUploadFile thread id:${Thread.currentThread().name} cost:${System.currentTimeMillis() - callStartTime}"
                    )
                    return bool
                }
            }
            // This is the cancellation cleanup. It cancels the tagged request on the shared
            // client, clears the adapter's cached data for the task and reloads the task row, so
            // that a status already written elsewhere is seen.
            try {
                val client = OkHttpFacade.getInstance().getOkHttpClient()
                OkHttpFacade.cancelTag(client, requestTag)

                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(taskInfo.remoteTaskId)

                val appContext = ContextUtil.getContext()
                val task = FileIndexDBManager.getInstance(appContext)
                    .getTaskByRemoteId(taskInfo.remoteTaskId)

                // Status 2 already set means another component has finished the task, so the call
                // returns 3007 without writing the row or counting the cancellation again.
                if (task != null && task.status == 2) {
                    // 任务已经被别的地方结束掉了，本地不用继续操作
                    LogUtil.w(
                        TAG,
                        "||:: @@@upload task ${taskInfo.remoteTaskId} already canceled"
                    )
                    val tmpBool = RemoteBool()
                    tmpBool.success = false
                    tmpBool.code = 3007
                    tmpBool.errMsg = RemoteBool.codeToMsg(tmpBool.code)
                    return tmpBool
                }

                // Otherwise, the task is marked finished here, with status 2, result 1, the 3007
                // message and an end time. It is then saved, counted as a cancelled upload, and
                // the finish is broadcast.
                if (task != null) {
                    task.status = 2
                    task.result = 1
                    task.errMsg = RemoteBool.codeToMsg(3007)
                    task.endTime = System.currentTimeMillis()
                    val appContext = ContextUtil.getContext()
                    FileIndexDBManager.getInstance(appContext).taskDao.updateEntity(task)
                    MirrorTaskCount.incrementUploadCanceled()
                    RemoteTaskProgressManager.notifyTaskFinish(task)
                }
                AppLogger.e(
                    TAG,
                    "||:: @@@task:${taskInfo.remoteTaskId} requestTag:$requestTag cancelled at Task executing procedure uploadInterceptor"
                )
                val tmpBool = RemoteBool()
                tmpBool.success = false
                tmpBool.code = 3007
                tmpBool.errMsg = RemoteBool.codeToMsg(tmpBool.code)
                return tmpBool
            } catch (e: Exception) {
                // If the cleanup throws, execution continues below with response still null, which
                // lands in the failure branch and its retry counting.
                e.printStackTrace()
            }
        }

        // Copying the var into a val lets the compiler smart-cast it to non-null inside the check.
        val response1 = response
        if (response1 != null && response1.isSuccessful) {

            // The body can be read only once; this string is the only copy used for parsing.
            val responseStr = response1.body()?.string()
            if (BuildConfig.DEBUG) {
                LogUtil.d(
                    TAG,
                    "||:: syncUploadFile success response $responseStr"
                )
            }

            if (responseStr != null) {
                try {
                    val jsonObj = JSONObject(responseStr)
                    // errMsg first holds the server's errcode. It stays that way on success and is
                    // replaced by the 3002 message when result is false.
                    val errcode = jsonObj.optString("errcode")
                    bool.errMsg = errcode

                    // A response with result false ends the piece with 3002 at once; only
                    // exceptions, non-2xx answers and a null response are counted against the
                    // retry limit.
                    val result = jsonObj.optBoolean("result", false)
                    if (result) {
                        LogUtil.d(
                            TAG,
                            "syncUploadFile,onProgress : 100"
                        )
                        bool.success = true
                        bool.code = 0
                    } else {
                        val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                        LogUtil.d(
                            TAG,
                            "||:: Upload_Filepart_Fail 1:${responseStr} \n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} push available:${runtimeEnvData.pushAvailable}",
                            true
                        )
                        bool.success = false
                        TrackerEx.transferCommonEvent(
                            "Upload_Filepart_Fail",
                            "upload piece failed. response result is false",
                            "3002",
                            taskInfo.remoteTaskId,
                            taskInfo.dlDevice,
                            Devices.getCurrentOpDevice()
                        )
                        bool.code = 3002
                        bool.errMsg = RemoteBool.codeToMsg(bool.code)
                    }
                    // The server's data object is attached only when result is true, so the caller
                    // sees data only for a successful piece.
                    val dataJsonBObj = jsonObj.optJSONObject("data")
                    if (result && dataJsonBObj != null) {
                        bool.setData(dataJsonBObj)
                    }
                } catch (e: JSONException) {
                    // An unparseable body returns 3002 immediately, before the cost log at the end
                    // of the method.
                    val errTraceStr = e.stackTraceToString()
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    AppLogger.e(
                        TAG,
                        "||:: Upload_Filepart_Fail 2 Exception:${errTraceStr} \n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} push available:${runtimeEnvData.pushAvailable}"
                    )
                    bool.success = false
                    bool.code = 3002
                    bool.errMsg = RemoteBool.codeToMsg(bool.code)
                    TrackerEx.transferCommonEvent(
                        "Upload_Filepart_Fail",
                        "upload piece failed after response. exception:$errTraceStr",
                        "3002",
                        taskInfo.remoteTaskId,
                        taskInfo.dlDevice,
                        Devices.getCurrentOpDevice()
                    )
                    return bool
                }
            } else {
                // A successful HTTP status with no body is treated like a rejected piece: code
                // 3002 and no retry.
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                AppLogger.e(
                    TAG,
                    "||:: Upload_Filepart_Fail 3:responseStr is null or empty \n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} push available:${runtimeEnvData.pushAvailable}"
                )
                TrackerEx.transferCommonEvent(
                    "Upload_Filepart_Fail",
                    "upload piece failed. responseStr is null or empty",
                    "3002",
                    taskInfo.remoteTaskId,
                    taskInfo.dlDevice,
                    Devices.getCurrentOpDevice()
                )
                bool.success = false
                bool.code = 3002
                bool.errMsg = RemoteBool.codeToMsg(bool.code)
            }
        } else {
            //上传文件失败,网络问题或者其他
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            // A null response or a non-2xx status goes through the same three-retry backoff as an
            // exception.
            AppLogger.e(
                TAG,
                "||:: Upload_Filepart_Fail 4 response:${response} \n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}"
            )
            bool.success = false
            // When response is null, toString gives the text "null". A final failure replaces this
            // with the 3002 message below.
            bool.errMsg = response.toString()

            val key = "${taskInfo.remoteTaskId}${taskInfo.index}"
            // 相同任务以及相同分片已重试次数
            val retriedTimes = retriedTaskInfoMap[key] ?: 0

            if (retriedTimes < RETRY_MAX_TIMES) {// 需要重试
                val curRetriedTimes = retriedTimes + 1
                retriedTaskInfoMap[key] = curRetriedTimes
                TrackerEx.transferCommonEvent(
                    "Upload_Filepart_Fail",
                    "upload piece failed.response:${response}",
                    "3002",
                    taskInfo.remoteTaskId,
                    taskInfo.dlDevice,
                    Devices.getCurrentOpDevice()
                )

                // 等一等，间隔一段时间后进行重试
                val retryTimeGap = getRetryTimeGap(curRetriedTimes - 1)

                AppLogger.e(
                    TAG,
                    "||:: 2 Retry ${curRetriedTimes}th time upload the ${taskInfo.index}th piece after $retryTimeGap mills. rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}"
                )

                Thread.sleep(retryTimeGap)
                FileIndexDBManager.getInstance(context).taskItemDao.let { taskinfoDao: TaskInfoDao ->
                    taskInfo.currentSize = 0
                    taskInfo.fraction = 0F
                    taskInfo.modifyTime = System.currentTimeMillis()
                    taskinfoDao.updateEntity(taskInfo)
                }
                // 一直重试，到重试的次数达到了上限再说

                bool.code = 100120

                // On a retry, the raw response text stays in errMsg and code is 100120.
                return bool
            } else {// 只有重试的次数达到了上限才会判为文件上传失败
                TrackerEx.transferCommonEvent(
                    "Upload_Filepart_Fail",
                    "upload piece failed.response:${response}",
                    "3002",
                    taskInfo.remoteTaskId,
                    taskInfo.dlDevice,
                    Devices.getCurrentOpDevice()
                )

                // The body is read here only for the log line.
                LogUtil.d(TAG, "syncUploadFile response ${response?.body()?.string()}")
                bool.code = 3002
                bool.errMsg = RemoteBool.codeToMsg(bool.code)
            }
        }
        // Logs the elapsed time for the success, rejected-result, empty-body and retries-exhausted
        // paths.
        LogUtil.w(
            TAG,
            "syncUploadFile thread id:${Thread.currentThread().name} cost:${System.currentTimeMillis() - callStartTime}"
        )
        return bool
    }

    /**
     * 生成当前请求对应的标识，主要为了cancel请求是准确找到对应
     *
     * @param filePath localfileUrl 本地文件路径
     * @param index 当前文件对应切片的index
     */
    private fun generateRequestTag(filePath: String, index: Int): String {
        // The "@" keeps the path-and-id part apart from the piece index in the tag.
        return String.format(
            "%s@%s",
            filePath,
            index
        )
    }

    /**
     * Asks the server for an upload URL for this piece's file and returns it, or an empty string.
     * A response with result true returns data.uploadUrl, or FILE_NO_UPLOADING_URL when that field
     * is missing. Result true without a data object, result false, and any exception all end at
     * the empty return. The last two also log the runtime environment and network interfaces, then
     * call CommonUtil.init().
     */
    private fun fetchUploadUrl(targetFile: DownloadTaskInfo): String {
        try {
            val params = JSONObject()
            // The request body carries the command type, the file's modified time and localFileId.
            params.put("type", 2) //2 表示上传文件命令
            params.put("modifyTime", targetFile.fileModifiedTime)
            params.put("localFileId", targetFile.localFileId)

            // The parameters are logged only in debug builds.
            if (com.syteza.filemanager.sync.BuildConfig.DEBUG) {
                LogUtil.d(TAG, "fetchUploadUrl params $params")
            }

            val resp: String? = OkHttpFacade.post<String>("https://files-api.example/superfileapi/v1/uploadUrl")
                .upJson(params)
                .executeWithStrResponse()

            // A body that is not valid JSON throws inside the try and ends in the catch below,
            // which returns an empty string.
            val uploadInitResp = JSONObject(resp)
            if (uploadInitResp.optBoolean("result", false)) {
                uploadInitResp.optJSONObject("data")?.let { data ->
                    return data.optString("uploadUrl", "FILE_NO_UPLOADING_URL")
                }
            } else {
                LogUtil.w(
                    TAG,
                    "||:: fetchUploadUrl response is false"
                )
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                LogUtil.d(
                    TAG,
                    "||:: fetchUploadUrl \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}",
                    true
                )
                CommonUtil.logNetworkInterfaces()
                CommonUtil.init()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.e(
                TAG,
                "||:: fetchUploadUrl backupInit e : ${e.message}"
            )
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            LogUtil.d(
                TAG,
                "||:: fetchUploadUrl exception:${e.stackTraceToString()}\n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}",
                true
            )
            CommonUtil.logNetworkInterfaces()
            CommonUtil.init()
        }
        return ""
    }

    /**
     * Recomputes the parent task's progress from every piece row stored for the task, which
     * includes the row the caller has just saved. For example, pieces with 4 MB, 2 MB and 0 bytes
     * sent toward a 12 MB total give 6 MB and a fraction of 0.5. The division is float division,
     * so a zero totalSize yields NaN or Infinity rather than throwing.
     */
    private fun calculateTaskProgress(task: Task2) {
        val appContext = ContextUtil.getContext()
        val infos =
            FileIndexDBManager.getInstance(context).getTaskItems(task.remoteTaskId)
        // With no piece rows, nothing is saved or announced.
        if (infos.isNullOrEmpty()) {
            return
        }
        var currentSize = 0L
        for (taskInfo in infos) {
            currentSize += taskInfo.currentSize
        }
        val fraction = currentSize.toFloat() / task.totalSize
        FileIndexDBManager.getInstance(appContext).taskDao.let { taskDao: TaskDao ->
            task.fraction = fraction
            task.currentSize = currentSize
            task.updateTime = System.currentTimeMillis()
            // The exact fraction is saved before the 0.99 cap below, so the database can hold 1.0
            // while listeners see 0.99.
            taskDao.updateEntity(task)

            if (fraction == 1f) {
                task.fraction = 0.99f // 进度已满时先按0.99通知，不写入数据库
            }
            // Progress is broadcast on every callback, after the task row has been written.
            RemoteTaskProgressManager.notifyProcess(task)

            LogUtil.d(
                TAG,
                "current fraction:${fraction} fileName${task.fileName} fileId${task.fileId} RemoteTaskId${taskInfo.remoteTaskId}"
            )
        }
    }
}
