/*
 * Captures the FeedBackRecordResult type as a Gson TypeToken for deserialization.
 */
package com.syteza.filemanager.utils

import com.google.gson.reflect.TypeToken

private class FeedbackHistoryDetailedType : TypeToken<FeedbackUtil.FeedBackRecordResult>() {
}
