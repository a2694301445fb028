/*
 * Captures FeedBackRecordResult as a Gson TypeToken for deserializing that result.
 */
package com.syteza.filemanager.utils

import com.google.gson.reflect.TypeToken

private class FeedbackUnreadType : TypeToken<FeedbackUtil.FeedBackRecordResult>() {
}
