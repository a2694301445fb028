/*
 * Downloads a self-upgrade APK into an "upgrade" folder and hands the finished file to
 * SelfUpdateInstaller. The base folder is picked by how much free space is needed, and the
 * download resumes from any partial file with an HTTP Range request. download() flags the work and
 * runs a DownloadRunnable on the calling thread. doDownload picks the folder and file,
 * handleHttpRequest sends the request with retries, and checkStatusCode screens the reply.
 * handleHttpDataAndCode and handleReadData stream the body into the file, then
 * handleDownloadResult installs the file or deletes it. A numeric finalStatus is shared by all
 * these steps, and the last step to set it decides the outcome; progress and the final result both
 * go to the one progressListener.
 */
package com.syteza.filemanager.upgrade

import android.content.Context
import android.net.Uri
import android.os.PowerManager
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.utils.ExternalStorage
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StringUtils
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import app.network2.FileDeleteHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds the shared constants and file and HTTP helpers; all per-download state lives in
 * DownloadRunnable, and download() makes a new one on each call.
 */
object UpdateDownloader {
    private val TAG = UpdateDownloader::class.java.simpleName
    private const val APP_DOWNLOAD_FOLDER = "upgrade"

    /**
     * Read buffer of 32 KiB; half of it (16 KiB) is the free space below which handleReadData
     * stops filling the buffer and writes it out.
     */
    private const val BUFFER_SIZE: Int = 32 * 1024

    private const val NonURL = "http://norequest/"

    /**
     * The stored record has the form "versionCode::totalBytes::path"; loadDownloadInfo only
     * accepts a record that splits into exactly three parts.
     */
    private const val DOWNLOADINFO_SPLITTER = "::"
    private const val KEY_UPGRADE_FILE_INFO = "selfUpgradeFileInfo"

    private const val APP_DEFAULT_MIME_TYPE = "application/vnd.android.package-archive"
    private const val FILE_SUFFIX = "apk"


    private const val USER_AGENT: String = "InStore"
    private const val referer = ""

    /**
     * Volatile so other threads see the current value; it is set at the start of download() and
     * cleared after doDownload returns, and doDownload catches every Exception.
     */
    @Volatile
    var isDownloading: Boolean = false


    /**
     * The whole transfer, including the retry sleeps, runs blocking on the caller's thread; the
     * body has no suspension point of its own.
     */
    suspend fun download(
        source: Int, upgradeInfo: SelfUpgradeInfo,
        progressListener: (Long, Long, Boolean) -> Unit,
    ) {
        isDownloading = true
        DownloadRunnable(source, upgradeInfo, progressListener).start()
    }

    /**
     * One instance serves one download, because bytesSoFar, totalBytes and finalStatus are changed
     * step by step by the helper methods below.
     */
    private class DownloadRunnable(
        private val opSource: Int, private val upgradeInfo: SelfUpgradeInfo,
        private val progressListener: (Long, Long, Boolean) -> Unit,
    ) {
        /**
         * Assigned in doDownload before any HTTP work, so handleReadData always finds it set.
         */
        private lateinit var dataBuffer: ByteArray

        private val downloadUrl: String = upgradeInfo.downloadUrl
        /**
         * Expected full length: appSize when it is known, otherwise 0 until handleHttpDataAndCode
         * adopts Content-Length, which may be -1 when that header is absent.
         */
        private var totalBytes: Long = 0

        private val packageName: String = upgradeInfo.packageName
        private val versionCode = upgradeInfo.versionCode
        /**
         * Starting value 491 means any path that never sets a status ends as a failure in
         * handleDownloadResult.
         */
        private var finalStatus = 491
        private var requestMimeType = APP_DEFAULT_MIME_TYPE

        /**
         * Starts at the length of the file already on disk, so the request resumes there; it grows
         * only after a write succeeds.
         */
        private var bytesSoFar: Long = 0
        private val appSize = upgradeInfo.size

        fun start() {
            val startTime = System.currentTimeMillis()
            doDownload()
            isDownloading = false
        }

        /**
         * Runs the steps in order: check the URL, reserve space, pick the file, resume from its
         * length, fetch, verify. Every exit, early returns and exceptions included, goes through
         * finally, which always reports a result to the listener and releases the wake lock.
         */
        private fun doDownload() {
            val context = ContextUtil.getContext()
            var saveFilePath: String? = null
            var apkFile: File? = null
            var wakeLock: PowerManager.WakeLock? = null
            try {
                LogUtil.d(TAG, "download versionCode:$versionCode")
                val startTime = System.currentTimeMillis()

                val infoDomain = checkDownloadUrl(downloadUrl)

                // An empty host ends the attempt here; the finally block still reports a failed
                // result.
                if (TextUtils.isEmpty(infoDomain)) {
                    return
                }

                // reserve twice the apk size, or 20MB when the size is unknown
                var requestSize = appSize
                // Example: appSize 5 MB gives totalBytes 5 MB and requests 10 MB of space; appSize
                // 0 gives totalBytes 0 and requests 20 MB.
                if (requestSize <= 0) {
                    // default
                    requestSize = 20 * 1024 * 1024L
                    totalBytes = 0
                } else {
                    totalBytes = requestSize
                    requestSize *= 2
                }

                // The reserved size goes to ExternalStorage.getFilesDir to choose the base
                // directory; null means no usable directory.
                val saveDir = generatetGhostDownloadFilePath(context, requestSize)
                if (saveDir == null) {
                    LogUtil.d(TAG, "saveDir is null")
                    return
                }

                // 1. get file name:
                val fileName = generateDownloadFileName(packageName, versionCode, 0, FILE_SUFFIX)

                // Runs before the file is built, so a file stored for another version is deleted,
                // while a file for this version stays for resuming.
                clearOldVersionFile(versionCode)
                apkFile = buildFileForDownload(context, saveDir.absolutePath, fileName)
                if (apkFile == null) {
                    LogUtil.d(TAG, "No File for download [$packageName#$versionCode] for:$downloadUrl")
                    return
                }

                saveFilePath = apkFile.absolutePath
                LogUtil.d(TAG, "Try download for [$packageName#$versionCode] as:$saveFilePath")

                // Example: a 3 MB partial file sets bytesSoFar to 3145728, and createHttpRequest
                // then sends "Range: bytes=3145728-".
                val bytesStart = if (apkFile.exists()) apkFile.length() else 0L
                bytesSoFar = bytesStart
                finalStatus = 491
                requestMimeType = APP_DEFAULT_MIME_TYPE

                dataBuffer = ByteArray(BUFFER_SIZE)
                val minReadBytes = BUFFER_SIZE / 2

                // A partial wake lock keeps the CPU running with the screen off during the
                // transfer; finally releases it.
                wakeLock = (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG)
                wakeLock.acquire()
                val client = OkHttpFacade.getInstance().okHttpClient
                val ret: Boolean
                // A file that already reaches the known size skips the network and goes straight
                // to verification.
                if (totalBytes > 0 && bytesStart >= totalBytes) {
                    ret = true
                } else {
                    ret = handleHttpRequest(
                        client, saveFilePath, context, startTime, minReadBytes
                    )
                }
                if (ret) {
                    // Overwrites any status set during the transfer with 200 or 495.
                    finalStatus = checkDownloadFile(context, apkFile)
                } else {
                    LogUtil.d(TAG, "download failed for :$downloadUrl")
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, e.message)
                // Any unexpected exception ends as status 491.
                finalStatus = 491
            } finally {
                val fileLength = apkFile?.length() ?: 0L

                // A failure status is turned into 200 when the file already reaches the expected
                // size. Example: totalBytes 5000000, file 5000000, status 496 gives 200.
                // handleDownloadResult still checks the package name and version before
                // installing.
                if (finalStatus > 200) {
                    if (totalBytes > 0 && fileLength >= totalBytes) {
                        finalStatus = 200
                    }
                }

                val result = handleDownloadResult(context, saveFilePath, finalStatus, fileLength)
                notifyDownloadResult(result)
                safeReleaseWakeLock(wakeLock)
            }
        }

        private fun checkNetworkOk(context: Context): Boolean {
            // Source 3 needs Wi-Fi and every other source accepts any network; source 3 also skips
            // the automatic install in handleDownloadResult.
            return opSource != 3 || Networks.isWIFI(context)
        }

        private fun notifyDownloadProgress(current:Long,total:Long) {
            progressListener(current,total,false)
        }
        /**
         * The result uses the same listener as progress, marked by -1 for both sizes.
         */
        private  fun notifyDownloadResult(result:Boolean) {
            progressListener(-1, -1, result)
        }

        /**
         * Returns true when the body was fully written or nothing was left to fetch, and false
         * otherwise, with finalStatus set by whichever step failed. The order is request, network
         * check, status check, then body.
         */
        private fun handleHttpRequest(
            httpClients: OkHttpClient?,  fileName: String, context: Context,
            startTime: Long,  minReadBytes: Int,
        ): Boolean {
            val url = downloadUrl
            notifyDownloadProgress(bytesSoFar,totalBytes)

            val request = createHttpRequest(
                url, bytesSoFar, referer
            )
            // The call is built once and then cloned for each attempt.
            val call = httpClients!!.newCall(request)
            var response: Response? = null

            // Up to three attempts, sleeping attempt × 2000 ms in between: 2 s after the first
            // failure and 4 s after the second. After the third failure the status is 400 for
            // IllegalArgumentException, checkNetwork's value for IOException, and 496 for anything
            // else.
            val maxAttempts = 3
            val retryInterval = 2000L
            var attempt = 0

            // send request
            while (attempt < maxAttempts) {
                try {
                    // a call can only be executed once, so each attempt uses a fresh copy
                    response = call.clone().execute()
                    break
                } catch (ex: IllegalArgumentException) {
                    attempt++
                    if (attempt < maxAttempts) {
                        try {
                            Thread.sleep(attempt * retryInterval)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    } else {
                        AppLogger.e(TAG, ex.message)
                        finalStatus = 400
                    }
                } catch (ex: IOException) {
                    attempt++
                    if (attempt < maxAttempts) {
                        try {
                            Thread.sleep(attempt * retryInterval)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    } else {
                        AppLogger.e(TAG, ex.message)
                        finalStatus = checkNetwork(context)
                    }
                } catch (ex: Exception) {
                    attempt++
                    if (attempt < maxAttempts) {
                        try {
                            Thread.sleep(attempt * retryInterval)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    } else {
                        AppLogger.e(TAG, ex.message)
                        finalStatus = 496
                    }
                }
            }

            if (response == null) {
                return false
            }

            // Checked after the response arrives; for source 3 off Wi-Fi this returns false and
            // leaves finalStatus unchanged.
            if (!checkNetworkOk(context)) {
                return false
            }

            // check status code
            val statusCode = response.code()
            if (!checkStatusCode(response, statusCode)) {
                return false
            }

            // A null result means the body was completely written, so true is returned; a true or
            // false result is passed back as it is.
            handleHttpDataAndCode(
                context,
                call,
                response,
                startTime,
                minReadBytes,
                fileName,
                url
            )?.let { return it }
            return true
        }

        /**
         * Returns true when no bytes remain to fetch (status 415), false on failure with
         * finalStatus set, and null once the body has been written in full.
         */
        private fun handleHttpDataAndCode(
            context: Context,
            call: Call,
            response: Response,
            startTime: Long,
            minReadBytes: Int,
            fileName: String,
            url: String
        ): Boolean? {
            var entityStream: InputStream
            var os: FileOutputStream
            val headerContentType = getHttpHeader(response, "Content-Type", null)
            val mimeType = sanitizeMimeType(headerContentType)
            val headerTransferEncoding = getHttpHeader(response, "Transfer-Encoding", null)
            // Content-Length is read only when there is no Transfer-Encoding header; otherwise
            // contentLength stays -1.
            val headerContentLength = getHeaderContentLength(headerTransferEncoding, response)

            var contentLength = -1
            if (!TextUtils.isEmpty(headerContentLength)) {
                contentLength = ConversionUtils.convertInteger(headerContentLength)
            }
            // The header length is adopted only when appSize did not give a size.
            if (totalBytes <= 0) {
                totalBytes = contentLength.toLong()
            }
            // check downloaded bytes
            if (totalBytes > 0 && bytesSoFar >= totalBytes) {
                finalStatus = 415
                response.close()
                return true
            }

            LogUtil.i(TAG, "download file from [$bytesSoFar], length=[${totalBytes}] for :$url")
            // The record is saved before any bytes are read, so a later run for another version
            // can find and delete this file even if this one is cut off.
            saveDownloadInfo(versionCode, totalBytes, fileName)
            // read data
            entityStream = getEntityStream(context, call, response) ?: run {
                LogUtil.d(TAG, "fail to getEntityStream: $url")
                finalStatus = 495
                return false
            }
            // The stream opens in append mode, so new bytes follow the partial data at the same
            // offset the Range header asked for.
            os = openStreamForDownload(context, fileName) ?: run {
                LogUtil.d(TAG, "fail to openStreamForDownload: $fileName")
                finalStatus = 492
                response.close()
                return false
            }

            val bReadData = handleReadData(
                context, entityStream, totalBytes, minReadBytes, response, os
            )

            try {
                // sync forces the bytes to storage before close, so the length checks that follow
                // see everything written.
                os.fd.sync()
                os.close()
            } catch (ex: Exception) {
                AppLogger.e(TAG, ex.message)
            }

            if (!bReadData) {
                LogUtil.d(TAG, "fail to handleReadData [$bytesSoFar/$totalBytes] for $url")
                return false
            }

            // A short body gives 496; with totalBytes at -1 this check always passes.
            if (bytesSoFar < totalBytes) {
                LogUtil.d(TAG, "download break @[$bytesSoFar/$totalBytes] for :$url")
                finalStatus = 496
                return false
            }
            return null
        }

        /**
         * Both null branches set 495 and close the response before returning null.
         */
        private fun getEntityStream(
            context: Context,
            call: Call,
            response: Response
        ): InputStream? {

            val entity = response.body() ?: run {
                finalStatus = 495
                response.close()
                return null
            }

            return entity.byteStream() ?: run {
                finalStatus = 495
                response.close()
                null
            }
        }

        /**
         * A file shorter than totalBytes gives 495; otherwise the file must parse as an archive
         * through isApkFileOK to get 200.
         */
        private fun checkDownloadFile(
            context: Context,
            apkFile: File
        ): Int {
            val fileLength = apkFile.length()

            if (fileLength < totalBytes) {
                LogUtil.d(TAG, "file not completed[$fileLength/$bytesSoFar/$totalBytes] ")
                return 495
            }

            val filePath=apkFile.absolutePath
            return if (isApkFileOK(context, filePath)) {
                200
            } else {
                LogUtil.d(TAG, "the apk file is invalid: $filePath")
                495
            }
        }

        /**
         * Maps the reply to a status: 503 gives 193, and 308 or 401 gives 308. A resumed request
         * needs 206; a 200 gives 415, since that reply carries the whole body and appending it
         * would corrupt the file, and anything else gives 494. A fresh request needs 200: codes
         * from 400 to 599 are kept as they are, 3xx gives 493, and anything else gives 494.
         * Example: a fresh request getting 404 ends with finalStatus 404.
         */
        private fun checkStatusCode(response: Response?, statusCode: Int): Boolean {
            if (response == null) {
                return false
            }

            if (statusCode == 503) {
                finalStatus = 193
                response.close()
                return false
            }

            if (isStatusCodeExpiredClientId(statusCode)) {
                finalStatus = 308
                response.close()
                return false
            }

            if (bytesSoFar > 0 && statusCode != 206) {
                finalStatus = if (statusCode == 200) {
                    415    // resume to error
                } else {
                    494
                }
                response.close()
                return false
            }

            if (bytesSoFar <= 0 && statusCode != 200) {
                finalStatus = if (isStatusCodeEqualGreatAndLess(statusCode, 400, 600)) {
                    statusCode
                } else if (isStatusCodeEqualGreatAndLess(statusCode, 300, 400)) {
                    493
                } else {
                    494
                }
                response.close()
                return false
            }

            return true
        }

        /**
         * Fills the buffer until less than minReadBytes of space is left or a read returns no
         * data, then writes the chunk. Example: reads of 10 KiB and 8 KiB leave 14 KiB free, under
         * 16 KiB, so 18 KiB is written. The outer loop ends after a read returns -1.
         */
        private fun handleReadData(
            context: Context,
            entityStream: InputStream,
            contentLength: Long,
            minReadBytes: Int,
            response: Response,
            os: FileOutputStream,
        ): Boolean {
            var nReadSum = 0
            do {
                nReadSum = 0
                var nLength = dataBuffer.size
                var nTempLen = -1
                // read data
                while (nLength >= minReadBytes) {
                    try {
                        nTempLen = entityStream.read(dataBuffer, nReadSum, nLength)
                    } catch (ex: IOException) {
                        AppLogger.e(TAG, ex.message)
                        // A read error gives 495 while the network is up and 191 when it is down.
                        finalStatus = checkNetwork(context)
                        response.close()
                        return false
                    }
                    if (nTempLen <= 0) {
                        break
                    }
                    nReadSum += nTempLen
                    nLength -= nTempLen
                }

                // write data
                val bWriteData =
                    handleWriteData( nReadSum, response, dataBuffer, os)
                if (!bWriteData) {
                    return false
                }

                notifyDownloadProgress(bytesSoFar, totalBytes)
            } while (nTempLen != -1)

            // A stream that ended short of contentLength gives 191 when there is no network and
            // 495 otherwise.
            if (bytesSoFar < contentLength) {
                val status = if (!Networks.isNetworkAvailable(context)) {
                    191
                } else {
                    LogUtil.d(TAG, "invalid closed socket for $downloadUrl")
                    495
                }
                finalStatus = status
                response.close()
                return false
            }

            return true
        }

        private fun handleWriteData(
            nReadSum:Int,
            response: Response,
            data: ByteArray,
            outStream: FileOutputStream,
        ): Boolean {

            // An empty chunk writes nothing and counts as success. bytesSoFar grows only after
            // write and flush succeed, so it keeps pace with the file's length.
            if (nReadSum > 0) {
                try {
                    with(outStream) {
                        write(data, 0, nReadSum)
                        flush()
                        bytesSoFar += nReadSum
                    }
                } catch (ex: IOException) {
                    AppLogger.e(TAG, ex.message)
                    finalStatus = 492
                    response.close()
                    return false
                }
            }

            return true
        }


        /**
         * On 200, the package name and version are checked; a valid file is installed unless the
         * source is 3, and true is returned, while an invalid file is deleted. On any other status
         * the file is deleted if it reaches totalBytes or the status is 415; otherwise the partial
         * file stays for resuming. Example: 3 of 5 MB with 496 is kept. When totalBytes is 0 or
         * below, every failure deletes the file.
         */
        private fun handleDownloadResult(
            context: Context,
            saveFilePath: String?,
            inFinalStatus: Int,  inFileLength: Long,
        ): Boolean {
            LogUtil.i(TAG,
                "handleDownloadResult:$inFinalStatus, fileLength:${inFileLength}, totalbytes:$totalBytes"
            )

            // When the download completes, check & install

            if (inFinalStatus == 200) {
                return if (SelfUpdateInstaller.validateApkPackageName(context,saveFilePath, packageName, versionCode)) {
                    if (opSource != 3 ) {
                        SelfUpdateInstaller.install(context,upgradeInfo)
                    }
                    true
                } else {
                    LogUtil.d(TAG, "delete invalidate apk file:" + saveFilePath)
                    FileDeleteHelper.deleteFile(saveFilePath)
                    false
                }

            }

            // check invalidate apk file
            if (inFileLength >= totalBytes || inFinalStatus == 415) {
                LogUtil.d(TAG, "delete invalidate apk file:$saveFilePath")
                FileDeleteHelper.deleteFile(saveFilePath)
            }
            return false
        }
    }

    /**
     * Trims leading and trailing characters up to and including space, lowercases, and drops
     * parameters. Example: " Application/Zip; charset=UTF-8" gives "application/zip". Null or
     * empty input gives "".
     */
    fun sanitizeMimeType(mimeType: String?): String {
        if (TextUtils.isEmpty(mimeType)) {
            return ""
        }

        var type = mimeType!!.trim { it <= ' ' }.lowercase(Locale.ROOT)

        val semicolonIndex = type.indexOf(';')
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex)
        }
        return type
    }


    /**
     * Returns the URL's host, or null for an empty URL or one that starts with NonURL; doDownload
     * stops when the result is empty.
     */
    private fun checkDownloadUrl(
        downloadUrl: String
    ): String? {
        if (TextUtils.isEmpty(downloadUrl) || downloadUrl.startsWith(NonURL)) {
            return null
        }

        val theUri = Uri.parse(downloadUrl) ?: return null

        return theUri.host
    }

    private fun isRedirectStatusCode(status: Int): Boolean {
        return (status == 301 || status == 302
                || status == 303 || status == 307)
    }

    /**
     * Deletes the stored file only when its version differs from the one being downloaded and the
     * file exists.
     */
    private fun clearOldVersionFile(
        versionCode: Int
    ) {

        val downloadInfo=loadDownloadInfo()
        if (downloadInfo.versionCode != versionCode) {
            val path = downloadInfo.filePath
            if (!StringUtils.isEmptyOrNull(path) && File(path).exists()) {
                FileDeleteHelper.deleteFile(path)
            }
        }
    }

    /**
     * The Range header is open-ended and is added only when resuming; a start of 0 asks for the
     * whole body.
     */
    private fun createHttpRequest(
        downloadUrl: String,  startBytes: Long,  referer: String?
    ): Request {
        val builder = Request.Builder()
        builder.url(downloadUrl)

        referer?.let {
            builder.addHeader("Referer", referer)
        }

        if (startBytes > 0) {
            builder.addHeader("Range", "bytes=$startBytes-")
        }

        return builder.build()
    }

    /**
     * In checkStatusCode, both 308 and 401 lead to finalStatus 308.
     */
    private fun isStatusCodeExpiredClientId(statusCode: Int): Boolean {
        return isStatusCodeEqual(statusCode, 308, 401)
    }

    private fun isStatusCodeEqual(
        statusCode: Int,  status1: Int, status2: Int
    ): Boolean {
        return (statusCode == status1) || (statusCode == status2)
    }

    /**
     * The range is half-open: 400..<600 includes 599 but excludes 600.
     */
    private fun isStatusCodeEqualGreatAndLess(
        statusCode: Int,  status1: Int, status2: Int
    ): Boolean {
        return statusCode in status1..<status2
    }

    private fun getHttpHeader(
        response: Response,  name: String, map: String?
    ): String? {
        return response.header(name, map)
    }

    /**
     * Returns null whenever a Transfer-Encoding header is present, leaving the length unknown.
     */
    private fun getHeaderContentLength(
        headerTransferEncoding: String?, response: Response
    ): String? {
        if (headerTransferEncoding == null) {
            return getHttpHeader(response, "Content-Length", null)
        }
        return null
    }

    private fun safeReleaseWakeLock(wakeLock: PowerManager.WakeLock?) {
        wakeLock?.release()
    }

    /**
     * Used after IOExceptions: 495 when a network is available, 191 when none is.
     */
    private fun checkNetwork(context: Context): Int {
        return if ((Networks.isNetworkAvailable(context))) {
            495
        } else {
            191
        }
    }

    /**
     * Makes sure an "upgrade" directory exists under the chosen base directory and can be written.
     * A plain file with that name is deleted and replaced by the directory. Returns null when any
     * step fails or when getFilesDir gives null.
     */
    private fun generatetGhostDownloadFilePath(
        context: Context,
        requestSize: Long
    ): File? {
        val filesDir = ExternalStorage.getFilesDir(context, requestSize)
        var saveDir: File? = null
        filesDir?.let {
            saveDir = File(it, APP_DOWNLOAD_FOLDER)
            val dir: File = saveDir!!

            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null
                }
            } else if (!dir.isDirectory) {
                if (!dir.delete()) {
                    return null
                }
                if (!dir.mkdir()) {
                    return null
                }
            }


            if (!dir.exists()) {
                LogUtil.d(TAG,
                    "generatetGhostDownloadFilePath: dir coult not be created or writable: ${dir.absolutePath}")
                return null
            }

            if (!dir.canWrite()) {
                if (!dir.setWritable(true, false)) {
                    return null
                }
            }

            LogUtil.i(TAG, "generatetGhostDownloadFilePath as:${dir.absolutePath}")
        }

        return saveDir
    }


    /**
     * Produces lca_<package>-<version>[-<time>][.<suffix>]; the time part appears only when
     * prefixTime is positive.
     */
    private fun generateDownloadFileName(
        appPkgName: String, appVersioncode: Int, prefixTime: Long,
        strSuffixName: String,
    ): String {
        val downloadFileName = StringBuilder()
        downloadFileName.append("lca_").append(appPkgName)
        downloadFileName.append("-").append(appVersioncode)
        if (prefixTime > 0) {
            downloadFileName.append("-").append(prefixTime)
        }
        if (!TextUtils.isEmpty(strSuffixName)) {
            downloadFileName.append(".").append(strSuffixName)
        }
        return downloadFileName.toString()
    }

    /**
     * For the app's internal files directory it uses getFileStreamPath, the same location
     * openFileOutput writes to, so the length checks and the appended stream refer to one file.
     */
    private fun buildFileForDownload(
        context: Context, dirName: String, fileName: String
    ): File? {
        return try {

            if (ExternalStorage.isInternalFilesDirPath(context, dirName)) {
                buildInternalFile(context, fileName)
            } else {
                File(dirName, fileName)
            }
        } catch (e: java.lang.Exception) {
            LogUtil.w(e)
            null
        }
    }

    private fun buildInternalFile(context: Context, fileName: String): File {
        return try {
            context.getFileStreamPath(fileName)
        } catch (e: java.lang.Exception) {
            LogUtil.w(e)
            File(fileName)
        }
    }

    /**
     * fileName is the full path here. Internal files open through openFileOutput with private
     * append mode; other paths use an appending FileOutputStream after creating missing parent
     * directories. Any exception gives null, which the caller turns into status 492.
     */
    private fun openStreamForDownload(
        context: Context, fileName: String
    ): FileOutputStream? {
        return try {

            //maybe is null
            var os: FileOutputStream? = null
            if (ExternalStorage.isInternalFilesDirPath(context, fileName)) {
                os = openStreamForInternalFile(
                    context, fileName,
                    Context.MODE_PRIVATE or Context.MODE_APPEND
                )
            } else {
                val file = File(fileName)
                val parentDir = file.parentFile
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        return null
                    }

                    if (!parentDir.exists()) {
                        LogUtil.d(TAG,
                            "openStreamForDownload: dir coult not be created or writable: ${parentDir.absolutePath}")
                        return null
                    }

                    if (!parentDir.canWrite()) {
                        if (!parentDir.setWritable(true, false)) {
                            return null
                        }
                    }
                }
                os = FileOutputStream(file, true)
            }

            os
        } catch (e: java.lang.Exception) {
            LogUtil.w(e)
            null
        }
    }


    private fun openStreamForInternalFile(
        context: Context, filePathName: String, openMode: Int
    ): FileOutputStream? {
        return try {

            // Only the last path segment is kept, because openFileOutput takes a bare name and
            // rejects path separators.
            val fileName = File(filePathName).name
            context.openFileOutput(fileName, openMode)
        } catch (e: java.lang.Exception) {
            LogUtil.w(e)
            null
        }
    }



    /**
     * When nothing is stored, versionCode stays 0 and filePath stays null.
     */
    class DownloadInfo{
        var versionCode=0
        var totalSize=0L
        var filePath:String?=null
    }
    /**
     * Reads the record saved by saveDownloadInfo; a record that does not split into exactly three
     * parts leaves the defaults, and a path containing "::" splits into more. A non-numeric field
     * throws NumberFormatException; inside doDownload that ends the attempt with status 491.
     */
    fun loadDownloadInfo(): DownloadInfo {
        val downloadInfo = DownloadInfo()

        val dwInfo =
            SettingTools.readString(KEY_UPGRADE_FILE_INFO, "")

        if (!StringUtils.isEmptyOrNull(dwInfo)) {
            val sList: MutableList<String> = dwInfo.split(DOWNLOADINFO_SPLITTER.toRegex())
                .dropLastWhile { it.isEmpty() }.toMutableList()
            if (sList.size == 3) {
                downloadInfo.versionCode = sList[0].toInt()
                downloadInfo.totalSize = sList[1].toLong()
                downloadInfo.filePath = sList[2]
            }
        }
        return downloadInfo
    }

    /**
     * Overwrites the single stored record, so only the most recent download is remembered.
     */
    private fun saveDownloadInfo(
        versionCode: Int,
        totalBytes: Long,
        filePathName: String
    ) {
        SettingTools.saveString(KEY_UPGRADE_FILE_INFO,
            versionCode.toString() + DOWNLOADINFO_SPLITTER + totalBytes + DOWNLOADINFO_SPLITTER
                    + filePathName)
    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse, and any exception, including
     * a null path, also gives false.
     */
    fun isApkFileOK(
        context: Context,
        archiveFilePath: String?
    ): Boolean {
        try {
            val packageManager = context.packageManager
            val packageInfo =
                packageManager.getPackageArchiveInfo(archiveFilePath!!, 0)
            return packageInfo != null
        } catch (e: java.lang.Exception) {
            return false
        }
    }




}
