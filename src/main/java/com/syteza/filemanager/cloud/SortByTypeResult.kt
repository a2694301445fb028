/*
 * Splits the adapter's current results into vector-source items and zero-similarity items, then
 * sorts both with the category's saved sort settings.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.sort.Sort
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun SearchContentFragment.sortByTypeResult(): List<BaseInfo> {
    // Missing settings are created as DEFAULT, DESCEND and stored, so later calls for this
    // category reuse them.
    val sortModel = viewModel.getSortModelMap()[categoryId]
        ?: CloudViewModel.SortModel(sortType = Sort.SortType.DEFAULT, orderType = Sort.OrderType.DESCEND).apply {
            viewModel.getSortModelMap()[categoryId] = this
        }
    val pageData = CopyOnWriteArrayList<BaseInfo>().apply {
        addAll(adapter.getItems())
    }
    // Cleared first so that otherDatas holds only this pass; items that match neither check are
    // left out of the result.
    otherDatas.clear()
    val onSortData = ArrayList<BaseInfo>().apply {
        pageData.forEach { item ->
            if (IStorage.isDocOrFileNameVectorSource(item)) {
                otherDatas.add(item)
            } else if (IStorage.hasZeroSimilarity(item)) {
                add(item)
            }
        }
    }
    return Sort.sortBaseInfos(onSortData, otherDatas, sortModel.sortType, sortModel.orderType)
        .also { sortedData ->
            val items = sortedData.map { it.getSimilarity() }
            LogUtil.d("SearchContentFragment", "filterPageDataAndSort similarity $items")
        }
}
