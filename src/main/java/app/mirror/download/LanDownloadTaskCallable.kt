/*
 * Downloads one remote task's file from a LAN peer over HTTP into a per-task temp file, resuming
 * from the task's currentSize with a Range header. call hands off to syncDownloadFile, which opens
 * the connection with openDownloadConnection, copies the body with writeStream, and lets
 * writeStream report throttled progress through updateProgress. Failures are turned into a
 * DownloadResult with a message and, on some paths, a numeric resultCode by handleDownloadError or
 * by the status-code switch. Two companion collections keyed by remoteTaskId are shared by every
 * instance in the process: retry counts for delayed retries, and the IDs whose deleted-file
 * failure has already been recorded. Speed samples and the last progress time and fraction are per
 * instance.
 */
package app.mirror.download

import android.content.Context
import android.os.SystemClock
import app.network.NetworkInfo
import app.taskdb.model.Task2
import app.network2.CloseUtils
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.lan.httpserver.DeviceCache
import com.syteza.filemanager.mirror.lan.httpserver.HttpStatus
import com.syteza.filemanager.mirror.model.DeviceSummary
import com.syteza.filemanager.mirror.model.HttpResponse
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.filemanager.utils.net.Networks
import org.cybergarage.util.UUIDUtils
import errors.ErrorMessageUtil
import com.syteza.net.OkHttpFacade
import dalsadex.DalsaDexAdapter
import progress.RemoteTaskProgressManager
import java.io.BufferedInputStream
import java.io.EOFException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Collections
import java.util.concurrent.Callable
import java.util.concurrent.TimeoutException

/**
 * lanServerEntry may be null, in which case syncDownloadFile looks the peer up in DeviceCache by
 * task.did. When isRetry is true, the start-time record and the transfer tracking event are
 * skipped.
 */
class LanDownloadTaskCallable(private var context: Context, lanServerEntry: DeviceSummary?, task: Task2, isRetry: Boolean) :
    Callable<DownloadResult> {
    companion object{

        /**
         * Remote task IDs whose failed-task handling has already run, so the database update and
         * finish notice happen once per ID. This class only adds to the list and checks it. It is
         * a synchronized list because instances can run on different threads.
         */
        private val handledTaskIds: MutableList<String?> = Collections.synchronizedList(ArrayList())

        /**
         * Delayed-retry count per remoteTaskId. It is capped at 3 by both retry branches. It is
         * cleared once a download stream is obtained, and when a task is found failed or canceled.
         */
        private val retryCounts: MutableMap<String?, Int?> = Collections.synchronizedMap(HashMap())

        // 4 s doubled per retry, capped at 16 s
        private fun getRetryDelay(retryTimes: Int): Long {
            // Worked values: retryTimes 0 gives 4000 ms, 1 gives 8000, 2 gives 16000, and 3 would
            // give 32000 capped to 16000. Callers only pass 0 to 2, so the real waits are 4, 8 and
            // 16 s.
            return (4000 * Math.pow(2.0, retryTimes.toDouble())).toLong().coerceAtMost(16000L)
        }
    }
    // 跟踪上一次进度更新时间和进度
    private var lastProgressTime: Long = 0
    /**
     * Fraction at the last emitted progress update, compared against
     * REMOTE_TASK_REFRESH_GAP_FRACTION. lastProgressTime starts at 0, so the first updateProgress
     * call sees a gap equal to the whole elapsedRealtime.
     */
    private var lastProgressFraction = 0f
    /**
     * Used both as the read chunk size and as the BufferedInputStream buffer size.
     */
    private val bufferSize = 8192
    private val isRetry: Boolean


    /**
     * Sliding window of at most 10 per-chunk speeds in bytes per second. It is only touched inside
     * the synchronized updateProgress.
     */
    private val speedSamples = ArrayList<Long>()
    /**
     * Mutable. syncDownloadFile sets it to null before copying, so a later failure on this
     * instance takes the no-server retry branch in handleDownloadError.
     */
    private var serverEntry: DeviceSummary? = null

    private val taskInfo: Task2

    init {
        this.serverEntry = lanServerEntry
        this.taskInfo = task
        this.isRetry = isRetry
    }

    /**
     * resultCode is left at the DownloadResult default. Callers set it afterwards only where a
     * specific code is wanted.
     */
    private fun buildResult(success: Boolean, errMsg: String?): DownloadResult {
        val result = DownloadResult()
        result.success = success
        result.message = errMsg
        return result
    }

    /**
     * Returns the integer mean of the window after adding the new sample. For example, samples
     * 100, 200 and 300 give 200. The list is never empty at the division because a sample was just
     * added.
     */
    private fun updateAverageSpeed(currentSpeed: Long): Long {
        // 添加当前速度样本
        speedSamples.add(currentSpeed)

        // 保持最近10次的采样
        if (speedSamples.size > 10) {
            // Dropping index 0 removes the oldest sample, keeping the window first-in first-out.
            speedSamples.removeAt(0)
        }

        // 计算平均速度
        var total: Long = 0
        for (speed in speedSamples) {
            total += speed
        }
        // Long division truncates, so samples 100 and 101 average to 100.
        return total / speedSamples.size
    }

    /**
     * Returns an HttpResponse that carries the input stream only for 200 or 206. Other status
     * codes come back with a null stream, for syncDownloadFile to switch on. Timeouts and refused
     * connections are reported as a synthetic 500, and any other exception as 400, both with no
     * connection object.
     */
    private fun openDownloadConnection(
        remoteLocalFileId: String?, serverEntry: DeviceSummary,
        fileOffset: Long, contentLength: Long
    ): HttpResponse {
        try {
            // The request URL is deviceName plus "/" plus the file id, so deviceName must already
            // hold the scheme and host of the peer's HTTP server.
            val httpApiUrl: String = serverEntry.deviceName + "/" + remoteLocalFileId
            val url = URL(httpApiUrl)
            val urlConnection = url.openConnection() as HttpURLConnection
            // 连接超时
            urlConnection.connectTimeout = 1000
            urlConnection.setRequestProperty("accept", "*/*")
            val context: Context = ContextUtil.getContext()
            // The token is derived from this device's IP address and the peer's deviceModel. The
            // same deviceModel is later passed to writeStream as the decryption key.
            val tokenHeader = UUIDUtils.encrypt(
                NetworkInfo.getIpAddress(context), serverEntry.deviceModel
            )
            urlConnection.setRequestProperty("token", tokenHeader)
            urlConnection.setRequestProperty("Connection", "keep-alive")
            urlConnection.setRequestProperty("Transfer-Encoding", "chunked")
            urlConnection.requestMethod = "GET"
            //---------------   拼 Range Header-----------------
            if (1L <= fileOffset && fileOffset < contentLength) {
                // Only a resume sets Range. For example, offset 1000 with contentLength 5000 sends
                // "bytes=1000-5000". Offset 0, or an offset at or past the length, requests the
                // whole file.
                urlConnection.setRequestProperty("Range", "bytes=$fileOffset-$contentLength")
            }
            // 读取超时
            urlConnection.readTimeout = 30 * 1000
            // getResponseCode sends the request. The 1 s connect timeout covers reaching the peer,
            // and the 30 s read timeout covers waiting for data.
            val code = urlConnection.getResponseCode()
            LogUtil.d("mirror LAN DownloadTaskLanCallable", "LAN Header 2:" + urlConnection.headerFields, true)
            if (code == 200 || code == 206) {
                // A reachable peer gets a fresh lastUpdateTime and is written back to DeviceCache,
                // so later lookups by device id find it.
                serverEntry.apply {
                    lastUpdateTime = System.currentTimeMillis()
                }
                DeviceCache.putEntry(serverEntry)
                return HttpResponse(
                    urlConnection, urlConnection.getResponseCode(), urlConnection.getResponseMessage(),
                    urlConnection.getInputStream()
                )
            }
            // A non-2xx answer keeps the connection but has no stream. syncDownloadFile treats the
            // null stream as the signal to map the code.
            val responseCode: Int = urlConnection.getResponseCode()
            val responseMessage: String = urlConnection.getResponseMessage()
            return HttpResponse(urlConnection, responseCode, responseMessage, null)
        } catch (e: Exception) {
            AppLogger.errorWithThrowable("mirror LAN DownloadTaskLanCallable", "LAN exception:" + e.message, e)
            // Timeout and connection failures become 500. syncDownloadFile's switch has no case
            // for 500, so they end in the generic unknown-error result.
            if (e is SocketTimeoutException || e is TimeoutException || e is ConnectException) {
                return HttpResponse(null, 500, HttpStatus.getReasonPhrase(500), null)
            }
            return HttpResponse(null, 400, HttpStatus.getReasonPhrase(400), null)
        }
    }

    /**
     * Checks run in a fixed order: failed task, canceled task, ProtocolException, EOFException,
     * delayed retry when serverEntry is null, then substring matches on the error text. The first
     * match wins. The retry branch sleeps, so InterruptedException can escape.
     */
    @Throws(InterruptedException::class)
    private fun handleDownloadError(e: Exception): DownloadResult {
        val error = ErrorMessageUtil.getErrorMessage(e)
        val runtimeEnv = RuntimeEnvHelper.collectRuntimeEnv()
        AppLogger.error(
            "mirror LAN DownloadTaskLanCallable", "||:: download Exception 2 LAN: error:" + error +
                    "\n rmtTaskId:" + taskInfo.remoteTaskId + " fileName:" + taskInfo.fileName + " fileId:" + taskInfo.fileId +
                    " \n battery no limit:" + runtimeEnv.isIgnoringBatteryOptimizations +
                    " tempWhiteList available:" + runtimeEnv.isAddTempIdleWhiteListServiceAvailable +
                    " NetworkAvailable:" + runtimeEnv.networkAvailable +
                    " push available:" + runtimeEnv.pushAvailable
        )
        // A task marked failed is recorded as finished with result 1 and a file-not-found message.
        // Its retry count is dropped so no further delayed retries happen.
        if (DalsaDexAdapter.getInstance().isFailedTask(taskInfo.remoteTaskId)) {
            retryCounts.remove(taskInfo.remoteTaskId)
            if (handledTaskIds.contains(taskInfo.remoteTaskId)) {
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            }
            // The ID is added before the database work, so any later call for the same ID returns
            // at the check above without touching the database again.
            handledTaskIds.add(taskInfo.remoteTaskId)
            // The persisted copy is preferred, so the stored row and not only this in-memory
            // taskInfo gets the final state.
            val downloadTask2: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(taskInfo.remoteTaskId)
            // status 2: finished
            if (downloadTask2 != null && downloadTask2.status == 2) {
                // Status 2 in the database means another path already finished this task, so
                // nothing is written again.
                LogUtil.w(
                    "mirror LAN DownloadTaskLanCallable",
                    "||:: LAN @@@download task " + taskInfo.remoteTaskId + " already handled"
                )
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            }

            // Marks the stored row finished with result 1, saves it, and clears its cache. A
            // finish notice goes out only for visible tasks.
            if (downloadTask2 != null) {
                downloadTask2.status = 2
                downloadTask2.result = 1
                downloadTask2.errMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                downloadTask2.endTime = System.currentTimeMillis()
                val fileIndexDBManager: FileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
                fileIndexDBManager.taskDao.updateEntity(downloadTask2)
                RemoteTaskUtil.clearCache(downloadTask2)
                if(!downloadTask2.isInvisibleTask){
                    RemoteTaskProgressManager.sendFinish(downloadTask2)
                }else{
                    LogUtil.w("LAN download-preview-execute-failed")
                }
            }
            // With no stored row, only the in-memory task is updated and nothing is saved. Visible
            // tasks get a progress update with fraction 0 rather than a finish notice.
            if (downloadTask2 == null) {
                taskInfo.apply {
                    status = 2
                    result = 1
                    errMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                    endTime = System.currentTimeMillis()
                    RemoteTaskUtil.clearCache(this)
                    if(!isInvisibleTask){
                        fraction = 0f
                        RemoteTaskProgressManager.sendProgress(this)
                    }
                }
            }
            AppLogger.error(
                "mirror LAN DownloadTaskLanCallable",
                "||:: LAN @@@task " + taskInfo.remoteTaskId + " file deleted at Task executing procedure"
            )
            return buildResult(
                false,
                ContextUtil.getContext().getString(R.string.error_code_file_not_found)
            )
        }
        // Cancellation mirrors the failed-task branch but has no handledTaskIds guard. Repeat
        // handling is avoided only by the stored status 2 check, and the task pairs are removed on
        // every pass.
        if (DalsaDexAdapter.getInstance().isCanceledTask(taskInfo.remoteTaskId)) {
            retryCounts.remove(taskInfo.remoteTaskId)
            DalsaDexAdapter.getInstance().removeTaskPairs(taskInfo.remoteTaskId)
            val downloadTask2: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(taskInfo.remoteTaskId)
            if (downloadTask2 != null && downloadTask2.status == 2) {
                LogUtil.w(
                    "mirror LAN DownloadTaskLanCallable",
                    "||:: LAN @@@download task " + taskInfo.remoteTaskId + " already canceled"
                )
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                )
            }

            if (downloadTask2 != null) {
                downloadTask2.status = 2
                downloadTask2.result = 1
                downloadTask2.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                downloadTask2.endTime = System.currentTimeMillis()
                val fileIndexDBManager: FileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
                fileIndexDBManager.taskDao.updateEntity(downloadTask2)
                RemoteTaskUtil.clearCache(downloadTask2)
                if(!downloadTask2.isInvisibleTask){
                    // The canceled counter is bumped only on the first handling of a visible task,
                    // because a stored status 2 returns earlier.
                    MirrorTaskCount.incrementDownloadCanceled()
                    RemoteTaskProgressManager.sendFinish(downloadTask2)
                }else{
                    LogUtil.w("LAN download-preview-execute-failed")
                }
            }
            if (downloadTask2 == null) {
                taskInfo.apply {
                    status = 2
                    result = 1
                    errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                    endTime = System.currentTimeMillis()
                    RemoteTaskUtil.clearCache(this)
                    if(!isInvisibleTask){
                        MirrorTaskCount.incrementDownloadCanceled()
                        fraction = 0f
                        RemoteTaskProgressManager.sendProgress(this)
                    }
                }
            }
            AppLogger.error(
                "mirror LAN DownloadTaskLanCallable",
                "||:: LAN @@@task " + taskInfo.remoteTaskId + " cancelled at Task executing procedure"
            )
            return buildResult(
                false,
                ContextUtil.getContext().getString(R.string.error_user_cancel)
            )
        }

        // No resultCode is set here, so the DownloadResult default applies.
        if (e is ProtocolException) {
            return buildResult(
                false,
                ContextUtil.getContext().getString(R.string.error_network_protocal_error)
            )
        }

        // EOF gets 7200, the same code syncDownloadFile uses for failed connections and 400, 401
        // and 403 answers.
        if (e is EOFException) {
            val downloadResult: DownloadResult =
                buildResult(false, ContextUtil.getContext().getString(R.string.error_network_EOFException))
            downloadResult.resultCode = 7200
            return downloadResult
        }

        // Because syncDownloadFile clears serverEntry before copying, errors thrown while
        // streaming reach this branch. Up to three times per remoteTaskId it waits 4, 8 and 16 s
        // and returns 7101. After that it falls through to the message checks.
        if (serverEntry == null) {
            val retryCount = retryCounts[taskInfo.remoteTaskId] ?: 0
            if (retryCount < 3) {
                retryCounts.put(taskInfo.remoteTaskId, retryCount + 1)
                val delay: Long = getRetryDelay(retryCount)
                AppLogger.error(
                    "mirror LAN DownloadTaskLanCallable", "||:: LAN Retry " + (retryCount + 1) + "th time download after "
                            + delay + " mills. rmtTaskId:" + taskInfo.remoteTaskId + " fileName:" + taskInfo.fileName + " fileId:" + taskInfo.fileId
                )
                // Blocks the calling executor thread for the whole delay.
                Thread.sleep(delay)
                val downloadResult: DownloadResult = buildResult(false, error)
                downloadResult.resultCode = 7101
                return downloadResult
            }
        }
        // Classification relies on substrings of the formatted error text, not on exception types,
        // so a changed message wording changes the result.
        if (error.contains("java.net.SocketException", ignoreCase = true)
            || error.contains("Unable to resolve host", ignoreCase = true)
            || error.contains("SocketTimeoutException", ignoreCase = true)
            || error.contains("unexpected end of stream", ignoreCase = true)
            || error.contains("Failed to connect", ignoreCase = true)
        ) {
            return buildResult(
                false,
                ContextUtil.getContext().getString(R.string.error_network_error)
            )
        }
        if (error.contains("No such file or directory", ignoreCase = true)) {
            return buildResult(
                false,
                ContextUtil.getContext().getString(R.string.error_code_file_not_found)
            )
        }
        // Anything unmatched returns the raw formatted error text as the message, with no
        // resultCode.
        return buildResult(false, error)
    }

    /**
     * Copies the response body into the file from startPosition onward. Decryption with the peer's
     * key is used only when UUIDUtils.isNeedEnctypt is set. A null stream returns without writing. The
     * input and the file are always closed, including the RandomAccessFile passed in by the
     * caller.
     */
    @Throws(Exception::class)
    private fun writeStream(
        response: HttpResponse,
        file: RandomAccessFile,
        startPosition: Long,
        totalSize: Long,
        taskInfo: Task2,
        aesKey: String
    ) {
        // syncDownloadFile returns before calling this when the stream is null, so this early
        // return is not reached from that path.
        var `in`: InputStream = response.inputStream ?: return
        if (UUIDUtils.isNeedEnctypt) {
            // The wrapped stream decrypts with aesKey, which the caller passes as the peer's
            // deviceModel.
            `in` = UUIDUtils.decodeInputStream(`in`, aesKey)
        }
        LogUtil.d(
            "mirror LAN DownloadTaskLanCallable",
            " download-start startPosition " + startPosition + " totalSize " + totalSize
        )
        var read = 0
        var totalWritten = 0L
        // status 1: processing
        taskInfo.status = 1
        // startPosition is the task's currentSize, so new bytes are written right after the part
        // already on disk.
        file.seek(startPosition)
        val buffer = ByteArray(bufferSize)

        val bis = BufferedInputStream(`in`, bufferSize)
        // Counting starts from currentSize, so sizes are absolute file offsets. For example, 1000
        // already on disk plus one 8192-byte chunk gives 9192.
        totalWritten = taskInfo.currentSize
        try {
            // read is assigned inside the condition. A return of -1 means end of stream and ends
            // the loop normally.
            while ((bis.read(buffer, 0, bufferSize).also { read = it }) != -1) {
                // Another holder of this Task2 can change status to stop the copy. Breaking here
                // exits without an exception, so syncDownloadFile then builds its success result.
                if (taskInfo.status != 1) {
                    break
                }
                // These checks run once per chunk. Their exception messages are what the catch
                // below and handleDownloadError act on.
                if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
                    throw Exception("network unavailable")
                }
                if (DalsaDexAdapter.getInstance().isCanceledTask(taskInfo.remoteTaskId)) {
                    throw Exception("user canceled")
                }
                if (DalsaDexAdapter.getInstance().isFailedTask(taskInfo.remoteTaskId)) {
                    throw Exception("user deleted file")
                }
                // Only the bytes actually read are counted and written. The last chunk is usually
                // shorter than the buffer.
                totalWritten += read
                file.write(buffer, 0, read)
                taskInfo.currentSize = totalWritten
                taskInfo.writeSize = totalWritten
                // For example, 9192 of 16384 bytes gives a fraction of about 0.56.
                taskInfo.fraction = taskInfo.currentSize*1.0f/taskInfo.totalSize

                // Called on every chunk. updateProgress decides whether anything is actually saved
                // or sent.
                updateProgress(read.toLong(), taskInfo)
            }
            LogUtil.d("mirror LAN DownloadTaskLanCallable", "||:: download write complete taskInfo.currentSize" + taskInfo.currentSize + " taskInfo.writeSize" + taskInfo.writeSize, true)
        } catch (e: Exception) {
            // Only a user cancel disconnects explicitly. Other errors leave the connection to the
            // stream closes in finally.
            if (e.message.equals("user canceled") && response.connection != null) {
                response.connection!!.disconnect()
            }

            // Saving currentSize before rethrowing lets the next attempt resume from the last
            // written byte.
            val downloadTaskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
            taskInfo.updateTime = System.currentTimeMillis()
            downloadTaskDao.updateEntity(taskInfo)
            // Rethrown to syncDownloadFile's inner catch, which passes it to handleDownloadError.
            throw e
        } finally {
            CloseUtils.closeQuietly(bis)
            CloseUtils.closeQuietly(`in`)
            CloseUtils.closeQuietly(file)
        }
    }

    /**
     * Synchronized on the instance, guarding the speed window and the last-update fields. Speed is
     * delta*1000/ms. For example, 8192 bytes over 50 ms gives 163840 B/s, and a 0 ms gap is
     * treated as 1 ms.
     */
    @Synchronized
    fun updateProgress(delta: Long, task: Task2) {
        val currentTime = SystemClock.elapsedRealtime()
        val timeDiff = currentTime - lastProgressTime

        // 计算当前速度 (bytes/second)
        var currentSpeed = delta * 1000 / (if (timeDiff == 0L) 1L else timeDiff)
        val avgSpeed = updateAverageSpeed(currentSpeed)

        // Progress is saved and sent only if enough time passed, the fraction moved by at least
        // the gap, or the file is complete. This keeps database writes and notices from firing on
        // every chunk.
        if (timeDiff >= OkHttpFacade.REFRESH_TIME
                || (task.fraction - lastProgressFraction) >= OkHttpFacade.REMOTE_TASK_REFRESH_GAP_FRACTION
                || task.currentSize == task.totalSize
        ) {
            lastProgressTime = currentTime
            lastProgressFraction = task.fraction // 更新进度

            // Touching the peer's cache entry marks it as still in use while data flows.
            DeviceCache.touchEntry(task.did)
            val fileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val downloadTaskDao = fileIndexDBManager.taskDao
            task.updateTime = System.currentTimeMillis()
            // The row is saved before the fraction cap below, so the database can hold 1.0 while
            // listeners see 0.99.
            downloadTaskDao.updateEntity(task)

            // On completion, the status and result pair is stored in the progress manager under
            // the task's numeric id.
            if (task.currentSize == task.totalSize) {
                RemoteTaskProgressManager
                    .putStatus(
                        task.id.toInt(), intArrayOf(task.status, task.result)
                    )
            }

            LogUtil.d(
                "mirror LAN DownloadTaskLanCallable",
                ("||:: LAN"
                        + " calculateTaskProgress current fraction:" + task.fraction
                        + " curSize:" + task.currentSize + " speed: " + avgSpeed + "B/s"
                        + " fileName" + task.fileName + " fileId" + task.fileId
                        + " RemoteTaskId" + task.remoteTaskId)
            )

            // A full fraction is lowered to 0.99 on the task itself before sending, so progress
            // sent from here does not reach 1.0.
            if (task.fraction == 1.0f) {
                task.fraction = 0.99f
            }

            RemoteTaskProgressManager
                .sendProgress(task)
        }
    }

    @Throws(FileNotFoundException::class, InterruptedException::class)
    override fun call(): DownloadResult {
        // Runs the whole download on the executor thread that calls this.
        return syncDownloadFile(taskInfo)
    }

    @Throws(FileNotFoundException::class, InterruptedException::class)
    fun syncDownloadFile(task: Task2): DownloadResult {
        var result: DownloadResult
        val thid = System.currentTimeMillis()
        LogUtil.d(
            "mirror LAN DownloadTaskLanCallable",
            ("||::  syncDownloadFile, start:" + task.currentSize + " taskid:" + task.remoteTaskId
                    + " localFileId:" + task.fileId + " fileName:" + task.fileName + " Thread id: " + Thread.currentThread().name),
            true
        )
        // This branch applies only when the network is down and no peer was passed in. A known
        // peer skips it even when offline.
        if (!Networks.isNetworkAvailable(ContextUtil.getContext()) && serverEntry == null) {
            val retryCount = retryCounts[task.remoteTaskId] ?: 0
            if (retryCount < 3) {
                retryCounts.put(task.remoteTaskId, retryCount + 1)
                val delay: Long = getRetryDelay(retryCount)
                AppLogger.error(
                    "mirror LAN DownloadTaskLanCallable", "||:: LAN 2 Retry " + (retryCount + 1) + "th time download after "
                            + delay + " mills. rmtTaskId:" + task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId
                )
                Thread.sleep(delay)
                result = buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_network_error)
                )
                // 7101 is set only while fewer than three retries have been used. The fourth
                // attempt returns the network error with no code.
                result.resultCode = 7101
            } else {
                result = buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_network_error)
                )
            }

            return result
        }

        // 创建目录

        // 检查目录是否存在
        try {
            // A failure here returns the exception message with no resultCode.
            FileUtils.ensurePreviewDirs()
        } catch (e: Exception) {
            AppLogger.error("mirror LAN DownloadTaskLanCallable", "||:: checkInitDownloadDir exception:" + e.message)
            return buildResult(false, e.message)
        }

        // The temp file path comes from the task, so a retry reopens the same partial file and
        // resumes it.
        val tempFile: File = RemoteTaskUtil.getTmpFile(task)
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile()
            } catch (e: IOException) {
                AppLogger.error(
                    "mirror LAN DownloadTaskLanCallable",
                    "||:: cannot create download tempFile " + e.message
                )
                return buildResult(
                    false,
                    context.getString(R.string.error_cannot_create_download_temp_file) + ":" + e
                        .message
                )
            }
        }

        // The file is opened before the server lookup. It is closed when the try block below
        // exits, including on the early returns.
        val file = RandomAccessFile(tempFile, "rw")
        // The passed-in peer is used first, then the DeviceCache entry for task.did. With neither,
        // the code returns 7100.
        try {
            var currentServerEntry: DeviceSummary? = serverEntry
            if (currentServerEntry == null) {
                currentServerEntry = DeviceCache.getEntry(task.did)
            }
            if (currentServerEntry != null) {
                LogUtil.d("mirror LAN DownloadTaskLanCallable", "||:: getFileStream start", true)
                // task.currentSize is the resume offset. A value of 0 requests the full body.
                val response: HttpResponse = openDownloadConnection(
                    task.fileId,
                    currentServerEntry,
                    task.currentSize,
                    task.totalSize
                )
                // Dropping the cached peer forces a fresh lookup next time. The result is 7200.
                if (response.isSuccess == false) {
                    DeviceCache.removeEntry(task.did)
                    result = buildResult(false, "connect httpserver failed")
                    result.resultCode = 7200
                    return result
                }
                // Each known status code gets its own resultCode. Codes not listed, including the
                // synthetic 500 and 400 from connection errors, fall to else with no code.
                if (response.inputStream == null) {
                    LogUtil.w("mirror LAN DownloadTaskLanCallable", "error while connect resultCode:" + response.resultCode)
                    when (response.resultCode) {
                        400, 401, 403 -> {
                            result = buildResult(false, "error while connect resultCode:" + response.resultCode)
                            result.resultCode = 7200
                            return result
                        }

                        404 -> {
                            result = buildResult(false, "file not found:" + response.resultCode)
                            result.resultCode = 3000
                            return result
                        }

                        412 -> {
                            result = buildResult(false, "file index not synced:" + response.resultCode)
                            result.resultCode = 3012
                            return result
                        }
                        416 -> {
                            result = buildResult(false, "INVALID_RANGE:" + response.resultCode)
                            result.resultCode = 7004
                            return result
                        }

                        429 -> {
                            result = buildResult(false, "TOO_MANY_REQUESTS:" + response.resultCode)
                            result.resultCode = 7003
                            return result
                        }

                        else -> {
                            LogUtil.w("mirror LAN DownloadTaskLanCallable", "LAN unknown error occor while connet Lan httpServer")
                            return buildResult(
                                false,
                                "unknown error occor while connet Lan httpServer"
                            )
                        }
                    }
                }

                // Only a first attempt records the start time, and only a download starting from
                // zero bytes emits the "sDownload" tracking event.
                if (!isRetry) {
                    DalsaDexAdapter.getInstance().recordTaskStartTime(task.remoteTaskId)
                    if (task.currentSize <= 0L) {
                        val targetDevice = RemoteModel.getDeviceInfo(
                            task.did
                        )
                        var fileExtension: String? = FileUtils.getFileExtensionFromPath(task.fileName)
                        val suffixConfig = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                        val fileType: Int = suffixConfig.getFileType(fileExtension)
                        TrackerEx.fileTransferEvent("sDownload", "", "", "", "",
                            task.totalSize.toString(), fileExtension, fileType.toString(), task.remoteTaskId, task.dlDevice,
                            targetDevice?.reportDeviceType, task.did, null, "LAN"
                        )
                        LogUtil.d("mirror LAN DownloadTaskLanCallable", "sDownload in LanTask executor." + task.remoteTaskId, true)
                    }
                }


                try {
                    // later attempts look the server entry up from the cache
                    this.serverEntry = null
                    // Once a stream is in hand, the delayed-retry budget starts over for this
                    // task.
                    retryCounts.remove(task.remoteTaskId)
                    // Any exception from the copy is caught just below and mapped by
                    // handleDownloadError. Because serverEntry is now null, that mapping can
                    // include a delayed retry.
                    writeStream(
                        response,
                        file,
                        task.currentSize,
                        task.totalSize,
                        task,
                        currentServerEntry.deviceModel!!
                    )
                    // This is also reached when the copy loop stops because the task status
                    // changed.
                    result = buildResult(
                        true,
                        "download the task:" + task.remoteTaskId + " from:" + task.currentSize +
                                " to:" + task.totalSize + " complete"
                    )
                    result.resultCode = 0
                    val thid1 = System.currentTimeMillis()
                    LogUtil.d(
                        "mirror LAN DownloadTaskLanCallable",
                        "LAN syncDownloadFile thread id:" + Thread.currentThread().name + " cost:" + (thid1 - thid)
                    )
                } catch (e: Exception) {
                    // Only exceptions from the copy land here. The outer catch handles exceptions
                    // from the steps before it.
                    result = handleDownloadError(e)
                }

                return result
            } else {
                // 7100 marks that there was no peer at all, as distinct from a peer that failed to
                // answer.
                result = buildResult(false, "no cached http serverEntry or serverEntry param is null")
                result.resultCode = 7100
                return result
            }
        } catch (e: Exception) {
            return handleDownloadError(e)
        } finally {
            // writeStream also closes the file. Closing a RandomAccessFile again has no effect, so
            // this covers every early return above.
            CloseUtils.closeQuietly(file)
        }
    }
}
