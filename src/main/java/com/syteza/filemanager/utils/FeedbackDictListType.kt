/*
 * Captures the List of FeedBackDict type so Gson can deserialize it.
 */
package com.syteza.filemanager.utils

import com.google.gson.reflect.TypeToken

private class FeedbackDictListType : TypeToken<List<FeedbackUtil.FeedBackDict>>() {
}
