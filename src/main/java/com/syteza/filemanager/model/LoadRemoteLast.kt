/*
 * Builds the recent-files timeline for a device. It fetches remote files when allowed, falls back
 * to the cached cloud list on failure, keeps the newest 1000 by modification time and groups them
 * by formatted date. The view model's cloudFiles acts as that cache and is replaced on each
 * successful fetch. The result is posted to timeGroupLiveData.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.storageimpl.LatestStorage
import java.util.TreeMap

private fun compareByModifiedTimeDesc(value1: BaseFileInfo, value2: BaseFileInfo): Int =
    value2.modifiedTime.compareTo(value1.modifiedTime)

private fun compareStringsReversed(o1: String, o2: String): Int = o2.compareTo(o1)

suspend fun loadRemoteLast(model: StorageViewModel, device: DeviceInfo) {
    val allFiles = ArrayList<BaseFileInfo>()
    // Without an sc device or a login, allFiles stays empty and an empty list is posted.
    if (device.isScDevice || LsfWrapper.isLoggedIn()) {
        when (val cloudResult = model.storageRepository.getRemoteLastFiles(device)) {
            is Resource.Success -> {
                cloudResult.data?.let { allFiles.addAll(it) }
                // A success with null data clears the cache as well.
                model.cloudFiles.clear()
                model.cloudFiles.addAll(allFiles)
            }
            is Resource.Failure -> {
                if (model.cloudFiles.size > 0) {
                    allFiles.addAll(model.cloudFiles)
                }
                LogUtil.w("StorageViewModel", "getLastCloudFiles error:${cloudResult.throwable?.message}")
            }
            else -> {}
        }
    }

    allFiles.sortWith { value1, value2 -> compareByModifiedTimeDesc(value1, value2) }
    // With 1500 files the first 1000, the newest, are kept as a subList view; with exactly 1000
    // the view covers the whole list.
    val last1000 = if (allFiles.size >= 1000) allFiles.subList(0, 1000) else allFiles

    val timeGroup = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareStringsReversed(o1, o2) })
    last1000.forEach { fileInfo ->
        val timeLine = LatestStorage.formatDate(fileInfo.modifiedTime)
        var group = timeGroup[timeLine]
        if (group == null) {
            group = BaseFileInfoGroup()
            group.groupName = timeLine
            group.lastestTime = fileInfo.modifiedTime
            timeGroup[timeLine] = group
        } else if (fileInfo.modifiedTime > group.lastestTime) {
            group.lastestTime = fileInfo.modifiedTime
        }
        group.fileInfos.add(fileInfo)
    }

    model.timeGroupLiveData.postValue(timeGroup.values.toList())
}
