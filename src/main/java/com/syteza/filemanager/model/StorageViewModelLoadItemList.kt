/*
 * Loads a directory listing into fileListLiveData, either with one repository call or page by
 * page. Unpaged successes are filtered through filterNonLocal and filterOutSafeBox before posting,
 * and other results are posted as returned. Paged loading keeps requesting while the repository
 * returns PageResult values with a non-null nextKey. Each page is appended to a shared
 * CopyOnWriteArrayList, and an IO job is started that re-merges all pages through awaitPages, so
 * the posted list grows as pages arrive.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.PageResult
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.SingleRunner

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal suspend fun StorageViewModel.loadItemList(
    pageAble: Boolean,
    storage: IStorage,
    path: String,
    sort: Sort.SortType,
    order: Sort.OrderType,
    scope: CoroutineScope,
) {
    if (!pageAble) {
        LogUtil.d("loaddebug", "load")
        val res: Resource<List<FileInfo>> = storageRepository.getItemList(
            storage,
            path,
            sort,
            order
        )
        if (res is Resource.Success) {
            // A Success with null data is treated as an empty listing.
            val data = res.data ?: emptyList()
            fileListLiveData.postValue(Resource.Success(
                data = filterOutSafeBox(filterNonLocal(data))
            ))
        } else {
            fileListLiveData.postValue(res)
        }
    } else {
        val runner = SingleRunner()
        val filePageStore = CopyOnWriteArrayList<PageResult<Int, FileInfo>>()
        var page = 0L
        var pageSize = 50
        var index: Resource<List<FileInfo>> =
            storageRepository.getItemList(storage, path, sort, order, page, pageSize)
        while (true) {
            if (index is PageResult<*, *>) {
                filePageStore.add(index as PageResult<Int, FileInfo>)
                // page is an item offset rather than a page number: it advances by pageSize, so
                // requests start at 0, then 50, then 100.
                page += pageSize
                LogUtil.d(
                    "StorageViewModel",
                    "getItemList start $page ${Thread.currentThread()}"
                )
                // each loaded page triggers a re-merge of all pages collected so far
                LogUtil.d(
                    "StorageViewModel",
                    "getItemList last concat complete " +
                            "${
                                scope.async(Dispatchers.IO) {
                                    awaitPages(runner, filePageStore, this)
                                }.isCompleted
                            } ${Thread.currentThread()}"
                )
                if (index.nextKey == null) {
                    break
                } else {
                    index =
                        storageRepository.getItemList(storage, path, sort, order, page, pageSize)
                }
            } else {
                // Any response that is not a PageResult, such as a failure, ends paging, and the
                // pages already stored stay with their merges.
                break
            }
        }
        // Failure is posted only when no page was stored, using the last response's throwable if
        // it was a Failure.
        if (filePageStore.size <= 0) {
            fileListLiveData.postValue(Resource.Failure((index as? Resource.Failure)?.throwable))
        }
    }
}
