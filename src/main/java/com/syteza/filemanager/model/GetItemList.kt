/*
 * Loads a storage's item listing on the IO dispatcher and wraps it as a paged result. When no
 * storage is passed, getStorage supplies one. Category storages are asked for a slice by start and
 * limit, and all others for their whole list. For EMMC, OTG and TFCARD with a negative limit, the
 * list is re-sorted through sortCategory before it is wrapped.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.PageResult
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.sort.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wraps any exception from the storage lookup or the sort in Resource.Failure.
 */
suspend fun StorageRepository.loadItemList(
    iStorage: IStorage?,
    path: String?,
    sortType: Sort.SortType,
    orderType: Sort.OrderType,
    start: Long,
    limit: Int
): Resource<List<FileInfo>> {
    return withContext(Dispatchers.IO) {
        // This is set inside runCatching and read later in fold, to decide whether a next value is
        // produced.
        var paged = false
        runCatching {
            val storage = iStorage ?: getStorage()
            val storageName = storage?.getStorageName()
            // Category storages support paging, the others return the whole list
            val items = if (storageName == IStorage.Name.APK ||
                storageName == IStorage.Name.AUDIO ||
                storageName == IStorage.Name.DOC ||
                storageName == IStorage.Name.LATEST ||
                storageName == IStorage.Name.PIC ||
                storageName == IStorage.Name.VIDEO ||
                storageName == IStorage.Name.ZIP
            ) {
                paged = true
                storage?.getItemList(
                    path,
                    sortType,
                    orderType,
                    start,
                    limit
                )
            } else {
                storage?.getItemList(
                    path,
                    sortType,
                    orderType
                )
            }
            var sortList = items
            // Only the unpaged device storages are sorted here, and only when limit is negative.
            if (limit < 0 && (storageName == IStorage.Name.EMMC ||
                        storageName == IStorage.Name.OTG ||
                        storageName == IStorage.Name.TFCARD)
            ) {
                sortList = sortCategory(
                    sortList, sortType, orderType
                )
            }
            sortList
        }.fold(
            onSuccess = { sortList ->
                if (sortList != null) {
                    // The third argument is start plus one only when a paged storage filled the
                    // page. With start 0, limit 50 and 50 items it is 1. With 49 items it is null,
                    // and it is always null for unpaged storages.
                    PageResult(
                        sortList,
                        null,
                        if (paged && limit > 0 && sortList.size >= limit) (start.toInt() + 1) else null
                    )
                } else {
                    // A null list, for example when no storage was found, is passed on as Success
                    // holding null.
                    Resource.Success(sortList)
                }
            },
            onFailure = { Resource.Failure(it) }
        )
    }
}
