/*
 * Lists the direct children of a tree DocumentFile as FileInfo entries, skipping recycle-bin files
 * and, unless showHidden is set, dot-prefixed names. It then sorts the list through the repository
 * and wraps it in a Resource.
 */
package com.syteza.filemanager.model

import androidx.documentfile.provider.DocumentFile
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.sort.Sort

suspend fun queryAndroidData(
    treeDocumentFile: DocumentFile,
    repository: StorageRepository,
    sortType: Sort.SortType,
    orderType: Sort.OrderType,
    showHidden: Boolean
): Resource<List<FileInfo>> {
    return try {
        val fileList = mutableListOf<FileInfo>()
        treeDocumentFile.listFiles().forEach { doc ->
            val isFileRecycled = FileUtils.isRecycleFile(doc.name)
            // A null name counts as not hidden, because the null-safe check gives null, which is
            // not true.
            if (!isFileRecycled && (showHidden || doc.name?.startsWith(".") != true)){
                fileList.add(
                    repository.createFileInfo(
                        doc,
                        showHidden
                    )
                )
            }
        }
        repository.sortCategory(fileList,sortType,orderType)
        Resource.Success(fileList)
    } catch (e: Throwable) {
        // Any Throwable from listing, building entries or sorting comes back as Failure instead of
        // being thrown.
        Resource.Failure(e)
    }
}
