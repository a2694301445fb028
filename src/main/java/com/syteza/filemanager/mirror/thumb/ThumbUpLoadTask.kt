/*
 * Uploads a batch of thumbnail files as one zip archive and, on success, marks them uploaded in
 * the file index and deletes them. call runs syncUploadThumbs, which zips the list into a cache
 * file, obtains an upload URL (a stored one reused until it ages out, or a freshly requested one),
 * posts the zip, retries depending on the server's error code, and then deletes the zip. The
 * shared maps holds upload times keyed by absolute path; saveThumbIndex takes and removes this
 * batch's entries under a class-wide lock.
 */
package com.syteza.filemanager.mirror.thumb

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.mirror.utils.ZipUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import com.syteza.net.db.UploadDaoImpl
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.json.JSONObject

/**
 * call performs blocking network I/O and runBlocking delays on whatever thread invokes it.
 */
class ThumbUpLoadTask(
    private val context: Context,
    private val list: List<File>,
    private val userId: Long,
    private val maps: ConcurrentHashMap<String, Long>
) : Callable<Boolean> {

    /**
     * Counts retries after the first upload attempt; syncUploadThumb stops once it reaches 3, and
     * nothing resets it, so one instance gets at most three retries.
     */
    private var tryCount = 0

    override fun call(): Boolean {
        return syncUploadThumbs(list)
    }

    private fun syncUploadThumbs(files: List<File>): Boolean {
        // An empty batch returns false before any file is created.
        if (files.isEmpty())
            return false
        // 缩略图缓存压缩包路径
        val randomKey = files[0].nameWithoutExtension + userId
        val compressedThumbnailPath = FileUtils.getThumbCacheZipPath(ContextUtil.getContext(), randomKey)
        LogUtil.d(TAG, "thumbfile path:$compressedThumbnailPath")
        val compressedThumbnail = File(compressedThumbnailPath)
        // A file already at that path is reused; only a failed create aborts the task.
        if (!compressedThumbnail.exists()) {
            val tempCacheFileResult = runCatching { compressedThumbnail.createNewFile() }
            if (tempCacheFileResult.isFailure) {
                AppLogger.error(TAG, "create tempCacheFile$compressedThumbnailPath failed")
                return false
            }
        }
        val isCompressSuccess = compressThumbs(files, compressedThumbnail)
        // A failed zip is deleted at once so no partial archive is left in the cache.
        if (!isCompressSuccess) {
            LogUtil.w(TAG, "compressThumbTo zip is failed")
            ThumbUtils.deleteRecursively(compressedThumbnail)
            return false
        }
        // 同步上传
        val downloadResult = syncUploadThumb(
            ThumbUploadInfo(
                compressedThumbnailPath
            )
        )
        // Only a successful upload updates the index and deletes the source thumbnails; on failure
        // they stay on disk.
        if (downloadResult.success) {
            LogUtil.d(TAG, "syncUploadthumb success")
            saveThumbIndex()
        } else {
            LogUtil.w(TAG, "syncUploadThumb failed： errorcode is" + downloadResult.message)
        }
        // 删除缓存压缩包
        ThumbUtils.deleteRecursively(compressedThumbnail)
        return downloadResult.success
    }

    /**
     * 压缩缩略图
     * @param thumbnails 缩略图列表
     * @param outputZipFile 输出的压缩文件
     */
    private fun compressThumbs(thumbnails: List<File>, outputZipFile: File): Boolean {
        // Only IOException is caught, leaving the flag false; any other exception propagates to
        // the caller.
        var isCompressed = false
        val startTime = System.currentTimeMillis()
        if (thumbnails.isNotEmpty()) {
            try {
                ZipUtil.zipFiles(thumbnails, outputZipFile)
                isCompressed = true
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            // syncUploadThumbs rejects an empty list first, so this branch is not reached from
            // that path.
            Toast.makeText(ContextUtil.getContext(), "no file need to be compressed", Toast.LENGTH_SHORT).show()
        }
        val endTime = System.currentTimeMillis()
        if (thumbnails.isNotEmpty()) {
            Log.d(TAG, "Compress ${thumbnails.size} thumbs cost:${endTime - startTime}")
        }
        return isCompressed
    }

    /**
     * 删除缓存文件
     */
    private fun deleteThumbs(thumbs: List<File>) {
        thumbs.forEach {
            ThumbUtils.deleteRecursively(it)
        }
    }

    /**
     * 获取文件上传地址
     */
    private fun fetchThumbUploadUrl(): String {
        // Returns "" when the request throws, the result is false or data is absent; "true" when
        // the server reports the file as already backed up; otherwise the data's uploadUrl, or
        // "FILE_NO_UPLOADING_URL" when that key is missing. syncUploadThumb tells these apart by
        // checking for empty, "true" and an http prefix.
        var uploadUrl = ""
        try {
            val jsonObject = JSONObject()
            jsonObject.put("type", 1)
            val json = OkHttpFacade.post<String>("https://storage-api.example/superfileapi/v1/uploadUrl")
                .upJson(jsonObject)
                .executeWithStrResponse()
            val responseJsonObject = JSONObject(json)
            val isResultOK = responseJsonObject.optBoolean("result", false)
            if (isResultOK) {
                val responseData = responseJsonObject.optJSONObject("data")
                val fastBackuped = responseData?.optBoolean("fastBackuped", false) ?: false
                if (fastBackuped) {
                    uploadUrl = "true"
                } else {
                    uploadUrl = responseData?.optString("uploadUrl", "FILE_NO_UPLOADING_URL") ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.error(TAG, "fetchThumbUploadUrl backupInit e : ${e.message}")
        }
        return uploadUrl
    }

    private fun takeUploadTimes(
        files: List<File>
    ): LongArray {
        // The array is aligned with files by index; a path with no entry in maps leaves 0 in its
        // slot. Each entry is removed whether or not it was present, so a second call for the same
        // files yields all zeros.
        val uploadTimes = LongArray(files.size)
        for (i in files.indices) {
            val uploadTime = maps[files[i].absolutePath]
            if (uploadTime != null) {
                uploadTimes[i] = uploadTime
            }
            maps.remove(files[i].absolutePath)
        }
        return uploadTimes
    }

    private fun saveThumbIndex() {
        // Locking on the class keeps the read-and-remove on maps, the database update and the file
        // deletion of one task from interleaving with another ThumbUpLoadTask.
        synchronized(ThumbUpLoadTask::class.java) {
            val context = ContextUtil.getContext()
            // Uses the constructor's list rather than the argument of syncUploadThumbs; call
            // passes that same list, so they match.
            FileIndexDBManager.getInstance(context).fileIndexDao.updateThumbUploaded(
                takeUploadTimes(list),
                1,
                userId
            )
            deleteThumbs(list)
        }
    }

    /**
     * 上传文件
     * @param sourceFile 上传文件
     * @param uploadUrl 文件上传地址
     */
    private fun uploadFile(sourceFile: File, uploadUrl: String): DownloadResult {
        val downloadResult = DownloadResult()
        val fileLength = sourceFile.length()
        try {
            // Sends the zip length in a file-size header alongside the body.
            val response = OkHttpFacade.post<String>(uploadUrl)
                .headers("X-Lenovows-File-Size", sourceFile.length().toString())
                .upFile(sourceFile)
                .progressInterceptor { progress ->
                    val value = progress.fraction * 90
                    // Logged progress maps the transfer fraction onto 10–100 because 0 and 10 are
                    // already logged before the upload: a fraction of 0.5 gives 45 + 10 = 55.
                    LogUtil.d(
                        TAG,
                        " syncUploadThumb, onProgress : ${(value.toInt() + 10)}, currentSize: ${progress.currentSize} total: $fileLength"
                    )
                }
                .execute()
            if (response.isSuccessful) {
                // A null body fails without setting a message.
                val responseStr: String? = response.body()?.string()
                responseStr?.let {
                    try {
                        val responseJsonObj = JSONObject(responseStr)
                        // errcode becomes the message whatever result says, and handleUploadError
                        // switches on it to pick a retry strategy.
                        downloadResult.message = responseJsonObj.optString("errcode")
                        if (responseJsonObj.optBoolean("result", false)) {
                            LogUtil.d(TAG, " syncUploadThumb, onProgress : 100, total: $fileLength")
                            downloadResult.success = true
                        } else {
                            downloadResult.success = false
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        downloadResult.success = false
                        downloadResult.message = "FILE_RESPONSE_JSON_EX"
                    }
                } ?: run { downloadResult.success = false }
            } else {
                downloadResult.success = false
                // An unsuccessful status is reported as its numeric code in text, which falls into
                // handleUploadError's default branch.
                downloadResult.message = response.code().toString()
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, e.toString())
            e.printStackTrace()
            downloadResult.success = false
            // Any exception, network or otherwise, is folded into the FILE_UPLOADING_IO message
            // instead of being thrown.
            downloadResult.message = "FILE_UPLOADING_IO"
        }
        return downloadResult
    }

    /**
     * 同步上传文件
     * @param sourceFile 要上传的文件
     */
    private fun syncUploadThumb(sourceFile: ThumbUploadInfo): DownloadResult {
        LogUtil.d(TAG, " syncUploadThumb, start sourceFile : ${sourceFile.filePath}")
        val uploadFile = File(sourceFile.filePath)
        val downloadResult = DownloadResult()
        if (!uploadFile.exists()) {
            downloadResult.success = false
            downloadResult.message = "FILE_NOT_EXIST_OR_IS_DIRECTORY"
            return downloadResult
        }
        LogUtil.d(TAG, " syncUploadThumb, onProgress : 0")
        var uploadUrl: String?
        val uploadRecord = UploadDaoImpl.getInstance().get(uploadFile.path)
        // A new URL is requested when there is no stored record for this path, its url is empty,
        // or its status is 5; otherwise the stored url is reused.
        if (uploadRecord == null || TextUtils.isEmpty(uploadRecord.url) || uploadRecord.status == 5) {
            uploadUrl = fetchThumbUploadUrl()
            LogUtil.d(
                TAG,
                " syncUploadThumb, uploadUrl-regain, uploadUrl : $uploadUrl, fetchUploadUrlTime : ${System.currentTimeMillis()}"
            )
        } else {
            uploadUrl = uploadRecord.url
            // extra2 must hold the fetch time as a Long, or this cast throws.
            val fetchUploadUrlTime = uploadRecord.extra2 as Long
            LogUtil.d(
                TAG,
                " syncUploadThumb, uploadUrl-is-effective, uploadUrl : $uploadUrl, fetchUploadUrlTime : $fetchUploadUrlTime"
            )
            val currentTime = System.currentTimeMillis()
            // 上传地址在获取后 5184000 毫秒内可复用
            if ((currentTime - fetchUploadUrlTime) >= 5184000L) {
                uploadUrl = fetchThumbUploadUrl()
                LogUtil.d(
                    TAG,
                    " syncUploadThumb, uploadUrl-lose-efficacy, uploadUrl : $uploadUrl, fetchUploadUrlTime : ${System.currentTimeMillis()}"
                )
            }
        }
        // An empty value covers both a failed fetch and a fetch with no usable data.
        if (uploadUrl.isNullOrEmpty()) {
            downloadResult.success = false
            downloadResult.message = "FILE_NO_UPLOADING_URL"
            return downloadResult
        }
        LogUtil.d(TAG, " syncUploadThumb, onProgress : 10")
        // A "true" URL means the server already has the file; it is returned as unsuccessful with
        // no message, so the thumbnails are kept and the index is not updated.
        if ("true" == uploadUrl) {
            downloadResult.success = false
            LogUtil.d(TAG, " syncUploadFile, uploadUrl-is-true, this file has been backed.")
            return downloadResult
        } else if (!uploadUrl.startsWith("http")) {
            downloadResult.success = false
            downloadResult.message = uploadUrl
            LogUtil.d(TAG, " syncUploadFile, uploadUrl-not-start-with-http, break.")
            return downloadResult
        }
        var uploadResult = uploadFile(uploadFile, uploadUrl)
        // Each retry's strategy is chosen by the previous attempt's message, and the loop ends at
        // the first success or after three retries.
        while (!uploadResult.success && tryCount < 3) {
            uploadResult = handleUploadError(uploadResult.message ?: "", uploadFile, uploadUrl, tryCount)
            tryCount++
        }
        return uploadResult
    }

    /**
     * 处理上传异常
     */
    private fun handleUploadError(
        errorCode: String,
        sourceFile: File,
        uploadUrl: String,
        tryTime: Int,
    ): DownloadResult {
        var downloadResult = DownloadResult()
        when (errorCode) {
            "TOOMANY_TASKS_ERROR" -> {
                runBlocking {
                    // The back-off grows with the attempt index: tries 0, 1 and 2 wait 0, 2000 and
                    // 4000 ms, and runBlocking holds the calling thread during the wait.
                    delay((tryTime * 2000).toLong())
                    downloadResult = uploadFile(sourceFile, uploadUrl)
                }
            }

            "UNZIP_FILE_ERROR" -> {
                // A zip error is retried immediately with the same URL, as is any code not listed
                // here.
                downloadResult = uploadFile(sourceFile, uploadUrl)
            }

            "URL_EXPIRED" -> {
                // The fresh URL is used for this retry only; later retries keep the uploadUrl the
                // caller passed in.
                val url = fetchThumbUploadUrl()
                url?.let {
                    downloadResult = uploadFile(sourceFile, it)
                }
            }

            else -> {
                downloadResult = uploadFile(sourceFile, uploadUrl)
            }
        }
        return downloadResult
    }

    companion object {

        private const val TAG = "ThumbHelper"
    }

}
