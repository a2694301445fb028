/*
 * Loads trashed-file records ordered by trash time and drops any record whose trashed copy no
 * longer exists. Any exception is returned as a Failure.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import java.io.File

fun getLocalRecycleFiles(): Resource<List<RecycleFile>> {
    // runCatching turns a database or file-check exception into Resource.Failure. A null DAO
    // result passes through as a Success holding null.
    return runCatching {
        val recycleFiles = FileIndexDBManager.getInstance(ContextUtil.getContext()).recycleDao.findAllOrderedByTrashedTime()
            ?.toMutableList()
        if (recycleFiles != null) {  //不存在的从array中剔除
            val toDelete = mutableListOf<RecycleFile>()
            recycleFiles.forEach {
                // A document-file record is dropped only when its path can be accessed and is
                // missing. If the path cannot be accessed, the record is kept, because its
                // existence cannot be checked.
                if (it.isDocumentFile) {
                    if (AndroidDataAccess.canAccess(ContextUtil.getContext(), it.trashedFilePath)) {
                        if (!AndroidDataAccess.exists(filePath = it.trashedFilePath)) {
                            LogUtil.d(
                                "GlobalRepository",
                                "find unavailable recycle Android/data file$it",
                                true
                            )
                            toDelete.add(it)
                        }
                    }
                } else {
                    if (!File(it.trashedFilePath).exists()) {
                        LogUtil.d(
                            "GlobalRepository",
                            "find unavailable recycle file$it",
                            true
                        )
                        toDelete.add(it)
                    }
                }
            }
            // Records to remove are collected first and removed after the loop, so the list is not
            // changed while it is being iterated.
            recycleFiles.removeAll(toDelete)
        }
        recycleFiles
    }.fold(
        onSuccess = { Resource.Success<List<RecycleFile>>(it) },
        onFailure = { Resource.Failure(it) }
    )
}
