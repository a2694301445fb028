/*
 * Pairs a string tag with a payload of any type, so one class can carry many kinds of message that
 * are told apart by the tag constants in the companion object. The factory methods fill both
 * fields. The fields stay mutable and nullable, so an instance built with the plain constructor
 * has neither set until something assigns them.
 */
package com.syteza.filemanager.utils

class EventBusTag {
    var tag: String? = null
    var content: Any? = null

    companion object {
        /**
         * Builds an instance with both fields set. The tag is meant to be one of the constants
         * below, but any string is accepted.
         */
        @JvmStatic
        fun newInstance(tag:String,content:Any):EventBusTag {
            val eventBusTag = EventBusTag()
            eventBusTag.tag = tag
            eventBusTag.content = content
            return eventBusTag
        }

        @JvmStatic
        fun create(tag: String, content: Any): EventBusTag = newInstance(tag, content)

        /**
         * Tag strings for the events. Every value is distinct, so a receiver can tell events apart
         * by comparing the tag with equals.
         */
        const val EVENT_PC_SCAN_RESULT = "pc_scan_result"
        const val EVENT_PC_SCAN_RESULT_WEB = "pc_scan_result_web"
        const val EVENT_PHONE_SCAN_RESULT = "phone_scan_result"
        const val EVENT_PHONE_SCAN_OFFLINE_RESULT_NOTIFY = "phone_scan_offline_result_notify"
        const val EVENT_PHONE_SCAN_OFFLINE_RESULT = "phone_scan_offline_result"
        const val EVENT_BIND_DEVICE_RESULT_NOTIFY = "bind_device_result"
        const val EVENT_BIND_DEVICE_RESULT_SELF = "bind_device_result_self"
        const val EVENT_AI_SEARCH_STATE_CHANGED_NOTIFY = "ai_search_state_changed_notify"
        const val EVENT_DETELE_PIC_ON_PREVIEW = "delete_pic_on_preview"
        const val EVENT_SELECT_ZIP_PATH = "select_zip_path"
        const val EVENT_SELECT_UNZIP_PATH = "select_unzip_path"
        const val EVENT_RENAME_COMPLETE_REFRESH_DATA = "rename_complete_refresh_data"
        const val EVENT_PASTA_COMPLETE_REFRESH_DATA = "paste_complete_refresh_data"
        const val EVENT_USER_LOGIN_STATE_CHANGED = "user_login_state_changed"
        // rename complete refresh data cloud
        const val EVENT_RENAME_COMPLETE_REFRESH_DATA_CLOUD = "rename_complete_refresh_data_cloud"
        const val EVENT_LAN_STREAM_TRANS_NUM= "lan_stream_trans_num"
        const val EVENT_SAFEBOX_NEW_FOLDER_SUS= "safebox_new__folder_sus"
        const val EVENT_SAFEBOX_MOVE_SUS= "safebox_move_sus"
        const val EVENT_SAFEBOX_MOVE_CLOUD= "safebox_move_cloud"
        const val EVENT_SAFEBOX_MOVE_LOCAL= "safebox_move_local"
        const val EVENT_SAFEBOX_MOVE_OUT_CLOUD= "safebox_move_out_cloud"
        const val EVENT_SAFEBOX_MOVE_OUT_LOCAL= "safebox_move_out_local"
    }
}
