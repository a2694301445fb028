/*
 * Loads category file groups from the storage repository and posts them to the model's
 * fileGroupMapLiveData. Without paging, a single query result is posted through
 * postCategoryResult. With paging, pages of 50 are requested from a growing offset, and each page
 * map is appended to a shared store. After each page, a merge of the whole store is started on
 * Dispatchers.Default through one shared SingleRunner, and the merge posts its own result.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.PageResult
import com.syteza.filemanager.Resource
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.SingleRunner
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.queryCategoryWithGroup(
    model: StorageViewModel,
    pageAble: Boolean,
    groupBy: StorageViewModel.GroupBy,
    sortType: Sort.SortType,
    orderType: Sort.OrderType,
) {
    val storageRepo = model.storageRepository
    if (!pageAble) {
        val result =
            storageRepo.queryCategoryWithGroup(groupBy, sortType, orderType)
        postCategoryResult(model, result)
        return
    }
    // One runner serves every merge started by this call, so merges for successive pages all go
    // through the same runExclusive.
    val singleRunner = SingleRunner()
    // Offset of the next page, advanced by pageSize after each request: 0, then 50, then 100.
    var startKey: Long = 0
    val categoryGroupPageStore = CopyOnWriteArrayList<Map<String, ArrayList<FileGroup>>>()
    val pageSize: Int = 50

    while (true) {
        val result =
            storageRepo.queryCategoryWithGroup(
                groupBy,
                sortType,
                orderType,
                startKey,
                pageSize,
            )
        // A result that is not a PageResult, such as a failure, ends paging at once.
        if (result !is PageResult<*, *>) {
            // Report the result directly only when no page has been collected yet
            if (categoryGroupPageStore.size <= 0) {
                postCategoryResult(model, result)
            }
            return
        }
        // Only the first element of the data list is taken as the page map; a missing or empty
        // list adds nothing but still triggers a merge.
        val page = (result.data as? List<*>)?.firstOrNull()
        if (page != null) {
            @Suppress("UNCHECKED_CAST")
            categoryGroupPageStore.add(page as Map<String, ArrayList<FileGroup>>)
        }
        LogUtil.d("StorageViewModel", "queryCategoryWithGroup start $startKey")
        startKey += pageSize.toLong()
        // The Deferred is never awaited, so the loop goes on fetching while the merge runs.
        val await = async(Dispatchers.Default) {
            runCategoryMerge(singleRunner, categoryGroupPageStore, model)
        }
        LogUtil.d(
            "StorageViewModel",
            "queryCategoryWithGroup last concat complete ${await.isActive} ${Thread.currentThread()}"
        )
        // A null nextKey marks the last page.
        if (result.nextKey == null) {
            LogUtil.d("StorageViewModel", "queryCategoryWithGroup finish $startKey")
            return
        }
    }
}

/**
 * A Success posts the first element of its data list as the map, or null if there is none;
 * anything else, null included, posts a Failure carrying the throwable when one exists.
 */
private fun postCategoryResult(
    model: StorageViewModel,
    result: Resource<*>?,
) {
    val fileGroupMapLiveData = model.fileGroupMapLiveData
    if (result is Resource.Success<*>) {
        @Suppress("UNCHECKED_CAST")
        fileGroupMapLiveData.postValue(
            Resource.Success(
                (result.data as? List<*>)?.firstOrNull() as LinkedHashMap<String, ArrayList<FileGroup>>?
            )
        )
    } else {
        fileGroupMapLiveData.postValue(
            Resource.Failure(
                (result as? Resource.Failure<*>)?.throwable
            )
        )
    }
}
