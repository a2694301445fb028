/*
 * Carries the outcome of a download call as mutable fields: a success flag, message, numeric
 * result code and JSON payload. A nested immutable Result pairs a code and message with an
 * optional task record. The companion turns fixed outcomes and numeric error codes into text from
 * string resources through the global context, so that context must be set before the companion is
 * first touched.
 */
package com.syteza.filemanager.mirror.utils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.R
import org.json.JSONObject
import app.taskdb.model.DownloadTaskInfo

class DownloadResult {

    // 是否成功
    var success: Boolean = false

    // 错误信息
    var message: String? = null

    // 接口返回码
    var resultCode: Int? = null

    // 接口返回数据
    var data: JSONObject? = null

    // 存 resultCode -> 文案
    companion object ErrorCodeMapper {
        /**
         * These three texts are read once, when the companion is first initialized, so they keep
         * the wording of the locale active at that moment.
         */
        val okMessage: String = ContextUtil.getContext().getString(R.string.download_result_ok)
        val paramInvalidMessage: String = ContextUtil.getContext().getString(R.string.download_result_param_invalid)
        val noSpaceMessage: String = ContextUtil.getContext().getString(R.string.download_result_no_space)

        /**
         * Codes are matched exactly. Null and unlisted codes fall to the generic text, e.g. 3005
         * or 3010 gives error_code_other. Both 3001 and 3002 map to the same upload-failed text.
         */
        fun getErrorMessage(code: Int?): String{
            return when(code) {
                7001 -> ContextUtil.getContext().getString(R.string.error_code_http_server_lauch_failed)
                7000 -> ContextUtil.getContext().getString(R.string.error_code_file_not_same_lan)
                3000 -> ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                3004 -> ContextUtil.getContext().getString(R.string.error_code_file_size_0)
                3002 -> ContextUtil.getContext().getString(R.string.error_code_upload_failed)
                3006 -> ContextUtil.getContext().getString(R.string.error_code_file_is_directory)
                3007 -> ContextUtil.getContext().getString(R.string.error_code_user_cancel)
                3008 -> ContextUtil.getContext().getString(R.string.error_get_uploadurl_failed)
                3009 -> ContextUtil.getContext().getString(R.string.error_network_error)
                3001 -> ContextUtil.getContext().getString(R.string.error_code_upload_failed)
                3003 -> ContextUtil.getContext().getString(R.string.error_code_query_detail_error)
                3012 -> ContextUtil.getContext().getString(R.string.error_code_file_index_not_synced)
                else -> ContextUtil.getContext().getString(R.string.error_code_other) // 未知错误码
            }
        }
    }

    /**
     * Immutable counterpart to the outer class; taskInfo defaults to null when a result has no
     * task attached.
     */
    data class Result(
        val resultCode: Int,
        val resultMsg: String?,
        val taskInfo: DownloadTaskInfo? = null
    )
}
