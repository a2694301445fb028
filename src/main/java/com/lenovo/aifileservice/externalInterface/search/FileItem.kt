/*
 * Describes one file hit of a file search (path, score, name, size, modification time) as a
 * Parcelable; the Parcel constructor and writeToParcel must list fields in the same order, because
 * the stream carries no field tags.
 */
package com.lenovo.aifileservice.externalInterface.search

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 文件
 */
@Keep
data class FileItem(
    /**
     * 文件路径
     */
    val filePath: String,

    /**
     * 该切片分数
     */
    val similarity: Double,

    /**
     * 文件名称
     */
    val fileName: String,

    /**
     * 文件大小
     */
    val fileSize: Long,

    /**
     * 文件修改时间
     */
    val fileModifiedTime: Long,

    ) : Parcelable {
    /**
     * Reads path, score, name, size and time in writeToParcel order; each readString result passes
     * through toString so it fits the non-null String parameters.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readDouble(),
        parcel.readString().toString(),
        parcel.readLong(),
        parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeDouble(similarity)
        parcel.writeString(fileName)
        parcel.writeLong(fileSize)
        parcel.writeLong(fileModifiedTime)
    }

    companion object CREATOR : Parcelable.Creator<FileItem> {
        override fun createFromParcel(parcel: Parcel): FileItem {
            return FileItem(parcel)
        }

        override fun newArray(size: Int): Array<FileItem?> {
            return arrayOfNulls(size)
        }
    }
}
