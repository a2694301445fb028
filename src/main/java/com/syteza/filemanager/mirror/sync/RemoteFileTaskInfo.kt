/*
 * Holds one remote file task and lets it pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same eleven fields in the same order, so
 * adding, removing or reordering a field means changing both together. equals and hashCode cover
 * the same full field set, so two instances built from identical values match as map or set keys.
 */
package com.syteza.filemanager.mirror.sync

import android.os.Parcel
import android.os.Parcelable

/**
 * remoteTaskId is the only var, so it can be reassigned after construction; remoteLocalFileId is
 * the only parameter without a default and must always be supplied.
 */
class RemoteFileTaskInfo(
    var remoteTaskId: String? = "",
    val remoteLocalFileId: String,
    val fileName: String = "",
    val fileSize: Long = 0,
    val filePath: String? = "",
    val thumbnail: String? = "",
    val type: RemoteTaskUtil.TaskType = RemoteTaskUtil.TaskType.DOWNLOAD,
    val did: String = "",
    val modifiedTime: Long = 0L,
    val fileIndexId: String? = "",
    val downloadUrl: String? = "",
) : Parcelable {
    /**
     * Reads fields back in exactly the order writeToParcel writes them; remoteTaskId, filePath,
     * thumbnail and downloadUrl keep a read null, while the other string fields, fileIndexId
     * included, turn null into an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        RemoteTaskUtil.TaskType.valueOf(parcel.readInt()),
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString(),
    )

    override fun equals(other: Any?): Boolean {
        // Stops at the first differing field; for anything that is not a RemoteFileTaskInfo it
        // falls back to Any's identity comparison.
        when (other) {
            is RemoteFileTaskInfo -> {
                if (remoteTaskId != other.remoteTaskId) return false
                if (remoteLocalFileId != other.remoteLocalFileId) return false
                if (fileName != other.fileName) return false
                if (fileSize != other.fileSize) return false
                if (filePath != other.filePath) return false
                if (thumbnail != other.thumbnail) return false
                if (type != other.type) return false
                if (did != other.did) return false
                if (modifiedTime != other.modifiedTime) return false
                if (fileIndexId != other.fileIndexId) return false
                if (downloadUrl != other.downloadUrl) return false
                return true
            }

            else -> return super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // Folds in every field with the 31 multiplier, a null nullable field adding 0, over the
        // same fields equals checks, so equal objects hash alike.
        var result = remoteTaskId?.hashCode() ?: 0
        result = 31 * result + remoteLocalFileId.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + (filePath?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + did.hashCode()
        result = 31 * result + modifiedTime.hashCode()
        result = 31 * result + (fileIndexId?.hashCode() ?: 0)
        result = 31 * result + (downloadUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RemoteFileTaskInfo(remoteTaskId=$remoteTaskId, remoteLocalFileId=$remoteLocalFileId, fileName=$fileName, fileSize=$fileSize, filePath=$filePath, thumbnail=$thumbnail, type=$type, did=$did, modifiedTime=$modifiedTime, fileIndexId=$fileIndexId, downloadUrl=$downloadUrl)"
    }


    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(remoteTaskId)
        parcel.writeString(remoteLocalFileId)
        parcel.writeString(fileName)
        parcel.writeLong(fileSize)
        parcel.writeString(filePath)
        parcel.writeString(thumbnail)
        // The type is stored as its ordinal and rebuilt by RemoteTaskUtil.TaskType.valueOf from
        // that int, so the two must stay in agreement.
        parcel.writeInt(type.ordinal)
        parcel.writeString(did)
        parcel.writeLong(modifiedTime)
        parcel.writeString(fileIndexId)
        parcel.writeString(downloadUrl)
    }

    /**
     * Named CREATOR so the Android framework finds it when unparceling; newArray gives an array of
     * nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<RemoteFileTaskInfo> {
        override fun createFromParcel(parcel: Parcel): RemoteFileTaskInfo {
            return RemoteFileTaskInfo(parcel)
        }

        override fun newArray(size: Int): Array<RemoteFileTaskInfo?> {
            return arrayOfNulls(size)
        }
    }

}
