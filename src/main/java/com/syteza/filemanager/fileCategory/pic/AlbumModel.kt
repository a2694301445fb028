/*
 * Describes one photo folder: its path, its photos and a separately supplied count.
 */
package com.syteza.filemanager.fileCategory.pic

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.controller.FolderNames
import java.io.File

data class AlbumModel(
    val filePath: String,
    val photoList: List<FileInfo>,
    val number: Int,
) {
    /**
     * Empty when photoList is empty.
     */
    val coverPath: String
        get() = photoList.firstOrNull()?.filePath.orEmpty()

    /**
     * Falls back to the path's last segment when there is no subtitle.
     */
    val displayName: String
        get() = FolderNames.getFolderSubtitle(filePath) ?: File(filePath).name
}
