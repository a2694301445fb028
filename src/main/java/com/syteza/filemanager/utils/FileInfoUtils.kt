/*
 * Extension helpers that read a BaseFileInfo by its deviceType and the runtime type of its file
 * field: FileInfo for local items, LcgFile for cloud items and RemoteDeviceFileListModel for
 * remote ones. Path, thumbnail, download id and availability all go through the three safe-cast
 * helpers, so an item whose file has another type yields null, an empty string or false. The
 * FileInfoUtils object exposes the same helpers as plain functions that take the item.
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

/**
 * Finds the first item a transfer progress event belongs to. A remote item matches when its
 * downloadID equals regId followed by uuid, so regId "r1" and uuid "u9" match "r1u9", and a null
 * part counts as empty. A cloud item matches when its fileId equals uuid; local items never match.
 */
fun List<BaseFileInfo>.findIndexByEvent(event: ProgressEvent): Pair<Int, BaseFileInfo>? {
    val index = indexOfFirst {
        when {
            it.deviceType == DeviceType.REMOTE -> {
                it.getRemoteModel()?.downloadID ==
                        "${event.regId ?: ""}${event.uuid ?: ""}"
            }

            it.deviceType == DeviceType.CLOUD -> {
                it.getCloudFile()?.fileId == event.uuid
            }

            else -> false
        }
    }
    // 没找到返回 null
    return if (index == -1) null else index to this[index]
}

fun BaseFileInfo.getRemoteDeRegId(): String? {
    return getRemoteModel()?.deRegId
}

/**
 * Remote download id first, then the cloud fileId as text; a local item gives an empty string.
 */
fun BaseFileInfo.getDownloadId(): String? {
    val remoteModel = getRemoteModel()
    if (remoteModel != null) {
        return remoteModel.downloadID
    }
    val cloudFile = getCloudFile()
    if (cloudFile != null) {
        return cloudFile.fileId.toString()
    }
    return ""
}

fun BaseFileInfo.getFileInfo(): FileInfo? {
    return this.file as? FileInfo
}

/**
 * Counts items per device type and maps the mix to an operation type; items of any other type are
 * not counted. An empty list gives LOCAL. Two local items plus one remote item fail every case
 * below, because localCount is above zero and cloudCount is zero, so they give MIX_ALL.
 */
fun List<BaseFileInfo>.resolveOperationType(): FileOperationType {
    var localCount = 0
    var cloudCount = 0
    var remoteCount = 0

    for (item in this) {
        when (item.deviceType) {
            DeviceType.LOCAL -> localCount++
            DeviceType.CLOUD -> cloudCount++
            DeviceType.REMOTE -> remoteCount++
            else -> {}
        }
    }

    return when {
        cloudCount == 0 && remoteCount == 0 -> FileOperationType.LOCAL
        localCount == 0 && cloudCount != 0 && remoteCount == 0 -> FileOperationType.CLOUD
        localCount == 0 && cloudCount == 0 && remoteCount > 0 -> FileOperationType.REMOTE
        localCount == 0 && cloudCount > 0 && remoteCount > 0 -> FileOperationType.MIX_REMOTE
        localCount > 0 && cloudCount > 0 && remoteCount == 0 -> FileOperationType.LOCAL_CLOUD
        else -> FileOperationType.MIX_ALL
    }
}

/**
 * Tries the local path, then the cloud fullPath, then the remote localfileid, without checking
 * deviceType; if none is set the result is an empty string.
 */
fun BaseFileInfo.getFilePath(): String {
    return this.getFileInfo()?.filePath ?: this.getCloudFile()?.fullPath
    ?: this.getRemoteModel()?.localfileid ?: ""
}

fun BaseFileInfo.getCloudFile(): LcgFile? {
    return this.file as? LcgFile
}

fun BaseFileInfo.getRemoteModel(): RemoteDeviceFileListModel? {
    return this.file as? RemoteDeviceFileListModel
}

/**
 * Cloud thumbUrl first, then the remote thumbnail; a local item gives null.
 */
fun BaseFileInfo.getThumbnail(): String? {
    return this.getCloudFile()?.thumbUrl ?: this.getRemoteModel()?.thumbnail
}

/**
 * Picks by deviceType; a local item returns its own file path, so the image loader reads the file
 * itself.
 */
fun BaseFileInfo.getThumbnailUrl(): String {
    return when {
        deviceType == DeviceType.LOCAL -> this.getFileInfo()?.filePath ?: ""
        deviceType == DeviceType.CLOUD -> this.getCloudFile()?.thumbUrl ?: ""
        deviceType == DeviceType.REMOTE -> this.getRemoteModel()?.thumbnail ?: ""
        else -> ""
    }
}

fun BaseFileInfo.isCloud(): Boolean {
    return deviceType == DeviceType.CLOUD
}

/**
 * Local items and any other type count as available. A remote item is available when
 * RemoteTaskUtil finds a local copy for its registration id, file id, name, size and time, with
 * null text fields passed as empty. A cloud item asks CloudRepository; a missing model gives
 * false.
 */
fun BaseFileInfo.isAvailable(): Boolean {
    return when {
        deviceType == DeviceType.REMOTE -> {
            val model = this.getRemoteModel() ?: return false
            RemoteTaskUtil.getLocalPath(
                model.deRegId ?: "", model.localfileid ?: "", model.name ?: "",
                model.size, model.modifyTime
            ) != null
        }

        deviceType == DeviceType.CLOUD -> {
            val cloudFile = this.getCloudFile() ?: return false
            CloudRepository.isDownloaded(cloudFile)
        }

        else -> true
    }
}

fun BaseFileInfo.isRemote(): Boolean {
    return deviceType == DeviceType.REMOTE
}

/**
 * The helpers above in the form that the list and search code calls them:
 * FileInfoUtils.toFileInfo(item) and so on.
 */
object FileInfoUtils {

    fun toFileInfo(item: BaseFileInfo): FileInfo? = item.getFileInfo()

    fun toLcgFile(item: BaseFileInfo): LcgFile? = item.getCloudFile()

    fun toRemoteModel(item: BaseFileInfo): RemoteDeviceFileListModel? = item.getRemoteModel()

    /**
     * Same result as toRemoteModel.
     */
    fun toRemoteDeviceFile(item: BaseFileInfo): RemoteDeviceFileListModel? = item.getRemoteModel()

    /**
     * Checks only deviceType, not whether the file field is a FileInfo.
     */
    fun isLocalFile(item: BaseFileInfo): Boolean = item.deviceType == DeviceType.LOCAL

    fun isCloud(item: BaseFileInfo): Boolean = item.isCloud()

    fun isCloudFile(item: BaseFileInfo): Boolean = item.isCloud()

    fun isRemote(item: BaseFileInfo): Boolean = item.isRemote()

    fun isRemoteDeviceFile(item: BaseFileInfo): Boolean = item.isRemote()

    /** True when a remote or cloud file has a local copy that can be opened at once. */
    fun isDownloaded(item: BaseFileInfo): Boolean = item.isAvailable()

    /**
     * Same check as isDownloaded.
     */
    fun isLocalCached(item: BaseFileInfo): Boolean = item.isAvailable()

    fun getFilePath(item: BaseFileInfo): String = item.getFilePath()

    /** What Glide loads for the item: the local path, or the cloud or remote thumbnail. */
    fun getLoadModel(item: BaseFileInfo): String = item.getThumbnailUrl()

    /**
     * Same value as getLoadModel.
     */
    fun getLoadSource(item: BaseFileInfo): String = item.getThumbnailUrl()

    fun getOperationType(items: List<BaseFileInfo>): FileOperationType = items.resolveOperationType()

    fun findByEvent(items: List<BaseFileInfo>, event: ProgressEvent): Pair<Int, BaseFileInfo>? =
        items.findIndexByEvent(event)
}
