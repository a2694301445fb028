/*
 * Turns the callback-based AIDL file search into a blocking call. It starts the search, waits on a
 * latch handed to AidlSearchCallback, and returns the list in the shared holder. A null service or
 * any thrown error yields an empty list.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.search.config.VectorConfigureProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

suspend fun searchDocByAidlSync(searchService: IAiFileSearchServiceInterface?, keyword: String): ArrayList<BaseFileInfo> {
    var docList: ArrayList<BaseFileInfo>
    try {
        val latch = CountDownLatch(1)
        // The holder is shared with the callback and starts empty, so a timeout still returns a
        // list.
        val docListRef = Ref.ObjectRef<ArrayList<BaseFileInfo>>()
        docListRef.element = ArrayList<BaseFileInfo>()
        if (searchService != null) {
            val startTime = System.currentTimeMillis()
            // Asks for at most 50 hits; the threshold falls back to 0.61 when there is no text
            // vector configuration.
            searchService.searchFile(keyword, 50, (VectorConfigureProvider.getConfigure().textVectorConfigure?.scoreThresh
                ?: 0.61).toFloat(), AidlSearchCallback(latch, docListRef))
            // Waits up to 5 seconds; a timeout is only logged, and the holder's current contents
            // are returned.
            if (!latch.await(5, TimeUnit.SECONDS)) {
                LogUtil.e("SearchFragment", "searchByAidlSync time out")
            }
            LogUtil.d("search SEARCH_RESULT", "searchByAidlSync Search done!!! ALLsize:" + docListRef.element.size + " cost:" + (System.currentTimeMillis() - startTime), true)
        }
        docList = docListRef.element
    } catch (t: Throwable) {
        LogUtil.d("SearchFragment", "searchDocByAidlSync: " + t.message)
        docList = ArrayList<BaseFileInfo>()
    }
    return docList
}
