/*
 * Receives a search result over a binder callback as SharedMemory, turns each returned item into a
 * LocalFileItem and appends it to the list held in fileListRef, then counts down latch. A caller
 * sharing the same latch and ref can await the latch and then read the list, since each call
 * counts down exactly once on every path.
 */
package com.syteza.filemanager.cloud.model

import android.os.SharedMemory
import android.util.Log
import com.lenovo.aifileservice.externalInterface.search.ISearchFileCallback
import com.lenovo.aifileservice.externalInterface.search.SearchFileResult
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class AidlSearchCallback(private val latch: CountDownLatch, private val fileListRef: Ref.ObjectRef<ArrayList<BaseFileInfo>>) : ISearchFileCallback.Stub() {

    override fun onSearchResult(sharedMemory: SharedMemory?) {
        // A null or unreadable result counts the latch down with no items added.
        if (sharedMemory == null) {
            latch.countDown()
            return
        }
        val result = SearchFileResult.CREATOR.createFromSharedMemory(sharedMemory) ?: run {
            latch.countDown()
            return
        }
        Log.d("SearchFragment", "searchByAidlSync onSearchResult: $result")
        // When the service reports result false, any items are ignored and the list stays as it
        // was.
        if (result.result) {
            result.items?.forEach {
                // Items with an empty path are dropped.
                if (it.filePath.isNotEmpty()) {
                    val fileInfo = FileInfo().apply {
                        filePath = it.filePath
                        fileName = it.fileName
                        fileSize = it.fileSize
                        modifiedTimeMillis = it.fileModifiedTime
                        // Similarity is scaled by CloudRepository.RATIO before being stored.
                        similarity = it.similarity * CloudRepository.RATIO
                        searchSource = IStorage.SearchSource.LOCAL_VECTOR_DOC.ordinal
                    }
                    fileListRef.element.add(LocalFileItem(fileInfo))
                }
            }
        }
        // Counting down only after the loop lets the waiting caller see every added item.
        latch.countDown()
    }
}
