/*
 * Sorts the model's current albumDetailList with Sort.sortFileInfos, and uses an empty list when
 * it holds no value.
 */
package com.syteza.filemanager.fileCategory.pic

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.sort.Sort

fun sortAlbums(
    model: AlbumViewModel, sortType: Sort.SortType, orderType: Sort.OrderType
): List<FileInfo> {
    val albums = model.albumDetailList.value ?: mutableListOf()
    return Sort.sortFileInfos(albums, sortType, orderType)
}
