/*
 * Downloads one byte range ("piece") of a remote task's file into a shared temporary file and
 * reports the result as a RemoteBool. syncDownloadFile checks the URL, the stored task, the
 * network and the download directory. It then opens the temp file, runs a blocking OkHttp request,
 * and passes the body stream to download, which seeks to the piece's start and copies chunks while
 * polling DalsaDexAdapter for cancel, delete and timeout. Each chunk updates the piece row,
 * recomputes whole-task progress from all piece rows, and throttles notifications. Failures go
 * through handleException. It finalizes deleted or cancelled tasks once per remote task id, or
 * schedules a retry with exponential back-off that counts attempts in companion maps shared by
 * every instance.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.Task2
import app.taskdb.model.DownloadTaskInfo
import com.syteza.filemanager.mirror.exception.BusiException
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import com.syteza.net.utils.IOUtils
import com.syteza.net.utils.NetLogger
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

/**
 * One instance handles one DownloadTaskInfo piece. rawCall, speedBuffer, lastRefreshTime and
 * lastRefreshFraction belong to the instance, so speed averaging and notification throttling are
 * per piece. The retry counts and handled-id lists live in the companion, so they are shared
 * across all pieces and tasks in the process.
 */
class DownloadTaskCallable(context: Context, taskInfo: DownloadTaskInfo) : Callable<RemoteBool> {

    companion object {

        const val TAG = "mirror DownloadTaskCallable"

        /**
         * Remote task ids whose cancellation handleException has already finalized. The list is
         * private and never cleared in this class, so later pieces of the same task return the
         * cancel error without touching the database again.
         */
        private val canceledTaskHandled: MutableList<String> =
            Collections.synchronizedList(mutableListOf())

        /**
         * Remote task ids whose deleted-file ending handleException has already finalized. As with
         * the cancel list, ids are only added, so each task is finalized once per process.
         */
        private val deletedFileTaskHandled: MutableList<String> =
            Collections.synchronizedList(mutableListOf())

        /**
         * Attempts are counted in retriedTaskInfoMap under the key remoteTaskId followed by piece
         * index. Each of the three retry paths lets a piece fail with the retry code three times.
         * The fourth failure falls through to a final error. Entries are removed only in the
         * delete and cancel branches of handleException, so counts carry over between calls.
         */
        private const val RETRY_MAX_TIMES = 3

        private const val RETRY_MAX_TIME_GAP = 20000L

        private const val RETRY_INIT_GAP = 5000

        private const val RETRY_FACTOR = 2.0

        // 指数退避，最大不超过 RETRY_MAX_TIME_GAP
        private fun getRetryTimeGap(retryTimes: Int): Long {
            // With an initial gap of 5000 and a factor of 2: retryTimes 0 gives 5000 ms, 1 gives
            // 10000 ms, and 2 gives 20000 ms. That last value is not below the 20000 cap, so the
            // cap is returned. Callers pass retriedTimes - 1, so the first retry waits 5 s and the
            // third waits 20 s.
            val timeGap =
                (RETRY_INIT_GAP * RETRY_FACTOR.pow(retryTimes.toDouble())).toLong()
            return if (timeGap < RETRY_MAX_TIME_GAP)
                timeGap
            else
                RETRY_MAX_TIME_GAP
        }

        // 记录任务重试的次数(taskId)
        private val retriedTaskInfoMap =
            Collections.synchronizedMap(
                mutableMapOf<String, Int>()
            )
    }

    var context: Context = context

    private lateinit var rawCall: Call

    private val taskInfo: DownloadTaskInfo = taskInfo

    /**
     * Used both as the read-chunk array size and as the BufferedInputStream buffer size, so each
     * loop iteration writes at most 8192 bytes.
     */
    private val BUFFER = 8192

    /**
     * Holds up to the ten most recent per-chunk speed samples. It is only touched from
     * calculateTaskInfoProgress, which is synchronized on this instance.
     */
    private val speedBuffer = ArrayList<Long>()


    /**
     * Runs the whole download on the executor thread that invoked it. The thread is blocked for
     * the request, the body copy and any retry sleep.
     */
    override fun call(): RemoteBool {
        return syncDownloadFile(taskInfo)
    }

    /**
     * 同步下载,阻塞
     */
    fun syncDownloadFile(taskInfo: DownloadTaskInfo): RemoteBool {
        // Start time used only for the "cost" debug logs written before each return after the
        // temp-file step. The method never throws: every failure becomes a RemoteBool with success
        // false and either a localized message or a stack trace.
        val startTimeMs = System.currentTimeMillis()
        LogUtil.d(
            TAG,
            "||::  syncDownloadFile, start the" + taskInfo.index + "'s piece url : ${taskInfo.url}" + " Thread id: ${Thread.currentThread().name}",
            true
        )
        // 校验下载地址合法性
        val url = taskInfo.url
        if (url.isNullOrEmpty()) {
            return getBool(false, "download url is null.@RemoteTaskId:${taskInfo.remoteTaskId}")
        }
        // The non-null assertion holds because the empty or null case returned above.
        // startsWith("http") also accepts https URLs.
        if (!url!!.startsWith("http")) {
            LogUtil.d(
                TAG,
                "||:: download url is not start with http. url:${taskInfo.url} @RemoteTaskId:${taskInfo.remoteTaskId}",
                true
            )
            return getBool(
                false,
                "download url is not start with http. url:${taskInfo.url} @RemoteTaskId:${taskInfo.remoteTaskId}"
            )
        }

        // The piece only carries ids, so the task row is loaded here. Its isInvisibleTask flag
        // decides retry behaviour and cache cleanup, and its file name and ids feed the logs.
        val task =
            FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(taskInfo.remoteTaskId)

        if (task == null) {
            LogUtil.w(TAG, "||:: task is null.@RemoteTaskId:${taskInfo.remoteTaskId}")
            return getBool(false, "task is null.@RemoteTaskId:${taskInfo.remoteTaskId}")
        }

        // Visible tasks retry through back-off when offline. Invisible tasks, and visible ones
        // past three attempts, fail at once with the network error text.
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            if (!task.isInvisibleTask) {
                // The key concatenates the remote task id and piece index, so each piece of a task
                // keeps its own retry count.
                val taskInfoKey = "${taskInfo.remoteTaskId}${taskInfo.index}"
                //get retried time
                var retriedTimes = retriedTaskInfoMap[taskInfoKey] ?: 0
                if (retriedTimes < RETRY_MAX_TIMES) {
                    //retry
                    retriedTimes += 1
                    retriedTaskInfoMap[taskInfoKey] = retriedTimes

                    // 未达到限制次数，睡眠一段时间再返回
                    val sleepTime = getRetryTimeGap(retriedTimes - 1)
                    AppLogger.e(
                        TAG,
                        "||:: $RETRY_MAX_TIMES Retry ${retriedTimes}th time download the ${taskInfo.index}th piece after $sleepTime mills. rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}"
                    )
                    // Blocks the calling thread before returning. For example, with no stored
                    // count, retriedTimes becomes 1, getRetryTimeGap(0) gives 5000, and the thread
                    // sleeps 5 s.
                    Thread.sleep(sleepTime)

                    // Only this branch sets the retry code. When the limit is reached, the else
                    // branch returns the same message without the code.
                    val fail = getBool(false, ContextUtil.getContext().getString(R.string.error_network_error))
                    // 表明任务需要重试
                    fail.code = 100121
                    return fail
                } else
                    return getBool(false, ContextUtil.getContext().getString(R.string.error_network_error))
            } else {
                return getBool(false, ContextUtil.getContext().getString(R.string.error_network_error))
            }
        }
        // 文件整体的起始位置
        val wholeFileStartPos = taskInfo.start
        // Must run before the temp file is created. A failure returns the exception message
        // instead of letting createNewFile fail later.
        try {
            // 检查下载目录是否存在，是否可创建
            FileUtils.checkInitDownloadDir()
        } catch (ex: Exception) {
            AppLogger.e(TAG, "||:: checkInitDownloadDir exception:${ex.message}")
            return getBool(false, ex.message)
        }
        try {
            // All pieces of one task resolve to the same temp file. It is created only when
            // missing, and for invisible tasks the preview piece cache is deleted first so no
            // stale pieces stay beside a fresh file.
            val tmpFile = RemoteTaskUtil.getTmpFile(task)
            if (!tmpFile.exists()) {
                // 初始化或者是重利用，如果断点文件不存在，创建一个下载临时文件tempFile
                deleteAllPieceCache(taskInfo, task.isInvisibleTask)
                try {
                    // A concurrent piece may create the file first. createNewFile then just
                    // returns false, and only an IOException fails this piece.
                    tmpFile.createNewFile()
                } catch (e: IOException) {
                    AppLogger.e(TAG, "||:: cannot create download tempFile ${e.message}")
                    val retBool = getBool(
                        false,
                        context.getString(R.string.error_cannot_create_download_temp_file) + ":" + e.message
                    )
                    Log.d(
                        TAG,
                        "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                    )
                    return retBool
                }
            }

            // The file is opened read/write so the piece can be written at its own offset without
            // truncating the other pieces. download() closes it in its finally block; the early
            // returns before download() close it themselves.
            val tmpAccessFile = RandomAccessFile(tmpFile, "rw")
            // 下载
            val response: Response
            // The request is built with the piece's tag. The Call is kept in rawCall, and
            // execute() blocks until the response headers arrive or the request fails.
            try {
                val request =
                    OkHttpFacade.get<File>(url).tag(taskInfo.tag)
                rawCall = request.rawCall

                // Any exception here, such as DNS, connect or socket errors, leads to the retry
                // logic below for visible tasks before any message classification.
                response = rawCall.execute()
            } catch (e: Exception) {
                IOUtils.closeQuietly(tmpAccessFile)
                val error = e.stackTraceToString()

                val envData = RuntimeEnvDataUtil.getRuntimeEnvData()
                AppLogger.e(
                    TAG,
                    "||:: rawCall.execute() Exception:${error}\n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${envData.isIgnoringBatteryOptimizations} " +
                            "tempWhiteList available:${envData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${envData.networkAvailable} push available:${envData.pushAvailable}"
                )
                // Same back-off rules as the offline branch, but the failure message is the full
                // stack trace rather than the localized network error.
                if (!task.isInvisibleTask) {
                    val taskInfoKey = "${taskInfo.remoteTaskId}${taskInfo.index}"
                    //get retried time
                    var retriedTimes = retriedTaskInfoMap[taskInfoKey] ?: 0
                    if (retriedTimes < RETRY_MAX_TIMES) {
                        //retry
                        retriedTimes += 1
                        retriedTaskInfoMap[taskInfoKey] = retriedTimes
                        // 未达到限制次数，睡眠一段时间再返回
                        val sleepTime = getRetryTimeGap(retriedTimes - 1)
                        AppLogger.e(
                            TAG,
                            "||:: Retry ${retriedTimes}th time download the ${taskInfo.index}th piece after $sleepTime mills. rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}"
                        )
                        Thread.sleep(sleepTime)
                        val fail = getBool(false, error)
                        // 表明任务需要重试
                        fail.code = 100121
                        Log.d(
                            TAG,
                            "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                        )
                        return fail
                    }
                }

                AppLogger.e(TAG, "||:: rawCall.execute() Exception:$error")
                // Once retries are spent or the task is invisible, stack traces that look like
                // socket, timeout, DNS or connect failures become the localized network error.
                // Anything else is returned as the raw trace.
                if (error.contains("java.net.SocketException", true) || error.contains(
                        "SocketTimeoutException",
                        true
                    )
                    || error.contains("Unable to resolve host", true) || error.contains(
                        "Failed to connect",
                        true
                    )
                ) {
                    val retBool =
                        getBool(false, ContextUtil.getContext().getString(R.string.error_network_error))
                    Log.d(
                        TAG,
                        "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                    )
                    return retBool
                }

                val retBool = getBool(false, error)
                Log.d(
                    TAG,
                    "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                )
                return retBool
            }
            // 4xx and 5xx are treated as HTTP failures; other codes go on to read the body.
            if (response.code() >= 400) {
                // The body is closed so the connection is released before returning.
                response.body()?.close()
                IOUtils.closeQuietly(tmpAccessFile)
                val retBool = getBool(false, "HttpException response code: ${response.code()}")
                Log.d(
                    TAG,
                    "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                )
                return retBool
            }
            val body = response.body()
            if (body == null) {
                IOUtils.closeQuietly(tmpAccessFile)
                val retBool = getBool(false, "response body is null!")
                Log.d(
                    TAG,
                    "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                )
                return retBool
            }
            // A piece size of -1 is replaced with the body's Content-Length. OkHttp itself reports
            // -1 when that length is unknown.
            if (taskInfo.pieceSize == -1L) {
                // assign again
                taskInfo.pieceSize = body.contentLength()
            }

            NetLogger.d("$TAG, download-call-tag : ${taskInfo.tag}, startPosition : ${taskInfo.start}, taskInfo.pieceSize : ${taskInfo.pieceSize}")
            // The stream is handed to download, whose finally block closes it.
            val bytesStream = body.byteStream()

            try {
                // download throws on any abort or I/O failure. Reaching the next line means the
                // stream hit end of input, or the loop ended because task.status left 1.
                download(
                    bytesStream,
                    wholeFileStartPos,
                    tmpAccessFile,
                    taskInfo,
                    task
                )
                val retBool =
                    getBool(true, "download the ${taskInfo.index}th ${taskInfo.fileName} is complete")
                return retBool
            } catch (e: Exception) {
                // Receives both BusiException aborts (cancel, delete, overtime) and ordinary I/O
                // or network failures from download. handleException tells them apart by asking
                // DalsaDexAdapter again.
                val retBool = handleException(e, task)
                return retBool
            } finally {
                Log.d(
                    TAG,
                    "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                )
            }
        } catch (e: Exception) {
            // Catches failures outside the inner handlers, such as resolving or opening the temp
            // file. This classification list has no SocketTimeoutException entry, unlike the
            // request-failure branch.
            val error = e.stackTraceToString()
            AppLogger.e(TAG, "||:: Exception 3:error:$error")
            if (error.contains("java.net.SocketException", true) || error.contains(
                    "Unable to resolve host", true
                ) || error.contains("Failed to connect", true)
            ) {
                val retBool = getBool(false, ContextUtil.getContext().getString(R.string.error_network_error))

                Log.d(
                    TAG,
                    "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
                )
                return retBool
            }
            val retBool = getBool(false, error)

            Log.d(
                TAG,
                "syncDownloadFile thread id:${Thread.currentThread().name}" + " cost:" + (System.currentTimeMillis() - startTimeMs)
            )
            return retBool
        }
    }


    /**
     * Returns null only when there is no stream. Otherwise it returns the same taskInfo after its
     * size and fraction fields were updated chunk by chunk.
     */
    private fun download(
        bytesInputStream: InputStream?,
        wholeFileStartPos: Long,
        tmpAccessFile: RandomAccessFile,
        taskInfo: DownloadTaskInfo,
        task: Task2
    ): DownloadTaskInfo? {
        if (bytesInputStream == null) {
            return null
        }
        LogUtil.d("$TAG download-start index: ${taskInfo.index} wholeFile startPosition $wholeFileStartPos current piece startPosition ${taskInfo.start}")
        // 累计记录，每次网络通信多少字节，
        var blockProgress = 0L
        // 本次写入工作文件.temp中字节数量
        var len: Int

        // The loop condition tests this status after each read, so the copy ends as soon as the
        // status stops being 1.
        task.status = 1
        // Seeking to the absolute start lets pieces of one file share the RandomAccessFile target
        // without overlapping, provided their ranges do not overlap.
        tmpAccessFile.seek(wholeFileStartPos)

        // 分配缓存，减少反复调用IO次数，提高性能
        val buffer = ByteArray(BUFFER)

        val inputStream = BufferedInputStream(bytesInputStream, BUFFER)
        try {
            LogUtil.d(TAG, "download write start, pieceCacheFile start is:${taskInfo.start}")
            // inputStream,Piece InputStream 读取原始数据 -> < buffer > -> tmpAccessFile RandomAccessFile 按断点位移seek 写到文件
            while ((inputStream.read(buffer, 0, BUFFER)
                    .also { len = it }) != -1 && task.status == 1
            ) {
                // if network error, abort
                if (!Networks.isNetworkAvailable(ContextUtil.getContext()))
                    // The network is checked before each chunk is written. This ordinary Exception
                    // is not a BusiException, so the catch below persists progress and
                    // handleException may retry.
                    throw Exception("network unavailable")

                // if user cancel, abort
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId))
                    // The three DalsaDexAdapter checks run before every chunk is written, so an
                    // abort stops the copy at most one 8192-byte chunk late. They throw
                    // BusiException so that progress is not saved here.
                    throw BusiException("user canceled")

                // if user deleted file, abort
                if (DalsaDexAdapter.getInstance().checkDeletedFileTaskId(taskInfo.remoteTaskId))
                    throw BusiException("user deleted file")

                if (DalsaDexAdapter.getInstance().checkTaskOvertime(taskInfo.remoteTaskId))
                    throw BusiException("OutdateFailedTask")

                // blockProgress counts bytes written in this attempt only, starting from 0. After
                // a retry, currentSize reflects the new pass rather than any earlier partial one.
                blockProgress += len
                val tempSize = len.toLong()

                // write the data to current file;
                tmpAccessFile.write(buffer, 0, len)

                taskInfo.currentSize = blockProgress
                taskInfo.writeSize = blockProgress
                // For example, 4096 bytes written into a piece of 8192 gives a fraction of 0.5.
                taskInfo.fraction = blockProgress * 1.0f / taskInfo.pieceSize

                // Persists the piece row and recomputes whole-task progress after every chunk, so
                // the database write rate follows the chunk rate.
                calculateTaskInfoProgress(tempSize, taskInfo, task)
            }
            LogUtil.d(
                TAG,
                "||:: download write complete taskInfo.currentSize${taskInfo.currentSize} taskInfo.writeSize${taskInfo.writeSize}",
                true
            )
        } catch (e: Exception) {
            // Only non-business failures save partial progress here. Cancel, delete and overtime
            // are finished by handleException instead.
            if (e !is BusiException) {
                updateDatabase(taskInfo, task)
            }
            throw e
        } finally {
            // The buffered wrapper, the raw body stream and the temp file are all closed here on
            // success and failure. Callers must not reuse tmpAccessFile afterwards.
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(bytesInputStream)
            IOUtils.closeQuietly(tmpAccessFile)
        }

        return taskInfo
    }

    /**
     * Writes the piece row, then rebuilds the task totals by summing currentSize over every stored
     * piece of the remote task.
     */
    private fun updateDatabase(taskInfo: DownloadTaskInfo, task: Task2) {
        FileIndexDBManager.getInstance(context).taskItemDao.updateEntity(taskInfo)
        val list =
            FileIndexDBManager.getInstance(context).getTaskItems(task.remoteTaskId)
        if (!list.isNullOrEmpty()) {
            // calculate current task total bytes
            var curTotal = 0L
            for (data in list) {
                curTotal += data.currentSize
            }
            // For example, pieces at 300 and 200 bytes of a 1000-byte task give 0.5. Negative
            // results are clamped to 0.
            var fraction = curTotal.toFloat() / task.totalSize
            if (fraction < 0)
                fraction = 0f

            // apply only scopes taskDao. The task fields are set on the Task2 instance before
            // updateEntity saves it.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.apply {
                task.fraction = fraction
                task.currentSize = curTotal
                task.writeSize = curTotal
                task.updateTime = System.currentTimeMillis()


                updateEntity(task)
            }
        }
    }

    /**
     * Shared by the speed calculation and the notification throttle. It moves forward only when
     * calculateTaskProgress publishes progress.
     */
    private var lastRefreshTime: Long = 0

    var lastRefreshFraction = 0f

    /**
     * Synchronized on this instance so that speedBuffer and the refresh fields are updated one
     * call at a time.
     */
    @Synchronized
    fun calculateTaskInfoProgress(tempSize: Long, taskInfo: DownloadTaskInfo, task: Task2) {
        val currentTime = SystemClock.elapsedRealtime()
        // diffTime is measured from the last published refresh, not the previous chunk. Zero is
        // raised to 1 to avoid dividing by zero.
        var diffTime = currentTime - lastRefreshTime
        if (diffTime == 0L)
            diffTime = 1

        // For example, 8192 bytes with diffTime 500 ms gives a sample of 16384 B/s, which is then
        // averaged with earlier samples.
        val speed = bufferSpeed((tempSize * 1000) / diffTime)
        taskInfo.modifyTime = currentTime
        FileIndexDBManager.getInstance(context).taskItemDao.updateEntity(taskInfo)

        calculateTaskProgress(task, speed)

    }

    /**
     * buffer speed, average of the latest 10 samples
     */
    private fun bufferSpeed(speed: Long): Long {
        // Keeps a sliding window of ten. The oldest sample is dropped first, and the average uses
        // integer division, so 100, 200 and 301 give 200.
        speedBuffer.add(speed)
        if (speedBuffer.size > 10) {
            speedBuffer.removeAt(0)
        }
        var sum = 0L
        for (temp in speedBuffer) {
            sum += temp
        }
        return sum / speedBuffer.size
    }

    /**
     * Recomputes task totals from the stored piece rows on each call. The row this piece just
     * wrote is therefore included, along with the latest values saved by other pieces.
     */
    private fun calculateTaskProgress(task: Task2, speed: Long = 0) {
        val list =
            FileIndexDBManager.getInstance(context).getTaskItems(task.remoteTaskId)
        if (!list.isNullOrEmpty()) {
            // calculate current task total bytes
            var curTotal = 0L
            for (data in list) {
                curTotal += data.currentSize
            }
            var fraction = curTotal.toFloat() / task.totalSize
            if (fraction < 0)
                fraction = 0f

            val currentTime = SystemClock.elapsedRealtime()
            task.fraction = fraction
            task.currentSize = curTotal
            task.writeSize = curTotal
            task.updateTime = currentTime

            // Progress is published when either the refresh time has passed or the fraction has
            // grown by the gap fraction. Both thresholds come from OkHttpFacade and are per
            // instance.
            val isNotifyProgress =
                (currentTime - lastRefreshTime >= OkHttpFacade.REFRESH_TIME) || ((fraction - lastRefreshFraction) >= OkHttpFacade.REMOTE_TASK_REFRESH_GAP_FRACTION)
            // Reaching the full size always publishes, even inside the throttle window, so
            // completion is never skipped.
            if (isNotifyProgress || task.currentSize == task.totalSize) {
                lastRefreshTime = currentTime
                lastRefreshFraction = fraction
                // The task row is saved with the real fraction before the display value is capped
                // below.
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(task)

                // The finish id is registered once the summed piece sizes equal totalSize,
                // whichever piece gets there.
                if (task.currentSize == task.totalSize) {
                    // 结束流程
                    RemoteTaskProgressManager.addFinishId(
                        task.id.toInt(), intArrayOf(
                            task.status, task.result
                        )
                    )
                }
                LogUtil.d(
                    TAG,
                    "||:: calculateTaskProgress current fraction:$fraction curSize:${task.currentSize} speed:${speed}B/s fileName${task.fileName} fileId${task.fileId} RemoteTaskId${taskInfo.remoteTaskId}"
                )

                // 防止任务未完成进度100%
                if (fraction == 1f)
                    // This changes only the in-memory object passed to notifyProcess. The stored
                    // row keeps 1.
                    task.fraction = 0.99f
                RemoteTaskProgressManager.notifyProcess(task)
            }
        } else {
            AppLogger.e(TAG, "||:: calculateTaskProgress error:taskInfo is empty")
        }
    }

    /**
     * error handle
     */
    private fun handleException(
        e: Exception,
        task: Task2
    ): RemoteBool {
        // Checks run in a fixed order: deleted file, then cancel, then overtime, then retry for
        // visible tasks, then message classification. A task both deleted and cancelled is
        // therefore reported as deleted.
        val stackString = e.stackTraceToString()

        val envData = RuntimeEnvDataUtil.getRuntimeEnvData()
        AppLogger.e(
            TAG,
            "||:: download Exception 2: error:${stackString}\n rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} \n battery no limit:${envData.isIgnoringBatteryOptimizations} " +
                    "tempWhiteList available:${envData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${envData.networkAvailable} push available:${envData.pushAvailable}"
        )

        // The retry entry is removed first so that a later run of the same piece starts counting
        // from zero.
        if (DalsaDexAdapter.getInstance().checkDeletedFileTaskId(taskInfo.remoteTaskId)) {
            // step 0: clear cache
            retriedTaskInfoMap.remove("${taskInfo.remoteTaskId}${taskInfo.index}")

            // step 1: skip if already handled
            if (deletedFileTaskHandled.contains(taskInfo.remoteTaskId))
                return getBool(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            // Marking the id before any database work makes other pieces failing at the same time
            // return early instead of finalizing again.
            deletedFileTaskHandled.add(taskInfo.remoteTaskId)

            // The row is reloaded rather than reusing task, so a status 2 already written by
            // another path is seen.
            val taskEntry =
                FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .getTaskByRemoteId(taskInfo.remoteTaskId)

            // duplicated check
            if (taskEntry != null && taskEntry.status == 2) {
                LogUtil.w(TAG, "||:: @@@download task ${taskInfo.remoteTaskId} already handled")
                return getBool(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            }

            // A found row is saved with status 2, result 1 and the file-not-found message, its
            // cache is cleared, and visible tasks are reported finished.
            if (taskEntry != null) {
                // step 1: update db, task just has finished
                taskEntry.status = 2
                taskEntry.result = 1
                taskEntry.errMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                taskEntry.endTime = System.currentTimeMillis()
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(taskEntry)

                // step 2: clear cache
                RemoteTaskUtil.clearCache(taskEntry)

                // step 3: notify finished, but notify on preview not need
                if (!taskEntry.isInvisibleTask)
                    RemoteTaskProgressManager.notifyTaskFinish(taskEntry)
                else
                    LogUtil.w("download-preview-execute-failed")

            } else {
                // Without a stored row, only the in-memory task is changed and nothing is written
                // to the database. Visible tasks are notified with fraction 0.
                task.status = 2
                task.result = 1
                task.errMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                task.endTime = System.currentTimeMillis()
                RemoteTaskUtil.clearCache(task)
                if (!task.isInvisibleTask) {
                    task.fraction = 0f
                    RemoteTaskProgressManager.notifyProcess(task)
                }
            }

            AppLogger.e(
                TAG,
                "||:: @@@task ${taskInfo.remoteTaskId} file deleted at Task executing procedure"
            )
            return getBool(
                false,
                ContextUtil.getContext().getString(R.string.error_code_file_not_found)
            )
        }

        // Mirrors the delete branch, with the cancel message. It also asks DalsaDexAdapter to
        // clean its task cache before the handled check, so that cleanup runs for every piece.
        if (DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)) {
            // step 0: clear cache
            retriedTaskInfoMap.remove("${taskInfo.remoteTaskId}${taskInfo.index}")
            DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(taskInfo.remoteTaskId)

            // step 1: skip if already handled
            if (canceledTaskHandled.contains(taskInfo.remoteTaskId))
                return getBool(
                    false,
                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                )
            canceledTaskHandled.add(taskInfo.remoteTaskId)

            val taskEntry =
                FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .getTaskByRemoteId(taskInfo.remoteTaskId)

            // duplicated check
            if (taskEntry != null && taskEntry.status == 2) {
                LogUtil.w(TAG, "||:: @@@download task ${taskInfo.remoteTaskId} already canceled")
                return getBool(
                    false,
                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                )
            }

            if (taskEntry != null) {
                // step 1: update db, task just has finished
                taskEntry.status = 2
                taskEntry.result = 1
                taskEntry.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                taskEntry.endTime = System.currentTimeMillis()
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(taskEntry)

                // step 2: clear cache
                RemoteTaskUtil.clearCache(taskEntry)

                // step 3: notify finished, but notify on preview not need
                if (!taskEntry.isInvisibleTask) {
                    // The cancel counter is increased only for visible tasks, and only by the
                    // first piece that finalizes the cancel.
                    MirrorTaskCount.incrementDownloadCanceled()
                    RemoteTaskProgressManager.notifyTaskFinish(taskEntry)
                } else
                    LogUtil.w("download-preview-execute-failed")

            } else {
                task.status = 2
                task.result = 1
                task.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                task.endTime = System.currentTimeMillis()
                RemoteTaskUtil.clearCache(task)
                if (!task.isInvisibleTask) {
                    MirrorTaskCount.incrementDownloadCanceled()
                    task.fraction = 0f
                    RemoteTaskProgressManager.notifyProcess(task)
                }
            }

            AppLogger.e(TAG, "||:: @@@task ${taskInfo.remoteTaskId} cancelled at Task executing procedure")
            return getBool(
                false,
                ContextUtil.getContext().getString(R.string.error_user_cancel)
            )
        }

        // A timed-out task returns its own message with no retry and no database change here.
        if (DalsaDexAdapter.getInstance().checkTaskOvertime(taskInfo.remoteTaskId)) {
            return getBool(
                false,
                ContextUtil.getContext().getString(R.string.error_120s)
            )
        }

        // The back-off is the same as in syncDownloadFile, and the retry count is shared with it
        // through the same key.
        if (!task.isInvisibleTask) {
            val taskInfoKey = "${taskInfo.remoteTaskId}${taskInfo.index}"
            //get retried time
            var retriedTimes = retriedTaskInfoMap[taskInfoKey] ?: 0
            if (retriedTimes < RETRY_MAX_TIMES) {
                //retry
                retriedTimes += 1
                retriedTaskInfoMap[taskInfoKey] = retriedTimes

                // 未达到限制次数，睡眠一段时间再返回
                val sleepTime = getRetryTimeGap(retriedTimes - 1)
                AppLogger.e(
                    TAG,
                    "||:: 2 Retry ${retriedTimes}th time download the ${taskInfo.index}th piece after $sleepTime mills. rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}"
                )
                Thread.sleep(sleepTime)
                val fail = getBool(false, stackString)
                // 表明任务需要重试
                fail.code = 100121
                return fail
            }
        }

        // This list also treats "unexpected end of stream" as a network failure. Among other
        // errors, "No such file or directory" becomes the file-not-found message and the rest
        // return the stack trace.
        if (!stackString.contains("java.net.SocketException", true)
            && !stackString.contains("Unable to resolve host", true)
            && !stackString.contains("SocketTimeoutException", true)
            && !stackString.contains("unexpected end of stream", true)
            && !stackString.contains("Failed to connect", true)
        ) {
            if (stackString.contains("No such file or directory", true)) {
                return getBool(
                    false,
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                )
            }
            return getBool(false, stackString)
        } else {
            return getBool(false, ContextUtil.getContext().getString(R.string.error_network_error))
        }
    }

    /**
     * Only invisible tasks have their piece cache removed. For visible tasks this call does
     * nothing.
     */
    private fun deleteAllPieceCache(taskInfo: DownloadTaskInfo, isInvisibleTask: Boolean) {
        if (isInvisibleTask) {
            RemoteTaskUtil.deletePreviewDownloadPieceCache(taskInfo)
        }
    }


    /**
     * Builds a fresh result each time. Callers that need the retry code set it on the returned
     * object.
     */
    private fun getBool(success: Boolean, errMsg: String?): RemoteBool {
        val remoteBool = RemoteBool()
        remoteBool.success = success
        remoteBool.errMsg = errMsg
        return remoteBool
    }

}
