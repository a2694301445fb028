/*
 * Builds one AlbumModel per path in albumPathList order, with number set to its file count; paths
 * missing from the map are skipped, but empty lists still give an album with number 0.
 */
package com.syteza.filemanager.fileCategory.pic

import com.syteza.filemanager.absstorage.FileInfo

fun mapDeferred(
    albumPathList: MutableList<String>, albumPathListMap: MutableMap<String, MutableList<FileInfo>>
): MutableList<AlbumModel> {
    val albumDetailList = albumPathList.map {
        val dataList1 = albumPathListMap[it]
        if (dataList1 != null) {
            AlbumModel(
                filePath = it, photoList = dataList1, number = dataList1.size
            )
        } else {
            null
        }
    }.filterNotNull()

    return albumDetailList.toMutableList()
}
