/*
 * Describes one item moved to the recycle area as a Room row in recycle_file, carrying both its
 * original location and its trashed location, and lets it be passed between components as a
 * Parcelable or printed as JSON. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so adding a field means adding it at the same position in both, and
 * to the table's migration. toString delegates to toJson.
 */
package com.syteza.filemanager.mirror.data.entities

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("ParcelCreator")
@Entity(
    tableName = "recycle_file",
    indices = [Index(unique = true, value = ["trashedFilePath"])]
)
class RecycleFile constructor() : Parcelable {
    /**
     * Reads back the sequence writeToParcel produced; fileId goes through readValue because
     * writeValue stores a type tag ahead of the value, which lets a null Long survive the round
     * trip.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        fileId = parcel.readValue(Long::class.java.classLoader) as? Long
        modifiedTimeMillis = parcel.readLong()
        createTime = parcel.readLong()
        oriFileName = parcel.readString().toString()
        oriFilePath = parcel.readString().toString()
        oriFileExt = parcel.readString()
        oriFileType = parcel.readInt()
        oriFileSize = parcel.readLong()
        oriFileCount = parcel.readInt()
        mimeType = parcel.readString()
        trashedFileName = parcel.readString().toString()
        trashedFilePath = parcel.readString().toString()
        trashedTime = parcel.readLong()
        recoverFromScan = parcel.readByte() != 0.toByte()
        isDocumentFile = parcel.readByte() != 0.toByte()
    }

    /**
     * With autoGenerate, an id of 0 at insert time tells Room to let SQLite assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    var id = 0L

    var fileId:Long? = 0L

    var modifiedTimeMillis =0L

    var createTime =0L

    var oriFileName = ""

    var oriFilePath = ""

    var oriFileExt: String? = ""

    var oriFileType = 0

    var oriFileSize = 0L

    var oriFileCount = 0

    var mimeType: String? = null

    var trashedFileName = ""

    /**
     * Unique across the table because of the index declared on the entity, so no two rows can hold
     * the same trashed path.
     */
    var trashedFilePath = ""

    var trashedTime = 0L

    var recoverFromScan = false

    var isDocumentFile = false


    fun getIsFolder(): Boolean {
        // 文件类型100表示文件夹
        return oriFileType == 100
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeValue(fileId)
        parcel.writeLong(modifiedTimeMillis)
        parcel.writeLong(createTime)
        parcel.writeString(oriFileName)
        parcel.writeString(oriFilePath)
        parcel.writeString(oriFileExt)
        parcel.writeInt(oriFileType)
        parcel.writeLong(oriFileSize)
        parcel.writeInt(oriFileCount)
        parcel.writeString(mimeType)
        parcel.writeString(trashedFileName)
        parcel.writeString(trashedFilePath)
        parcel.writeLong(trashedTime)
        parcel.writeByte(if (recoverFromScan) 1.toByte() else 0.toByte())
        parcel.writeByte(if (isDocumentFile) 1.toByte() else 0.toByte())
    }

    /**
     * Named CREATOR so the Android Parcelable machinery can find it on the class; it rebuilds
     * items through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<RecycleFile> {
        override fun createFromParcel(parcel: Parcel): RecycleFile {
            return RecycleFile(parcel)
        }

        override fun newArray(size: Int): Array<RecycleFile?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Keys match the property names. JSONObject.put removes the key when given null, so a null
     * fileId, oriFileExt or mimeType is absent from the output rather than written as null.
     */
    fun toJson(): String {
        var json = JSONObject()
        try {
            json.put("id", id)
            json.put("fileId", fileId)
            json.put("modifiedTimeMillis", modifiedTimeMillis)
            json.put("createTime", createTime)
            json.put("oriFileName", oriFileName)
            json.put("oriFilePath", oriFilePath)
            json.put("oriFileExt", oriFileExt)
            json.put("oriFileType", oriFileType)
            json.put("oriFileSize", oriFileSize)
            json.put("oriFileCount", oriFileCount)
            json.put("mimeType", mimeType)
            json.put("trashedFileName", trashedFileName)
            json.put("trashedFilePath", trashedFilePath)
            json.put("trashedTime", trashedTime)
            json.put("recoverFromScan", recoverFromScan)
            json.put("isDocumentFile", isDocumentFile)
        } catch (e:JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    override fun toString(): String {
        return toJson()
    }
}
