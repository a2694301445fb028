/*
 * Models one message envelope: a session id, a one-byte command, optional content and optional
 * sender and receiver endpoints. parseFromJson builds an envelope from text and uses the command
 * byte to decide whether the content is parsed as BizContent, parsed as AckContent or dropped.
 * toJsonString turns an envelope back into JSON text. cmdToMsg turns a command into a readable or
 * localized string.
 */
package com.syteza.filemanager.mirror.websocket

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.utils.AppLogger

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * The command byte drives both the content type chosen on parsing and the text from cmdToMsg;
 * codes 1 and 2 are requests, and codes 9 to 14 are acknowledgements.
 */
class DalsaDex(var sid: String, var cmd: Byte, var content: AbsContent? = null,
                  var from: Source? = null, var to: Source? = null) {


    companion object {
        const val REQUEST_NEED_NO_REMOTE_CLIENT_ACK: Byte = 1
        const val REQUEST_NEED_REMOTE_CLIENT_ACK: Byte = 2
        const val ACK_ACK: Byte = 9
        const val ACK_OK: Byte = 10
        const val ACK_FAIL_REMOTE_CLIENT_ERROR: Byte = 11
        const val ACK_FAIL_SERVER_FAILED: Byte = 12
        const val ACK_FAIL_REMOTE_CLIENT_LOST: Byte = 13
        const val ACK_FAIL_PARAM_INVALIDATION: Byte = 14

        // 转义cmd
        fun cmdToMsg(cmd: Byte): String {
            // The request codes map to their constant names and the four failure codes map to
            // localized strings. ACK_ACK, ACK_OK and any unknown byte fall through to decimal
            // text, so ACK_OK gives "10".
            return when (cmd) {
                REQUEST_NEED_NO_REMOTE_CLIENT_ACK -> "REQUEST_NEED_NO_REMOTE_CLIENT_ACK"
                REQUEST_NEED_REMOTE_CLIENT_ACK -> "REQUEST_NEED_REMOTE_CLIENT_ACK"
                ACK_FAIL_REMOTE_CLIENT_ERROR -> ContextUtil.getContext().getString(R.string.error_remote_client_error)
                ACK_FAIL_SERVER_FAILED -> ContextUtil.getContext().getString(R.string.error_server_failed)
                ACK_FAIL_REMOTE_CLIENT_LOST -> ContextUtil.getContext().getString(R.string.error_remote_client_lost)
                ACK_FAIL_PARAM_INVALIDATION -> ContextUtil.getContext().getString(R.string.error_param_invalidation)
                else -> cmd.toString()
            }
        }

        fun parseFromJson(json: String): DalsaDex? {
            // obj stays null if the text is not valid JSON or if any step throws; the exception is
            // printed and logged, not rethrown.
            var obj: DalsaDex? = null
            try {
                val jsonObj = JSONObject(json)
                // A missing sid becomes an empty string. A missing cmd becomes 0, which matches no
                // content type, so content is null.
                val sid = jsonObj.optString("sid")
                // The int is narrowed to a byte, so a value above 127 wraps; for example, 200
                // becomes -56.
                val cmd = jsonObj.optInt("cmd")
                // optString returns a nested object as its JSON text, so content is accepted both
                // as an embedded object and as the quoted string that toJsonString writes.
                val content: AbsContent? = jsonObj.optString("content").let {
                    if (it.isNotBlank()) {
                        getContent(cmd.toByte(), it)
                    } else {
                        null
                    }
                }
                var from: Source? = null
                var to: Source? = null
                jsonObj.optJSONObject("from")?.let {
                    val did = it.optString("did")
                    val uid = it.optString("uid")
                    val samePublicIp = it.optBoolean("samePublicIp")
                    from = Source(did, uid, samePublicIp)
                }

                // Unlike from, the receiver's samePublicIp is not read here, so a parsed to always
                // keeps the default false.
                jsonObj.optJSONObject("to")?.let {
                    val did = it.optString("did")
                    val uid = it.optString("uid")
                    to = Source(did, uid)
                }

                obj = DalsaDex(sid, cmd.toByte(), content, from, to)
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.e("mirror DalsaDex", "parseFromJson $e")
            }
            return obj
        }

        /**
         * ACK_ACK, ACK_FAIL_SERVER_FAILED, ACK_FAIL_REMOTE_CLIENT_LOST and unknown commands yield
         * no content even when a content field is present.
         */
        private fun getContent(cmd: Byte, jsonStr: String): AbsContent? {
            return when (cmd) {
                REQUEST_NEED_NO_REMOTE_CLIENT_ACK, REQUEST_NEED_REMOTE_CLIENT_ACK -> BizContent.parseFromJson(jsonStr)
                ACK_OK, ACK_FAIL_REMOTE_CLIENT_ERROR, ACK_FAIL_PARAM_INVALIDATION -> AckContent.parseFromJson(jsonStr)
                else -> null
            }
        }
    }

    abstract class AbsContent {
        open fun toJsonString(): String {
            return ""
        }

        override fun equals(other: Any?): Boolean {
            return false
        }
    }

    class BizContent(var module: String, var method: String?, var data: JSONObject?): AbsContent() {
        companion object {
            /**
             * Returns null only when jsonStr is not a JSON object; a missing module or method
             * becomes an empty string.
             */
            fun parseFromJson(jsonStr: String): BizContent? {
                var content: BizContent? = null
                try {
                    val jsonObj = JSONObject(jsonStr)
                    val module = jsonObj.optString("module")
                    val method = jsonObj.optString("method")
                    val obj = jsonObj.optJSONObject("data")
                    // Flattens data one level: each value is stored as its string form, so nested
                    // objects and arrays become JSON text.
                    val dataMap = HashMap<String, String>()
                    obj?.let {
                        val iterator = it.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            val value = it.optString(key)
                            dataMap[key] = value
                        }
                    }
                    content = BizContent(module, method, obj)
                    // dataMap is assigned only when data has at least one key, so check
                    // isDataMapInitialized before reading it, or the read throws
                    // UninitializedPropertyAccessException.
                    dataMap.let {
                        if (it.isNotEmpty()) {
                            content.dataMap = it
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.e("BizContent", "parseFromJson $e")
                }

                return content
            }
        }

        lateinit var dataMap: HashMap<String, String>

        fun isDataMapInitialized(): Boolean = ::dataMap.isInitialized

        /**
         * org.json drops a key when put receives null, so a null data or method is left out of the
         * output.
         */
        override fun toJsonString(): String {
            val jsonObj = JSONObject()
            try {
                jsonObj.put("module", module)
                jsonObj.put("data", data)
                jsonObj.put("method", method)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObj.toString()
        }

        /**
         * Only method and data are compared; module is ignored, and a null data on this side never
         * matches.
         */
        override fun equals(other: Any?): Boolean {
            if (other is BizContent) {
                return this.method == other.method && this.data?.equals(other.data) == true
            }
            return false
        }
    }

    class AckContent(var result: Boolean, var errorCode: String?, var errorMsg: String?, var data: JSONObject?): AbsContent() {
        companion object {
            fun parseFromJson(jsonStr: String): AckContent? {
                var content: AckContent? = null
                try {
                    val jsonObj = JSONObject(jsonStr)
                    val result = jsonObj.optBoolean("result")
                    val errorCode = jsonObj.optString("errorCode")
                    val errorMsg = jsonObj.optString("errorMsg")
                    val obj = jsonObj.optJSONObject("data")
                    val dataMap = HashMap<String, String>()
                    obj?.let {
                        val iterator = it.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            val value = it.optString(key)
                            dataMap[key] = value
                        }
                    }
                    content = AckContent(result, errorCode, errorMsg, obj)
                    // dataMap stays null when data is absent or has no keys; otherwise it holds
                    // the string form of each value.
                    dataMap.let {
                        if (it.isNotEmpty()) {
                            content.dataMap = it
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.e("AckContent", "parseFromJson $e")
                }

                return content
            }

        }

        var dataMap: HashMap<String, String>? = null

        override fun toJsonString(): String {
            val jsonObj = JSONObject()
            try {
                jsonObj.put("result", result)
                jsonObj.put("errorCode", errorCode)
                jsonObj.put("errorMsg", errorMsg)
                jsonObj.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObj.toString()
        }
    }

    /**
     * samePublicIp is filled in only when parsing a sender. toJsonString and toJson emit the same
     * three fields, the first as text and the second as an object for nesting.
     */
    class Source(var did: String, var uid: String?, var samePublicIp: Boolean = false) {
        fun toJsonString(): String {
            val jsonObj = JSONObject()
            try {
                jsonObj.put("did", did)
                jsonObj.put("uid", uid)
                jsonObj.put("samePublicIp", samePublicIp)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObj.toString()
        }
        fun toJson(): JSONObject {
            val jsonObj = JSONObject()
            try {
                jsonObj.put("did", did)
                jsonObj.put("uid", uid)
                jsonObj.put("samePublicIp", samePublicIp)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObj
        }
    }

    /**
     * Delegates so that logs and string templates show the same JSON text that is sent.
     */
    override fun toString(): String {
        return toJsonString()
    }

    /**
     * content is nested as a JSON string, while to and from are nested as objects; a null content,
     * to or from is omitted.
     */
    fun toJsonString(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("sid", sid)
            jsonObj.put("cmd", cmd)
            content?.let{
                jsonObj.put("content", it.toJsonString())
            }
            to?.let {
                jsonObj.put("to", it.toJson())
            }
            from?.let {
                jsonObj.put("from", it.toJson())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }
}
