/*
 * Sorts file groups in place with FileGroupComparator and returns the same list.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.absstorage.FileGroup

suspend fun sortFileGroup(list: ArrayList<FileGroup>?): ArrayList<FileGroup>?{
    // A null list or one with fewer than two groups is returned unchanged.
    if (!list.isNullOrEmpty() && list.size > 1) {
        list.sortWith(FileGroupComparator())
    }
    return list
}
