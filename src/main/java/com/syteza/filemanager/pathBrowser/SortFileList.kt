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
    return Sort.sortFileInfos(fileList, model.sortType, model.orderType)
}

/**
 * Sorts the file list using the specified sort type and order type.
 *
 * @param model The PathBrowserViewModel containing the file list data.
 * @param sortType The type of sorting to apply.
 * @param orderType The order in which to sort the files.
 * @return The file list sorted according to the given parameters.
 */
fun sortFileList(model: PathBrowserViewModel, sortType: Sort.SortType, orderType: Sort.OrderType): List<FileInfo> {
    // Retrieve the current file list from the model, if available
    val currentFileList = model.fileListLiveData.value?.data

    // Use the current file list or an empty list if there is none
    val sortedFileList = currentFileList ?: emptyList()

    // Sort the file list using the specified sort type and order type
    return Sort.sortFileInfos(sortedFileList, sortType, orderType)
}
