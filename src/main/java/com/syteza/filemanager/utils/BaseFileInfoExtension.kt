/*
 * Extension helpers that interpret a BaseFileInfo by its deviceType (LOCAL, CLOUD or REMOTE) and
 * cast its file payload to the matching concrete type. They supply an image source, a downloaded
 * check, and matching of progress events to list entries. They also classify a selection into a
 * FileOperationType. A payload that fails its cast is treated as absent rather than throwing.
 */
package com.syteza.filemanager.utils

import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile

fun BaseFileInfo.imageUri() : String{
    // Picks the field per device type: local path, cloud thumbUrl or remote thumbnail; a
    // mismatched payload or any other type yields "".
    if (deviceType == DeviceType.LOCAL) return (file as? FileInfo)?.filePath ?: ""
    else if (deviceType == DeviceType.CLOUD) return (file as? LcgFile)?.thumbUrl ?: ""
    else if (deviceType == DeviceType.REMOTE) return (file as? RemoteDeviceFileListModel)?.thumbnail ?: ""
    return ""
}

@Deprecated("the same as in FileInfoUtils.kt, which callers use", level = DeprecationLevel.HIDDEN)
fun BaseFileInfo.isCloud() = deviceType == DeviceType.CLOUD

@Deprecated("the same as in FileInfoUtils.kt, which callers use", level = DeprecationLevel.HIDDEN)
fun BaseFileInfo.isRemote() = deviceType == DeviceType.REMOTE

/**
 * Only remote and cloud files can be missing locally; every other device type returns true.
 */
fun BaseFileInfo.isDownloaded() : Boolean{
    if (deviceType == DeviceType.REMOTE){
        val info = getRemoteFileListModel() ?: return false
        // Null id, local id or name become "" before the lookup, and a non-null local path counts
        // as downloaded.
        return RemoteTaskUtil.getLocalPath(info.deRegId ?: "",info.localfileid ?: "",info.name ?: "",info.size, info.modifyTime) != null
    }else if (deviceType == DeviceType.CLOUD){
        val file = getLcgFile() ?: return false
        return CloudRepository.isDownloaded(file)
    }
    return true
}

fun BaseFileInfo.getRemoteFileListModel() = file as? RemoteDeviceFileListModel

fun BaseFileInfo.getLcgFile() = file as? LcgFile

@Deprecated("the same as in FileInfoUtils.kt, which callers use", level = DeprecationLevel.HIDDEN)
fun BaseFileInfo.getFileInfo() = file as? FileInfo


/**
 * Returns the index and item of the first entry the event refers to, or null when none matches.
 */
fun List<BaseFileInfo>.findByProgressEvent(event: ProgressEvent): Pair<Int, BaseFileInfo>? {
    val index = indexOfFirst {
        when {
            it.deviceType == DeviceType.REMOTE -> {
                // Remote entries are keyed by regId followed directly by uuid, e.g. regId "r1" and
                // uuid "u2" must equal downloadID "r1u2"; a null part contributes "".
                val id = (event.regId ?: "") + (event.uuid ?: "")
                val listModel = it.getRemoteFileListModel()
                return@indexOfFirst listModel?.downloadID == id
            }

            it.deviceType == DeviceType.CLOUD -> {
                val file = it.getLcgFile()
                // Cloud entries match on fileId alone against the event uuid.
                return@indexOfFirst file?.fileId == event.uuid
            }

            else -> false
        }
    }
    if (index == -1) {
        return null
    }
    return Pair(index, get(index))
}


/**
 * Counts items per device type; items of any other type are counted nowhere.
 */
fun List<BaseFileInfo>.getFileOperationType(): FileOperationType {
    var localCount = 0
    var cloudCount = 0
    var remoteDeviceCount = 0
    for (item in this) {
        when {
            item.deviceType == DeviceType.LOCAL -> {
                localCount++
            }
            item.deviceType === DeviceType.CLOUD -> {
                cloudCount++
            }

            item.deviceType == DeviceType.REMOTE -> {
                remoteDeviceCount++
            }
        }
    }
    // No cloud and no remote items gives LOCAL, which includes an empty list.
    return if (cloudCount == 0 && remoteDeviceCount == 0) {
        FileOperationType.LOCAL
    } else if (localCount == 0 && cloudCount != 0 && remoteDeviceCount == 0) {
        FileOperationType.CLOUD
    } else if (localCount == 0 && cloudCount == 0 && remoteDeviceCount > 0) {
        FileOperationType.REMOTE
    } else if (localCount == 0 && cloudCount > 0 && remoteDeviceCount > 0) {
        FileOperationType.MIX_REMOTE
    } else if (localCount > 0 && cloudCount > 0 && remoteDeviceCount == 0) {
        FileOperationType.LOCAL_CLOUD
    } else {
        FileOperationType.MIX_ALL
    }
}
