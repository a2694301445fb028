/*
 * Downloads one byte range (a piece) of a remote task's file over HTTP into the task's temp file
 * and reports the outcome as a DownloadResult. call() runs syncDownloadFile, which checks the URL,
 * the task row and the network, opens the temp file, runs an OkHttp call and passes the body to
 * writeDownloadStream. writeDownloadStream writes each buffer at the piece's offset and calls
 * onBytesWritten, which stores the piece row and lets updateTaskProgress recompute and throttle
 * whole-task progress. Errors raised while streaming go to buildExceptionResult, which asks
 * DalsaDexAdapter whether the task was failed, cancelled or completed, and otherwise may request a
 * retry after a backoff. Retry counters and handled-task ids sit in companion collections shared
 * by every instance, while throttle and speed state belong to each instance.
 */
package app.mirror.download

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.exception.BusiException
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import app.network2.CloseUtils
import com.lenovo.lps.reaper.sdk.util.Logger
import errors.ErrorMessageUtil
import com.syteza.net.OkHttpFacade
import dalsadex.DalsaDexAdapter
import com.syteza.filemanager.utils.net.Networks
import progress.RemoteTaskProgressManager
import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.Task2
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.Collections
import java.util.concurrent.Callable
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Response

private const val TAG = "mirror DownloadTaskCallable"

/**
 * 下载Callable
 */
class DownloadTaskCallable(private var context: Context, private val taskInfo: DownloadTaskInfo) :
    Callable<DownloadResult> {
    /**
     * Assigned from the request just before execute() in syncDownloadFile, so it is initialized
     * only once a request has been built.
     */
    private lateinit var rawCall: Call
    /**
     * elapsedRealtime of the last progress update that passed the throttle in updateTaskProgress.
     * onBytesWritten measures its speed interval from this same field, so the speed and the
     * throttle depend on one value.
     */
    private var lastUpdateTime: Long = 0
    private var lastFraction = 0f
    /**
     * 8 KiB, used both for the read array and for the BufferedInputStream wrapper in
     * writeDownloadStream.
     */
    private val bufferSize = 8 * 1024
    /**
     * Holds per-instance samples, capped at ten entries by calculateAverageSpeed, so the average
     * follows only recent chunks.
     */
    private var speedSamples: ArrayList<Long> =
        ArrayList() // 用于存储最近几次的下载速度，单位：字节/秒
    /**
     * Executor entry point; downloads the piece given to the constructor.
     */
    override fun call(): DownloadResult {
        return syncDownloadFile(taskInfo)
    }

    /**
     * Computes whole-task progress by summing currentSize over every piece row of the remote task
     * read back from the database, so pieces written by other callables count too. For example,
     * pieces at 300 and 200 bytes with totalSize 1000 give fraction 0.5.
     */
    private fun updateTaskProgress(task: Task2, speed: Long) {
        val fileIndexDBManager = FileIndexDBManager.getInstance(context)
        val taskInfos = fileIndexDBManager.getTaskItems(task.remoteTaskId)
        if (taskInfos == null || taskInfos.isEmpty()) {
            AppLogger.error(TAG, "||:: calculateTaskProgress error:taskInfo is empty")
        } else {
            var currentSize: Long = 0
            for (taskInfo in taskInfos) {
                currentSize += taskInfo.currentSize
            }
            var fraction = currentSize.toFloat() / task.totalSize
            // Clamps a negative ratio to zero so listeners never see a negative progress value.
            if (fraction < 0) {
                fraction = 0f
            }

            // 节流：仅在“间隔达到阈值”或“进度变化达到阈值”时才更新数据库并通知
            val now = SystemClock.elapsedRealtime()
            // The in-memory task is updated before the throttle check, so a skipped flush still
            // leaves the object current for the next call.
            task.fraction = fraction
            task.currentSize = currentSize
            task.writeSize = currentSize
            task.updateTime = now
            val timeOk = (now - lastUpdateTime) >= OkHttpFacade.REFRESH_TIME
            val deltaOk = (fraction - lastFraction) >= OkHttpFacade.REMOTE_TASK_REFRESH_GAP_FRACTION
            // A flush happens when enough time has passed, when progress moved by at least the gap
            // fraction, or when the task is complete. The complete case is never skipped, so the
            // final size always reaches the database.
            if (!timeOk && !deltaOk && task.currentSize != task.totalSize) {
                // 不满足节流条件，暂不更新
                return
            }
            lastUpdateTime = now
            lastFraction = fraction
            // Writes the updated task row; only updates that pass the throttle get here.
            val fm = FileIndexDBManager.getInstance(ContextUtil.getContext())
            fm.taskDao.updateEntity(task)
            // Once every byte is accounted for, the task's status and result are published
            // together as an int pair keyed by task id.
            if (task.currentSize == task.totalSize) {
                RemoteTaskProgressManager
                    .putStatus(
                        task.id.toInt(), intArrayOf(
                            task.status, task.result
                        )
                    )
            }
            LogUtil.d(
                TAG,
                "||:: calculateTaskProgress current fraction:" + fraction + " curSize:" + task.currentSize + " speed:" + speed + "B/s fileName" + task.fileName + " fileId" + task.fileId + " RemoteTaskId" + taskInfo!!.remoteTaskId
            )
            // The database already holds the real fraction. Only the value sent to listeners is
            // lowered to 0.99, so a live update never shows 1.
            if (fraction == 1f) {
                //当fraction==1时不发送实时进度，留给完成时发送
                task.fraction = 0.99f
            }
            RemoteTaskProgressManager.sendProgress(task)
        }
    }

    /**
     * Turns an exception from writeDownloadStream into a result. The task state recorded in
     * DalsaDexAdapter is checked in a fixed order: failed, cancelled, completed. Only when none
     * applies is the error treated as a plain download error, which may be retried or classified
     * from the message text.
     */
    private fun buildExceptionResult(e: Exception, task: Task2): DownloadResult {
        val errorMessage = ErrorMessageUtil.getErrorMessage(e)
        val runtimeEnvData = RuntimeEnvHelper.collectRuntimeEnv()
        AppLogger.error(
            TAG, "||:: download Exception 2: error:" + errorMessage +
                    "\n rmtTaskId:" + task.remoteTaskId +
                    " fileName:" + task.fileName +
                    " fileId:" + task.fileId +
                    " \n battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations +
                    " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable +
                    " NetworkAvailable:" + runtimeEnvData.networkAvailable +
                    " push available:" + runtimeEnvData.pushAvailable
        )
        val mgr = DalsaDexAdapter.getInstance()

        // Failed branch: the first piece to get here updates the task row and sends the finish
        // notice. Later pieces find the id in deletedTaskIds and return the same file-not-found
        // result without touching the database.
        if (mgr.isFailedTask(taskInfo!!.remoteTaskId)) {
            // This piece will not be retried, so its counter is dropped.
            retriedTaskInfoMap.remove(taskInfo!!.remoteTaskId + taskInfo!!.index)
            if (deletedTaskIds.contains(taskInfo!!.remoteTaskId)) {
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            }
            // The id is recorded before the database is read, so a second piece of the same task
            // takes the early return above.
            deletedTaskIds.add(taskInfo!!.remoteTaskId)
            val fileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val taskDB = fileIndexDBManager.getTaskByRemoteId(taskInfo!!.remoteTaskId)
            // Status 2 is the value this method writes below, so a row already at 2 is treated as
            // handled and left as is.
            if (taskDB != null && taskDB.status == 2) {
                LogUtil.w(
                    TAG,
                    "||:: @@@download task " + taskInfo!!.remoteTaskId + " already handled"
                )
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            } else {
                // Marks the row with status 2, result 1 and the file-not-found message, then
                // clears the cache. A finish notice is sent only for visible tasks.
                if (taskDB != null) {
                    taskDB.status = 2
                    taskDB.result = 1
                    taskDB.errMsg =
                        ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                    taskDB.endTime = System.currentTimeMillis()
                    fileIndexDBManager.taskDao.updateEntity(taskDB)
                    RemoteTaskUtil.clearCache(taskDB)
                    if (!taskDB.isInvisibleTask) {
                        RemoteTaskProgressManager.sendFinish(taskDB)
                    } else {
                        LogUtil.w("download-preview-execute-failed")
                    }
                }
                // With no row, only the in-memory task is marked. Visible tasks get a progress
                // update with fraction 0 in place of a finish notice.
                if (taskDB == null) {
                    task.status = 2
                    task.result = 1
                    task.errMsg =
                        ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                    task.endTime = System.currentTimeMillis()
                    RemoteTaskUtil.clearCache(task)
                    if (!task.isInvisibleTask) {
                        task.fraction = 0f
                        RemoteTaskProgressManager.sendProgress(task)
                    }
                }
                AppLogger.error(
                    TAG,
                    "||:: @@@task " + taskInfo!!.remoteTaskId + " file deleted at Task executing procedure"
                )
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            }
        } else if (mgr.isCanceledTask(taskInfo!!.remoteTaskId)) {
            // Cancelled branch: it follows the failed branch, but it also removes the task's pairs
            // from the adapter and counts the cancellation for visible tasks.
            retriedTaskInfoMap.remove(taskInfo!!.remoteTaskId + taskInfo!!.index)
            mgr.removeTaskPairs(taskInfo!!.remoteTaskId)
            if (canceledTaskIds.contains(taskInfo!!.remoteTaskId)) {
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                )
            }
            canceledTaskIds.add(taskInfo!!.remoteTaskId)
            val fileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val taskDB = fileIndexDBManager.getTaskByRemoteId(taskInfo!!.remoteTaskId)
            if (taskDB != null && taskDB.status == 2) {
                LogUtil.w(
                    TAG,
                    "||:: @@@download task " + taskInfo!!.remoteTaskId + " already canceled"
                )
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                )
            } else {
                if (taskDB != null) {
                    taskDB.status = 2
                    taskDB.result = 1
                    taskDB.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                    taskDB.endTime = System.currentTimeMillis()
                    fileIndexDBManager.taskDao.updateEntity(taskDB)
                    RemoteTaskUtil.clearCache(taskDB)
                    if (!taskDB.isInvisibleTask) {
                        // The cancel counter is raised only for visible tasks, once per task
                        // because of the canceledTaskIds check.
                        MirrorTaskCount.incrementDownloadCanceled()
                        RemoteTaskProgressManager.sendFinish(taskDB)
                    } else {
                        LogUtil.w("download-preview-execute-failed")
                    }
                }
                if (taskDB == null) {
                    task.status = 2
                    task.result = 1
                    task.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                    task.endTime = System.currentTimeMillis()
                    RemoteTaskUtil.clearCache(task)
                    if (!task.isInvisibleTask) {
                        MirrorTaskCount.incrementDownloadCanceled()
                        task.fraction = 0f
                        RemoteTaskProgressManager.sendProgress(task)
                    }
                }
                AppLogger.error(
                    TAG,
                    "||:: @@@task " + taskInfo!!.remoteTaskId + " cancelled at Task executing procedure"
                )
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                )
            }
        } else if (mgr.isCompletedTask(taskInfo!!.remoteTaskId)) {
            // Completed branch: nothing is written and nothing is retried; this piece simply
            // reports failure with that message.
            return buildResult(
                false,
                ContextUtil.getContext().getString(R.string.error_120s)
            )
        } else {
            // Only visible tasks are retried. Each key is remoteTaskId joined with the piece
            // index, so each piece has its own counter, allowing three retries before falling
            // through.
            if (!task.isInvisibleTask) {
                val retryTimes = retriedTaskInfoMap[taskInfo!!.remoteTaskId + taskInfo!!.index] ?: 0
                if (retryTimes < 3) {
                    val newRetryTimes = retryTimes + 1
                    retriedTaskInfoMap[taskInfo!!.remoteTaskId + taskInfo!!.index] = newRetryTimes
                    // The counter after increment is 1 to 3, so backoffs of 5 s, 10 s and 20 s are
                    // used; see computeBackoff.
                    val backoff = computeBackoff(newRetryTimes - 1)
                    AppLogger.error(
                        TAG,
                        "||:: 2 Retry " + newRetryTimes + "th time download the " + taskInfo!!.index + "th piece after " + backoff +
                                " mills. rmtTaskId:" + task.remoteTaskId +
                                " fileName:" + task.fileName +
                                " fileId:" + task.fileId
                    )
                    // Sleeps on the executor thread, so the delay happens before the caller sees
                    // the retry result.
                    Thread.sleep(backoff)
                    val result = buildResult(
                        false,
                        errorMessage
                    )
                    // Tags the result with the same code used by the other two retry paths in
                    // syncDownloadFile.
                    result.resultCode = 100121
                    return result
                }
            }
            // Reached for invisible tasks or after three retries. Messages that look like socket,
            // DNS, timeout, truncated-stream or connect failures become the generic network error,
            // a missing path becomes file-not-found, and anything else is returned as is.
            return if (errorMessage.contains(
                    "java.net.SocketException",
                    ignoreCase = true
                ) || errorMessage.contains(
                    "Unable to resolve host",
                    ignoreCase = true
                ) || errorMessage.contains(
                    "SocketTimeoutException",
                    ignoreCase = true
                ) || errorMessage.contains(
                    "unexpected end of stream",
                    ignoreCase = true
                ) || errorMessage.contains("Failed to connect", ignoreCase = true)
            ) {
                buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_network_error)
                )
            } else if (errorMessage.contains("No such file or directory", ignoreCase = true)) {
                buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            } else {
                buildResult(
                    false,
                    errorMessage
                )
            }
        }
    }

    /**
     * 同步下载零散文件
     */
    fun syncDownloadFile(taskInfo: DownloadTaskInfo): DownloadResult {
        // The piece index, used only in log text and in the success message.
        val fid = taskInfo.index
        val startTime = System.currentTimeMillis()
        LogUtil.d(
            TAG,
            "||::  syncDownloadFile, start the" + fid + "'s piece url : " + taskInfo.url + " Thread id: " + Thread.currentThread().name,
            true
        )
        // Null and empty URLs are rejected before any database or network work.
        if (taskInfo.url.isNullOrEmpty()) {
            return buildResult(
                false,
                "download url is null.@RemoteTaskId:" + taskInfo.remoteTaskId
            )
        }
        // Checks only the prefix, so both http and https URLs pass.
        if (taskInfo.url!!.startsWith("http").not()) {
            LogUtil.d(
                TAG,
                "||:: download url is not start with http. url:" + taskInfo.url + " @RemoteTaskId:" + taskInfo.remoteTaskId,
                true
            )
            return buildResult(
                false,
                "download url is not start with http. url:" + taskInfo.url + " @RemoteTaskId:" + taskInfo.remoteTaskId
            )
        }
        val fileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
        // The task row supplies the temp file, the visibility flag and the total size for
        // progress, so without it nothing can be written.
        val task = fileIndexDBManager.getTaskByRemoteId(taskInfo.remoteTaskId)
        if (null == task) {
            LogUtil.w(
                TAG,
                "||:: task is null.@RemoteTaskId:" + taskInfo.remoteTaskId
            )
            return buildResult(
                false,
                "task is null.@RemoteTaskId:" + taskInfo.remoteTaskId
            )
        }
        // Invisible tasks fail at once when offline. Visible ones use the same per-piece retry
        // counter and backoff as buildExceptionResult and return the retry code, up to three
        // times.
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            if (task.isInvisibleTask) {
                return buildResult(
                    false, ContextUtil.getContext().getString(R.string.error_network_error)
                )
            }
            val retryTimes = retriedTaskInfoMap[taskInfo!!.remoteTaskId + taskInfo!!.index] ?: 0
            if (retryTimes < 3) {
                val newRetryTimes = retryTimes + 1
                retriedTaskInfoMap[taskInfo!!.remoteTaskId + taskInfo!!.index] = newRetryTimes
                val backoff = computeBackoff(newRetryTimes - 1)
                AppLogger.error(
                    TAG,
                    "||:: 3 Retry " + newRetryTimes + "th time download the " + taskInfo!!.index + "th piece after " + backoff +
                            " mills. rmtTaskId:" + task.remoteTaskId +
                            " fileName:" + task.fileName +
                            " fileId:" + task.fileId
                )
                Thread.sleep(backoff)
                val result = buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_network_error)
                )
                result.resultCode = 100121
                return result
            } else {
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_network_error)
                )
            }
        }
        // The write offset inside the shared temp file is taken from the piece's start before any
        // I/O.
        val currentPiecePosition = taskInfo.start
        try {
            FileUtils.ensurePreviewDirs()
        } catch (e: Exception) {
            AppLogger.error(TAG, "||:: checkInitDownloadDir exception:" + e.message)
            return buildResult(false, e.message)
        }
        try {
            // All pieces of a task share this one temp file; each piece later seeks to its own
            // start offset, so pieces can be written independently.
            val file = RemoteTaskUtil.getTmpFile(task)
            // Stale preview piece cache is removed only when the temp file must be created;
            // cleanupPiece acts only for invisible tasks.
            if (!file.exists()) {
                // clean previous cache file
                cleanupPiece(taskInfo, task.isInvisibleTask)
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    AppLogger.error(
                        TAG,
                        "||:: cannot create download tempFile " + e.message
                    )
                    return buildResult(
                        false,
                        context.getString(R.string.error_cannot_create_download_temp_file) + ":" + e.message
                    )
                }
            }
            // "rw" opens the file for reading and writing without truncating it, so bytes already
            // written by other pieces are kept.
            val writeFile = RandomAccessFile(file, "rw")

            // A blocking call on this thread; an exception here means no response was obtained.
            val response: Response = try {
                val request = OkHttpFacade.get<File>(taskInfo.url)
                    .tag(taskInfo.tag)
                rawCall = request.rawCall
                rawCall.execute()
            } catch (e: Exception) {
                // The file is closed on this path because writeDownloadStream, which normally
                // closes it, is never reached.
                CloseUtils.close(writeFile)
                val errorMessage = ErrorMessageUtil.getErrorMessage(e)
                val runtimeEnvData = RuntimeEnvHelper.collectRuntimeEnv()
                AppLogger.error(
                    TAG, "||:: rawCall.execute() Exception:" + errorMessage +
                            "\n rmtTaskId:" + task.remoteTaskId +
                            " fileName:" + task.fileName +
                            " fileId:" + task.fileId +
                            " \n battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations +
                            " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable +
                            " NetworkAvailable:" + runtimeEnvData.networkAvailable +
                            " push available:" + runtimeEnvData.pushAvailable
                )
                // Same three-step retry as the offline case, but the result carries the exception
                // text and not the network-error string.
                if (!task.isInvisibleTask) {
                    val retryTimes = retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index] ?: 0
                    if (retryTimes < 3) {
                        val newRetryTimes = retryTimes + 1
                        retriedTaskInfoMap[taskInfo.remoteTaskId + taskInfo.index] = newRetryTimes
                        val backoff = computeBackoff(newRetryTimes - 1)
                        AppLogger.error(
                            TAG,
                            "||:: Retry " + newRetryTimes + "th time download the " + taskInfo.index + "th piece after " + backoff +
                                    " mills. rmtTaskId:" + task.remoteTaskId +
                                    " fileName:" + task.fileName +
                                    " fileId:" + task.fileId
                        )
                        Thread.sleep(backoff)
                        val result = buildResult(
                            false,
                            errorMessage
                        )
                        result.resultCode = 100121
                        return result
                    }
                }
                AppLogger.error(TAG, "||:: rawCall.execute() Exception:$errorMessage")
                // Narrower match than in buildExceptionResult; timeout, socket, DNS and connect
                // errors map to the network error, and other text is returned raw.
                if (errorMessage.contains(
                        "java.net.SocketException",
                        ignoreCase = true
                    ) || errorMessage.contains(
                        "SocketTimeoutException",
                        ignoreCase = true
                    ) || errorMessage.contains(
                        "Unable to resolve host",
                        ignoreCase = true
                    ) || errorMessage.contains("Failed to connect", ignoreCase = true)
                ) {
                    return buildResult(
                        false,
                        ContextUtil.getContext().getString(R.string.error_network_error)
                    )
                }
                return buildResult(
                    false,
                    errorMessage
                )
            }

            val responseCode = response.code()
            // 4xx and 5xx are rejected here; other codes go on to read the body.
            if (responseCode >= 400) {
                // On an HTTP error the body and the file are closed here, since the stream is
                // never handed on.
                response.body()?.close()
                CloseUtils.close(writeFile)
                return buildResult(
                    false,
                    "HttpException response code: $responseCode"
                )
            }
            val responseBody = response.body()
            if (responseBody == null) {
                CloseUtils.close(writeFile)
                return buildResult(
                    false,
                    "response body is null!"
                )
            } else {
                // A piece size of -1 is filled from the response's Content-Length. OkHttp reports
                // -1 when the length is unknown, which would make the piece fraction negative.
                if (taskInfo.pieceSize == -1L) {
                    taskInfo.pieceSize = responseBody.contentLength()
                }
                Logger.log(
                    "mirror DownloadTaskCallable, download-call-tag : " + taskInfo.tag +
                            ", startPosition : " + taskInfo.start +
                            ", taskInfo.pieceSize : " + taskInfo.pieceSize
                )
                try {
                    // Writes the body at the piece's start offset. Any exception thrown while
                    // streaming goes to buildExceptionResult, not to the outer catch.
                    writeDownloadStream(
                        responseBody.byteStream(),
                        currentPiecePosition,
                        writeFile,
                        taskInfo,
                        task
                    )
                    // Success is reported once the loop in writeDownloadStream ends, whether the
                    // stream hit its end or the task status stopped the loop.
                    return buildResult(
                        true,
                        "download the " + fid + "th " + taskInfo.fileName + " is complete"
                    )
                } catch (e: Exception) {
                    return buildExceptionResult(e, task)
                }
            }
        } catch (e: Exception) {
            // Catches failures from temp-file setup and other steps outside the inner handlers,
            // using a shorter list of network patterns.
            val errorMessage = ErrorMessageUtil.getErrorMessage(e)
            AppLogger.error(TAG, "||:: Exception 3:error:$errorMessage")
            if (errorMessage.contains(
                    "java.net.SocketException",
                    ignoreCase = true
                ) || errorMessage.contains(
                    "Unable to resolve host",
                    ignoreCase = true
                ) || errorMessage.contains("Failed to connect", ignoreCase = true)
            ) {
                return buildResult(
                    false,
                    ContextUtil.getContext().getString(R.string.error_network_error)
                )
            }
            return buildResult(
                false,
                errorMessage
            )
        } finally {
            // Runs on every return path, logging the elapsed wall-clock time of this attempt.
            Log.d(
                TAG,
                "syncDownloadFile thread id:" + Thread.currentThread().name + " cost:" + (System.currentTimeMillis() - startTime)
            )
        }

    }

    /**
     * remove cached piece file
     */
    private fun cleanupPiece(taskInfo: DownloadTaskInfo, isInvisibleTask: Boolean) {
        // Only invisible tasks keep a preview piece cache; for other tasks nothing is deleted.
        if (isInvisibleTask) {
            RemoteTaskUtil.deletePreviewDownloadPieceCache(taskInfo)
        }
    }

    /**
     * Copies the stream into the temp file from the given offset, updating piece and task progress
     * after each buffer. It closes the input stream and the file in all cases and rethrows any
     * error to the caller.
     */
    @Throws(Exception::class)
    private fun writeDownloadStream(
        inputStream: InputStream?,
        wholeFileStartPosition: Long,
        randomAccessFile: RandomAccessFile,
        taskInfo: DownloadTaskInfo,
        task: Task2,
    ): DownloadTaskInfo? {
        if (inputStream == null) {
            return null
        }
        LogUtil.d("mirror DownloadTaskCallable download-start index: " + taskInfo.index + " wholeFile startPosition " + wholeFileStartPosition + " current piece startPosition " + taskInfo.start)
        // Status 1 is the loop's continue condition; if other code changes this same task object,
        // the copy stops after the next read.
        task.status = 1
        // The piece's bytes land at its own offset, so writes from different pieces do not
        // overlap.
        randomAccessFile.seek(wholeFileStartPosition)
        val bytes = ByteArray(bufferSize)
        var total: Long = 0
        val bufferedInputStream = BufferedInputStream(inputStream, bufferSize)
        try {
            LogUtil.d(
                TAG,
                "download write start, pieceCacheFile start is:" + taskInfo.start
            )
            // Each pass reads first and then tests the status, so a buffer read just after the
            // status changed is not written.
            var len: Int
            // stop writing once the task is no longer executing
            while (bufferedInputStream.read(bytes, 0, bufferSize).also { len = it } != -1 && task.status == 1) {
                // Checks run before every write: network first, then cancel, delete and completed
                // flags. Each one throws, so no further bytes are written once a task is stopped.
                if (!Networks.isNetworkAvailable(
                        ContextUtil.getContext()
                    )
                ) {
                    throw Exception("network unavailable")
                }
                val dalsaDexAdapter = DalsaDexAdapter.getInstance()
                if (dalsaDexAdapter.isCanceledTask(taskInfo.remoteTaskId)) {
                    throw BusiException("user canceled")
                }
                if (dalsaDexAdapter.isFailedTask(taskInfo.remoteTaskId)) {
                    throw BusiException("user deleted file")
                }
                if (dalsaDexAdapter.isCompletedTask(taskInfo.remoteTaskId)) {
                    throw BusiException("OutdateFailedTask")
                }
                // total counts bytes of this piece only, so currentSize and writeSize are relative
                // to the piece start.
                total += len
                randomAccessFile.write(bytes, 0, len)
                taskInfo.currentSize = total
                taskInfo.writeSize = total
                // Piece fraction; for example, 4096 written of a 16384-byte piece gives 0.25.
                taskInfo.fraction = 1.0f * total / taskInfo.pieceSize
                // Called after every buffer, so the piece row is stored once per 8 KiB chunk.
                onBytesWritten(len.toLong(), taskInfo, task)
            }
            LogUtil.d(
                TAG,
                "||:: download write complete" +
                        " taskInfo.currentSize" + taskInfo.currentSize +
                        " taskInfo.writeSize" + taskInfo.writeSize, true
            )
        } catch (e: Exception) {
            // BusiException marks a cancel, delete or completed stop, whose state
            // buildExceptionResult handles; for other errors the partial sizes are saved so
            // progress reflects bytes already written.
            if (e !is BusiException) {
                updateProgressAfterError(taskInfo, task)
            }
            throw e
        } finally {
            // The buffered wrapper, the raw stream and the file are each closed here, on success
            // and on error alike.
            CloseUtils.close(bufferedInputStream)
            CloseUtils.close(inputStream)
            CloseUtils.close(randomAccessFile)
        }
        return taskInfo
    }

    //每次写磁盘后，更新已下载大小，并计算下载速度、进度等，存任务数据库
    @Synchronized
    fun onBytesWritten(writeSize: Long, taskInfo: DownloadTaskInfo, task: Task2) {
        // The interval runs from the last throttled progress update, not from the previous chunk.
        val currentTime = SystemClock.elapsedRealtime()
        val timeDiff = currentTime - lastUpdateTime
        // Bytes per second for this chunk: 8192 bytes over 500 ms gives 16384 B/s. A zero interval
        // is treated as 1 ms to avoid dividing by zero.
        val speed = calculateAverageSpeed(writeSize * 1000 / if (timeDiff == 0L) 1 else timeDiff)
        taskInfo.modifyTime = currentTime
        // The piece row is stored before the task is recomputed, so the database sum in
        // updateTaskProgress includes this chunk.
        FileIndexDBManager.getInstance(context).taskItemDao.updateEntity(taskInfo)
        updateTaskProgress(task, speed)
    }

    /**
     * resultCode keeps the DownloadResult default unless a caller sets it, as the retry paths do.
     */
    private fun buildResult(isSuccess: Boolean, errMsg: String?): DownloadResult {
        val cr = DownloadResult()
        cr.success = isSuccess
        cr.message = errMsg
        return cr
    }

    /**
     * Saves the piece row and recomputes the task totals from all piece rows, like
     * updateTaskProgress but without throttling or any notification.
     */
    private fun updateProgressAfterError(taskInfo: DownloadTaskInfo, task: Task2) {
        FileIndexDBManager.getInstance(context).taskItemDao.updateEntity(taskInfo)
        val fileIndexDBManager: FileIndexDBManager =
            FileIndexDBManager.getInstance(context)
        val taskInfos = fileIndexDBManager.getTaskItems(task.remoteTaskId)
        if (taskInfos != null && taskInfos.isNotEmpty()) {
            var currentSize: Long = 0
            for (taskInfo in taskInfos) {
                currentSize += taskInfo.currentSize
            }
            var fraction = currentSize.toFloat() / task.totalSize
            if (fraction < 0) {
                fraction = 0f
            }

            val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
            task.fraction = fraction
            task.currentSize = currentSize
            task.writeSize = currentSize
            // Uses wall-clock time here, while updateTaskProgress stores elapsedRealtime in the
            // same field.
            task.updateTime = System.currentTimeMillis()
            taskDao.updateEntity(task)
        }
    }

    /**
     * These collections outlive any single callable and are shared by all instances. Synchronized
     * wrappers make each single call thread-safe, but a contains followed by an add is not one
     * atomic step.
     */
    companion object {
        private val canceledTaskIds = Collections.synchronizedList(ArrayList<String>())
        private val deletedTaskIds = Collections.synchronizedList(ArrayList<String>())
        private val retriedTaskInfoMap = Collections.synchronizedMap(HashMap<String, Int>())

        /**
         * 5000 ms doubled per retry and capped at 20000: an input of 0 gives 5000, 1 gives 10000,
         * and 2 or more gives 20000.
         */
        private fun computeBackoff(retryTimes: Int): Long {
            return (5 * 1000 * 2.0.pow(retryTimes.toDouble())).toLong()
                .coerceAtMost(20 * 1000L) // backoff policy
        }
    }

    /**
     * Keeps at most ten samples, dropping the oldest first, and returns their integer mean. For
     * example, samples 100, 200 and 300 give 200.
     */
    private fun calculateAverageSpeed(speed: Long): Long {
        speedSamples.add(speed)
        if (speedSamples.size > 10) {
            speedSamples.removeAt(0)
        }
        return speedSamples.sum() / speedSamples.size
        // 计算平均速度
    }
}
