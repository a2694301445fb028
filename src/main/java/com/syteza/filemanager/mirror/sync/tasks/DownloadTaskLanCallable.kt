/*
 * Downloads one file of a remote task over the LAN from a peer device's HTTP server into a local
 * temp file, resuming from the task's currentSize, and reports the outcome as a RemoteBool
 * carrying a success flag, a message and a code. call runs syncDownloadFile, which picks a server
 * entry (the constructor argument first, then DeviceCache), opens a GET through getFileStream,
 * turns failed responses into result codes and hands the stream to stream2File. stream2File writes
 * each chunk at the resume offset and calls calculateTaskProgress, which averages speed and
 * throttles database writes and progress notifications. Every exception ends in handleExcpetion,
 * which closes deleted or cancelled tasks or sleeps and asks for a retry. The companion lists are
 * shared by all instances, while the refresh and speed fields belong to one instance.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.Context
import android.os.SystemClock
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.lan.httpserver.HttpStatus
import com.syteza.filemanager.mirror.lan.httpserver.DeviceCache
import com.syteza.filemanager.mirror.lan.utils.IpUtils
import com.syteza.filemanager.mirror.model.DeviceSummary
import com.syteza.filemanager.mirror.model.LanStreamResult
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import com.syteza.net.utils.IOUtils
import java.io.BufferedInputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.TimeoutException
import kotlin.math.min
import kotlin.math.pow
import org.cybergarage.util.UUIDUtils

/**
 * lanServerEntry is set to null once a stream has opened. The back-off retries in syncDownloadFile
 * and handleExcpetion run only while it is null, so a caller-supplied entry turns off retries for
 * failures that happen before streaming starts.
 */
class DownloadTaskLanCallable(var context: Context,
                              private var lanServerEntry: DeviceSummary? = null,
                              private val task: Task2, private val isRetry: Boolean = false,
) : Callable<RemoteBool> {

    companion object{
        const val TAG = "mirror LAN DownloadTaskLanCallable";
        private const val RETRY_MAX_TIMES = 3
        private const val RETRY_FACTOR = 2.0
        private const val RETRY_INIT_GAP = 4 * 1000
        private const val RETRY_MAX_TIME_GAP = 16 * 1000L
        /**
         * Gap is 4000 * 2^retryTimes, capped at 16000 ms: 0 gives 4000, 1 gives 8000, 2 gives
         * 16000, and 3 would give 32000 but is capped. Callers pass curRetryTime - 1, which ranges
         * from 0 to 2.
         */
        private fun getRetryTimeGap(retryTimes: Int): Long {
            return min( (RETRY_INIT_GAP * RETRY_FACTOR.pow(retryTimes.toDouble())).toLong(), RETRY_MAX_TIME_GAP)
        }
        /**
         * Remote task ids whose deleted-file handling has already run. A second failure for the
         * same id returns file-not-found at once, without touching the database. Ids are only ever
         * added, so they stay for the life of the process.
         */
        private val deletedFileTaskHandled: MutableList<String> = Collections.synchronizedList(
            ArrayList()
        )

        /**
         * Retry count per remote task id, shared by all instances and threads. Both retry paths
         * increment it, and it is cleared when a stream opens or a task is found deleted or
         * cancelled.
         */
        private val retriedTaskMap: MutableMap<String, Int> = Collections.synchronizedMap( HashMap<String, Int>())
    }

    override fun call(): RemoteBool {
        return syncDownloadFile(task)
    }

    /**
     * Starting at 0 means the first speed sample is divided by the whole elapsedRealtime since
     * boot, so that first sample comes out near zero.
     */
    private var lastRefreshTime: Long = 0 //记住上次刷新ui的时间
    private var lastRefreshFraction = 0f   //上次的下载进度
    private val BUFFER = 8192
    /**
     * Holds at most 10 samples; bufferSpeed drops the oldest when an 11th arrives.
     */
    private var speedBuffer: ArrayList<Long> = ArrayList()// 速度缓存, 取最近10次的平均值

    /**
     * @param fileOffset: 写入文件的起始位置
     * @param contentLength: 文件总大小
     */
    @Throws(Exception::class)
    private fun stream2File(lanStreamResult: LanStreamResult, targetFile: RandomAccessFile,
                            fileOffset: Long, contentLength: Long, task: Task2, aesKey: String) {
        // The caller rejects a null stream before it gets here, so this early return writes
        // nothing and is not reached from syncDownloadFile.
        var inputStream = lanStreamResult.inputStream ?: return
        // inputStream is reassigned to the wrapped stream, so the reads below and the close in
        // finally both use the decoded stream.
        if(UUIDUtils.isNeedEnctypt)
            inputStream = UUIDUtils.decodeInputStream(inputStream!!, aesKey)

        LogUtil.d(TAG ," download-start startPosition " + fileOffset + " totalSize " + contentLength);
        // Status 1 marks the task as running. The read loop stops as soon as another thread
        // changes it, and fails if the file is still short of its size.
        task.status = 1;

        // The file offset equals the task's currentSize, which is also the start of the Range
        // request, so resumed bytes follow the part already on disk.
        targetFile.seek(fileOffset)
        val buffer = ByteArray(BUFFER)
        val bufferedIn = BufferedInputStream(inputStream, BUFFER)
        var len: Int
        // Counts total bytes on disk, not bytes read in this session, so it can be compared
        // directly with contentLength.
        var blockProgress = task.currentSize

        try {
            while (true) {
                try {
                    len = bufferedIn.read(buffer, 0, BUFFER)
                    // The loop ends cleanly only when the file is complete. For example, with
                    // contentLength 1000 and the stream ending at 600, an EOFException is thrown,
                    // and handleExcpetion maps it to code 7200.
                    if(len == -1 || task.status != 1) {
                        if (blockProgress < contentLength)
                            throw if (len == -1) EOFException("unexpected end of stream") else Exception("task status changed")
                        break
                    }

                    // These checks run after the read and before the write, so a chunk read while
                    // a cancel arrives is dropped. The exact message texts matter, because the
                    // catch below matches "user canceled".
                    if(!Networks.isNetworkAvailable(ContextUtil.getContext())) {
                        throw Exception("network unavailable")
                    }
                    if(DalsaDexAdapter.getInstance().checkTaskCancelled(task.getRemoteTaskId())) {
                        throw Exception("user canceled")
                    }
                    if(DalsaDexAdapter.getInstance().checkDeletedFileTaskId(task.getRemoteTaskId())) {
                        throw Exception("user deleted file")
                    }

                    // blockProgress counts the bytes about to be written, and the task fields are
                    // updated only after the write succeeds.
                    blockProgress += len
                    var tempSize = len.toLong()

                    targetFile.write(buffer, 0, len) //写文件，len为写入长度
                    task.currentSize = blockProgress
                    task.writeSize = blockProgress

                    // With totalSize 8192 and 4096 bytes written, fraction is 0.5.
                    task.fraction = blockProgress * 1.0f / task.totalSize
                    calculateTaskProgress(tempSize, task) // 更新任务进度
                } catch (e: Exception) {
                    // Only the exception with the exact text "user canceled" disconnects the HTTP
                    // connection. Every failure then saves the progress reached so far, so a later
                    // run resumes from currentSize, and the exception is rethrown to
                    // syncDownloadFile.
                    var errMsg = e.message
                    if (errMsg.equals("user canceled") && lanStreamResult.conn != null) {
                        lanStreamResult.conn!!.disconnect()
                    }

                    // 更新下进度
                    val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    task.updateTime = System.currentTimeMillis()
                    taskDao.updateEntity(task)
                    throw e
                }
            }
            LogUtil.d(TAG ,"||:: download write complete taskInfo.currentSize" + task.currentSize + " taskInfo.writeSize" + task.writeSize, true);
        } finally {
            IOUtils.closeQuietly(bufferedIn)
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(targetFile)
        }
    }

    /**
     * 下载文件到本机
     *
     * @param task
     */
    fun syncDownloadFile(task: Task2): RemoteBool {
        val start = System.currentTimeMillis()
        LogUtil.d(TAG ,"||::  syncDownloadFile, start:" + task.currentSize + " taskid:" + task.remoteTaskId + " localFileId:" + task.fileId + " fileName:" + task.fileName +  " Thread id: " + Thread.currentThread().name, true)

        // When offline and no entry was supplied, the thread sleeps for the back-off gap and
        // returns code 7101. For example, on the first attempt the count goes from 0 to 1 and the
        // thread sleeps getRetryTimeGap(0) = 4000 ms. Once the count reaches three, it returns the
        // network error without setting a code.
        if(!Networks.isNetworkAvailable(ContextUtil.getContext()) && lanServerEntry == null) {
            var curRetryTime = retriedTaskMap.getOrDefault(task.remoteTaskId, 0)
            var result: RemoteBool
            if (curRetryTime < RETRY_MAX_TIMES) {
                curRetryTime += 1
                retriedTaskMap.put(task.getRemoteTaskId(), curRetryTime)
                val interval = getRetryTimeGap(curRetryTime - 1)
                AppLogger.e(TAG ,"||:: LAN 2 Retry " + curRetryTime + "th time download" +
                        " after " + interval + " mills. rmtTaskId:" + task.getRemoteTaskId()
                        + " fileName:" + task.getFileName() + " fileId:" + task.getFileId())
                Thread.sleep(interval)     // 4秒 8秒 16秒
                result = getBool(false , ContextUtil.getContext().getString(R.string.error_network_error))
                result.code = 7101
            } else
                result = getBool(false , ContextUtil.getContext().getString(R.string.error_network_error))
            return result
        }

        try {
            // If the download directory cannot be prepared, the exception message becomes the
            // error text.
            FileUtils.checkInitDownloadDir()
        } catch (e: Exception) {
            AppLogger.e(TAG ,"||:: checkInitDownloadDir exception:" + e.message)
            return getBool(false , e.message)
        }

        //目标文件
        val tmpFile: File = RemoteTaskUtil.getTmpFile(task)
        //创建目标文件
        if (!tmpFile.exists()) {
            try {
                tmpFile.createNewFile()
            } catch (e: IOException) {
                AppLogger.e(TAG ,"||:: cannot create download tempFile " + e.message)
                return getBool(false , context.getString(R.string.error_cannot_create_download_temp_file) + ":" + e.message)
            }
        }
        // Opened before the try block. It is closed in stream2File and again in the finally below,
        // which also covers the early returns.
        val targetFile = RandomAccessFile(tmpFile, "rw")

        try {
            // The constructor's entry takes priority over the cached entry for the task's device
            // id.
            val serverEntry = lanServerEntry ?: DeviceCache.getEntry(task.did)
            if(serverEntry == null) {
                val result = getBool(false , "no cached http serverEntry or serverEntry param is null")
                result.code = 7100
                return result
            }
            LogUtil.d(TAG ,"||:: getFileStream start", true)
            //连接到文件服务器，返回一个文件流
            val lanStreamResult = getFileStream(task.fileId , serverEntry, task.currentSize, task.totalSize)
            // A server that cannot be reached loses its cache entry, so the next attempt does not
            // reuse it.
            if(lanStreamResult.alivable == false) {//链接httpserver失败，删除缓存
                DeviceCache.removeEntry(task.did)
                val result = getBool(false , "connect httpserver failed")
                result.code = 7200
                return result
            }
            // A null stream means either a non-200/206 response or an exception inside
            // getFileStream, which is turned into 400 or 500. For example, a connect timeout
            // becomes 500, matches no branch below and ends in the generic message with no code
            // set.
            if (lanStreamResult.inputStream == null) {
                var result: RemoteBool
                LogUtil.w(TAG ,"error while connect resultCode:" + lanStreamResult.resultCode)
                when (lanStreamResult.resultCode) {
                    400, 401, 403 -> {
                        result = getBool(false , "error while connect resultCode:" + lanStreamResult.resultCode)
                        result.code = 7200
                        return result
                    }
                    404 -> {
                        result = getBool(false , "file not found:" + lanStreamResult.resultCode)
                        result.code = 3000
                        return result
                    }

                    412 -> {
                        result = getBool(false , "file index not synced:" + lanStreamResult.resultCode)
                        result.code = 3012
                        return result
                    }

                    416 -> {
                        result = getBool(false , "INVALID_RANGE:" + lanStreamResult.resultCode)
                        result.code = 7004
                        return result
                    }

                    429 -> {
                        result = getBool(false , "TOO_MANY_REQUESTS:" + lanStreamResult.resultCode)
                        result.code = 7003
                        return result
                    }
                }
                LogUtil.w(TAG ,"unknown error occor while connet Lan httpServer")
                result = getBool(false , "unknown error occor while connet Lan httpServer")
                return result
            }

            // markTaskStartTime and the start event both run only on the first, non-retry run.
            if(!isRetry) {//重试的任务不再标记开始时间
                DalsaDexAdapter.getInstance().markTaskStartTime(task.getRemoteTaskId())

                // The start event is sent only when nothing was downloaded before, so resumed
                // downloads are not reported twice.
                if (task.currentSize <= 0) { // 从0开始，认为任务开始
                    val report_deviceinfo = RemoteModel.getDeviceInfo(task.did)
                    val fileSuffix = FileUtils.getFileExtension(task.fileName)
                    val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(fileSuffix);
                    TrackerEx.fileTransferEvent("sDownload", "",
                        "", "", "",
                        task.totalSize.toString(), fileSuffix, fileType.toString(),
                        task.getRemoteTaskId(), task.dlDevice, report_deviceinfo?.reportDeviceType,
                        task.did, null, "LAN", null)

                    LogUtil.d(TAG ,"sDownload in LanTask executor." + task.remoteTaskId, true)
                }
            }
            // Clearing the entry here lets failures during streaming take the retry path in
            // handleExcpetion, and clearing the count gives each newly opened stream a fresh set
            // of three retries.
            lanServerEntry = null
            retriedTaskMap.remove(task.remoteTaskId)//清除重试信息
            // serverEntry.deviceModel is forced non-null. It is the AES key used to decrypt the stream
            // when encryption is on.
            stream2File(lanStreamResult, targetFile, task.currentSize, task.totalSize, task, serverEntry.deviceModel!!)

            // Code 0 marks success; the error paths set other codes or leave the default.
            val result = getBool(true , "download the task:" + task.remoteTaskId + " from:" + task.currentSize + " to:" + task.totalSize + " complete")
            result.code = 0
            LogUtil.d(TAG ,"LAN syncDownloadFile thread id:" + Thread.currentThread().name + " cost:" + (System.currentTimeMillis() - start));
            return result
        } catch (e: Exception) {
            // This also catches everything rethrown by stream2File, including the status-change,
            // cancel and deletion exceptions.
            return handleExcpetion(e)
        } finally {
            IOUtils.closeQuietly(targetFile)
        }
    }

    /**
     * Checks are made in this order: deleted file, cancelled task, protocol error, EOF, back-off
     * retry, and then message matching. Because deletion and cancellation are checked first, those
     * tasks are closed whatever exception actually arrived.
     */
    private fun handleExcpetion(e: Exception):RemoteBool  {
        var error = e.stackTraceToString();
        val usableStatus = RuntimeEnvDataUtil.getRuntimeEnvData()
        AppLogger.e(TAG ,"||:: download Exception 2 LAN: error:" + error
                        + "\n rmtTaskId:" + task.getRemoteTaskId()
                        + " fileName:" + task.getFileName() + " fileId:" + task.getFileId()
                        + " \n battery no limit:" + usableStatus.isIgnoringBatteryOptimizations
                        + " tempWhiteList available:" + usableStatus.isAddTempIdleWhiteListServiceAvailable
                        + " NetworkAvailable:" + usableStatus.networkAvailable
                        + " push available:" + usableStatus.pushAvailable)

        // Deletion is detected through the adapter's record, not the exception type, so any
        // failure after a deletion ends the task as file-not-found.
        if(DalsaDexAdapter.getInstance().checkDeletedFileTaskId(task.getRemoteTaskId())) {// 说明远程文件已删除
            retriedTaskMap.remove(task.remoteTaskId)//清除重试信息
            if(deletedFileTaskHandled.contains(task.remoteTaskId)) {//已处理过的删除任务
                return getBool(false , ContextUtil.getContext().getString(R.string.error_code_file_not_found))
            }
            deletedFileTaskHandled.add(task.remoteTaskId)

            // The database row is preferred over the in-memory task. Status 2 is what this method
            // writes when it closes a task, so a row already at 2 is left unchanged.
            val taskInfo = FileIndexDBManager.getInstance((ContextUtil.getContext())).getTaskByRemoteId(task.remoteTaskId)
            if(taskInfo != null && taskInfo.status == 2) {//说明任务已结束
                LogUtil.w(TAG ,"||:: LAN @@@download task " + task.getRemoteTaskId() + " already handled")
                return getBool(false , ContextUtil.getContext().getString(R.string.error_code_file_not_found))
            }

            if(taskInfo != null) {
                taskInfo.status = 2
                taskInfo.result = 1
                taskInfo.errMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)

                taskInfo.endTime = System.currentTimeMillis()
                FileIndexDBManager.getInstance((ContextUtil.getContext())).taskDao.updateEntity(taskInfo)

                RemoteTaskUtil.clearCache(taskInfo)
                if(!taskInfo.isInvisibleTask) {// 预览点后不计数
                    RemoteTaskProgressManager.notifyTaskFinish(taskInfo)
                }else
                    LogUtil.w("LAN download-preview-execute-failed")
            }

            // Without a database row, only the in-memory task is closed. Its fraction is set to 0
            // so progress listeners see the end, but nothing is saved.
            if(taskInfo == null) {
                task.status = 2
                task.result = 1
                task.errMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                task.endTime = System.currentTimeMillis()
                RemoteTaskUtil.clearCache(task)

                if(!task.isInvisibleTask) {// 预览点后不计数
                    task.fraction = 0F
                    RemoteTaskProgressManager.notifyProcess(task)
                }
            }

            AppLogger.e(TAG ,"||:: LAN @@@task " + task.getRemoteTaskId() + " file deleted at Task executing procedure")
            return getBool(false , ContextUtil.getContext().getString(R.string.error_code_file_not_found))
        }else if(DalsaDexAdapter.getInstance().checkTaskCancelled(task.getRemoteTaskId())) {// 说明任务已取消
            // The cancel path works like the deleted path, but first clears the adapter's cached
            // state for the task and counts one cancelled download for visible tasks.
            retriedTaskMap.remove(task.remoteTaskId)//清除重试信息
            DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(task.getRemoteTaskId())

            val taskInfo = FileIndexDBManager.getInstance((ContextUtil.getContext())).getTaskByRemoteId(task.remoteTaskId)
            if(taskInfo != null && taskInfo.status == 2) {//说明任务已结束
                LogUtil.w(TAG ,"||:: LAN @@@download task " + task.getRemoteTaskId() + " already canceled")
                return getBool(false , ContextUtil.getContext().getString(R.string.error_user_cancel))
            }

            if(taskInfo != null) {
                taskInfo.status = 2
                taskInfo.result = 1
                taskInfo.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                taskInfo.endTime = System.currentTimeMillis()
                FileIndexDBManager.getInstance((ContextUtil.getContext())).taskDao.updateEntity(taskInfo)
                RemoteTaskUtil.clearCache(taskInfo);

                if(!taskInfo.isInvisibleTask) {// 预览点后不计数
                    MirrorTaskCount.incrementDownloadCanceled()
                    RemoteTaskProgressManager.notifyTaskFinish(taskInfo);
                }else
                    LogUtil.w("LAN download-preview-execute-failed")
            }

            if(taskInfo == null) {
                task.status = 2
                task.result = 1
                task.errMsg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                task.endTime = System.currentTimeMillis()
                RemoteTaskUtil.clearCache(task)

                if(!task.isInvisibleTask) {// 预览点后不计数
                    MirrorTaskCount.incrementDownloadCanceled()
                    task.fraction = 0F
                    RemoteTaskProgressManager.notifyProcess(task)
                }
            }

            AppLogger.e(TAG ,"||:: LAN @@@task " + task.getRemoteTaskId() + " cancelled at Task executing procedure")
            return getBool(false , ContextUtil.getContext().getString(R.string.error_user_cancel))
        } else if(e is ProtocolException) {
            return getBool(false , ContextUtil.getContext().getString(R.string.error_network_protocal_error))
        } else if(e is EOFException) {
            val result = getBool(false , ContextUtil.getContext().getString(R.string.error_network_EOFException))
            result.code = 7200
            return result
        }

        /** failed by Exception, retry once if retry times below RETRY_MAX_TIMES */
        if(lanServerEntry == null) {
            val exErrMsg = error
            var curRetryTime = retriedTaskMap.getOrDefault(task.remoteTaskId, 0)
            if (curRetryTime < RETRY_MAX_TIMES) {
                curRetryTime += 1
                retriedTaskMap.put(task.getRemoteTaskId(), curRetryTime)
                val interval = getRetryTimeGap(curRetryTime - 1)
                AppLogger.e(TAG ,"||:: LAN Retry " + curRetryTime + "th time download" +
                        " after " + interval + " mills. rmtTaskId:" + task.getRemoteTaskId()
                        + " fileName:" + task.getFileName() + " fileId:" + task.getFileId())
                Thread.sleep(interval)     // 4秒 8秒 16秒
                val rmtBool = getBool(false , exErrMsg)
                rmtBool.code = 7101
                return rmtBool;
            }
        }

        // 减少错误码异常的错误打印
        if(error.contains("java.net.SocketException", true) ||
            error.contains("Unable to resolve host", true) ||
            error.contains("SocketTimeoutException", true) ||
            error.contains("unexpected end of stream", true) ||
            error.contains("Failed to connect", true))
            return getBool(false , ContextUtil.getContext().getString(R.string.error_network_error))
        if(error.contains("No such file or directory", true))
            return getBool(false , ContextUtil.getContext().getString(R.string.error_code_file_not_found))

        // Anything unmatched returns the whole stack trace as the error message.
        return getBool(false , error)
    }

    /**
     * 计算任务进度
     *
     * @param task
     */
    @Synchronized
    fun calculateTaskProgress(tempSize: Long, task: Task2) {
        // Synchronized on this instance, so the refresh fields and the speed buffer are not
        // updated by two threads at once.
        val currentTime= SystemClock.elapsedRealtime()
        var intervalTime = currentTime  - lastRefreshTime
        if(intervalTime == 0.toLong()) {// 避免除以0
            intervalTime = 1
        }
        // The interval runs from the last UI refresh, not from the previous chunk. For example,
        // 8192 bytes 200 ms after a refresh gives 8192*1000/200 = 40960 B/s before averaging.
        val speed: Long = bufferSpeed(tempSize * 1000/ intervalTime)

        // A refresh happens when enough time has passed or the fraction has grown by enough; both
        // limits come from OkHttpFacade.
        val isNeedRefreshUI = ((currentTime - lastRefreshTime) >= OkHttpFacade.REFRESH_TIME
                || (task.fraction - lastRefreshFraction) >= OkHttpFacade.REMOTE_TASK_REFRESH_GAP_FRACTION)
        // Completion always forces one final save and notification, whatever the throttle says.
        if (isNeedRefreshUI || (task.currentSize == task.totalSize)) {
            lastRefreshTime = currentTime
            lastRefreshFraction = task.fraction

            //实时更新缓存的更新时间
            DeviceCache.touchEntry(task.getDid())

            //更新数据库
            val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
            task.updateTime = System.currentTimeMillis()
            taskDao.updateEntity(task)

            //文件下载完毕后记录完成的任务
            if (task.currentSize == task.totalSize) {
                // The finished id is recorded with the task's current status and result codes.
                RemoteTaskProgressManager.addFinishId(task.id.toInt(), intArrayOf(task.status, task.result))
            }

            // Progress notifications never show 1.0, because a fraction of 1 is lowered to 0.99
            // before notifying.
            LogUtil.d(TAG ,"||:: LAN calculateTaskProgress current fraction:" + task.fraction + " curSize:" + task.currentSize + " speed: " + speed + "B/s fileName" + task.fileName  + " fileId" + task.fileId + " RemoteTaskId" +  task.remoteTaskId)
            // notify UI
            if (task.fraction == 1f) {
                // 下载完毕，但没有关闭文件
                task.fraction = 0.99f
            }
            //通知任务管理，通知UI
            RemoteTaskProgressManager.notifyProcess(task)
        }
    }

    /**
     * Returns the mean of up to the last 10 samples. For example, samples 100, 200 and 300 give
     * 600/3 = 200.
     */
    private fun bufferSpeed(speed: Long): Long {
        speedBuffer.add(speed)

        if (speedBuffer.size > 10) {// 超出直接移除
            speedBuffer.removeAt(0)
        }

        var sumSpeed = 0L
        for (speedTemp in speedBuffer) {
            sumSpeed += speedTemp
        }

        // The size is at least one here because a sample was just added, so this never divides by
        // zero.
        return sumSpeed / speedBuffer.size
    }

    private fun getBool(success: Boolean, errMsg: String?): RemoteBool {
        val rmtBool = RemoteBool()
        rmtBool.success = success
        rmtBool.errMsg = errMsg
        return rmtBool
    }

    /**
     * deviceName is used as the base URL and the file id is appended as the path.
     */
    private fun getFileStream(remote_local_file_id: String, serverEntry: DeviceSummary, fileOffset: Long, contentLength: Long): LanStreamResult {
        try {
            // 连接到文件服务器
            val conn = URL(serverEntry.deviceName + '/' + remote_local_file_id).openConnection() as HttpURLConnection
            // A short connect timeout fails fast on unreachable peers, while the 30 s read timeout
            // allows for slow chunks.
            conn.connectTimeout = 1000 * 1
            conn.setRequestProperty("accept", "*/*")

            // The token is the local IP address encrypted with the entry's deviceModel, the same
            // key stream2File uses for decoding.
            conn.setRequestProperty("token", UUIDUtils.encrypt(IpUtils.getIpAddress(ContextUtil.getContext()), serverEntry.deviceModel))

            conn.setRequestProperty("Connection", "keep-alive"); // 设置连接池复用，连接一次服务器

            conn.setRequestProperty("Transfer-Encoding", "chunked");

            conn.setRequestMethod("GET")
            // The Range header is sent only for offsets strictly between 0 and contentLength. For
            // example, offset 500 of 1000 sends bytes=500-1000, while offset 0 requests the whole
            // file.
            if(fileOffset >= 1 && fileOffset < contentLength) {
                conn.setRequestProperty("Range", "bytes=" + fileOffset + "-" + contentLength);
            }

            conn.setReadTimeout(30 * 1000)// 30s超时

            val responseCode = conn.responseCode

            LogUtil.d(TAG ,"LAN Header 2:" + conn.headerFields, true)
            return when (responseCode) {
                // Both 200 and 206 are accepted. A successful connection refreshes the entry's
                // timestamp and stores it back in DeviceCache.
                HttpURLConnection.HTTP_OK,
                HttpURLConnection.HTTP_PARTIAL-> {
                    /**
                     * 刷新serverEntry时间来保活服务端的工作。
                     */
                    serverEntry.lastUpdateTime = System.currentTimeMillis()
                    DeviceCache.putEntry(serverEntry)

                    val result = LanStreamResult(conn,conn.responseCode, conn.responseMessage, conn.inputStream)
                    result
                }
                else -> {
                    val result = LanStreamResult(conn,conn.responseCode, conn.responseMessage, null)
                    result
                }
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "LAN exception:" + e.message, e)

            //网络异常错误
            return if (e is SocketTimeoutException || e is TimeoutException
                || (e is ConnectException)) {
                val result: LanStreamResult = LanStreamResult(null, 500, HttpStatus.getReasonPhrase(500), inputStream = null)
                result
            } else {
                val result: LanStreamResult = LanStreamResult(null, 400, HttpStatus.getReasonPhrase(400), inputStream = null)
                result
            }
        }
    }
}
