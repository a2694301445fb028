/*
 * Captures the generic list type so Gson can deserialize FeedbackRecordInfo lists.
 */
package com.syteza.filemanager.utils

import com.google.gson.reflect.TypeToken

private class FeedbackDetailRecordListType : TypeToken<List<FeedbackUtil.FeedbackRecordInfo>>() {

}
