package com.syteza.filemanager.mirror.utils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.R
import app.taskdb.model.DownloadTaskInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the outcome of a remote call: a success flag, an error text, an optional numeric code and
 * an optional JSON payload. The companion's parse fills only the flag and the error text; code and
 * data keep their null defaults there.
 */
class RemoteBool {
    /**
     * Java callers see the getter as isSuccess() instead of getSuccess(). The flag defaults to
     * false, so any instance that is never filled in reads as a failure.
     */
    @get:JvmName("isSuccess")
    var success = false
    /**
     * parse stores the string read under the "errcode" key here, so this field can hold a server
     * error code string such as those declared in the companion, not only human-readable text.
     */
    internal var errMsg: String? = null
    internal var code: Int? = null
    /**
     * Kept private behind setData/getData. The setter accepts only a non-null object, but the
     * getter is nullable because the field starts null and parse never assigns it.
     */
    private var data: JSONObject? = null

    fun setData(data: JSONObject) {
        this.data = data
    }

    fun getData(): JSONObject? = data

    fun setErrMsg(errMsg: String?) {
        this.errMsg = errMsg
    }

    fun getErrMsg(): String? = errMsg

    companion object {
        /**
         * JSON keys: parse reads KEY as the boolean success flag and KEY_ERROR_CODE as the error
         * string. DATA is not read by parse.
         */
        const val KEY = "result"
        const val KEY_ERROR_CODE = "errcode"
        const val DATA = "data"

        /**
         * Numeric result codes. Only some of them have a message in codeToMsg; the rest fall
         * through to the generic message there.
         */
        const val REMOTE_RESULT_OK = 0
        const val REMOTE_RESULT_NOT_SAME_LAN = 7000             //没在一个局域网内
        const val REMOTE_RESULT_RE_RUN_LAN = 7100               //返回LAN过期需要重新使用LAN协议下载
        const val REMOTE_RESULT_DOWNLOAD_LAN_FAILED_NEED_RETRY = 7101          //使用LAN协议执行文件下载失败，需要使用文件服务重试下载
        const val REMOTE_RESULT_DOWNLOAD_FAILED_NEED_RETRY = 100121          //使用LAN协议和文件服务都失败，需要重试下载
        const val REMOTE_RESULT_HTTP_SERVER_LAUCH_FAILED = 7001  //轻统下，本地起HTTP服务失败
        const val REMOTE_RESULT_GET_LAN_INFO_FAILED = 7002      //轻统下，获取局域网信息fail
        const val REMOTE_RESULT_HTTP_SERVER_TOO_MANY_REQUESTS = 7003      //轻统下，本地http服务资源耗完
        const val REMOTE_RESULT_HTTP_SERVER_INVALID_RANGE = 7004      //轻统下，本地http服务请求范围无效
        const val REMOTE_RESULT_METHOD_UNSUPPORT = 5000         //不支持的方法
        const val REMOTE_RESULT_PARAM_INVALID = 8       //参数错误
        const val REMOTE_RESULT_GET_FILE_DETAIL_ERROR = 3003      //获取文件元信息失败
        const val REMOTE_SAME_PUB_IP_DIRECT_TRANSFER = 10       //同一公网IP，直连传输
        /**
         * 服务端返回errorcode
         */
        const val REQUEST_PARAM_ERROR = "REQUEST_PARAM_ERROR"
        /**
         * String error codes, unlike the Int codes above. SUCCESS is a string value and is
         * separate from the boolean success flag.
         */
        const val SUCCESS = "SUCCESS"
        const val SERVER_INNER_ERROR = "SERVER_INNER_ERROR"
        const val SIGNATURE_INVALID = "SIGNATURE_INVALID"
        const val URL_EXPIRED = "URL_EXPIRED"

        const val CALLBACK_ERROR = "CALLBACK_ERROR"
        const val FILE_DOWNLOAD_FAILED = "FILE_DOWNLOAD_FAILED"
        const val FILE_DOWNLOAD_IO = "FILE_DOWNLOAD_IO"
        const val FILE_UPLOADING_IO = "FILE_UPLOADING_IO"
        const val FILE_RESPONSE_JSON_EX = "FILE_RESPONSE_JSON_EX"
        const val FILE_CHECKSUM_ERROR = "FILE_CHECKSUM_ERROR"
        const val FILE_NOT_EXIST_OR_IS_DIRECTORY = "FILE_NOT_EXIST_OR_IS_DIRECTORY"
        const val UNZIP_FILE_ERROR = "UNZIP_FILE_ERROR"
        const val NAME_CONFLICT = "NAME_CONFLICT"
        const val TOOMANY_TASKS_ERROR = "TOOMANY_TASKS_ERROR"
        const val FILE_NO_UPLOADING_URL = "FILE_NO_UPLOADING_URL"
        const val FILE_NOT_EXIST = "FILE_NOT_EXIST"
        const val NAME_INVALID = "NAME_INVALID"
        const val TASK_CANCELLED_BY_REMOTE_CLIENT = "TASK_CANCELLED_BY_REMOTE_CLIENT"
        const val OSS_STORE_ERROR = "OSS_STORE_ERROR"
        const val UPLOAD_COMPLETE_EXCEPTION_FAILED = "UPLOAD_COMPLETE_EXCEPTION_FAILED"
        const val DOWNLOAD_COMPLETE_EXCEPTION_FAILED = "DOWNLOAD_COMPLETE_EXCEPTION_FAILED"
        const val DOWNLOAD_COMPLETE_RENAME_FAILED = "DOWNLOAD_COMPLETE_RENAME_FAILED"
        const val PUSH_DOWNLOAD_MSG_ACK_TIMEOUT = "PUSH_DOWNLOAD_MSG_ACK_TIMEOUT"
        const val PUSH_UPLOAD_MSG_ACK_TIMEOUT = "PUSH_UPLOAD_MSG_ACK_TIMEOUT"

        /* result codes choosing from UI*/
        //结果码：操作准备成功
        const val RESULT_CODE_ADD_REMOTE_PROCESSING_OK = 10000
        /**
         * Unlike the const values, this is computed when the companion object is first
         * initialised. Calling codeToMsg or parse, or reading any of these _MSG fields, therefore
         * runs every getString call here, so ContextUtil must already return a usable context by
         * then. Reading a const value alone does not trigger this.
         */
        val RESULT_CODE_ADD_REMOTE_PROCESSING_OK_MSG: String = ContextUtil.getContext().getString(R.string.download_result_ok)

        //结果码：参数错误
        const val RESULT_CODE_PARA_INVALID = 10001
        /**
         * Resolved once at companion initialisation, like the other _MSG fields. It keeps the
         * language that was active at that moment rather than following a later locale change.
         */
        val RESULT_CODE_PARA_INVALID_MSG: String = ContextUtil.getContext().getString(R.string.download_result_param_invalid)

        //结果码：空间不足
        const val RESULT_CODE_SPACE_NOT_ENOUGH = 10002
        val RESULT_CODE_SPACE_NOT_ENOUGH_MSG: String = ContextUtil.getContext().getString(R.string.download_result_no_space)

        //结果码：设备离线或不可用，无法获取文件
        const val RESULT_CODE_DEVICE_OFFLINE_CANT_GET_FILE = 10003

        //结果码：当前是移动网络，弹出提示是否继续
        const val RESULT_CODE_NEED_SHOW_TRAFFIC = 10004

        /*result codes for delete*/
        //结果码：云盘删除成功
        const val RESULT_CODE_DELETE_REMOTE_SUCCESS = 20000
        //结果码：云盘删除失败
        const val RESULT_CODE_DELETE_REMOTE_FAILED = 20001
        //结果码：云盘删除失败，设备不支持
        const val RESULT_CODE_DELETE_REMOTE_FAILED_UNSUPPORTED = 20002
        //结果码：云盘删除失败,设备离线或连接错误
        const val RESULT_CODE_DELETE_REMOTE_FAILED_OFFLINE_OR_ERROR = 20003
        //结果码：本地删除失败
        const val RESULT_CODE_DELETE_LOCAL_FAILED = 20010

        /*result codes for move*/
        //结果码：本地移动成功
        const val RESULT_CODE_MOVING_LOCAL_SUCCESS = 20022
        //结果码：本地移动失败
        const val RESULT_CODE_MOVING_LOCAL_FAILED = 20020
        /*1. 空间不足
        * 2. 下载超过4g
        * */
        const val RESULT_CODE_MOVING_LOCAL_FAILED_SPACE_NOT_ENOUGH = 20023
        const val RESULT_CODE_MOVING_LOCAL_FAILED_THAN_4G = 20024
        const val RESULT_CODE_MOVING_LOCAL_FAILED_UNKOWN = 20025
        //结果码：云端移动成功
        const val RESULT_CODE_MOVING_CLOUD_SUCCESS = 20026

        //结果码：已收到下载数据，准备本地移动拷贝
        const val RESULT_CODE_MOVING_DATA_READY = 20027

        /*result codes for preview*/
        //结果码：预览成功，PREVIEW_THUMB表示取到了缩略图，PREVIEW_ORIGIN表示取到了原文件
        const val RESULT_CODE_PREVIEW_OK = 30000
        const val RESULT_CODE_PREVIEW_THUMB = 1
        const val RESULT_CODE_PREVIEW_ORIGIN = 2
        //结果码：预览失败
        const val RESULT_CODE_PREVIEW_ERROR = 30001
        //结果码：预览失败，设备离线或连接错误
        const val RESULT_CODE_PREVIEW_REMOTE_OFFLINE = 30002
        //结果码:预览失败，连接超时
        const val RESULT_CODE_PREVIEW_REMOTE_TIMEOUT = 30003
        //结果码：预览失败，重命名失败
        const val RESULT_CODE_PREVIEW_REMOTE_RENAME_ERROR = 30004

        /**
         * Upload failure codes fall in the 3000 range, but they are not declared in numeric order.
         * 3003 is declared earlier as REMOTE_RESULT_GET_FILE_DETAIL_ERROR, and 3012 comes after
         * 3004.
         */
        const val REMOTE_RESULT_UPLOAD_FAILED_FILE_NOT_EXIST = 3000                     //文件不存在或者不可读
        const val REMOTE_RESULT_UPLOAD_FAILED_FILE_SIZE_ZERO = 3004                     //文件大小为0
        const val REMOTE_RESULT_UPLOAD_FAILED_ACCESS_FILE_ERR = 3001                    //读文件异常
        const val REMOTE_RESULT_UPLOAD_FAILED = 3002                                    //上传失败
        const val REMOTE_RESULT_UPLOAD_FILEINDEX_NOT_SYNCED = 3012                      //文件索引未同步
        const val REMOTE_RESULT_UPLOAD_FAILED_CANNOT_FIND_FILEPIECE = 3005              //上传时找不到对应的分片信息
        const val REMOTE_RESULT_UPLOAD_FAILED_FILE_CANNOT_BE_DIR = 3006                 //文件不能为文件夹
        const val REMOTE_RESULT_UPLOAD_FAILED_CANCELED_BY_USER = 3007                   //文件上传被用户取消
        const val REMOTE_RESULT_UPLOAD_FAILED_NO_UPLOAD_URL = 3008                      //没有获取到上传url
        const val REMOTE_RESULT_UPLOAD_FAILED_ERROR_IO = 3009                           //IO异常

        const val REMOTE_RESULT_UPLOAD_FAILED_NEED_RETRY = 100120                       //服务端返回重试上传错误码
        const val REMOTE_RESULT_LAN_UNAVAI_RUN_GETFILE_V2 = 7200                             //lan不可用，服务端执行V2下载
        /**
         * Maps a numeric code to a localized message and looks up the string again on every call.
         * A null code, or any code not listed, returns the error_code_other text. For example,
         * codeToMsg(3009) gives the network-error text, while codeToMsg(7003) and codeToMsg(null)
         * both give the generic one.
         */
        fun codeToMsg(code: Int?): String {
            return when (code) {
                REMOTE_RESULT_HTTP_SERVER_LAUCH_FAILED -> {
                    ContextUtil.getContext().getString(R.string.error_code_http_server_lauch_failed)
                }
                REMOTE_RESULT_NOT_SAME_LAN -> {
                    ContextUtil.getContext().getString(R.string.error_code_file_not_same_lan)
                }
                REMOTE_RESULT_UPLOAD_FAILED_FILE_NOT_EXIST -> {
                    ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                }
                REMOTE_RESULT_UPLOAD_FAILED_FILE_SIZE_ZERO -> {
                    ContextUtil.getContext().getString(R.string.error_code_file_size_0)
                }
                REMOTE_RESULT_UPLOAD_FAILED -> {
                    ContextUtil.getContext().getString(R.string.error_code_upload_failed)
                }
                REMOTE_RESULT_UPLOAD_FAILED_FILE_CANNOT_BE_DIR -> {
                    ContextUtil.getContext().getString(R.string.error_code_file_is_directory)
                }
                REMOTE_RESULT_UPLOAD_FAILED_CANCELED_BY_USER -> {
                    ContextUtil.getContext().getString(R.string.error_code_user_cancel)
                }
                REMOTE_RESULT_UPLOAD_FAILED_NO_UPLOAD_URL -> {
                    ContextUtil.getContext().getString(R.string.error_get_uploadurl_failed)
                }
                REMOTE_RESULT_UPLOAD_FAILED_ERROR_IO -> {
                    // The IO failure code 3009 is shown to the user as a network error, not as a
                    // file-access error.
                    ContextUtil.getContext().getString(R.string.error_network_error)
                }
                // The read failure code 3001 shares its message with 3002, so the two codes cannot
                // be told apart from the text alone.
                REMOTE_RESULT_UPLOAD_FAILED_ACCESS_FILE_ERR -> {
                    ContextUtil.getContext().getString(R.string.error_code_upload_failed)
                }
                REMOTE_RESULT_GET_FILE_DETAIL_ERROR -> {
                    ContextUtil.getContext().getString(R.string.error_code_query_detail_error)
                }
                REMOTE_RESULT_UPLOAD_FILEINDEX_NOT_SYNCED -> {
                    ContextUtil.getContext().getString(R.string.error_code_file_index_not_synced)
                }
                else -> ContextUtil.getContext().getString(R.string.error_code_other)
            }
        }

        /**
         * Never throws JSONException to the caller. Malformed or non-object input is caught and
         * logged, and the result keeps its defaults of success false and errMsg null. For example,
         * parse("{\"result\":true}") yields success true and errMsg "", because a missing key
         * comes back from optString as an empty string.
         */
        fun parse(json: String?): RemoteBool {
            val remoteBool = RemoteBool()
            try {
                // A null string is read as empty text, which throws into the catch below like any malformed text.
                val jo = JSONObject(json ?: "")
                // optBoolean yields false when the key is absent, so a well-formed object without
                // "result" still parses as a failure.
                remoteBool.success = jo.optBoolean(KEY)
                // Unlike the catch path, which leaves errMsg null, a parsed object always sets
                // errMsg, possibly to the empty string. Callers checking for "no error" need to
                // handle both null and "".
                remoteBool.errMsg = jo.optString(KEY_ERROR_CODE)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return remoteBool
        }
    }



    /**
     * A mutable result carrier, for example Result(RESULT_CODE_PARA_INVALID,
     * RESULT_CODE_PARA_INVALID_MSG), where taskInfo defaults to null. As a data class with var
     * constructor properties, its equals and hashCode cover all three fields and change whenever a
     * field is reassigned.
     */
    data class Result(var resultCode: Int, var resultMsg: String?, var taskInfo: DownloadTaskInfo? = null)
}
