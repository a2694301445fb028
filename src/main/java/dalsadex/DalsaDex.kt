package dalsadex

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.utils.AppLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * 链接数据包
 */
class DalsaDex(
    val sid: String, // session id
    val cmd: Byte,// 表示这条信息的目的
    val content: Content? = null,// 封包的内容
    val from: Endpoint? = null,// 封包的来源方
    val to: Endpoint? = null// 封包的去向方
) {


    override fun toString(): String {
        return toJson()
    }

    /**
     * The base equals returns false for every argument, itself included. Subclasses that need
     * comparison override it.
     */
    abstract class Content {
        override fun equals(other: Any?): Boolean {
            return false
        }

        abstract fun toJson(): String
    }


    /**
     * 封包收发端的信息
     */
    class Endpoint(val did: String, private val uid: String?, val samePublicIp: Boolean = false) {

        fun toJson(): JSONObject {
            val endpointJsonObj = JSONObject()
            try {
                endpointJsonObj.put("did", did)
                endpointJsonObj.put("uid", uid)
                endpointJsonObj.put("samePublicIp", samePublicIp)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return endpointJsonObj
        }
    }

    /**
     * 业务类型的封包的主体
     */
    class BizContent(
        private val module: String,
        val method: String?,
        private val data: JSONObject?
    ) : Content() {

        override fun toJson(): String {
            val contentJsonObj = JSONObject()
            try {
                contentJsonObj.put("module", module)
                contentJsonObj.put("data", data)
                contentJsonObj.put("method", method)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return contentJsonObj.toString()
        }


        /**
         * This is set only when the parsed data has at least one key. Call hasDataMap before
         * reading it, or it throws.
         */
        lateinit var dataMap: HashMap<String, String>

        fun hasDataMap(): Boolean {
            return ::dataMap.isInitialized
        }

        override fun equals(other: Any?): Boolean {
            // module is ignored. If this side's data is null, the result is always false.
            return other is BizContent && this.method == other.method && this.data?.equals(other.data) == true
        }

        companion object {
            /**
             * Any parse error is logged and gives null. Missing module or method become "" rather
             * than null.
             */
            fun parseFromJson(jsonStr: String): BizContent? {
                try {
                    val contentJsonObj = JSONObject(jsonStr)
                    val module = contentJsonObj.optString("module")
                    val method = contentJsonObj.optString("method")
                    val data = contentJsonObj.optJSONObject("data")
                    val dataMap = HashMap<String, String>()
                    data?.also {
                        val keys = it.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            // optString turns every value into text, so a nested object or a
                            // number is stored as its string form.
                            val value = it.optString(key)
                            dataMap[key] = value
                        }
                    }
                    val bizContent = BizContent(module, method, data)
                    if (dataMap.isNotEmpty()) {
                        bizContent.dataMap = dataMap
                    }
                    return bizContent
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.error("BizContent","parseFromJson $e")
                }
                return null
            }
        }
    }


    /**
     * ACK包的主体，表示响应的结果
     */
    class AckContent(
        val result: Boolean,
        val errorCode: String?,
        val errorMsg: String?,
        val data: JSONObject?
    ) : Content() {

        /**
         * This stays null unless the parsed data has at least one key.
         */
        var dataMap: HashMap<String, String>? = null

        override fun toJson(): String {
            val contentJsonObj = JSONObject()
            try {
                contentJsonObj.put("result", result)
                // org.json drops a key whose value is null, so a null errorCode is parsed back as
                // "".
                contentJsonObj.put("errorCode", errorCode)
                contentJsonObj.put("errorMsg", errorMsg)
                contentJsonObj.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return contentJsonObj.toString()
        }

        companion object {
            fun parseFromJson(jsonStr: String): AckContent? {
                try {
                    val contentJsonObj = JSONObject(jsonStr)
                    val result = contentJsonObj.optBoolean("result")
                    // A missing errorCode or errorMsg is read as "", and a missing result as
                    // false.
                    val errorCode = contentJsonObj.optString("errorCode")
                    val errorMsg = contentJsonObj.optString("errorMsg")
                    val data = contentJsonObj.optJSONObject("data")
                    val dataMap = HashMap<String, String>()
                    data?.also {
                        val keys = it.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val value = it.optString(key)
                            dataMap[key] = value
                        }
                    }
                    val ackContent = AckContent(result, errorCode, errorMsg, data)
                    if (dataMap.isNotEmpty()) {
                        ackContent.dataMap = dataMap
                    }
                    return ackContent
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.error("AckContent","parseFromJson $e")
                }
                return null
            }
        }
    }


    fun toJson(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("sid", sid)
            jsonObj.put("cmd", cmd)
            content?.also {
                // content is stored as a JSON string rather than a nested object. fromJson reads
                // it back with optString.
                jsonObj.put("content", it.toJson())
            }
            to?.also {
                jsonObj.put("to", it.toJson())
            }
            from?.also {
                jsonObj.put("from", it.toJson())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }

    companion object {

        fun describeCmd(cmd: Byte): String {
            return when (cmd.toInt()) {
                1 -> {
                    "REQUEST_NEED_NO_REMOTE_CLIENT_ACK"
                }
                2 -> {
                    "REQUEST_NEED_REMOTE_CLIENT_ACK"
                }
                11 -> {
                    // Codes 11 to 14 are looked up as localized strings, so ContextUtil must
                    // already hold a context.
                    ContextUtil.getContext().getString(R.string.error_remote_client_error)
                }
                12 -> {
                    ContextUtil.getContext().getString(R.string.error_server_failed)
                }
                13 -> {
                    ContextUtil.getContext().getString(R.string.error_remote_client_lost)
                }
                14 -> {
                    ContextUtil.getContext().getString(R.string.error_param_invalidation)
                }
                else -> {
                    // Any other code is shown as its signed decimal value, for example -1.
                    cmd.toString()
                }
            }
        }

        /**
         * Other codes, including 12 and 13, give null content.
         */
        private fun parseContent(cmd: Byte, jsonStr: String): Content? {
            // 1、2 为请求命令，内容是 BizContent；10、11、14 携带 AckContent
            when (cmd.toInt()) {
                1, 2 -> {
                    return BizContent.parseFromJson(jsonStr)
                }
                10, 11, 14 -> {
                    return AckContent.parseFromJson(jsonStr)
                }
            }
            return null
        }


        fun fromJson(json: String): DalsaDex? {
            try {
                val jsonObj = JSONObject(json)
                val sid = jsonObj.optString("sid")
                // A missing cmd becomes 0. toByte keeps only the low 8 bits, so 257 becomes 1.
                val cmd = jsonObj.optInt("cmd")
                val content = jsonObj.optString("content")
                // Blank or missing content leaves contentObj null without calling the parser.
                val contentObj = if (content.isNotBlank()) parseContent(cmd.toByte(), content) else null
                val fromObj = jsonObj.optJSONObject("from")
                val from = fromObj?.let {
                    val did = it.optString("did")
                    // A uid that was null is omitted on write and comes back here as "".
                    val uid = it.optString("uid")
                    val samePublicIp = it.optBoolean("samePublicIp")
                    Endpoint(did, uid, samePublicIp)
                }
                val toObj = jsonObj.optJSONObject("to")
                val to = toObj?.let {
                    val did = it.optString("did")
                    val uid = it.optString("uid")
                    // samePublicIp is not read for the receiving side, so it always takes its
                    // default of false.
                    Endpoint(did, uid)
                }
                return DalsaDex(sid, cmd.toByte(), contentObj, from, to)
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error("mirror DalsaDex","parseFromJson $e")
            }
            return null
        }
    }
}
