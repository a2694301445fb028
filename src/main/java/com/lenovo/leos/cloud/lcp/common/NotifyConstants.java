/*
 * String key names shared by task-notification code, grouped by what they describe. Each value
 * differs from the others, so no two constants clash when used as keys in the same map.
 */
package com.lenovo.leos.cloud.lcp.common;

public class NotifyConstants {
    /**
     * Keys for a remote task's result and status.
     */
    public static final String KEY_REMOTE_TASK_RESULT = "key_remote_task_result";
    public static final String KEY_REMOTE_TASK_STATUS = "key_remote_task_status";
    /**
     * Keys for a remote operation with no task object: its type, id, progress, result code,
     * message and data, data and encryption types, and preview fields.
     */
    public static final String KEY_REMOTE_NONE_TASK_TYPE = "key_remote_none_task_type";
    public static final String KEY_REMOTE_NONE_TASK_TASK_ID = "key_remote_none_task_task_id";
    public static final String KEY_REMOTE_NONE_TASK_PROCESS = "key_remote_none_task_process";
    public static final String KEY_REMOTE_NONE_TASK_RESULT_DATA = "key_remote_none_task_result_data";
    public static final String KEY_REMOTE_NONE_TASK_RESULT_CODE = "key_remote_none_task_result_code";
    public static final String KEY_REMOTE_NONE_TASK_RESULT_MSG = "key_remote_none_task_result_msg";
    public static final String KEY_REMOTE_NONE_TASK_DATA_TYPE = "key_remote_none_task_data_type";
    public static final String KEY_REMOTE_NONE_TASK_ENCRYPT_TYPE = "key_remote_none_task_encrypt_type";
    public static final String KEY_REMOTE_NONE_TASK_PREVIEW_TYPE = "key_remote_none_task_preview_type";
    public static final String KEY_REMOTE_NONE_TASK_PREVIEW_KEY = "key_remote_none_task_preview_key";
    public static final String KEY_REMOTE_NONE_TASK_PREVIEW_VALUE = "key_remote_none_task_preview_value";

    /**
     * Keys for a single task's status, progress, result and time.
     */
    public static final String KEY_TASK_STATUS = "key_task_status";
    public static final String KEY_TASK_PROGRESS = "key_task_progress";
    public static final String KEY_TASK_RESULT = "key_task_result";
    public static final String KEY_TASK_TIME = "key_task_time";

    /**
     * Keys for file name, transferred and total size, and destination file.
     */
    public static final String KEY_FILE_NAME = "key_file_name";
    public static final String KEY_CURRENT_SIZE = "key_current_size";
    public static final String KEY_TOTAL_SIZE = "key_total_size";
    public static final String KEY_DEST_FILE_NAME = "key_dest_file_id";

    /**
     * Keys identifying a task and the group or parent it belongs to.
     */
    public static final String KEY_UUID = "key_uuid";
    public static final String KEY_TASK_GROUP = "key_task_group";//任务相关额外信息
    public static final String KEY_PARENT_UUID = "key_parent_uuid";//父任务的Uuid

    /**
     * Keys for the total, succeeded and failed task counts.
     */
    public static final String KEY_TOTAL_TASK = "key_total_task";
    public static final String KEY_SUCCESS_TASK = "key_success_task";
    public static final String KEY_FAILED_TASK = "key_failed_task";

    public static final String KEY_REGID = "key_deregid";
    public static final String KEY_TASK_TASK_TYPE = "key_task_task_type";

    /**
     * Keys for the holder type and for the id and result of a finished task.
     */
    public static final String KEY_TASK_HOLDER_TYPE = "key_task_holder_type";
    public static final String KEY_TASK_FINISH_TASKID = "key_task_finish_taskid";
    public static final String KEY_TASK_FINISH_TASK_RESULT = "key_task_finish_task_result";
}
