/*
 * Describes one file or folder in two forms: a Room row in the secret_file table and a Parcelable
 * that can be passed between Android components. Fields marked @Ignore exist only in memory.
 * writeToParcel and the Parcel constructor must use the same field order. realFileCount reaches
 * back into the database through SafeBoxDbManager each time it is read.
 */
package com.lenovo.leos.cloud.lcp.safeBox.data.entry

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil

@Entity(tableName = "secret_file")
class SecretFileInfo() : Parcelable {
    var isDir: Boolean = false//是否是文文件夹
    var isHidden: Boolean = false//是否是隐藏
    var isCheck: Boolean = false //是否选中
    var fileName: String? = null//文件名称
    var filePath: String? = null //文件路径
    var fileSize: Long = 0L//文件大小
    var modifiedTimeMillis: Long = 0L//上次修改时间
    /**
     * Kept out of the table and never written to the parcel, so icon is always null after
     * unparcelling.
     */
    @Ignore var icon: Drawable? = null
    /**
     * Ignored by Room but carried through the parcel as one byte.
     */
    @Ignore var hasThumb: Boolean=false
    var fileCount: Int=0
    @Ignore var videoTime: Long=0L

    /**
     * These boxed nullable types map to nullable columns. The parcel code uses writeValue and
     * readValue for the non-String ones so that null survives the round trip.
     */
    var sFileName:String? = null
    var  sFilePath:String? = null
    var sFileSize:Long? = null
    var  sCoverPath:String? = null
    var sModifyTime:Long? = null
    var  sPreviewPath:String? = null
    var sBelong:String? = null
    var  sFileCount:Int? = null
    var sPathLevel:Int? = null
    var  sStatus:Boolean? = null
    /**
     * With autoGenerate, an id of 0 counts as unset, so inserting a row that still has the default
     * 0 makes SQLite assign a new id.
     */
    @ColumnInfo(name ="id")
    @PrimaryKey(autoGenerate = true)
    var id: Long=0L

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * only one side shifts, and so corrupts, every field read after it.
     */
    @Ignore
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        isDir = parcel.readByte() != 0.toByte()
        isHidden = parcel.readByte() != 0.toByte()
        isCheck = parcel.readByte() != 0.toByte()
        fileName = parcel.readString()
        filePath = parcel.readString()
        fileSize = parcel.readLong()
        modifiedTimeMillis = parcel.readLong()
        hasThumb = parcel.readByte() != 0.toByte()
        fileCount = parcel.readInt()
        videoTime = parcel.readLong()
        sFileName = parcel.readString()
        sFilePath = parcel.readString()
        // readValue returns the boxed value or null, matching writeValue. The safe cast gives null
        // rather than throwing if the stored type differs.
        sFileSize = parcel.readValue(Long::class.java.classLoader) as? Long
        sCoverPath = parcel.readString()
        sModifyTime = parcel.readValue(Long::class.java.classLoader) as? Long
        sPreviewPath = parcel.readString()
        sBelong = parcel.readString()
        sFileCount = parcel.readValue(Int::class.java.classLoader) as? Int
        sPathLevel = parcel.readValue(Int::class.java.classLoader) as? Int
        sStatus = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }



    /**
     * Fills the plain and s-prefixed fields for a stored entry. isHidden, isCheck, fileCount,
     * hasThumb, videoTime and id keep their defaults.
     */
    @Ignore
    constructor(
        isDir: Boolean,
        fileName: String,
        filePath: String,
        fileSize: Long,
        modifiedTimeMillis: Long,
        sFileName:String,
        sFilePath:String,
        sFileSize:Long,
        sCoverPath: String?,
        sModifyTime:Long,
        sPreviewPath: String?,
        sBelong:String?,
        sFileCount:Int?,
        sPathLevel:Int,
        sStatus:Boolean
    ) :this(){
        this.isDir = isDir
        this.fileName = fileName
        this.filePath = filePath
        this.fileSize = fileSize
        this.modifiedTimeMillis = modifiedTimeMillis
        this.sFileName = sFileName
        this.sFilePath = sFilePath
        this.sFileSize = sFileSize
        this.sCoverPath = sCoverPath
        this.sModifyTime = sModifyTime
        this.sPreviewPath = sPreviewPath
        this.sBelong = sBelong
        this.sFileCount = sFileCount
        this.sPathLevel = sPathLevel
        this.sStatus = sStatus
    }

    /**
     * Fills only the plain listing fields, so every s-prefixed field stays null.
     */
    @Ignore
    constructor(
        isDir: Boolean,
        isHidden: Boolean,
        isCheck: Boolean,
        fileName: String?,
        filePath: String?,
        fileSize: Long,
        modifiedTimeMillis: Long,
        fileCount: Int
    ):this(){
        this.isDir = isDir
        this.isHidden = isHidden
        this.isCheck = isCheck
        this.fileName = fileName
        this.filePath = filePath
        this.fileSize = fileSize
        this.modifiedTimeMillis = modifiedTimeMillis
        this.fileCount = fileCount

    }
    /**
     * Sets the byte layout that the Parcel constructor reads back: id first, then the plain
     * fields, then the s-prefixed ones.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // Each Boolean is written as 1 or 0, and the reader treats any non-zero byte as true.
        parcel.writeByte(if (isDir) 1 else 0)
        parcel.writeByte(if (isHidden) 1 else 0)
        parcel.writeByte(if (isCheck) 1 else 0)
        parcel.writeString(fileName)
        parcel.writeString(filePath)
        parcel.writeLong(fileSize)
        parcel.writeLong(modifiedTimeMillis)
        parcel.writeByte(if (hasThumb) 1 else 0)
        parcel.writeInt(fileCount)
        parcel.writeLong(videoTime)
        parcel.writeString(sFileName)
        parcel.writeString(sFilePath)
        parcel.writeValue(sFileSize)
        parcel.writeString(sCoverPath)
        parcel.writeValue(sModifyTime)
        parcel.writeString(sPreviewPath)
        parcel.writeString(sBelong)
        parcel.writeValue(sFileCount)
        parcel.writeValue(sPathLevel)
        parcel.writeValue(sStatus)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Computed on every read and never stored. For a directory with a non-null sFilePath, it calls
     * the DAO's getDirFileCount with that path and the level from SafeBoxFileUtil.getFolderLevel.
     * Any other entry gives 0. The query runs on the calling thread.
     */
    val realFileCount: Int
        get() {
            // Copying to a local lets the null check smart-cast, since a mutable property could
            // change between the check and the use.
            val path = this.sFilePath
            return if (this.isDir && path != null) {
                val dao = SafeBoxDbManager.getInstance().secretFileDao
                dao.getDirFileCount(path, SafeBoxFileUtil.getFolderLevel(path))
            } else {
                0
            }
        }

    override fun toString(): String {
        // Unlike the parcel, this text includes icon.
        return "SecretFile(id=$id, isDir=$isDir, isHidden=$isHidden, isCheck=$isCheck, fileName=$fileName, filePath=$filePath, fileSize=$fileSize, modifiedTimeMillis=$modifiedTimeMillis, icon=$icon, hasThumb=$hasThumb, fileCount=$fileCount, videoTime=$videoTime, sFileName=$sFileName, sFilePath=$sFilePath, sFileSize=$sFileSize, sCoverPath=$sCoverPath, sModifyTime=$sModifyTime, sPreviewPath=$sPreviewPath, sBelong=$sBelong, sFileCount=$sFileCount, sPathLevel=$sPathLevel, sStatus=$sStatus)"
    }

    /**
     * Named CREATOR so that Android finds the static CREATOR field the Parcelable contract
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<SecretFileInfo> {
        override fun createFromParcel(parcel: Parcel): SecretFileInfo {
            return SecretFileInfo(
                parcel
            )
        }

        override fun newArray(size: Int): Array<SecretFileInfo?> {
            // The array starts with every element null; callers fill it in.
            return arrayOfNulls(size)
        }
    }

}
