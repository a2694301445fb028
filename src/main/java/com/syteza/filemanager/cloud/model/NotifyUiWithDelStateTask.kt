/*
 * Applies lock or removal changes to the view model's current search results in place. It then
 * emits a DeleteModel so that flow collectors can refresh.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

suspend fun CloudViewModel.notifyUiWithDelStateTask(type: Int, listLockIds: ArrayList<String>,
                                                    listRemoveIds: ArrayList<String>) {
    // Types 101 and 103 recompute each item's lock flag, 102 drops removed items, and any other
    // type only emits.
    when (type) {
        101 -> {
            searchResults?.forEach { item -> item.isLocked = listLockIds.contains(item.baseId) }
        }
        102 -> {
            // Removing through the iterator avoids concurrent modification errors during the loop.
            val iter = searchResults?.iterator()
            if (iter != null) {
                while (iter.hasNext()) {
                    val file = iter.next()
                    // Remote files are matched by "localfileid,deRegId", so id 7 with deRegId abc
                    // gives "7,abc"; other files are matched by baseId.
                    val key = if (file.deviceType == DeviceType.REMOTE) {
                        val remoteFile = file.file as RemoteDeviceFileListModel
                        remoteFile.localfileid.toString() + "," + remoteFile.deRegId
                    } else {
                        file.baseId
                    }
                    if (listRemoveIds.contains(key)) {
                        iter.remove()
                    }
                }
            }
        }
        103 -> {
            searchResults?.forEach { item -> item.isLocked = listLockIds.contains(item.baseId) }
        }
    }
    // Emitted even when searchResults is null; suspends until collectors accept it.
    searchFlow.emit(CloudViewModel.DeleteModel(type, listLockIds, listRemoveIds))
}
