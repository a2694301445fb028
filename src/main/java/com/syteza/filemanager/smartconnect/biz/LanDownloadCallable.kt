/*
 * Copies a file from a content Uri into a task's temporary file, resuming at the task's saved
 * currentSize, and reports the outcome as a DownloadResult. call runs syncDownloadFile, which
 * prepares the temp file, opens the source stream and skips the bytes already held, then hands
 * both to writeStream. writeStream copies buffer-sized chunks and checks the network and the
 * adapter's pending and deleted state before each write; it feeds updateProgress, which throttles
 * database writes and progress events. Any failure goes to handleException, which closes out the
 * task record when the adapter marks the task deleted or pending, and otherwise maps the error to
 * a localized message. The Task2 passed in is changed throughout and saved through the task DAO,
 * and every instance shares the companion collections.
 */
package com.syteza.filemanager.smartconnect.biz

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import progress.RemoteTaskProgressManager
import app.taskdb.model.Task2
import remote.files.ScUtils
import errors.ErrorMessageUtil
import app.network2.CloseUtils
import java.io.BufferedInputStream
import java.io.EOFException
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.ProtocolException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable

/**
 * 下载任务
 */
class LanDownloadCallable(
    private val context: Context,
    private val uri: Uri,
    private val task: Task2,
    private val isRetry: Boolean
) : Callable<DownloadResult?> {
    companion object {
        private const val TAG = "SCDownloadTaskLanCallable"

        /**
         * Holds remote task ids already closed out as deleted by handleException. A second failure
         * for the same id returns the not-found result at once, instead of updating the record and
         * sending events again.
         */
        private val pendingTaskIds: MutableList<String> =
            Collections.synchronizedList(ArrayList())

        /**
         * Shared across instances. handleException drops the task's entry when the adapter reports
         * the task deleted or pending.
         */
        private val retryCounts: MutableMap<String, Int> =
            Collections.synchronizedMap(HashMap())
    }

    /**
     * Throttle state for updateProgress: the elapsed-realtime of the last saved update, and the
     * fraction stored at that time. Because lastUpdateTime starts at 0, the first call sees a
     * large gap and is never skipped on time.
     */
    private var lastUpdateTime: Long = 0
    private var lastProgress: Float = 0f
    /**
     * Size of each read chunk and of the BufferedInputStream buffer in writeStream.
     */
    private val bufferSize: Int = 8192

    /**
     * Rolling window of at most 10 speed samples for averageSpeed. It is reached only through the
     * synchronized updateProgress.
     */
    private val speedSamples = ArrayList<Long>()

    /**
     * Adds a sample, drops the oldest once more than 10 are held, and returns the integer mean.
     * For example, samples 1000, 2000 and 4000 give 7000 / 3 = 2333. A sample was just added, so
     * the list is never empty at the division.
     */
    private fun averageSpeed(speed: Long): Long {
        var speed = speed
        speedSamples.add(speed)
        if (speedSamples.size > 10) speedSamples.removeAt(0)
        speed = 0
        speedSamples.forEach {
            speed += it
        }

        return speed / speedSamples.size
    }

    /**
     * Every result in this class is built here. Callers set resultCode afterwards when they need
     * one: 0 on success, 7200 for an EOFException.
     */
    private fun buildResult(success: Boolean, errMsg: String?): DownloadResult {
        val result = DownloadResult()
        result.success = success
        result.message = errMsg
        return result
    }


    /**
     * Turns a failure into a DownloadResult by checking the adapter's state for the remote task
     * first. A deleted task ends as not-found and a pending one as user-cancelled, whatever the
     * exception was. Only when the task is neither is the exception itself classified.
     */
    private fun handleException(e: Exception): DownloadResult {
        val error = ErrorMessageUtil.getErrorMessage(e)
        RuntimeEnvHelper.collectRuntimeEnv()

        AppLogger.error(
            TAG, "||:: download Exception 2 SC: error:$error\n" +
                    " rmtTaskId:" + task.remoteTaskId +
                    " fileName:" + task.fileName +
                    " fileId:" + task.fileId + " \n"
        )

        val sc: SCDalsaDexAdapter = SCDalsaDexAdapter.getInstance()
        // Deleted branch: the id is added to pendingTaskIds before any record is touched, so a
        // repeated failure for the same task returns at the check just above.
        if (sc.isDeletedRemoteTask(task.remoteTaskId)) {
            retryCounts.remove(task.remoteTaskId)
            if (pendingTaskIds.contains(task.remoteTaskId)) {
                return buildResult(false, ContextUtil.getContext().getString(R.string.error_code_file_not_found))
            }
            pendingTaskIds.add(task.remoteTaskId)

            val db: Task2? =
                FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(
                    task.remoteTaskId
                )
            // A stored record already at status 2 is left untouched, and no event is sent for it.
            if (db != null && db.status == 2) {
                LogUtil.w(
                    TAG,
                    "||:: SC @@@download task " + task.remoteTaskId + " already handled"
                )
                return buildResult(false, ContextUtil.getContext().getString(R.string.error_code_file_not_found))
            }

            // The stored record is marked status 2 and result 1 with the not-found message, then
            // saved. Invisible tasks only log; visible ones get a finish event.
            if (db != null) {
                db.setStatus(2)
                db.setResult(1)
                db.setErrMsg(ContextUtil.getContext().getString(R.string.error_code_file_not_found))
                db.setEndTime(System.currentTimeMillis())
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    .updateEntity(db)

                RemoteTaskUtil.clearCache(db)
                if (db.isInvisibleTask) {
                    LogUtil.w("SC download-preview-execute-failed")
                } else {
                    RemoteTaskProgressManager.sendFinish(db)
                }
            }
            // With no stored record, the in-memory task is marked the same way but not saved.
            // Visible tasks get a progress event with fraction 0 instead of a finish event.
            if (db == null) {
                task.setStatus(2)
                task.setResult(1)
                task.setErrMsg(ContextUtil.getContext().getString(R.string.error_code_file_not_found))
                task.setEndTime(System.currentTimeMillis())
                RemoteTaskUtil.clearCache(task)
                if (!task.isInvisibleTask) {
                    task.setFraction(0f)
                    RemoteTaskProgressManager.sendProgress(task)
                }
            }

            AppLogger.error(
                TAG,
                "||:: SC @@@task " + task.remoteTaskId + " file deleted at Task executing procedure"
            )
            return buildResult(false, ContextUtil.getContext().getString(R.string.error_code_file_not_found))
        } else if (sc.isPendingRemoteTask(task.remoteTaskId)) {
            retryCounts.remove(task.remoteTaskId)
            sc.removeTaskRecords(task.remoteTaskId)

            val db: Task2? =
                FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(
                    task.remoteTaskId
                )
            if (db != null && db.status == 2) {
                LogUtil.w(
                    TAG,
                    "||:: SC @@@download task " + task.remoteTaskId + " already canceled"
                )
                return buildResult(false, ContextUtil.getContext().getString(R.string.error_user_cancel))
            }

            if (db != null) {
                db.setStatus(2)
                db.setResult(1)
                db.setErrMsg(ContextUtil.getContext().getString(R.string.error_user_cancel))
                db.setEndTime(System.currentTimeMillis())
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    .updateEntity(db)

                RemoteTaskUtil.clearCache(db)
                if (db.isInvisibleTask) {
                    LogUtil.w("SC download-preview-execute-failed")
                } else {
                    MirrorTaskCount.incrementDownloadCanceled()
                    RemoteTaskProgressManager.sendFinish(db)
                }
            }
            if (db == null) {
                task.setStatus(2)
                task.setResult(1)
                task.setErrMsg(ContextUtil.getContext().getString(R.string.error_user_cancel))
                task.setEndTime(System.currentTimeMillis())
                RemoteTaskUtil.clearCache(task)
                if (!task.isInvisibleTask) {
                    MirrorTaskCount.incrementDownloadCanceled()
                    task.setFraction(0f)
                    RemoteTaskProgressManager.sendProgress(task)
                }
            }

            AppLogger.error(
                TAG,
                "||:: SC @@@task " + task.remoteTaskId + " cancelled at Task executing procedure"
            )
            return buildResult(false, ContextUtil.getContext().getString(R.string.error_user_cancel))
        } else {
            // When the task is neither deleted nor pending, ProtocolException and EOFException are
            // matched by type. Next, the text from ErrorMessageUtil is searched
            // case-insensitively, and any unmatched text is returned as the message.
            if (e is ProtocolException) {
                return buildResult(false, ContextUtil.getContext().getString(R.string.rc_error_network_protocol_error))
            } else if (e is EOFException) {
                // EOFException is the only case that sets resultCode 7200. This includes the
                // EOFException thrown when the source is shorter than the resume offset.
                val result =
                    buildResult(false, ContextUtil.getContext().getString(R.string.rc_lan_unavailable_error))
                result.resultCode = 7200
                return result
            } else if (error.contains("java.net.SocketException", true)
                || error.contains("Unable to resolve host", true)
                || error.contains("SocketTimeoutException", true)
                || error.contains("unexpected end of stream", true)
                || error.contains("Failed to connect", true)
            ) {
                return buildResult(
                    false,
                    ContextUtil.getContext()
                        .getString(R.string.rc_lan_remote_unavailable_error)
                )
            } else if (error.contains("No such file or directory", true)) {
                return buildResult(false, ContextUtil.getContext().getString(R.string.error_code_file_not_found))
            }
            return buildResult(false, error)
        }
    }

    /**
     * Copies the stream into file from startPosition until end of stream, or until task.status is
     * no longer 1, keeping the task's sizes and fraction in step. The caller must already have
     * skipped startPosition bytes on the stream. All three closables are closed on every exit, and
     * syncDownloadFile closes raf again.
     */
    @Throws(Exception::class)
    private fun writeStream(
        stream: InputStream,
        file: RandomAccessFile,
        startPosition: Long,
        totalSize: Long,
        task: Task2
    ) {
        LogUtil.d(
            TAG, " download-start startPosition " + startPosition + " totalSize " + totalSize
        )
        // The loop below stops as soon as status differs from 1, so it is set before reading
        // starts.
        task.setStatus(1)
        file.seek(startPosition)
        val bufferBytes = ByteArray(bufferSize)
        val bis = BufferedInputStream(stream, bufferSize)
        // Counts from the task's saved size rather than from startPosition; the caller passes the
        // same value for both.
        var curSize: Long = task.currentSize
        try {
            var bytes: Int
            while (true) {
                try {
                    bytes = bis.read(bufferBytes, 0, bufferSize)
                    if (bytes == -1 || task.status != 1) {
                        break
                    }
                    // These checks run before each chunk is written, so a chunk read after network
                    // loss, cancellation or deletion is dropped. handleException then decides the
                    // reported reason from the adapter state and the message text.
                    if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
                        throw Exception("network unavailable")
                    }
                    val sc: SCDalsaDexAdapter = SCDalsaDexAdapter.getInstance()
                    if (sc.isPendingRemoteTask(task.remoteTaskId)) {
                        throw Exception("user canceled")
                    } else if (sc.isDeletedRemoteTask(task.remoteTaskId)) {
                        throw Exception("user deleted file")
                    }
                    // Example: resuming at 4096 of 16384 and writing one full 8192-byte chunk
                    // gives curSize 12288 and fraction 0.75.
                    curSize += bytes.toLong()
                    file.write(bufferBytes, 0, bytes)

                    task.setCurrentSize(curSize)
                    task.setWriteSize(curSize)
                    task.setFraction(1.0f * curSize / task.totalSize)
                    updateProgress(bytes.toLong(), task)
                } catch (e: Exception) {
                    // Only a cancellation closes the source here; the finally block closes it in
                    // every case.
                    if (e.message?.contains("user canceled", false) == true && stream != null) {
                        CloseUtils.close(stream)
                    }
                    // On any failure, the task is saved with the sizes reached so far and a fresh
                    // update time before the exception is rethrown. A later run can then resume
                    // from that currentSize.
                    val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    task.setUpdateTime(System.currentTimeMillis())
                    taskDao.updateEntity(task)
                    throw e
                }
            }
            LogUtil.d(
                TAG,
                "||:: " + "download " + "write complete taskInfo.currentSize" + task.currentSize + " taskInfo.writeSize" + task.writeSize,
                true
            )
        } finally {
            CloseUtils.close(bis)
            CloseUtils.close(stream)
            CloseUtils.close(file)
        }
    }

    /**
     * Synchronized on this instance because it changes the throttle fields and the speed window.
     * Speed is bytes per second since the last saved update: 8192 bytes after 4 ms gives 8192 *
     * 1000 / 4 = 2048000 B/s, and a 0 ms gap is treated as 1. The averaged speed appears only in
     * the log.
     */
    @Synchronized
    fun updateProgress(bytesRead: Long, task: Task2) {
        val currentTime = SystemClock.elapsedRealtime()
        val elapsedTime = currentTime - lastUpdateTime
        val speed = bytesRead * 1000 / (if (elapsedTime == 0L) 1 else elapsedTime)
        val dynamicSpeed = averageSpeed(speed)
        // Writes and progress events are throttled. They are skipped while both the time since the
        // last update and the fraction gain are under the OkHttpFacade limits, but never for the
        // chunk that brings currentSize to totalSize.
        if ((currentTime - lastUpdateTime) < OkHttpFacade.REFRESH_TIME &&
            ((task.fraction - lastProgress) < OkHttpFacade.REMOTE_TASK_REFRESH_GAP_FRACTION) &&
            (task.currentSize != task.totalSize)
        ) {
            return
        }

        // The throttle baseline moves only when an update goes through.
        lastUpdateTime = currentTime
        lastProgress = task.fraction

        val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
        task.setUpdateTime(System.currentTimeMillis())
        taskDao.updateEntity(task)
        // On the final chunk, the status and result pair is also recorded with the progress
        // manager, keyed by the task id as an int.
        if (task.currentSize == task.totalSize) {
            RemoteTaskProgressManager.putStatus(
                task.id.toInt(), intArrayOf(task.status, task.result)
            )
        }

        LogUtil.d(
            TAG, "||:: LAN calculateTaskProgress current fraction:" + task.fraction +
                    " curSize:" + task.currentSize + " speed: " + dynamicSpeed + "B/s" +
                    " fileName" + task.fileName + " fileId" + task.fileId + " RemoteTaskId" + task.remoteTaskId
        )

        // The record was already saved with the real fraction. Only the in-memory task and the
        // event sent below are capped at 0.99.
        if (task.fraction == 1f) {
            task.setFraction(0.99f)
        }
        RemoteTaskProgressManager.sendProgress(task)
    }

    /**
     * Runs the whole download on the calling thread.
     */
    @Throws(FileNotFoundException::class)
    override fun call(): DownloadResult? {
        return syncDownloadFile(task)
    }

    /**
     * The RandomAccessFile is opened outside the try blocks, so a FileNotFoundException from it
     * leaves this method instead of becoming a failed result. Failures after that point go through
     * handleException.
     */
    @Throws(FileNotFoundException::class)
    fun syncDownloadFile(task: Task2): DownloadResult? {

        val startTime = System.currentTimeMillis()

        LogUtil.d(
            TAG,
            ("||::  syncDownloadFile, start:" + task.currentSize + " taskid:" + task.remoteTaskId +
                    " localFileId:" + task.fileId + " fileName:" + task.fileName +
                    " Thread id: " + Thread.currentThread().name), true
        )

        try {
            // A failure to prepare the directories ends the task here, without going through
            // handleException.
            FileUtils.ensurePreviewDirs()
        } catch (e: Exception) {
            AppLogger.error(TAG, "||:: checkInitDownloadDir exception:" + e.message)
            return buildResult(false, e.message)
        }

        // An existing temp file is reused so the resume below continues into it; a missing one is
        // created empty.
        val tempFile = RemoteTaskUtil.getTmpFile(task)
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile()
            } catch (e: IOException) {
                AppLogger.error(TAG, "||:: cannot create download tempFile " + e.message)
                val error = context.getString(R.string.error_cannot_create_download_temp_file)
                return buildResult(false, error + ":" + e.message)
            }
        }

        val raf = RandomAccessFile(tempFile, "rw")

        try {
            LogUtil.d(TAG, "||:: getFileStream start", true)
            try {
                // The start time is recorded before the source is opened, so it is set even when
                // opening fails.
                SCDalsaDexAdapter.getInstance().recordTaskStartTime(task.remoteTaskId)
                val stream = context.contentResolver?.openInputStream(this@LanDownloadCallable.uri)
                // A null stream becomes a FileNotFoundException so it is handled like a missing
                // source.
                if (stream == null) {
                    throw FileNotFoundException()
                }

                LogUtil.d(
                    TAG,
                    "||:: " + "getFileStream size " + stream.available(),
                    true
                )

                //任务中断且文件存在情况，跳过已下载内容
                if (task.currentSize > 0) {
                    // Resuming: the bytes already held in the temp file are skipped on the source
                    // so the next read lines up with task.currentSize, where writeStream seeks the
                    // file. skip may return fewer bytes than asked, so it is repeated until all
                    // are skipped.
                    var remaining = task.currentSize
                    // Example: with currentSize 10000, skip returning 8192 and then 0 leaves 1808.
                    // After a zero skip, a one-byte read is tried instead, and -1 there means the
                    // source ends before the resume point.
                    while (remaining > 0) {
                        val skipped = stream.skip(remaining)
                        if (skipped > 0) {
                            remaining -= skipped
                        } else if (stream.read() != -1) {
                            remaining--
                        } else {
                            throw EOFException()
                        }
                    }
                }
                // startPosition and currentSize are the same value here, so the file and the
                // source stay aligned.
                writeStream(
                    stream,
                    raf,
                    task.currentSize,
                    task.totalSize,
                    task
                )
                // task.currentSize now holds the size after writing, so the from value in this
                // message is not the resume offset.
                val result = buildResult(true, ("download the task:" + task.remoteTaskId + " from:" +
                        task.currentSize + " to:" + task.totalSize + " complete"))
                result.resultCode = 0
                LogUtil.d(
                    TAG, "LAN syncDownloadFile thread id:" + Thread.currentThread().name + " cost:" +
                            (System.currentTimeMillis() - startTime)
                )

                // The share is unmounted only on this success path.
                ScUtils.unmountShareHupFile(RemoteModel.getDeviceInfo(task.did), null, task.sharePath)

                return result
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return handleException(e)
            }
        } catch (e: Exception) {
            return handleException(e)
        } finally {
            // raf is closed here on every exit, including after writeStream has already closed it.
            CloseUtils.close(raf)
        }
    }
}
