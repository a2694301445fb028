/*
 * Downloads an upgrade APK over HTTP, resuming any partial file already on disk, checks it, and
 * hands it to ApkInstaller. startDownload builds a DownloadTask whose runDownload goes through
 * these steps in order: pick a save directory, resolve the target file, take a wake lock, request
 * the bytes, validate the result, then report it. requestDownload retries the call, checkResponse
 * and downloadBody judge the reply, and readBody with writeChunk append the data. Every step
 * records its outcome in the task's shared status field, and finalizeDownload turns that into a
 * single boolean for the listener. SettingTools keeps the last file's version, size and path so an
 * older file can be deleted later.
 */
package app.upgrade

import android.content.Context
import android.net.Uri
import android.os.PowerManager
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.upgrade.SelfUpgradeInfo
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.filemanager.utils.StringUtils
import app.network2.FileDeleteHelper
import com.syteza.net.OkHttpFacade
import com.syteza.filemanager.utils.net.Networks
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object SelfUpgrader {
    private val TAG = SelfUpgrader::class.java.simpleName

    @Volatile
    private var running = false

    /**
     * Holds the state of one download attempt: byte counters, the read buffer and the status code
     * that every step overwrites. The listener gets progress as (processed, total, false) and the
     * final outcome as (-1, -1, success).
     */
    private class DownloadTask(
        private val sourceType: Int,
        private val upgradeInfo: SelfUpgradeInfo,
        private val progressListener: (processed: Long, total: Long, ret: Boolean) -> Unit
    ) {
        /**
         * Copied from upgradeInfo when the task is built, so later changes to upgradeInfo do not
         * affect a running download.
         */
        private val apkUrl: String = upgradeInfo.downloadUrl
        private val packageName: String = upgradeInfo.packageName
        private val versionCode: Int = upgradeInfo.versionCode
        private val fileSize: Long = upgradeInfo.size

        /**
         * Counts the bytes already in the target file. It starts at the existing file's length and
         * grows only after a chunk is written and flushed, so it always matches what is on disk.
         */
        private var downloadedBytes = 0L
        /**
         * Zero means the size is unknown. It is filled from upgradeInfo.size or, failing that,
         * from Content-Length.
         */
        private var totalBytes = 0L
        /**
         * Allocated at 32768 bytes in runDownload before any request is made; readBody needs it
         * set before it runs.
         */
        private lateinit var dataBuffer: ByteArray
        private var mimeType = "application/vnd.android.package-archive"
        /**
         * Starts at 491, and any step that fails overwrites it. Only a final 200 leads to
         * validation and install.
         */
        private var status = 491

        /**
         * A file shorter than totalBytes gives 495. Otherwise the file must parse as an APK
         * archive to give 200; if the archive check fails, it gives 495.
         */
        private fun validateDownloadedFile(context: Context, dest: File): Int {
            val fileLength = dest.length()
            return if (fileLength < this.totalBytes) {
                LogUtil.d(
                    TAG,
                    "file not completed[$fileLength/${this.downloadedBytes}/${this.totalBytes}] "
                )
                495
            } else {
                val apkPath = dest.absolutePath
                val isValidApk = SelfUpgrader.isValidApk(context, apkPath)
                if (isValidApk) 200
                else {
                    LogUtil.d(TAG, "the apk file is invalid: $apkPath")
                    495
                }
            }
        }

        /**
         * Source type 3 may only download over Wi-Fi. Any other source type is always allowed.
         * requestDownload checks this after the response arrives and before reading the body.
         */
        private fun canDownload(context: Context): Boolean =
            !(sourceType == 3 && !Networks.isWIFI(
                context
            ))

        /**
         * The checks run in order and the first match wins. Null gives false with status
         * unchanged. 503 gives 193. 308 or 401 gives 308. When resuming, anything but 206 gives
         * 415 for a plain 200 and 494 otherwise. On a fresh download, anything but 200 keeps a
         * 4xx/5xx code, maps 3xx to 493 and everything else to 494. Examples: a fresh 404 sets
         * status 404, a fresh 302 sets 493, and a resumed 200 sets 415. Every rejected response is
         * closed here.
         */
        private fun checkResponse(response: Response?, statusCode: Int): Boolean {
            if (response == null) {
                return false
            }

            if (statusCode == 503) {
                this.status = 193
                response.close()
                return false
            } else if (isRedirectOrUnauthorized(statusCode)) {
                this.status = 308
                response.close()
                return false
            } else if (this.downloadedBytes > 0L && statusCode != 206) {
                // resuming needs a partial-content answer
                this.status =
                    if (statusCode == 200) 415
                    else 494
                response.close()
                return false
            } else if (this.downloadedBytes <= 0L && statusCode != 200) {
                // The upper bound 600 is exclusive, so 599 passes its own code through and 600
                // falls to 494.
                val errorCode =
                    if (isInRange(statusCode, 400, 600)) {
                        statusCode
                    } else {
                        if (isInRange(statusCode, 300, 400)) 493
                        else 494
                    }
                this.status = errorCode
                response.close()
                return false
            }
            return true
        }

        /**
         * finalizeDownload is called only from the finally block. It therefore runs exactly once
         * on every path, including the early return for an empty host and any exception, so the
         * listener always gets a result.
         */
        private fun runDownload() {
            val context = ContextUtil.getContext()
            var apkFile: File? = null
            var destFilePath: String? = null
            var wakeLock: PowerManager.WakeLock? = null

            // Turns a non-200 status into 200 when the file already holds totalBytes. Example:
            // downloadBody sets 415 for a file that was already complete at 5000000 of 5000000
            // bytes, and this promotes it to 200 before the file is checked for install. It then
            // releases the wake lock, which may still be null.
            fun finalizeDownload(fileLength: Long) {
                if (status > 200 && totalBytes > 0 && fileLength >= totalBytes) {
                    status = 200
                }
                notifyResult(handleDownloadResult(context, destFilePath, status, fileLength))
                SelfUpgrader.releaseLock(wakeLock)
            }

            try {
                LogUtil.d(TAG, "download versionCode:" + this.versionCode)
                val startTime = System.currentTimeMillis()

                // getHost returns null for an empty URL or one starting with the norequest prefix.
                // The method then returns with status 491, and finalizeDownload reports false.
                val host = getHost(apkUrl)
                if (TextUtils.isEmpty(host)) {
                    return
                }

                val requestSpaceSize: Long
                // A known size asks for twice that much free space: a 10 MB APK asks for 20 MB. An
                // unknown size asks for a fixed 20 MB and leaves totalBytes at 0 so the response
                // header can set it.
                if (fileSize > 0) {
                    totalBytes = fileSize
                    requestSpaceSize = fileSize * 2
                } else {
                    totalBytes = 0
                    requestSpaceSize = 20 * 1024 * 1024L // 20MB
                }

                // When no writable directory is found, only a log line is written. destFilePath
                // stays null and the result is reported as false.
                val saveDir = getSaveDir(context, requestSpaceSize)
                var destFile: File?

                if (saveDir == null) {
                    LogUtil.d(TAG, "saveDir is null")
                } else {
                    val saveFileName =
                        makeFileName(packageName, versionCode, 0L, "apk")
                    val tempFile = File(saveDir, saveFileName)
                    // Runs before the new file is resolved, so a stored file from a different
                    // versionCode is deleted but one from the same version is kept for resuming.
                    cleanOldFile(versionCode)

                    // Internal-storage paths map to the app's private files directory, the same
                    // place openOutputStream writes to. This keeps the resume length and the
                    // written file in step.
                    destFile = resolveFile(context, saveDir.absolutePath, saveFileName)
                    apkFile = destFile
                    if (destFile == null) {
                        destFilePath = null
                        LogUtil.d(
                            TAG,
                            "No File for download [" + packageName + "#" + this.versionCode + "] for:" + apkUrl
                        )
                    } else {
                        destFilePath = destFile.absolutePath
                        LogUtil.d(
                            TAG,
                            "Try download for [" + packageName + "#" + this.versionCode + "] as:" + destFilePath
                        )

                        // An existing file's length becomes the resume offset, and createRequest
                        // turns it into a Range header.
                        downloadedBytes = if (destFile.exists()) destFile.length() else 0L
                        status = 491
                        mimeType = "application/vnd.android.package-archive"
                        dataBuffer = ByteArray(32768)

                        // The wake lock is acquired only here, after a target file exists.
                        // finalizeDownload releases it whether the download succeeds, fails or
                        // throws.
                        val powerManager = context.getSystemService("power") as PowerManager
                        val lock = powerManager.newWakeLock(1, TAG)
                        wakeLock = lock
                        lock.acquire()
                        val client = OkHttpFacade.getInstance().okHttpClient

                        // an already complete file goes straight to validation
                        var downloadSuccess = true
                        if (totalBytes <= 0 || downloadedBytes < totalBytes) {
                            // Passes 16384 as the threshold readBody uses to decide when the
                            // 32768-byte buffer is full enough to write.
                            downloadSuccess = requestDownload(
                                context, startTime, 16384,
                                destFilePath!!, client
                            )
                        }

                        // After a failed request the status keeps whatever code the failing step
                        // set. finalizeDownload may still promote it to 200 if the file reached
                        // full length.
                        if (downloadSuccess) {
                            status = validateDownloadedFile(context, destFile)
                        } else {
                            LogUtil.d(TAG, "download failed for :$apkUrl")
                        }
                    }
                }
            } catch (e1: Exception) {
                // Any unexpected exception resets status to 491. The finally block still reports a
                // result, using the file's current length.
                AppLogger.error(TAG, e1.message)
                status = 491
            } finally {
                finalizeDownload(apkFile?.length() ?: 0L)
            }
        }

        /**
         * A missing body, or a body without a stream, sets 495 and closes the response. The caller
         * then also sets 495 and returns false.
         */
        private fun getBodyStream(context: Context, call: Call, response: Response): InputStream? {
            val entity = response.body()
            return if (entity == null) {
                this.status = 495
                response.close()
                null
            } else {
                val entityStream = entity.byteStream()
                if (entityStream != null) {
                    entityStream
                } else {
                    this.status = 495
                    response.close()
                    null
                }
            }
        }

        /**
         * On 200 the file is checked against the expected package name and versionCode, and
         * install starts only when the source type is not 3. Otherwise the file is only kept. A
         * failed check deletes the file.
         */
        private fun handleDownloadResult(
            context: Context,
            saveFilePath: String?,
            inFinalStatus: Int,
            inFileLength: Long
        ): Boolean {
            LogUtil.i(
                TAG,
                "handleDownloadResult:" + inFinalStatus + ", fileLength:" + inFileLength + ", totalbytes:" + this.totalBytes
            )
            return if (inFinalStatus == 200) {
                val valid = ApkInstaller.validateApk(context, saveFilePath, packageName, versionCode)
                if (valid) {
                    if (sourceType != 3) {
                        ApkInstaller.installUpgrade(context, upgradeInfo)
                    }
                    true
                } else {
                    LogUtil.d(TAG, "delete invalidate apk file:" + saveFilePath)
                    FileDeleteHelper.deleteFile(saveFilePath)
                    false
                }
            } else if (inFileLength < this.totalBytes) {
                false
            } else {
                LogUtil.d(TAG, "delete invalidate apk file:" + saveFilePath)
                FileDeleteHelper.deleteFile(saveFilePath)
                false
            }
        }

        /**
         * Returns true or false to end the download with that result, or null when the body was fully read.
         */
        private fun downloadBody(
            context: Context,
            startTime: Long,
            minReadBytes: Int,
            fileName: String,
            url: String,
            call: Call,
            response: Response
        ): Boolean? {
            // The parsed MIME type is not stored; the call only normalizes the header value.
            val contentTypeHeader = readHeader(response, "Content-Type", null)
            getMimeType(contentTypeHeader)

            val transferEncoding = readHeader(response, "Transfer-Encoding", null)
            // Content-Length is used only when Transfer-Encoding is absent. A missing or empty
            // header leaves contentLength at -1, so totalBytes stays as it was.
            var contentLengthValString = getLengthHeader(transferEncoding, response)
            var contentLength = -1
            if (!TextUtils.isEmpty(contentLengthValString)) {
                contentLength = DataFormatUtils.parseInt(contentLengthValString)
            }

            // On a range reply Content-Length counts only the remaining bytes, so it is added to
            // the resume offset. Example: 1000 bytes on disk plus a Content-Length of 4000 gives
            // totalBytes 5000.
            if (this.totalBytes <= 0 && contentLength > 0) {
                this.totalBytes = this.downloadedBytes + contentLength.toLong()
            }

            // The file already holds every byte, so the response is closed and true ends the
            // request. status 415 is later promoted to 200 by finalizeDownload.
            if (this.totalBytes > 0 && this.downloadedBytes >= this.totalBytes) {
                this.status = 415
                response.close()
                return true
            }

            LogUtil.i(
                TAG,
                "download file from [${this.downloadedBytes}], length=[${this.totalBytes}] for :$url"
            )

            // Stores the absolute destination path so cleanOldFile in a later run can find and
            // delete this file.
            saveFileInfo(this.versionCode, this.totalBytes, fileName)

            val entityStream = getBodyStream(context, call, response)
            if (entityStream == null) {
                LogUtil.d(TAG, "fail to getEntityStream: $url")
                this.status = 495
                return false
            }

            // Opens in append mode, so new bytes continue after the downloadedBytes already on
            // disk.
            val os = openOutputStream(context, fileName)
            if (os == null) {
                LogUtil.d(TAG, "fail to openStreamForDownload: $fileName")
                this.status = 492
                response.close()
                return false
            }

            // readBody takes over closing the response on its failure paths. This method only
            // syncs and closes the file stream afterwards.
            val readResult =
                readBody(context, entityStream, this.totalBytes, minReadBytes, response, os)

            // fd.sync() forces the appended bytes to storage before the file length is checked.
            // Errors here are only logged and do not change the result.
            try {
                os.fd.sync()
                os.close()
            } catch (e: Exception) {
                AppLogger.error(TAG, e.message)
            }

            if (!readResult) {
                LogUtil.d(TAG, "fail to handleReadData [${this.downloadedBytes}/${this.totalBytes}] for $url")
                return false
            }

            // A read that ended cleanly but short of totalBytes sets 496. Null means the full
            // length arrived, and requestDownload turns that into true.
            return if (this.downloadedBytes < this.totalBytes) {
                LogUtil.d(
                    TAG,
                    "download break @" + "[" + this.downloadedBytes + "/" + this.totalBytes + "] for :" + url
                )
                this.status = 496
                false
            } else {
                null
            }
        }

        /**
         * Returns true only when the body was fully read or the file was already complete. Every
         * false leaves the reason in status.
         */
        private fun requestDownload(
            context: Context,
            startTime: Long,
            minReadBytes: Int,
            fileName: String,
            client: OkHttpClient?
        ): Boolean {
            val url = this.apkUrl
            // Reports the starting position first, so a resumed download shows its existing
            // progress before any new bytes arrive.
            notifyProgress(this.downloadedBytes, this.totalBytes)

            val referer = ""

            val request = createRequest(url, this.downloadedBytes, referer)
            var call = client!!.newCall(request)

            var retryDelayMillis: Int
            var count = 0
            // up to three attempts; after the last failure no response is taken
            while (true) {
                val response: Response? = try {
                    // An OkHttp Call can be executed only once, so each retry runs on a fresh
                    // clone of the same request.
                    if (call.isExecuted()) {
                        call = call.clone()
                    }
                    if (count < 3) call.execute() else null
                } catch (ie: IllegalArgumentException) {
                    // Each of the three failure branches follows the same pattern: count the
                    // failure, then sleep 2000 × count ms. The first failure waits 2 s and the
                    // second 4 s. The third sets a status for its exception type, either 400, a
                    // network-dependent code or 496, and loops once more so execute is skipped.
                    count = count + 1
                    if (count < 3) {
                        retryDelayMillis = 2000 * count
                        try {
                            Thread.sleep(retryDelayMillis.toLong())
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        continue
                    }
                    AppLogger.error(TAG, ie.message)
                    this.status = 400
                    continue
                } catch (e: IOException) {
                    count = count + 1
                    if (count < 3) {
                        retryDelayMillis = 2000 * count
                        try {
                            Thread.sleep(retryDelayMillis.toLong())
                        } catch (ie2: InterruptedException) {
                            ie2.printStackTrace()
                        }
                        continue
                    }
                    AppLogger.error(TAG, e.message)
                    this.status = getErrorCode(context)
                    continue
                } catch (ex: Exception) {
                    count = count + 1
                    if (count < 3) {
                        retryDelayMillis = 2000 * count
                        try {
                            Thread.sleep(retryDelayMillis.toLong())
                        } catch (ie3: InterruptedException) {
                            ie3.printStackTrace()
                        }
                        continue
                    }
                    AppLogger.error(TAG, ex.message)
                    this.status = 496
                    continue
                }

                // A null response only occurs after three failures, and by then status holds the
                // last error.
                val resp = response ?: return false
                // The Wi-Fi rule is checked per response, so a source-type-3 download that left
                // Wi-Fi stops before any body bytes are read.
                if (!canDownload(context)) return false
                if (!checkResponse(resp, resp.code())) return false

                val result = downloadBody(context, startTime, minReadBytes, fileName, url, call, resp)
                return result ?: true
            }
        }

        /**
         * Reads into the shared buffer and appends through writeChunk until the stream returns -1.
         * A read of 0 writes what is buffered and keeps looping. Afterwards the bytes on disk are
         * compared with contentLength, which is the caller's totalBytes.
         */
        private fun readBody(
            context: Context,
            entityStream: InputStream,
            contentLength: Long,
            minReadBytes: Int,
            response: Response,
            os: FileOutputStream
        ): Boolean {
            val data = dataBuffer
            val readBufferSize = data.size
            var offset = 0
            var bytesLeft = readBufferSize
            var bytesRead = -1

            // Example with 32768 bytes of buffer and a threshold of 16384: a first read of 20000
            // bytes leaves 12768 free, which is below 16384, so those 20000 bytes are written and
            // the buffer is reused from offset 0.
            do {
                // fill the buffer until less than minReadBytes is left or the stream pauses
                while (bytesLeft >= minReadBytes) {
                    bytesRead =
                        try {
                            entityStream.read(data, offset, bytesLeft)
                        } catch (e: IOException) {
                            AppLogger.error(TAG, e.message)
                            this.status = getErrorCode(context)
                            response.close()
                            return false
                        }

                    if (bytesRead <= 0) {
                        break
                    }

                    offset += bytesRead
                    bytesLeft -= bytesRead
                }

                // A write error stops the download at once. downloadedBytes then still equals the
                // bytes that were flushed.
                if (!writeChunk(offset, response, data, os)) {
                    return false
                }

                bytesLeft = readBufferSize
                offset = 0
                notifyProgress(this.downloadedBytes, this.totalBytes)
            } while (bytesRead != -1)

            // A stream that ended short of the expected length sets 191 when there is no network
            // and 495 when the connection dropped while the network was still available.
            if (this.downloadedBytes < contentLength) {
                this.status =
                    if (!Networks.isNetworkAvailable(context)) {
                        191
                    } else {
                        LogUtil.d(TAG, "invalid closed socket for " + this.apkUrl)
                        495
                    }
                response.close()
                return false
            }

            return true
        }

        /**
         * downloadedBytes grows only after write and flush both succeed, so a failed write never
         * advances the resume offset. A write error sets 492 and closes the response.
         */
        private fun writeChunk(
            bytesRead: Int,
            response: Response,
            data: ByteArray,
            outStream: FileOutputStream
        ): Boolean {
            if (bytesRead > 0) {
                try {
                    outStream.write(data, 0, bytesRead)
                    outStream.flush()
                    this.downloadedBytes += bytesRead.toLong()
                } catch (e: IOException) {
                    AppLogger.error(TAG, e.message)
                    this.status = 492
                    response.close()
                    return false
                }
            }
            return true
        }

        private fun notifyProgress(processed: Long, total: Long) {
            progressListener(processed, total, false)
        }

        /**
         * The -1, -1 pair tells the listener that this is the final call, not a progress update.
         */
        private fun notifyResult(success: Boolean) {
            progressListener(-1L, -1L, success)
        }

        /**
         * Runs the whole download on the calling thread, then clears the running flag. The flag is
         * cleared even when the download fails, because runDownload reports failures instead of
         * throwing.
         */
        fun start() {
            val startTime = System.currentTimeMillis()
            runDownload()
            SelfUpgrader.setRunning(false)
        }
    }

    /**
     * Returns true only when statusCode equals one of the two codes exactly.
     */
    private fun matchesEither(statusCode: Int, code1: Int, code2: Int): Boolean =
        statusCode == code1 || statusCode == code2

    /**
     * The lower bound is inclusive and the upper bound exclusive: isInRange(400, 400, 600) is true
     * and isInRange(600, 400, 600) is false.
     */
    private fun isInRange(statusCode: Int, code1: Int, code2: Int): Boolean =
        statusCode >= code1 && statusCode < code2

    /**
     * 判断是否为重定向或未授权
     */
    private fun isRedirectOrUnauthorized(statusCode: Int): Boolean =
        matchesEither(statusCode, 308, 401)

    /**
     * 打开输出流以供下载
     */
    private fun openOutputStream(context: Context, filePath: String): FileOutputStream? {
        return try {
            // Internal-storage paths are written through openFileOutput, which uses only the file
            // name, so the file lands in the app's files directory. Other paths get a plain
            // FileOutputStream in append mode.
            if (StorageVolumeUtils.isInternalPath(context, filePath)) {
                // 内部路径分支
                openAppFileOutput(context, filePath, Context.MODE_APPEND)
            } else {
                val destFile = File(filePath)
                val parentDir = destFile.parentFile

                // A missing parent directory is created. If it still cannot be made writable the
                // method returns null, and downloadBody sets status 492.
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        return null
                    }
                    if (!parentDir.exists()) {
                        LogUtil.d(
                            TAG,
                            "openStreamForDownload: dir coult not be created or writable: ${parentDir.absolutePath}"
                        )
                        return null
                    }

                    if (!parentDir.canWrite()) {
                        val finalParentDir = parentDir
                        val success = finalParentDir.setWritable(true, true)
                        if (!success) {
                            return null
                        }
                    }
                }
                FileOutputStream(destFile, true)
            }
        } catch (e: Exception) {
            LogUtil.w(e)
            null
        }
    }

    /**
     * 应用内部文件输出流
     */
    private fun openAppFileOutput(
        context: Context,
        filePathName: String,
        openMode: Int
    ): FileOutputStream? = try {
        // Drops the directory part, because openFileOutput accepts only a bare file name inside
        // the app's files directory.
        val file = File(filePathName)
        val fileName = file.name
        context.openFileOutput(fileName, openMode)
    } catch (e: Exception) {
        LogUtil.w(e)
        null
    }

    /**
     * 释放 WakeLock
     */
    private fun releaseLock(wakeLock: PowerManager.WakeLock?) {
        // A null lock means none was acquired, so there is nothing to release.
        wakeLock?.release()
    }

    /**
     * 保存文件信息
     */
    private fun saveFileInfo(versionCode: Int, totalSize: Long, fileName: String) {
        // Writes three fields separated by "::", for example
        // "57::5000000::/storage/.../upgrade/lca_com.example.app-57.apk". loadFileInfo splits the
        // value on the same separator.
        val value = "$versionCode::$totalSize::$fileName"
        SettingTools.saveString("selfUpgradeFileInfo", value)
    }

    /**
     * 解析文件对象
     */
    private fun resolveFile(context: Context, baseDir: String, fileName: String): File? =
        try {
            val filePath = baseDir
            // Internal paths resolve through getFileStreamPath, which points where openFileOutput
            // writes. Any exception gives null, and runDownload reports that as a missing file.
            if (StorageVolumeUtils.isInternalPath(context, filePath)) {
                // 内部路径分支
                getInternalFile(context, fileName)
            } else {
                File(baseDir, fileName)
            }
        } catch (e: Exception) {
            LogUtil.w(e)
            null
        }

    /**
     * 获取内部文件对象
     */
    private fun getInternalFile(context: Context, filePathName: String): File {
        return try {
            // When the lookup throws, the bare name is used as a path instead.
            val file = context.getFileStreamPath(filePathName)
            file
        } catch (e: Exception) {
            LogUtil.w(e)
            File(filePathName)
        }
    }

    /**
     * 获取主机名
     */
    private fun getHost(downloadUrl: String?): String? {
        // An empty or null URL, or one with the norequest prefix, yields null so that runDownload
        // skips the download entirely.
        if (downloadUrl.isNullOrEmpty() ||
            downloadUrl.startsWith("http://norequest/")) {
            return null
        }
        // Returns the host part of the URL, which may be null or empty when the URL has none;
        // runDownload treats empty as a reason to stop.
        return Uri.parse(downloadUrl)?.host
    }

    /**
     * 获取错误码
     */
    private fun getErrorCode(context: Context): Int =
        if (Networks.isNetworkAvailable(context))
            /**
             * The same two codes as the short-read check in readBody: 495 when a network is
             * available, 191 when it is not.
             */
            495
        else
            191

    /**
     * 清理旧文件
     */
    private fun cleanOldFile(versionCode: Int) {
        // Compares the stored versionCode with the one about to be downloaded. Only a mismatch
        // deletes the stored file, and only if that path still exists.
        val fileInfo = loadFileInfo()
        if (fileInfo.versionCode != versionCode) {
            val fileName = fileInfo.fileName
            if (!StringUtils.isEmpty(fileName) && File(fileName!!).exists()) {
                FileDeleteHelper.deleteFile(fileName)
            }
        }
    }

    /**
     * 生成下载目录
     */
    private fun getSaveDir(context: Context, requestSpaceSize: Long): File? {
        // Asks for a directory with at least requestSpaceSize bytes free, then uses its "upgrade"
        // subdirectory.
        var saveDir = StorageVolumeUtils.getWritableDir(context, requestSpaceSize)
        if (saveDir != null) {
            saveDir = File(saveDir, "upgrade")
            if (saveDir.exists()) {
                // A plain file that occupies the "upgrade" name is deleted and replaced with a
                // directory. If either step fails the method returns null.
                if (!saveDir.isDirectory) {
                    if (!saveDir.delete() || !saveDir.mkdir()) {
                        return null
                    }
                }
            } else if (!saveDir.mkdirs()) {
                return null
            }
            val dir = saveDir
            // A directory that still does not exist, or cannot be made writable, yields null. A
            // null result makes runDownload report failure without making any request.
            if (!(dir?.exists() ?: false)) {
                LogUtil.d(
                    TAG,
                    "generatetGhostDownloadFilePath: dir coult not be created or writable: ${dir?.absolutePath}"
                )
                return null
            } else {
                val dir2 = saveDir
                if (!(dir2?.canWrite() ?: false)) {
                    val dir3 = saveDir
                    if (dir3?.setWritable(true, true) == false) return null
                }
            }
            val dir4 = saveDir
            if (dir4 != null) {
                LogUtil.i(TAG, "generatetGhostDownloadFilePath as:" + dir4.absolutePath)
            }
        }
        return saveDir
    }

    /**
     * 文件信息类
     */
    class UpgradeFileInfo {
        /**
         * Filled by loadFileInfo from the three stored fields. A missing or malformed value leaves
         * versionCode 0 and fileName null.
         */
        var versionCode: Int = 0
        var timestamp: Long = 0
        var fileName: String? = null
    }

    /**
     * 创建 HTTP 请求
     */
    private fun createRequest(downloadUrl: String, bytesStart: Long, referer: String?): Request {
        // Example: an offset of 1000 adds "Range: bytes=1000-", asking for everything from byte
        // 1000 on. An offset of 0 sends no Range header, so checkResponse then expects a plain
        // 200.
        val builder = Request.Builder().apply {
            url(downloadUrl)
            if (referer != null) {
                addHeader("Referer", referer)
            }
            if (bytesStart > 0) {
                addHeader("Range", "bytes=$bytesStart-")
            }
        }
        return builder.build()
    }

    /**
     * 生成文件名
     */
    private fun makeFileName(
        packageName: String,
        versionCode: Int,
        timestamp: Long,
        extName: String?
    ): String {
        // Example: package com.example.app, version 57, timestamp 0 and extension "apk" give
        // "lca_com.example.app-57.apk". A positive timestamp adds "-" and the timestamp before the
        // extension.
        val builder = StringBuilder().apply {
            append("lca_")
            append(packageName)
            append("-")
            append(versionCode)
            if (timestamp > 0) {
                append("-").append(timestamp)
            }
            if (!TextUtils.isEmpty(extName)) {
                append(".").append(extName)
            }
        }
        return builder.toString()
    }

    /**
     * 加载文件信息
     */
    fun loadFileInfo(): UpgradeFileInfo {
        val info = UpgradeFileInfo()
        val value = SettingTools.readString("selfUpgradeFileInfo", "")

        if (!StringUtils.isEmpty(value)) {
            // Trailing empty pieces are dropped, and the value is used only when exactly three
            // fields remain. This matches the format saveFileInfo writes.
            val list = value.split("::".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (list.size == 3) {
                info.versionCode = list[0].toInt()
                info.timestamp = list[1].toLong()
                info.fileName = list[2]
            }
        }
        return info
    }

    /**
     * 读取头部信息
     */
    private fun readHeader(response: Response, headerName: String, defaultValue: String?): String? =
        response.header(headerName, defaultValue)

    /**
     * 获取长度头部信息
     */
    private fun getLengthHeader(transferEncoding: String?, response: Response): String? =
        if (transferEncoding == null)
            readHeader(response, "Content-Length", null)
        else
            null

    /**
     * 解析 MIME 类型
     */
    fun getMimeType(mimeType: String?): String {
        // An empty or null header gives "". Otherwise the value is trimmed, lowercased and cut at
        // the first ';'. For example, "Application/Vnd.Android.Package-Archive; charset=x" becomes
        // "application/vnd.android.package-archive".
        if (TextUtils.isEmpty(mimeType)) return ""
        val trimmed = mimeType!!.trim { it <= ' ' }.lowercase(Locale.ROOT)
        val semicolon = trimmed.indexOf(';')
        return if (semicolon == -1) {
            trimmed
        } else {
            trimmed.substring(0, semicolon)
        }
    }

    /**
     * 判断是否是有效 APK
     */
    fun isValidApk(context: Context, archiveFilePath: String?): Boolean =
        try {
            // Returns true when PackageManager can read package info from the archive. Any
            // exception, including a null path, returns false.
            val pm = context.packageManager
            val info = pm.getPackageArchiveInfo(archiveFilePath!!, 0)
            info != null
        } catch (e: Exception) {
            false
        }

    fun setRunning(running: Boolean) {
        this.running = running
    }

    /**
     * Sets running, then runs the download to completion on the caller's thread. The function
     * returns only after the listener has received its final result.
     */
    suspend fun startDownload(
        source: Int,
        upgradeInfo: SelfUpgradeInfo,
        listener: (processed: Long, total: Long, ret: Boolean) -> Unit
    ) {
        SelfUpgrader.running = true
        DownloadTask(source, upgradeInfo, listener).start()
    }
}
