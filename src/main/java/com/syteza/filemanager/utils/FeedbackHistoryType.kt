/*
 * Another TypeToken for FeedBackRecordResult, same target type as the detailed one.
 */
package com.syteza.filemanager.utils

import com.google.gson.reflect.TypeToken

private class FeedbackHistoryType : TypeToken<FeedbackUtil.FeedBackRecordResult>() {

}
