/*
 * Sends the app's zipped user log, together with app version, device and user details in the query
 * string, to a feedback endpoint over OkHttp. Automatic upload is a handshake through
 * MirrorPrefUtil: uploadLogNow only sets a waiting flag, and uploadLogIfDue starts the upload on a
 * background thread when the network is up and at least a day has passed since the last recorded
 * report. Only a successful upload clears the flag and stamps the time. uploadFeedbackLog runs the
 * same request on the caller's thread and returns its outcome.
 */
package com.syteza.filemanager.mirror.utils

import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.net.OkHttpFacade
import com.syteza.filemanager.utils.net.Networks
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

object LogUploadUtil {

    fun uploadLogIfDue() {
        val ctx = ContextUtil.getContext()
        if (!Networks.isNetworkAvailable(ctx)) {
            LogUtil.d("mirror LogUploadUtil", "||:: upload log abort, cuz network unavailable", true)
            return
        }

        val oneDayInMs = 1000L * 60 * 60 * 24
        // Example: last report at time T, a call at T+23h does nothing, while a call at T+24h or
        // later uploads if the waiting flag is set.
        if (System.currentTimeMillis() - MirrorPrefUtil.getLastLogReportTime() >= oneDayInMs) {
            if (MirrorPrefUtil.isLogWaitingToReport()) {
                ThreadUtils.runOnBackground { uploadUserLog() }
            }
        }
    }

    /**
     * Nothing is sent here; the flag is acted on by a later uploadLogIfDue once the network and
     * one-day checks pass.
     */
    fun uploadLogNow() {
        MirrorPrefUtil.saveLogWaitingToReport(true)
    }

    /**
     * Blocks until the HTTP call finishes, so it belongs off the main thread; any failure comes
     * back as false.
     */
    fun uploadFeedbackLog(content: String, bUploadLog: Boolean): Boolean {
        return doUpload("userlog", content, bUploadLog)
    }

    // Posts the zipped user log (or an empty form part) and reports whether the server answered "200"
    private fun doUpload(type: String, content: String, bUploadLog: Boolean): Boolean {
        // getUserId asks a server for the id, so this step also blocks before the upload request
        // is built.
        val appver = FeedbackInfo.getAppVersion()
        val device = FeedbackInfo.getDeviceInfo()
        val user = FeedbackInfo.getUserName()
        val userId = FeedbackInfo.getUserId()

        try {
            val urlString = buildUploadUrl(appver, device, user, userId, content)
            val request = Request.Builder().url(urlString)

            val builder = MultipartBody.Builder()

            var logFile: File? = null

            // An empty-named, empty-valued part is added because OkHttp's
            // MultipartBody.Builder.build() throws when no part has been added.
            if (!bUploadLog) {
                val body = builder.addFormDataPart("", "").build()
                request.post(body)
            } else {
                try {
                    logFile = LogUtil.getUserLogByZip()
                    val body = builder
                        .addFormDataPart(
                            type,
                            logFile.name,
                            RequestBody.create(MediaType.parse("application/octet-stream"), logFile)
                        )
                        .build()
                    request.post(body)
                } catch (e: Exception) {
                    // If zipping or reading the log fails, the request still goes out with the
                    // empty part, so the content text in the URL is still delivered.
                    AppLogger.error("mirror LogUploadUtil", "mirror LogUploadUtil upload log file isn't exist or error, add empty body ${e.message}")
                    val body = builder.addFormDataPart("", "").build()
                    request.post(body)
                }
            }

            val response = OkHttpFacade.getInstance().getOkHttpClient().newCall(request.build()).execute()
            try {
                // A null body makes the !! throw, which the catch below absorbs, and the call ends
                // as false.
                val result = response.body()!!.string()
                LogUtil.d("mirror LogUploadUtil", "upload response:$result", true)
                val jsonObject = JSONObject(result)
                val code = jsonObject.optString("result")
                // optString also turns a numeric 200 into "200", so either form counts as success;
                // any other value falls through to false.
                if (code == "200") {
                    // The zip is removed only after a confirmed success, so a failed attempt
                    // leaves it on disk.
                    if (logFile != null && logFile.exists()) {
                        logFile.delete()
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            AppLogger.error("mirror LogUploadUtil", "mirror LogUploadUtil upload error ${e.message}")
        }
        return false
    }

    private fun uploadUserLog() {
        // Always attaches the log and tags the report with a fixed content string.
        val suc = doUpload("userlog", "auto_task_failure_log", true)
        LogUtil.d("mirror LogUploadUtil", "||:: upload log status:$suc", true)
        // On failure the waiting flag stays set and the time is not stamped, so the next
        // uploadLogIfDue call tries again.
        if (suc) {
            MirrorPrefUtil.saveLastLogReportTime()
            MirrorPrefUtil.saveLogWaitingToReport(false)
        }
    }

    object FeedbackInfo {

        /**
         * Returns "" if the package lookup throws, "0.1.0" if the version name is empty, and the
         * version name otherwise.
         */
        fun getAppVersion(): String {
            var result = ""
            try {
                val manager = ContextUtil.getContext().getPackageManager()
                val info = manager.getPackageInfo(ContextUtil.getContext().getPackageName(), 0)
                result = info.versionName
            } catch (e: Exception) {
                e.printStackTrace()
                return result
            }

            try {
                if (result.length > 0) {
                    return result
                } else {
                    return "0.1.0"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Builds a pipe-separated key:value list, e.g.
         * device:<model>|mfr:<maker>|dname2:<name>|osVerCode:<sdk
         * int>|osVerName:<incremental>|osType:android.
         */
        fun getDeviceInfo(): String {
            return "device:" + Build.MODEL +
                    "|mfr:" + Build.MANUFACTURER +
                    "|dname2:" + getEncodedDeviceName() +
                    "|osVerCode:" + Build.VERSION.SDK_INT +
                    "|osVerName:" + Build.VERSION.INCREMENTAL +
                    "|osType:android"
        }

        /**
         * Null or empty names are returned unchanged, and the raw name is kept if UTF-8 encoding
         * throws. The result is encoded again by Uri.encode in buildUploadUrl.
         */
        private fun getEncodedDeviceName(): String? {
            var deviceName: String? = DeviceInfoUtils.getDisplayProperty()
            if (!TextUtils.isEmpty(deviceName)) {
                try {
                    //encode name with UTF-8
                    deviceName = URLEncoder.encode(deviceName, "UTF-8")
                } catch (e1: UnsupportedEncodingException) {
                    LogUtil.w(e1)
                }
            }
            return deviceName
        }

        /**
         * Any exception from the lookup gives an empty string, so the upload continues without a
         * user id.
         */
        fun getUserId(): String {
            return try {
                LsfWrapper.fetchUserIdFromServer(ContextUtil.getContext())
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Same fallback as getUserId: any exception gives an empty string.
         */
        fun getUserName(): String {
            return try {
                LsfWrapper.getCachedUsername()
            } catch (e: Exception) {
                ""
            }
        }
    }

    /**
     * Each value is encoded separately, so characters such as '&' or '=' cannot break the query;
     * e.g. content "a&b" is sent as "a%26b".
     */
    fun buildUploadUrl(version: String?, device: String?, user: String?, userId: String?, content: String?): String {
        val baseUrl = "https://feedback-api.example/"
        val path = "bm/feedback/logreport/SuperFileManager/submit.action"
        val query = buildString {
            append("version=").append(Uri.encode(version))
            append("&device=").append(Uri.encode(device))
            append("&user=").append(Uri.encode(user))
            append("&userId=").append(Uri.encode(userId))
            append("&content=").append(Uri.encode(content))
        }
        Log.i("mirror LogUploadUtil", "upload url=$baseUrl$path?$query")
        return baseUrl + path + "?" + query
    }
}
