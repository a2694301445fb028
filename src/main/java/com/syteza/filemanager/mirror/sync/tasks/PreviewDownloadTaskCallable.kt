/*
 * Downloads a remote file's preview into a temp file and returns a RemoteBool holding a success
 * flag and a message. call() hands off to downloadPreview. downloadPreview checks the URL, makes
 * sure the preview directory exists, creates the temp file and runs a blocking OkHttp call. It
 * then rejects 4xx and 5xx responses and streams the body into the file through download. download
 * reports each chunk to calculateProgress, which throttles progress logging and smooths speed
 * through bufferSpeed. All of these share the refresh fields and the speed list.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import com.syteza.net.utils.IOUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import okhttp3.Call

class PreviewDownloadTaskCallable(
    var context: Context,
    private val remoteFileTaskInfo: RemoteFileTaskInfo
) : Callable<RemoteBool> {

    companion object{
        const val TAG = "mirror PreviewDownloadTaskCallable"
    }
    /**
     * Time of the last logged progress update, from SystemClock.elapsedRealtime in milliseconds.
     * Because it starts at 0, the first comparison measures from boot.
     */
    private var lastRefreshTime: Long = 0
    var lastRefreshFraction: Float = 0f
    private val BUFFER = 1024 * 8
    /**
     * Holds the OkHttp Call once downloadPreview builds it. The local rawCall declared later in
     * downloadPreview shadows this field and holds the Response instead.
     */
    private lateinit var rawCall: Call
    /**
     * Recent speed samples, capped at 10 by bufferSpeed.
     */
    private val speedBuffer: MutableList<Long> = ArrayList()
    override fun call(): RemoteBool {
        return  downloadPreview(remoteFileTaskInfo)
    }

    fun downloadPreview(remoteFileTaskInfo: RemoteFileTaskInfo): RemoteBool {
        // Read in the finally block to log how long the whole attempt took, whichever path
        // returns.
        var start = System.currentTimeMillis()
        LogUtil.d(TAG, " downloadPreview fileName:${remoteFileTaskInfo.fileName} did:${remoteFileTaskInfo.did} Thread id: ${Thread.currentThread().name}")

        val url = remoteFileTaskInfo.downloadUrl
        if(url.isNullOrEmpty()){
            return getBool(false,"download url is null." + "@RemoteTaskId:" + remoteFileTaskInfo.remoteTaskId)
        }

        // Only the prefix is checked, so both http and https URLs pass.
        if (!url.startsWith("http")) {
            LogUtil.d(
                TAG, "downloadPreview url is not start with http. url:${remoteFileTaskInfo.downloadUrl}" + "" +
                        " @RemoteTaskId:" + remoteFileTaskInfo.remoteTaskId,true
            )
            return getBool(false,"download url is not start with http. url:${remoteFileTaskInfo.downloadUrl}" + " @RemoteTaskId:" + remoteFileTaskInfo.remoteTaskId)
        }
        try {
            // If the directory cannot be prepared, the exception message becomes the result
            // message.
            FileUtils.checkInitPreviewDownloadDir()
        } catch (e: Exception) {
            LogUtil.d(TAG, "checkInitPreviewDownloadDir exception:${e.message}")
            return getBool(false,e.message)
        }

        try {
            // The !! on remoteTaskId throws when it is null. The outer catch turns that into an
            // error result instead of letting it escape call().
            val tmpFile = RemoteTaskUtil.getPreviewTmpFile(
                LsfWrapper.getUserId(),
                remoteFileTaskInfo.fileName,
                remoteFileTaskInfo.did,
                remoteFileTaskInfo.remoteLocalFileId,
                remoteFileTaskInfo.remoteTaskId!!
            )
            if (!tmpFile.exists()) {
                try {
                    tmpFile.createNewFile()
                } catch (e: IOException) {
                    LogUtil.d(TAG, "cannot create download tempFile " + e.message)
                    return getBool(false,"cannot create download tempFile")
                }
            }
            val tmpAccessFile = RandomAccessFile(tmpFile, "rw")


            // Here rawCall is the Response returned by execute(), not the Call stored in the
            // field.
            val rawCall = try {
                var request= OkHttpFacade.get<File>(remoteFileTaskInfo.downloadUrl)
                    .tag(remoteFileTaskInfo.fileName + "-" + remoteFileTaskInfo.remoteLocalFileId + "-" + remoteFileTaskInfo.remoteTaskId)

               this.rawCall = request.getRawCall()
                this.rawCall.execute()
            } catch (e: Exception) {
                var message = e.stackTraceToString()
                AppLogger.e(TAG, "1:$message")
                // Network failures are spotted by case-insensitive substrings of the stack trace
                // text. For example, a message containing "Unable to resolve host" is replaced by
                // the localized network error string.
                if(message.contains("java.net.SocketException",true)
                    ||message.contains("Unable to resolve host",true)
                    ||message.contains("Failed to connect",true)){
                    return getBool(false,ContextUtil.getContext().getString(R.string.error_network_error))
                }
                return getBool(false,message)
            }

            val responseCode= rawCall.code()

            // 4xx and 5xx codes are rejected here; other non-2xx codes fall through and their body
            // is written to the file.
            if(responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode>=HttpURLConnection.HTTP_BAD_REQUEST){
                return getBool(false,"HttpException response code: $responseCode")
            }

             val resultBody= rawCall.body() ?: return getBool(false,"response body is null!")
              var maxSize= remoteFileTaskInfo.fileSize

                // Unknown size: fall back to the response's content length
                if(maxSize==-1L )
                {
                    // contentLength() gives -1 when the server sends no length, and in that case
                    // totalSize stays -1 for progress.
                    maxSize =resultBody.contentLength()
                }

            try {
                // download closes the body stream and tmpAccessFile in its own finally block, so
                // neither is closed here.
                download(resultBody.byteStream(), tmpAccessFile,maxSize)
            }catch (e:Exception){
                val error = e.stackTraceToString()
                AppLogger.e(TAG, "2:error:$error")
                if(error.contains("java.net.SocketException",true)
                    ||error.contains("Unable to resolve host",true)
                    ||error.contains("Failed to connect",true)){
                    return getBool(false,ContextUtil.getContext().getString(R.string.error_network_error))
                }
                return getBool(false,error)
            }
            return   getBool(true,"${remoteFileTaskInfo.fileName} is complete")


        } catch (e:java.lang.Exception) {
            val error = e.stackTraceToString()
            AppLogger.e(TAG, "3:error:$error")
            if(error.contains("java.net.SocketException",true)
                ||error.contains("Unable to resolve host",true)
                ||error.contains("Failed to connect",true)){

                return getBool(false,ContextUtil.getContext().getString(R.string.error_network_error))
            }
            return getBool(false,error)

        }finally {
            Log.d(
                TAG,
        "syncDownloadFile thread id:${Thread.currentThread().name} cost:${System.currentTimeMillis()-start}"
            )
        }
    }

    /**
     * Copies input into targetFile from offset 0 in 8 KB chunks and reports progress after every
     * write. A null input returns without writing anything.
     */
    private fun download(
        input: InputStream?,
        targetFile: RandomAccessFile,
        totalSize: Long
    ) {
        if (input != null) {
            val tmpAccessFile = targetFile
            tmpAccessFile.seek(0)
            val buffer = ByteArray(BUFFER)
            val bufferedIn = BufferedInputStream(input, BUFFER)
            var len: Int = 0
            var writeSize = 0L
            var blockProgress: Long = 0

            try {
                LogUtil.d(TAG, "download write start")

                // read returns -1 at end of stream. The also block stores each chunk's byte count
                // in len before the comparison.
                while (bufferedIn.read(buffer, 0, BUFFER).also { len = it } != -1) {
                    // writeSize and blockProgress grow by the same amount, and both are logged at
                    // the end.
                    writeSize += len
                    blockProgress += len
                    tmpAccessFile.write(buffer,0,len)
                    // Passes the running total, the expected size and this chunk's length, which
                    // calculateProgress uses for speed.
                    calculateProgress(blockProgress, totalSize, len.toLong())
                }
                LogUtil.d(
                    TAG,
                    "download write complete taskInfo.currentSize" + blockProgress + " taskInfo.writeSize" + writeSize
                )

            } finally {
                IOUtils.closeQuietly(bufferedIn)
                IOUtils.closeQuietly(input)
                IOUtils.closeQuietly(tmpAccessFile)
            }
        }

    }

    /**
     * Synchronized because the progress fields and speedBuffer are instance state shared across
     * calls.
     */
    @Synchronized
    fun calculateProgress(currentSize: Long, totalSize: Long, tempSize: Long) {
        val currentTime = SystemClock.elapsedRealtime()
        // For example, 4096 bytes of 16384 gives 0.25.
        val curFraction = 1.0f * currentSize / totalSize
        // Logs only once at least REFRESH_TIME has passed and, in addition, either the fraction
        // rose by REFRESH_GAP_FRACTION or twice REFRESH_TIME has passed.
        var isNotify =
            (currentTime - lastRefreshTime >= OkHttpFacade.REFRESH_TIME && (curFraction - lastRefreshFraction >= OkHttpFacade.REFRESH_GAP_FRACTION
                    || currentTime - lastRefreshTime >= OkHttpFacade.REFRESH_TIME * 2))
        // Reaching exactly totalSize forces a final log even inside the throttle window.
        if (isNotify || currentSize == totalSize) {
            var diffTime = currentTime - lastRefreshTime
            // Keeps the speed division below from dividing by zero when two updates land in the
            // same millisecond.
            if (diffTime == 0L) {
                diffTime = 1L
            }
            val fraction = 1.0f * currentSize / totalSize
            // Only the latest chunk's bytes are divided by the time since the last log. For
            // example, 8192 bytes over 500 ms gives 16384 bytes per second.
            val speed = bufferSpeed(1000 * tempSize / diffTime)
            lastRefreshTime = currentTime
            lastRefreshFraction = fraction
            LogUtil.d(
                TAG,
                "calculateProgress progress " +
                        " fraction: " + fraction + " totalSize: " + totalSize +
                        " currentSize: " + currentSize + " speed: " + speed,true)
        }
    }

    /**
     * Returns the integer mean of the last 10 samples. For example, samples 1000, 2000 and 3000
     * average to 2000, and any remainder is truncated.
     */
    private fun bufferSpeed(speed: Long): Long {
        speedBuffer.add(speed)
        // Drops the oldest sample once an 11th is added, so the average always covers at most 10
        // samples.
        if (speedBuffer.size > 10) {
            speedBuffer.removeAt(0)
        }
        var sum: Long = 0
        for (speedTemp in speedBuffer) {
            sum += speedTemp
        }
        return sum / speedBuffer.size
    }


    /**
     * Builds the result object, storing errCode as the errMsg text for both success and failure.
     */
    private fun getBool(success: Boolean, errCode: String?):RemoteBool { val bool = RemoteBool()
            bool.success = success
            bool.errMsg = errCode

        return  bool
    }
}
