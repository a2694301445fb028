/*
 * Uploads a single preview image of a local file to the server as one part and reports the outcome
 * as a DownloadResult. uploadPreview first checks the source file, then takes a cached preview
 * path from RemoteTaskUtil or produces one with ThumbHelper. It sends an acknowledgement message
 * through DalsaDexAdapter announcing the preview size and a single part, fetches an upload URL
 * with fetchUploadUrl, and posts the file with part headers. Each failure path returns success
 * false with a result code, and a successful reply copies its "data" and "errcode" into the
 * result.
 */
package app.mirror.download

import android.content.Context
import app.taskdb.model.FileIndex
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.thumb.ThumbHelper
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.model.HttpProgress
import com.syteza.net.OkHttpFacade
import dalsadex.DalsaDex
import dalsadex.DalsaDexAdapter
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import com.syteza.net.request.callback.convert.StringConvert
import com.syteza.filemanager.mirror.sync.FileIndexUploadTaskInfo
import java.io.File
import java.util.concurrent.Callable

/**
 * fileIndex is used to produce the preview thumbnail and for the file size shown in the log.
 */
class PreviewUploadTaskCallable(private var context: Context,private val info: FileIndexUploadTaskInfo, private val fileIndex: FileIndex) :
    Callable<DownloadResult> {
    companion object {
        /**
         * Only logs each progress callback of the upload request; no state is kept.
         */
        private fun logProgress(progress: HttpProgress) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                " uploadPreview, onProgress : " + progress.fraction + ", currentSize: " +
                        progress.currentSize + " total: " + progress.totalSize
            )
        }
    }

    /**
     * Posts type 2, modifyTime and localFileId as JSON and returns data.uploadUrl. The result is
     * "FILE_NO_UPLOADING_URL" when data has no uploadUrl, and an empty string when result is
     * false, data is absent or any exception occurs. uploadPreview turns both the empty string and
     * the fallback text, which has no http prefix, into 3008.
     */
    private fun fetchUploadUrl(taskInfo: FileIndexUploadTaskInfo): String {
        var result: String = ""
        val backupInitParam = JSONObject()
        try {
            backupInitParam.put("type", 2)
            backupInitParam.put("modifyTime", taskInfo.modifyTime)
            backupInitParam.put("localFileId", taskInfo.localFileId)
            val response = OkHttpFacade.post<String>("https://upload-api.example/superfileapi/v1/uploadUrl")
                .upJson(backupInitParam)
                .executeWithStrResponse()
            val jsonObject = JSONObject(response)
            if (jsonObject.optBoolean("result", false)) {
                val data = jsonObject.optJSONObject("data")
                if (data != null) {
                    result = data.optString("uploadUrl", "FILE_NO_UPLOADING_URL")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                "fetchUploadUrl backupInit e : " + e.message
            )
        }
        return result
    }

    /**
     * The throws clause comes from the JSONObject.put calls that build the acknowledgement
     * content.
     */
    @Throws(JSONException::class)
    override fun call(): DownloadResult {
        return uploadPreview(info)
    }

    @Throws(JSONException::class)
    fun uploadPreview(info: FileIndexUploadTaskInfo): DownloadResult {
        val uploadStartTime = System.currentTimeMillis()

        // Source checks in order: empty path 3000, missing file 3000, directory 3006, zero length
        // 3004. Each message comes from DownloadResult.getErrorMessage.
        if (info.filePath.isEmpty()) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                "Request filepath is null or empty.localFileId:" + info.localFileId,
                true
            )
            val downloadResult = DownloadResult()
            downloadResult.success = false
            downloadResult.resultCode = 3000
            downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
            return downloadResult
        }
        val platformFile = File(info.filePath)

        if (!platformFile.exists()) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                "File:" + info.filePath + " not found",
                true
            )
            val downloadResult = DownloadResult()
            downloadResult.success = false
            downloadResult.resultCode = 3000
            downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
            return downloadResult
        }

        if (platformFile.isDirectory) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                "Request file " + info.filePath + " is a directory",
                true
            )
            val downloadResult = DownloadResult()
            downloadResult.success = false
            downloadResult.resultCode = 3006
            downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
            return downloadResult
        }

        if (platformFile.length() <= 0) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                "File:" + info.filePath + " is exist,but length is 0",
                true
            )
            val downloadResult = DownloadResult()
            downloadResult.success = false
            downloadResult.resultCode = 3004
            downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
            return downloadResult
        }

        // The cached preview is looked up by device id, local file id and modify time, so a file
        // changed since caching misses the cache and gets a new thumbnail.
        val previewFilePath =
            RemoteTaskUtil.getPreviewUploadFile(
                info.did,
                info.localFileId.toString(),
                info.modifyTime
            )
        var previewFile: File? = null
        if (previewFilePath == null || previewFilePath.isEmpty()) {
            // A thumbnail is generated for the current user when no cached path exists; a null or
            // missing result returns 3000.
            previewFile = ThumbHelper.getInstance(context).loadPreviewThumb(
                info.did,
                fileIndex,
                LsfWrapper.getUserId()
            )
            if (previewFile == null || !previewFile.exists()) {
                LogUtil.d(
                    "mirror PreviewUploadTaskCallable",
                    "file thumbnail is not exist or is directory.taskInfo.filepath:" + info.filePath,
                    true
                )
                val downloadResult = DownloadResult()
                downloadResult.success = false
                downloadResult.resultCode = 3000
                downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
                return downloadResult
            }
        } else {
            previewFile = File(previewFilePath)
            LogUtil.d(
                "mirror PreviewUploadTaskCallable", "file thumbnail hit cache." +
                        "filepath:" + info.filePath,
                true
            )
        }
        // An empty preview returns 3005 with a literal message rather than a looked-up one.
        if (previewFile.length() < 1) {
            LogUtil.d("mirror PreviewUploadTaskCallable", " previewFile is empty!")
            val downloadResult = DownloadResult()
            downloadResult.success = false
            downloadResult.resultCode = 3005
            downloadResult.message = "previewFile is empty"
            return downloadResult
        }

        // send ack msg to server and then upload
        DalsaDexAdapter.getInstance().addSentTask(info.sid, Task2().apply { remoteTaskId = info.remoteTaskId })
        // The task registered just above carries only remoteTaskId under this sid. The message
        // uses type byte 10 and tells the peer the preview size, a part count of 1, and that it is
        // a thumbnail.
        DalsaDexAdapter.getInstance().sendDalsaDex(
            DalsaDex(
                info.sid, 10.toByte(),
                DalsaDex.AckContent(
                    true, "", "",
                    JSONObject().put("size", previewFile.length()).put("partCount", 1)
                        .put("isthumbnail", true)
                )
            )
        )
        LogUtil.d(
            "mirror PreviewUploadTaskCallable",
            "sendMsg upload confirm sid:" + info.sid + " filename:" + info.fileName + " size:" + fileIndex.fileSize,
            true
        )

        // The fetch time is only logged.
        val uploadUrl = fetchUploadUrl(info)
        val fetchUploadUrlTime = System.currentTimeMillis()
        LogUtil.d(
            "mirror PreviewUploadTaskCallable",
            " uploadPreview, uploadUrl-regain, uploadUrl : " + uploadUrl + ", fetchUploadUrlTime : " + fetchUploadUrlTime
        )
        // An empty URL means the fetch failed or the reply had no usable data, so the upload is
        // abandoned with 3008.
        if (uploadUrl.isEmpty()) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                " uploadPreview, uploadUrl-is-null, break.",
                true
            )
            val result = DownloadResult()
            result.success = false
            result.resultCode = 3008
            result.message = DownloadResult.getErrorMessage(result.resultCode)
            return result
        }
        // Any value without an http prefix, including the fallback text from fetchUploadUrl, is
        // also treated as 3008.
        if (!uploadUrl.startsWith("http")) {
            LogUtil.d(
                "mirror PreviewUploadTaskCallable",
                " uploadPreview, uploadUrl-not-start-with-http, break.",
                true
            )
            val result = DownloadResult()
            result.success = false
            result.resultCode = 3008
            result.message = DownloadResult.getErrorMessage(result.resultCode)
            return result
        }

        // The whole preview goes as part 1 of 1 with commit set to true, so the server can finish
        // the file on this single request; the size header uses the preview length.
        var response: Response? = null
        try {
            response = OkHttpFacade.post<String>(uploadUrl)
                .headers("X-Lenovows-File-Size", previewFile.length().toString())
                .headers("X-Lenovows-Part-Count", "1")
                .headers("X-Lenovows-Part-Number", "1")
                .headers("X-Lenovows-Commit", "true")
                .upFile(previewFile)
                .progressInterceptor { progress ->
                    logProgress(progress)
                }
                .converter(StringConvert())
                .execute()
        } catch (e: Exception) {
            AppLogger.error(
                "mirror PreviewUploadTaskCallable",
                "uploadPreview exception 1:" + e.message
            )
            // Exceptions are sorted by searching the full stack trace text. Connection-type
            // failures such as a socket error, DNS failure or early end of stream return 3009, and
            // anything else returns 3002.
            val errorMsg = e.stackTraceToString()
            if (errorMsg.contains("java.net.SocketException", ignoreCase = true) ||
                errorMsg.contains("Unable to resolve host", ignoreCase = true) ||
                errorMsg.contains("Software caused connection abort", ignoreCase = true) ||
                errorMsg.contains("Unexpected end of stream", ignoreCase = true) ||
                errorMsg.contains("Failed to connect", ignoreCase = true)
            ) {
                val result = DownloadResult()
                result.success = false
                result.resultCode = 3009
                result.message = DownloadResult.getErrorMessage(result.resultCode)
                return result

            } else {
                val result = DownloadResult()
                result.success = false
                result.resultCode = 3002
                result.message = DownloadResult.getErrorMessage(result.resultCode)
                return result
            }
        }

        // Success needs both an HTTP success status and "result": true in the JSON body; the body
        // is read once into responseStr.
        if (response != null && response.isSuccessful) {
            var responseStr: String? = null
            if (response.body() != null) {
                responseStr = response.body()?.string()
            }
            if (responseStr != null) {
                try {
                    val resultValue = JSONObject(responseStr)
                    val errcode = resultValue.optString("errcode")
                    val result = resultValue.optBoolean("result", false)
                    if (result) {
                        LogUtil.d(
                            "mirror PreviewUploadTaskCallable", "uploadPreview,onProgress : 100 thread id:" +
                                    Thread.currentThread().name + " cost:" + (System.currentTimeMillis() - uploadStartTime)
                        )
                        val downloadResult = DownloadResult()
                        downloadResult.success = true
                        downloadResult.resultCode = 0
                        // The "data" object is copied only when present, and the message holds
                        // "errcode", which optString returns as an empty string when the key is
                        // absent.
                        val jsonObject = resultValue.optJSONObject("data")
                        if (jsonObject != null) {
                            downloadResult.data = jsonObject
                        }
                        downloadResult.message = errcode
                        return downloadResult
                    } else {
                        AppLogger.error(
                            "mirror PreviewUploadTaskCallable",
                            "uploadPreview failed: $responseStr"
                        )

                        val downloadResult = DownloadResult()
                        downloadResult.success = false
                        downloadResult.resultCode = 3002
                        downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
                        return downloadResult
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    AppLogger.error(
                        "mirror PreviewUploadTaskCallable",
                        "uploadPreview failed exception 2:" + e.message
                    )

                    val downloadResult = DownloadResult()
                    downloadResult.success = false
                    downloadResult.resultCode = 3002
                    downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
                    return downloadResult
                }
            } else {
                AppLogger.error(
                    "mirror PreviewUploadTaskCallable",
                    "uploadPreview failed : responseStr is null or empty"
                )

                val downloadResult = DownloadResult()
                downloadResult.success = false
                downloadResult.resultCode = 3002
                downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
                return downloadResult
            }


        } else {
            // A null or non-success response is logged with its body and returns 3002.
            AppLogger.error("mirror PreviewUploadTaskCallable", "uploadPreview failed response:$response")
            LogUtil.d("mirror PreviewUploadTaskCallable", "uploadPreview failed response " + (response?.body()?.string()))

            val downloadResult = DownloadResult()
            downloadResult.success = false
            downloadResult.resultCode = 3002
            downloadResult.message = DownloadResult.getErrorMessage(downloadResult.resultCode)
            return downloadResult

        }

    }
}
