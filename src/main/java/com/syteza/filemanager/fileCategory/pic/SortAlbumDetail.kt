/*
 * Sorts an album's files by the given field and direction by passing them straight to
 * Sort.sortFileInfos.
 */
package com.syteza.filemanager.fileCategory.pic

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.sort.Sort

fun sortAlbumDetail(
    albumDetails: List<FileInfo>,
    sortType: Sort.SortType,
    orderType: Sort.OrderType
): List<FileInfo> {
    return Sort.sortFileInfos(albumDetails, sortType, orderType)
}
