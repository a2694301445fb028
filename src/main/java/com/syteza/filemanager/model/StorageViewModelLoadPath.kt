/*
 * Lists Android data directories into fileListLiveData. For any path other than the Android data
 * root, it queries through a cached document tree, creating it from the path on first use, and
 * passes the ShowHidden preference. For the root itself, it picks a query by SDK level.
 */
package com.syteza.filemanager.model

import android.content.Context
import android.os.Build

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.sort.Sort

internal suspend fun StorageViewModel.loadPath(path: String, sort: Sort.SortType, order: Sort.OrderType) {
    if (path != AndroidDataAccess.getAndroidDataPath()) {
        // The tree is resolved only once; later calls reuse treeDocument even when path differs.
        if (treeDocument == null) {
            val albaceTree = AndroidDataAccess.getDocumentFile(ContextUtil.getContext(), path)
            if (albaceTree == null) { //if there is no document tree, path code should stop
                return
            }
            setTreeDocument(albaceTree)
        }
        treeDocument?.let {
            fileListLiveData.postValue(
                storageRepository.queryAndroidData(
                    it,
                    sort,
                    order,
                    ContextUtil.getContext().getSharedPreferences(
                        "Perference.Setting",
                        Context.MODE_PRIVATE
                    ).getBoolean("Perference.Setting.ShowHidden", false)
                )
            )
        }
    }
    //the Android data directory itself
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Android 13 and later use a query without sort, order or hidden flag, Android 11 and 12
        // pass all three, and older versions post nothing for the root.
        fileListLiveData.postValue(
            storageRepository.queryAndroidDataOn13()
        )
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        fileListLiveData.postValue(
            storageRepository.queryAndroidDataOn11Or12(
                sort,
                order,
                ContextUtil.getContext().getSharedPreferences(
                    "Perference.Setting",
                    Context.MODE_PRIVATE
                ).getBoolean("Perference.Setting.ShowHidden", false)
            )
        )
    }
}
