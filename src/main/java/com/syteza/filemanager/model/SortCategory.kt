/*
 * Sorts a FileInfo list by the given sort field and order through Sort.sortFileInfos, and returns
 * an empty list for null input.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.sort.Sort

suspend fun sortCategory(
    list: List<FileInfo>?,
    sortType: Sort.SortType,
    orderType: Sort.OrderType
): List<FileInfo> {
    return if (list != null) {
        Sort.sortFileInfos(list, sortType, orderType)
            .toMutableList()
    }
    else emptyList()
}
