/*
 * Loads the file groups of a category into localFileGroupsLiveData. Without paging, one repository
 * query is posted as is. With paging, pages of 50 are fetched in sequence, and after each page an
 * async job rebuilds the merged group list from every page fetched so far and posts it. Fetching
 * stops when a page has no next key or the repository returns something other than a PageResult. A
 * Failure is posted only when not even the first page arrived.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.PageResult
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.SingleRunner
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

internal suspend fun StorageViewModel.runQueryCategory(
    scope: CoroutineScope,
    pageAble: Boolean,
    sortType: Sort.SortType,
    orderType: Sort.OrderType,
    categoryName: String
) {
    if (!pageAble) {
        LogUtil.d("jdoe", "query")
        localFileGroupsLiveData.postValue(
            storageRepository.queryCategory(
                sortType,
                orderType,
                categoryName = categoryName
            )
        )
        return
    }
    // Offset grows by the fixed limit, not by the real page size, so requests start at 0, 50, 100,
    // and so on.
    var offset: Long = 0
    // A copy-on-write list lets merge jobs on Dispatchers.Default iterate safely while this loop
    // keeps appending pages.
    val pageResults = CopyOnWriteArrayList<PageResult<Int, FileGroup>>()
    val singleRunner = SingleRunner()
    val limit = 50
    LogUtil.d("jdoe", "start: $offset")
    var resultFiles = storageRepository.queryCategory(sortType, orderType, offset, limit, categoryName)
    // Any non-page result, such as a Failure, ends the loop and falls through to the empty check
    // below.
    while (resultFiles is PageResult<*, *>) {
        val pageResult = resultFiles as PageResult<Int, FileGroup>
        pageResults.add(pageResult)
        offset += limit
        LogUtil.d("StorageViewModel", "queryCategory start $offset")
        // Merges all pages loaded so far into groups by name; merges run one after another
        val merge = scope.async(Dispatchers.Default) {
            singleRunner.runExclusive {
                // Each merge starts from scratch, so after the third page the posted list covers
                // pages one to three. LinkedHashMap keeps group names in first-seen order.
                val groupNameToGroup = LinkedHashMap<String, FileGroup>()
                for (p in pageResults) {
                    // If the scope is cancelled, the merge returns without posting a partial list.
                    if (!isActive) {
                        return@runExclusive
                    }
                    p.data?.let { files ->
                        for (fileGroup in files) {
                            if (!isActive) {
                                return@runExclusive
                            }
                            val groupName = fileGroup.groupName
                            val localFileGroup = groupNameToGroup.getOrPut(groupName) {
                                FileGroup().also { it.groupName = fileGroup.groupName }
                            }
                            // A group split across pages keeps the largest lastestTime of its
                            // parts.
                            if (localFileGroup.lastestTime < fileGroup.lastestTime) {
                                localFileGroup.lastestTime = fileGroup.lastestTime
                            }
                            localFileGroup.fileInfos
                                .addAll(filterNonLocal(fileGroup.fileInfos))
                        }
                    }
                }
                val fileGroups = ArrayList(groupNameToGroup.values)
                if (isActive) {
                    LogUtil.d("StorageViewModel", "queryCategory post value ${Thread.currentThread()}")
                    localFileGroupsLiveData.postValue(Resource.Success(fileGroups))
                }
            }
        }
        // The merge is not awaited, so the next page is fetched while it runs.
        LogUtil.d("StorageViewModel", "queryCategory last concat complete ${merge.isCompleted} ${Thread.currentThread()}")
        if (pageResult.nextKey == null) {
            LogUtil.d("StorageViewModel", "queryCategory finish $offset")
            // Returning here skips the failure check, so finishing normally never posts a Failure.
            return
        }
        LogUtil.d("jdoe", "start: $offset")
        resultFiles = storageRepository.queryCategory(sortType, orderType, offset, limit, categoryName)
    }
    // The list is empty only when the first query was not a page. A failure on a later page posts
    // nothing, so the last merged list stays. The throwable is null if the result was not a
    // Resource.Failure.
    if (pageResults.size <= 0) {
        localFileGroupsLiveData.postValue(Resource.Failure((resultFiles as? Resource.Failure<*>)?.throwable))
    }
}
