/*
 * Builds and reads the JSON envelope exchanged between devices: a session id, a one-byte command,
 * an optional payload and the sending device. Serialising flows outward from Sender and the
 * BizContent subclasses into toJson here. Parsing runs the other way: parseFromJson reads the
 * envelope and then picks a payload parser by command byte. The payload travels as JSON text
 * inside a string field, so it is serialised and parsed twice. Every parser logs its failures and
 * returns null instead of throwing.
 */
package com.syteza.filemanager.smartconnect.biz

import com.syteza.filemanager.utils.AppLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * 发送 JSON 对象
 *
 * cmd: Byte (8bit)
 * content: String? (空为没有)
 * Sender.
 * did: string
 * uid: string
 * {
 *   "sid":       String,
 *   "cmd":       int,
 *   "content":   String,
 *   "sender":{
 *      "did":"deviceid"
 *      "uid":"uid"
 *   }
 * }
 */


class DalsaDex constructor(
        val sid: String,
        val cmd: Byte,
        val content: BizContent?,
        val sender: Sender
) {

    /**
     * Base for payload types; this default equals returns false even for the same instance, so
     * only subclasses that override it, such as RequestContent, can ever compare equal.
     */
    abstract class BizContent {
        abstract fun toJson(): String
        override fun equals(other: Any?): Boolean {
            return false
        }
    }

    class Sender constructor(val did: String,
                             private val uid: String?
    ) {
        /**
         * With org.json, putting a null value removes the key, so a null uid leaves "uid" out of
         * the object entirely.
         */
        fun toJsonObject(): JSONObject {
            val jsonObj = JSONObject()
            try {
                jsonObj.put("did", this.did)
                jsonObj.put("uid", this.uid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObj
        }
    }

    class RequestContent constructor(
            private val module: String,
            val method: String?,
            val data: JSONObject?
    ) : BizContent() {

        /**
         * Set only by parseFromJson when the data object has at least one key; reading it before
         * that throws, so callers check hasDataMap first.
         */
        lateinit var dataMap: HashMap<String, String>

        fun hasDataMap(): Boolean {
            return ::dataMap.isInitialized
        }

        override fun toJson(): String {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("module", this.module)
                jsonObject.put("data", this.data)
                jsonObject.put("method", this.method)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject.toString()
        }

        override fun equals(other: Any?): Boolean {
            if (other is RequestContent) {
                val otherContent = other as RequestContent?
                if (this.method == otherContent?.method && this.data != null && this.data == otherContent?.data) {
                    return true
                }
                return false
            } else {
                return false
            }
        }

        companion object {
            fun parseFromJson(jsonStr: String): RequestContent? {
                try {
                    val jsonObj = JSONObject(jsonStr)
                    // Missing keys do not throw here: a missing module or method becomes an empty
                    // string, and missing or non-object data becomes null.
                    val module = jsonObj.optString("module")
                    val method = jsonObj.optString("method")
                    val data = jsonObj.optJSONObject("data")
                    val dataMap = HashMap<String, String>()
                    // Every value is flattened to its string form, so {"size":5} yields the entry
                    // size -> "5", and a nested object becomes its JSON text.
                    data?.keys()?.forEach {
                        val item = data.optString(it)
                        dataMap[it] = item
                    }
                    val content  = RequestContent(module = module, method = method, data = data)
                    if (dataMap.isNotEmpty()) {
                        content.dataMap = dataMap
                    }
                    return content
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.error("BizContent", "parseFromJson $e")
                }
                return null
            }
        }
    }


    class AckContent constructor(
            val result: Boolean,
            val errorCode: String?,
            private val errorMsg: String?,
            private val data: JSONObject?
    ) : BizContent() {


        /**
         * Stays null unless the parsed data object had keys; unlike RequestContent this is a
         * nullable field rather than lateinit, so no guard method is needed.
         */
        var dataMap: HashMap<String, String>? = null


        override fun toJson(): String {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("result", this.result)
                jsonObject.put("errorCode", this.errorCode)
                jsonObject.put("errorMsg", this.errorMsg)
                jsonObject.put("data", this.data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jsonObject.toString()
        }

        companion object {
            fun parseFromJson(jsonStr: String): AckContent? {
                try {
                    val jsonObj = JSONObject(jsonStr)
                    // optBoolean gives false when result is missing, so an ack without that key
                    // reads as a failure.
                    val result = jsonObj.optBoolean("result")
                    val errorCode = jsonObj.optString("errorCode")
                    val errorMsg = jsonObj.optString("errorMsg")
                    val data = jsonObj.optJSONObject("data")
                    val dataMap = HashMap<String, String>()
                    data?.keys()?.forEach {
                        val item = data.optString(it)
                        dataMap[it] = item
                    }
                    val content =
                            AckContent(result = result, errorCode = errorCode, errorMsg = errorMsg, data = data)
                    if (dataMap.isNotEmpty()) {
                        content.dataMap = dataMap
                    }
                    return content
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.error("AckContent", "parseFromJson $e")
                }
                return null
            }
        }
    }

    /**
     * The payload is stored as its own JSON text under "content", not as a nested object, which is
     * why parseFromJson reads it back with optString and parses it again.
     */
    fun toJson(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("sid", this.sid)
            jsonObj.put("cmd", this.cmd)
            this.content?.let{
                jsonObj.put("content", it.toJson())
            }

            this.sender?.let{
                jsonObj.put("sender", this.sender.toJsonObject())
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }

    override fun toString(): String {
        return this.toJson()
    }

    companion object {
        /**
         * Only command 2 has a readable name; any other byte is shown as its signed decimal value,
         * for example 10 gives "10".
         */
        fun cmdName(cmd: Byte): String {
            return when (cmd) {
                2.toByte() -> "REQUEST_NEED_REMOTE_CLIENT_ACK"
                else -> {
                    cmd.toString()
                }
            }
        }


        /**
         * Command 2 carries a RequestContent and command 10 an AckContent; for any other command
         * the payload text is dropped and content ends up null.
         */
        private fun parseContent(cmd: Byte, jsonStr: String): BizContent? {
            return when (cmd) {
                // 2: REQUEST_NEED_REMOTE_CLIENT_ACK
                2.toByte() -> RequestContent.parseFromJson(jsonStr)
                10.toByte() -> AckContent.parseFromJson(jsonStr)
                else -> {
                    null
                }
            }
        }

        fun parseFromJson(jsonStr: String): DalsaDex? {
            try {
                val jsonObj = JSONObject(jsonStr)
                val sid = jsonObj.optString("sid")
                // The value is later narrowed with toByte, keeping only the low eight bits, so 300
                // becomes 44; a missing cmd reads as 0, which has no payload parser.
                val cmd = jsonObj.optInt("cmd")
                val contentJson  = jsonObj.optString("content")
                // An absent or blank content field gives a null payload without calling any
                // payload parser.
                val content  = if (contentJson.isNullOrBlank()) {
                    null
                }else{
                    parseContent(cmd.toByte(),contentJson )
                }
                // A missing sender object makes this throw, and the catch below turns that into a
                // null result for the whole message.
                val data = jsonObj.optJSONObject("sender")!!
                val did = data.optString("did")
                val uid = data.optString("uid")
                val sender = Sender(did,uid)
                return DalsaDex(sid = sid, cmd = cmd.toByte(), content = content,sender= sender)
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error("mirror DalsaDex", "parseFromJson $e")
            }
            return null
        }

    }
}
