package com.syteza.filemanager.pathBrowser

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.sort.Sort
import kotlinx.coroutines.CoroutineScope

/**
 * Orders by the model's current type and orderType; completion should run first so size and time
 * keys are filled.
 */
suspend fun CoroutineScope.sortFileList(
    fileList: List<FileInfo>,
    model: PathBrowserViewModel
): List<FileInfo> {
    return Sort.instance.sortFileInfos(fileList, model.type, model.orderType)
}
