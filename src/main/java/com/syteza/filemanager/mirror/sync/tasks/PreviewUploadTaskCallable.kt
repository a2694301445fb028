/*
 * Uploads one preview image for a file in a remote upload task and reports the outcome as a
 * RemoteBool that carries a numeric code. The source file must exist, be a regular file and be
 * non-empty. The preview comes from a cached path or is loaded through ThumbHelper. The task's sid
 * is then paired with its remote task id, and an acknowledgement describing a one-part thumbnail
 * upload is sent through DalsaDexAdapter. After that the server is asked for an upload URL and the
 * preview is posted there as a single committed part, with every failure path returning early with
 * success false.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.Context

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.BuildConfig
import app.taskdb.model.FileIndex
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.sync.FileIndexUploadTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.thumb.ThumbHelper
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import com.syteza.net.request.callback.convert.StringConvert

import java.io.File
import java.util.concurrent.Callable

import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance handles one preview upload; context is used only to reach ThumbHelper, while info
 * and fileIndex describe the same file.
 */
class PreviewUploadTaskCallable(
    var context: Context,
    private val info: FileIndexUploadTaskInfo,
    private val fileIndex: FileIndex
) : Callable<RemoteBool> {

    companion object {
        const val TAG = "mirror PreviewUploadTaskCallable"
    }

    /**
     * Delegates to uploadPreview with the constructor's info, so an executor receives a RemoteBool
     * for the failures handled here instead of an exception.
     */
    override fun call(): RemoteBool {
        return uploadPreview(info)
    }

    /**
     * Possible codes are 3000 (missing path, file or thumbnail), 3006 (directory), 3004 (empty
     * source), 3005 (empty preview), 3008 (bad upload URL), 3009 (network-level exception), 3002
     * (other upload or response failures) and 0 on success. Checks run in order, so a missing file
     * gives 3000 before the directory or size checks are reached.
     */
    fun uploadPreview(info: FileIndexUploadTaskInfo): RemoteBool {
        // Used only for the cost figure logged after a successful upload.
        val startTime = System.currentTimeMillis()
        val taskInfoFilePath = info.filePath

        // 1. 检查文件路径出现异常情况
        if (taskInfoFilePath.isNullOrEmpty()) {
            LogUtil.d(
                TAG,
                "Request filepath is null or empty." + "localFileId:${info.localFileId}",
                true
            )
            return RemoteBool().apply {
                success = false
                code = 3000
                errMsg = RemoteBool.codeToMsg(code)
            }
        }

        val file = File(taskInfoFilePath)

        if (BuildConfig.DEBUG) {
            LogUtil.d(TAG, "find File " + file)
        }

        // 2. 检查文件是否存在
        if (!file.exists()) {
            LogUtil.d(TAG, "File:${taskInfoFilePath} not found", true)
            return RemoteBool().apply {
                success = false
                code = 3000
                errMsg = RemoteBool.codeToMsg(code)
            }
        }

        // 3.检查是否是文件夹
        if (file.isDirectory) {
            LogUtil.d(TAG, "Request file $taskInfoFilePath is a directory", true)
            return RemoteBool().apply {
                success = false
                code = 3006
                errMsg = RemoteBool.codeToMsg(code)
            }
        }

        // 4. 检查文件大小是否为0
        if (file.length() <= 0L) {
            LogUtil.d(TAG, "File:${taskInfoFilePath} is exist,but length is 0", true)
            return RemoteBool().apply {
                success = false
                code = 3004
                errMsg = RemoteBool.codeToMsg(code)
            }
        }

        //5.获取预览图文件
        var previewFile: File
        // A non-empty path means a preview already produced for this did, local file id and modify
        // time is reused; otherwise a thumbnail is loaded for the current user id.
        var filePath = RemoteTaskUtil.getPreviewUploadFile(
            info.did,
            info.localFileId.toString(),
            info.modifyTime
        )
        if (filePath.isNullOrEmpty()) {
            val thumbFile = ThumbHelper.getInstance(context)
                .loadPreviewThumb(info.did, fileIndex, LsfWrapper.getUserId())
            if (thumbFile == null || !thumbFile.exists()) {
                LogUtil.d(
                    TAG,
                    "file thumbnail is not exist " + "or is directory." + "taskInfo.filepath:${info.filePath}",
                    true
                )
                return RemoteBool().apply {
                    success = false
                    code = 3000
                    errMsg = RemoteBool.codeToMsg(code)
                }
            }
            previewFile = thumbFile
        } else {
            // The cached path is not checked with exists(), so a vanished cache file is caught by
            // the length check below.
            previewFile = File(filePath)
            LogUtil.d(
                TAG,
                "file thumbnail hit cache." + "filepath:${info.filePath}",
                true
            )
        }

        // File.length() returns 0 for a file that does not exist, so this rejects both an empty
        // preview and a missing cached one, with code 3005 and a literal message instead of the
        // code table text.
        if (previewFile.length() < 1) {
            LogUtil.d(TAG, " previewFile is empty!")
            return RemoteBool().apply {
                success = false
                code = 3005
                errMsg = "previewFile is empty"
            }
        }

        //6.给服务端发确认上传
        DalsaDexAdapter.getInstance().addSentSidTaskPair(
            info.sid, Task2().apply {
                remoteTaskId = info.remoteTaskId
            })

        // The ack (message type 10) announces the preview's byte size, partCount 1 and isthumbnail
        // true. These values match the later POST headers, which also send a single part numbered
        // 1 with commit true. The sid pairing carrying remoteTaskId is recorded just before this
        // message goes out.
        DalsaDexAdapter.getInstance()
            .sendMsg(
                DalsaDex(
                    info.sid, 10,
                    DalsaDex.AckContent(
                        true, "", "",
                        JSONObject().apply {
                            put("size", previewFile.length())
                            put("partCount", 1)
                            put("isthumbnail", true)
                        }))
            )
        // The logged size is the source file's indexed size, not the preview size sent in the ack.
        LogUtil.d(
            TAG,
            "sendMsg upload confirm sid:${info.sid} filename:${info.fileName} size:${fileIndex.fileSize}",
            true
        )

        //7.获取上传地址
        val uploadUrl = fetchUploadUrl(info)
        val fetchUploadUrlTime = System.currentTimeMillis()
        LogUtil.d(
            TAG,
            " uploadPreview, uploadUrl-regain, uploadUrl : " + uploadUrl + ", fetchUploadUrlTime : " + fetchUploadUrlTime
        )

        // fetchUploadUrl returns an empty string on every failure it handles.
        if (uploadUrl.isEmpty()) {
            LogUtil.d(TAG, " uploadPreview, uploadUrl-is-null, break.", true)
            return RemoteBool().apply {
                success = false
                code = 3008
                errMsg = RemoteBool.codeToMsg(code)
            }
        }
        // When the reply's data has no uploadUrl, fetchUploadUrl yields the placeholder
        // FILE_NO_UPLOADING_URL, which fails this prefix check and also ends with 3008.
        if (!uploadUrl.startsWith("http")) {
            LogUtil.d(TAG, " uploadPreview, uploadUrl-not-start-with-http, break.", true)
            return RemoteBool().apply {
                success = false
                code = 3008
                errMsg = RemoteBool.codeToMsg(code)
            }
        }

        //9.正式发起上传请求
        var response: Response? = try {
            // The whole preview goes in one request; progress is only logged, and StringConvert is
            // set as the response converter before execute.
            OkHttpFacade.post<String>(uploadUrl)
                .headers("X-Lenovows-File-Size", previewFile.length().toString())
                .headers("X-Lenovows-Part-Count", "1")
                .headers("X-Lenovows-Part-Number", "1")
                .headers("X-Lenovows-Commit", "true")
                .upFile(previewFile)
                .progressInterceptor { progress ->
                    LogUtil.d(
                        TAG,
                        " uploadPreview, onProgress : " + progress.fraction + ", " + "currentSize: " + progress.currentSize + " total: " + progress.totalSize,
                    )
                }
                .converter(StringConvert())
                .execute()
        } catch (e: Exception) {
            AppLogger.e(TAG, "uploadPreview exception 1:" + e.message)
            val errString = e.stackTraceToString()
            // Exceptions are sorted by searching the full stack trace text without regard to case,
            // so a listed phrase in any nested cause counts. For example, an exception whose
            // message contains "Unable to resolve host" returns 3009, while any unlisted exception
            // returns 3002.
            if (errString.contains("java.net.SocketException", true) ||
                errString.contains("Unable to resolve host", true)
                || errString.contains("Software caused connection abort", true)
                || errString.contains("Unexpected end of stream", true)
                || errString.contains("Failed to connect", true)
            ) {
                return RemoteBool().apply {
                    success = false
                    code = 3009
                    setErrMsg(RemoteBool.codeToMsg(code))
                }
            }
            return RemoteBool().apply {
                success = false
                code = 3002
                setErrMsg(RemoteBool.codeToMsg(code))
            }
        }


        // 10. 请求结束解析数据
        if (response != null && response.isSuccessful) {
            // An OkHttp response body can be consumed only once, so its text is kept here for both
            // logging and parsing.
            val responseStr = response.body()?.string()
            if (BuildConfig.DEBUG) {
                LogUtil.d(TAG, "uploadPreview success response " + responseStr)
            }
            if (responseStr == null) {
                AppLogger.e(
                    TAG,
                    "uploadPreview failed : responseStr is null or empty"
                )
                return RemoteBool().apply {
                    success = false
                    code = 3002
                    setErrMsg(RemoteBool.codeToMsg(code))
                }
            }
            try {
                val respJsonObject = JSONObject(responseStr)
                // errcode is read before the result check; on success it becomes the error
                // message, and optString gives an empty string when the field is absent.
                val errcode = respJsonObject.optString("errcode")
                // An HTTP success status is not enough: the JSON result flag must be true, and a
                // missing flag counts as false.
                if (!respJsonObject.optBoolean("result", false)) {
                    AppLogger.e(TAG, "uploadPreview failed: " + responseStr)
                    return RemoteBool().apply {
                        success = false
                        code = 3002
                        setErrMsg(RemoteBool.codeToMsg(code))
                    }
                }
                LogUtil.d(TAG, "uploadPreview," + "onProgress : 100 " + "thread id:${Thread.currentThread().name} cost:${System.currentTimeMillis() - startTime}");

                return RemoteBool().apply {
                    success = true
                    code = 0
                    // The data object is attached only when the response contains one.
                    respJsonObject.optJSONObject("data")?.let {
                        setData(it)
                    }
                    setErrMsg(errcode)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                AppLogger.e(TAG, "uploadPreview failed exception 2:" + e.message)
                return RemoteBool().apply {
                    success = false
                    code = 3002
                    setErrMsg(RemoteBool.codeToMsg(code))
                }
            }
        } else {
            // Reached for a null response or a non-success status; the body is read only for the
            // log.
            AppLogger.e(TAG, "uploadPreview failed response:" + response)
            LogUtil.d(TAG, "uploadPreview failed response " + response?.body()?.string())
            return RemoteBool().apply {
                success = false
                code = 3002
                setErrMsg(RemoteBool.codeToMsg(code))
            }
        }

    }

    /**
     * Posts type 2 with the task's modifyTime and localFileId and returns data.uploadUrl when
     * result is true. It returns an empty string when result is false, when data is missing, or
     * when any exception is thrown, including network and JSON parse errors.
     */
    private fun fetchUploadUrl(taskInfo: FileIndexUploadTaskInfo): String {
        try {
            val json = JSONObject().apply {
                put("type", 2)
                put("modifyTime", taskInfo.modifyTime)
                put("localFileId", taskInfo.localFileId)
            }
            // This debug flag comes from the sync module's BuildConfig, not the mirror one used in
            // uploadPreview.
            if (com.syteza.filemanager.sync.BuildConfig.DEBUG) {
                LogUtil.d(
                    TAG,
                    "fetchUploadUrl params " + json.toString()
                )
            }
            val url = "https://files-api.example/superfileapi/v1/uploadUrl"
            val responseStr = OkHttpFacade.post<String>(url).upJson(json).executeWithStrResponse()
            val responseJson = JSONObject(responseStr)
            if (responseJson.optBoolean("result", false)) {
                val data = responseJson.optJSONObject("data")
                // The return inside let exits fetchUploadUrl directly; if data is null, execution
                // falls through to the empty string.
                data?.let { d ->
                    return d.optString("uploadUrl", "FILE_NO_UPLOADING_URL")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(TAG, "fetchUploadUrl backupInit e : " + e.message)
        }
        return ""
    }
}
