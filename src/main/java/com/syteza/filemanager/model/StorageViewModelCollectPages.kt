/*
 * Flattens the data of every stored page into one list, filtered through filterNonLocal and
 * filterOutSafeBox, and posts it as Success to fileListLiveData unless the scope stopped being
 * active.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.PageResult
import com.syteza.filemanager.absstorage.FileInfo

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal fun StorageViewModel.collectPages(
    filePageStore: CopyOnWriteArrayList<PageResult<Int, FileInfo>>,
    scope: CoroutineScope
) {
    val itemList = arrayListOf<FileInfo>()
    // Pages with null data add nothing; an inactive scope returns at once and posts nothing.
    for (index in filePageStore) {
        if (!scope.isActive) {
            return
        }
        index.data?.let {
            itemList.addAll(filterOutSafeBox(filterNonLocal(it)))
        }
    }
    if (scope.isActive) {
        fileListLiveData.postValue(Resource.Success(itemList))
    }
}
