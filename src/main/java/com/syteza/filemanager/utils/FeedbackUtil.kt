package com.syteza.filemanager.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BuildConfig
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.net.OkHttpFacade
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.Serializable

/**
 * Client of the feedback service: question types, new and appended feedback, history, replies
 * and attachment upload. Every call blocks, so run it off the main thread; a failed call gives
 * null (or an empty result, or a Result with resultCode 0 and the reason).
 */
object FeedbackUtil {
    private const val TAG = "FeedbackUtil"
    private const val REST = "/cloud-feedback/rest"
    private const val CHANNEL_ID = "feedback_reply"
    private const val NOTIFICATION_ID = 0x0fdb

    private val gson = Gson()
    private val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
    private val OCTET: MediaType? = MediaType.parse("application/octet-stream")

    /**
     * Files picked as attachments for the feedback being written; shared by the feedback pages
     * and the media picker.
     */
    var feedbackSelectedFileList: ArrayList<FileInfo> = ArrayList()

    /** One question type to choose from: its code goes with the feedback. */
    class FeedBackDict : Serializable {
        @SerializedName("code")
        var code: Int = 0

        @SerializedName("name")
        var name: String? = null

        override fun toString(): String = "FeedBackDict(code=$code, name=$name)"

        companion object {
            private const val serialVersionUID = 1L
        }
    }

    /** One feedback question in the history list. */
    class FeedbackRecord {
        @SerializedName("id")
        var id: Long = 0

        @SerializedName("note")
        var note: String? = null

        @SerializedName("statusName")
        var statusName: String = ""

        @SerializedName("replyTime")
        var replyTime: String? = null

        @SerializedName("updateTime")
        var updateTime: String? = null

        @SerializedName("unread")
        var unread: Boolean = false
    }

    /** One message of a question: the user's (infoType 1) or a reply, with up to five images. */
    class FeedbackRecordInfo {
        @SerializedName("createTime")
        val createTime: String? = null

        @SerializedName("infoType")
        val infoType: Int = 0

        @SerializedName("note")
        val note: String? = null

        @SerializedName("attach1Path")
        val attach1Path: String? = null

        @SerializedName("attach2Path")
        val attach2Path: String? = null

        @SerializedName("attach3Path")
        val attach3Path: String? = null

        @SerializedName("attach4Path")
        val attach4Path: String? = null

        @SerializedName("attach5Path")
        val attach5Path: String? = null
    }

    /** Outcome of a submit: resultCode 1 is success. */
    data class Result(val resultCode: Int, val resultMsg: String?)

    /** A page of questions as the service returns it. */
    class FeedBackRecordResult {
        @SerializedName("code")
        var code: Int = 0

        @SerializedName("msg")
        var msg: String? = null

        @SerializedName("data")
        var data: List<FeedbackRecord>? = null
    }

    /** Where and with which token attachments are uploaded. */
    class OssToken {
        @SerializedName("uploadUrl")
        var uploadUrl: String? = null

        @SerializedName("token")
        var token: String? = null
    }

    fun clearFeedbackSelect() {
        feedbackSelectedFileList = ArrayList()
    }

    private fun url(path: String): String = BuildConfig.FEEDBACK_HOST + REST + path

    /**
     * Runs the request and returns the parsed JSON body of a 200 answer, else null.
     */
    private fun call(request: Request): JsonObject? {
        return try {
            OkHttpFacade.getInstance().okHttpClient.newCall(request).execute().use { response ->
                val body = response.body()?.string()
                if (!response.isSuccessful || body.isNullOrEmpty()) {
                    LogUtil.w(TAG, "${request.url()} answered ${response.code()}")
                    null
                } else {
                    JsonParser.parseString(body).asJsonObject
                }
            }
        } catch (e: Exception) {
            LogUtil.w(TAG, "${request.url()} failed: ${e.message}")
            null
        }
    }

    private fun get(path: String): JsonObject? = call(Request.Builder().url(url(path)).get().build())

    private fun post(path: String, json: JsonObject): JsonObject? =
        call(Request.Builder().url(url(path)).post(RequestBody.create(JSON, json.toString())).build())

    private fun toResult(answer: JsonObject?): Result {
        if (answer == null) {
            return Result(0, null)
        }
        val code = if (answer.has("code")) answer.get("code").asInt else 0
        val msg = if (answer.has("msg") && !answer.get("msg").isJsonNull) answer.get("msg").asString else null
        return Result(if (code == 0 || code == 200) 1 else 0, msg)
    }

    private fun isOk(answer: JsonObject?): Boolean = answer != null && toResult(answer).resultCode == 1

    /**
     * The question types, kept for the next start when the service answers; the kept list when
     * it does not.
     */
    fun getFeedbackDict(): List<FeedBackDict>? {
        val answer = get("/dict/list")
        if (isOk(answer) && answer!!.has("data")) {
            val dicts = gson.fromJson(answer.get("data"), Array<FeedBackDict>::class.java)?.toList()
            if (!dicts.isNullOrEmpty()) {
                val sorted = ArrayList(dicts.sortedBy { it.code })
                SharedPref.cacheFeedbackDict(sorted)
                return sorted
            }
        }
        return SharedPref.getFeedbackDict()
    }

    private fun records(answer: JsonObject?): List<FeedbackRecord>? {
        if (!isOk(answer)) {
            return null
        }
        return gson.fromJson(answer, FeedBackRecordResult::class.java)?.data
    }

    fun feedbackHistory(): List<FeedbackRecord>? = records(get("/question/list"))

    /**
     * The questions that have replies not read yet, one page of size from page (1 first).
     */
    fun feedbackUnread(page: Int, size: Int): List<FeedbackRecord>? =
        records(get("/question/unread?page=$page&size=$size"))

    fun feedbackDetail(quesId: Long): List<FeedbackRecordInfo>? {
        val answer = get("/question/detail?quesId=$quesId")
        if (!isOk(answer) || !answer!!.has("data")) {
            return null
        }
        return gson.fromJson(answer.get("data"), Array<FeedbackRecordInfo>::class.java)?.toList()
    }

    /**
     * Tells the user that replies are waiting, with one notification naming how many.
     */
    fun haveUnreadMsg(unread: List<FeedbackRecord>) {
        val context = ContextUtil.getContext() ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.feedback), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(context.getString(R.string.feedback_history_title))
            .setContentText(context.getString(R.string.feedback_count, unread.size))
            .setAutoCancel(true)
            .build()
        try {
            manager.notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            LogUtil.w(TAG, "no permission to notify: ${e.message}")
        }
    }

    private fun token(): OssToken? {
        val answer = get("/file/token")
        if (!isOk(answer) || !answer!!.has("data")) {
            return null
        }
        return gson.fromJson(answer.get("data"), OssToken::class.java)
    }

    /**
     * Uploads one file and returns the key the service keeps it under, "" when it fails.
     */
    fun upload(name: String, path: String): String {
        val file = File(path)
        val token = token() ?: return ""
        val target = token.uploadUrl ?: return ""
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", token.token ?: "")
            .addFormDataPart("file", name, RequestBody.create(OCTET, file))
            .build()
        val answer = call(Request.Builder().url(target).post(body).build())
        if (!isOk(answer) || !answer!!.has("data")) {
            return ""
        }
        return answer.get("data").asString
    }

    /**
     * Uploads the attachments and returns their keys, in order (null for one that failed).
     */
    fun upload(files: List<FileInfo>): List<String?> {
        val keys = ArrayList<String?>(files.size)
        for (file in files) {
            val key = upload(file.fileName ?: File(file.filePath).name, file.filePath)
            keys.add(if (key.isEmpty()) null else key)
        }
        return keys
    }

    private fun putAttachments(json: JsonObject, attachPathList: List<String?>?) {
        attachPathList?.filterNotNull()?.take(5)?.forEachIndexed { i, key ->
            json.addProperty("attach${i + 1}Path", key)
        }
    }

    fun newFeedback(
        note: String,
        phone: String?,
        qq: String?,
        weixin: String?,
        quesType: Int,
        attachPathList: List<String?>?,
        logPaths: String?
    ): Result {
        val json = JsonObject()
        json.addProperty("note", note)
        json.addProperty("phone", phone ?: "")
        json.addProperty("qq", qq ?: "")
        json.addProperty("weixin", weixin ?: "")
        json.addProperty("quesType", quesType)
        json.addProperty("logPaths", logPaths ?: "")
        putAttachments(json, attachPathList)
        return toResult(post("/question/new", json))
    }

    fun appendFeedback(quesId: Long, note: String, attachPathList: List<String?>?): Result {
        val json = JsonObject()
        json.addProperty("quesId", quesId)
        json.addProperty("note", note)
        putAttachments(json, attachPathList)
        return toResult(post("/question/append", json))
    }

    fun appendLogFile(quesId: Long, logPaths: String): Result {
        val json = JsonObject()
        json.addProperty("quesId", quesId)
        json.addProperty("logPaths", logPaths)
        return toResult(post("/question/log", json))
    }
}
