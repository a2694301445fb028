/*
 * Rebuilds the merged map from every stored page on each run, sorts each category's groups through
 * the repository and posts a Success. Checks of isActive between steps let a cancelled merge
 * return without posting.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.Resource
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Merges all loaded pages per category, joining groups with the same name, then posts the merged map.
internal suspend fun CoroutineScope.mergeCategoryPages(
    categoryGroupPageStore: CopyOnWriteArrayList<Map<String, ArrayList<FileGroup>>>,
    model: StorageViewModel,
) {
    val map = LinkedHashMap<String, ArrayList<FileGroup>>()
    for (page in categoryGroupPageStore) {
        if (!isActive) return
        for ((category, newGroups) in page) {
            if (!isActive) return
            // Categories keep the order in which they were first seen.
            val groups = map.getOrPut(category) { arrayListOf() }
            for (newGroup in newGroups) {
                if (!isActive) return
                // If one page gives group "A" with 2 files and a later page gives "A" with 3, the
                // merged "A" holds 5 files in page order.
                val oldGroup = groups.find { it.groupName == newGroup.groupName }
                    ?: FileGroup().apply {
                        groupName = newGroup.groupName
                    }.also(groups::add)
                oldGroup.fileInfos.addAll(newGroup.fileInfos)
            }
        }
    }
    for (groups in map.values) {
        if (!isActive) return
        model.storageRepository.sortFileGroup(groups)
    }
    if (!isActive) return
    LogUtil.d("StorageViewModel", "queryCategoryWithGroup post value ${Thread.currentThread()}")
    model.fileGroupMapLiveData.postValue(Resource.Success(map))
}
