/*
 * Collects string keys and result values for sync data exchange, JSON field names and event-type
 * codes, plus two helpers that turn a byte count into rounded kilobytes.
 */
package com.syteza.filemanager.common;

public class SyncConstants {
    public static final String CONTACT_IDENTIFY = "CONTACT_IDENTIFY";
    public static final String SMS_IDENTIFY = "SMS_IDENTIFY";
    public static final String CALLLOG_IDENTIFY = "CALLLOG_IDENTIFY";
    public static final String DATA = "data";
    public static final String DOC_SETTING_EXTERNAL = "DOC_SETTING_EXTERNAL";
    public static final String DOC_SETTING_INTERNAL = "DOC_SETTING_INTERNAL";
    public static final String RESULT = "result";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAIL = "FAIL";
    public static final String CANCEL = "CANCEL";
    public static final String CHANGE = "CHANGE";
    public static final String CLOSE = "CLOSE";

    public static final String JSON_KEY_RESULT_INFO = "resultInfo";
    public static final String JSON_KEY_RESULT_CODE = "resultCode";
    public static final String JSON_KEY_NEED_SPACE = "needSpace";
    public static final String JSON_KEY_AVAILABLE_CLOUD_SPACE = "availableCloudSpace";
    public static final String JSON_KEY_USED_CLOUD_SPACE = "usedCloudSpace";
    public static final String JSON_KEY_TOTAL_CLOUD_SPACE = "totalCloudSpace";
    public static final String JSON_KEY_PAGE_NAME = "pageName";
    public static final String JSON_KEY_EVENT_TYPE = "eventType";
    public static final int JSON_VALUE_TYPE_PLAY_VIDEO_TIME_OUT = 4;
    public static final int JSON_VALUE_TYPE_BACKUP = 1;
    public static final int JSON_VALUE_TYPE_RESTORE = 3;
    public static final int JSON_VALUE_TYPE_RESET= 2;

    /**
     * Divides by 1024 in floating point and rounds half up to a long, so 1535 gives 1, 1536 gives
     * 2 and 0 gives 0. Integer division would instead truncate 1536 to 1.
     */
    public static long calculateFlow(long size) {
        return Math.round(size / (double) 1024);
    }
    /**
     * Uses the same rounding as calculateFlow and adds a "KB" suffix with no space: 2048 gives
     * "2KB" and 511 gives "0KB".
     */
    public static String calculateFlowStr(long size) {
        return Math.round(size / (double) 1024) + "KB";
    }

}
