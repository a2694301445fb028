/*
 * Returns a copy of the model's current list without entries whose filePath is in removedIdList,
 * or an empty list when nothing is loaded.
 */
package com.syteza.filemanager.pathBrowser

import com.syteza.filemanager.absstorage.FileInfo

fun removeFilesFromList(model: PathBrowserViewModel, removedIdList: List<String>): List<FileInfo> {
    return model.fileListLiveData.value?.data?.toMutableList()?.apply {
        removeIf {
            removedIdList.contains(it.filePath)
        }
    } ?: emptyList()
}
