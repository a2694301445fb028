/*
 * Describes one indexed file or directory as a Room row, with its path, size, timestamps, media
 * size, thumbnail and upload flags and owning user. The companion constants are the values written
 * to the sync, thumbUploaded and fileStatus columns. baseDataEquals compares only the file's own
 * properties, while equals and hashCode cover every column, the database id included. toJsonString
 * and toString give text forms of a row, and neither includes every column.
 */
package com.syteza.filemanager.mirror.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

/**
 * With no tableName given, Room names the table after the class, so renaming FileIndex renames its
 * table.
 */
@Entity
data class FileIndex(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,

    @ColumnInfo
    var fileId: Long = 0,

    @ColumnInfo
    var isDir: Boolean = false,

    @ColumnInfo
    var fileName: String? = null,

    @ColumnInfo
    var filePath: String,

    // 文件类型（本地索引用定义）
    @ColumnInfo
    var fileType: Int,

    // 文件后缀
    @ColumnInfo
    var fileSuffix: String? = "",

    @ColumnInfo
    var fileSize: Long = 0,

    // 单位ms
    @ColumnInfo
    var modifiedTimeMillis: Long = 0,

    @ColumnInfo
    var thumbPath: String? = null,

    @ColumnInfo
    var hasThumb: Boolean = false,

    @ColumnInfo
    var mediaTime: Long = 0,

    @ColumnInfo
    var height: Int = 0,

    @ColumnInfo
    var width: Int = 0,

    @ColumnInfo
    var mimeType: String? = null,

    @ColumnInfo
    var sourceName: String? = null,

    @ColumnInfo
    // 文件来源类型（本地索引用定义）
    var sourceType: Int = 0,

    @ColumnInfo
    var sync: Int = 0,

    @ColumnInfo
    var thumbUploaded: Int = 0,

    @ColumnInfo
    var fileStatus: Int = 1,

    @ColumnInfo
    var userId: Long = 0,
) {

    /**
     * Fills every primary-constructor parameter in declaration order. filePath gets an empty
     * string and fileType gets 0 because those two have no defaults. Adding, removing or
     * reordering a property means updating this list.
     */
    constructor() : this(0L, 0L, false, null, "", 0, "", 0L, 0L, null, false, 0L, 0, 0, null, null, 0, 0, 0, 1, 0L)

    companion object {
        // Values for thumbUploaded; a new row starts at THUMB_UNUPLOAD (0) because the property
        // defaults to 0.
        const val THUMB_UNUPLOAD = 0;
        const val THUMB_UPLOADED = 1;
        // Values for sync, which also defaults to SYNC_UNUPLOAD (0).
        const val SYNC_UNUPLOAD = 0;
        const val SYNC_UPLOADED = 1;
        // Values for fileStatus; its default of 1 equals FILE_STATUS_ADD, so a row built without a
        // status counts as added.
        const val FILE_STATUS_DEL = 0;
        const val FILE_STATUS_ADD = 1;
        const val FILE_STATUS_UPDATE = 2;
    }

    /**
     * Compares only fileId, fileName, fileSize, filePath, mimeType and modifiedTimeMillis. A
     * freshly scanned row with id 0 matches a stored row with id 42 if those six agree, whatever
     * their thumbnail, sync, status or user values, while a changed size or modification time
     * makes it return false.
     */
    fun baseDataEquals(fileIndex: FileIndex): Boolean {
        return fileId == fileIndex.fileId && fileName == fileIndex.fileName
                && fileSize == fileIndex.fileSize && filePath == fileIndex.filePath
                && mimeType == fileIndex.mimeType
                && modifiedTimeMillis == fileIndex.modifiedTimeMillis
    }

    /**
     * Writes 19 properties under their own names and leaves out isDir and hasThumb. org.json drops
     * a key whose value is null, so a null fileName gives no fileName key. If a put throws, the
     * remaining keys are skipped and the partial object is still returned.
     */
    fun toJsonString(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("id", id)
            jsonObj.put("fileId", fileId)
            jsonObj.put("fileName", fileName)
            jsonObj.put("filePath", filePath)
            jsonObj.put("fileType", fileType)
            jsonObj.put("fileSuffix", fileSuffix)
            jsonObj.put("fileSize", fileSize)
            jsonObj.put("modifiedTimeMillis", modifiedTimeMillis)
            jsonObj.put("thumbPath", thumbPath)
            jsonObj.put("mediaTime", mediaTime)
            jsonObj.put("height", height)
            jsonObj.put("width", width)
            jsonObj.put("mimeType", mimeType)
            jsonObj.put("sourceName", sourceName)
            jsonObj.put("sourceType", sourceType)
            jsonObj.put("sync", sync)
            jsonObj.put("thumbUploaded", thumbUploaded)
            jsonObj.put("fileStatus", fileStatus)
            jsonObj.put("userId", userId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }

    /**
     * Debug text of most properties; fileType, fileSuffix, thumbPath and fileStatus are not
     * printed.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("_id ").append(id)
            .append(" fileId ").append(fileId)
            .append(" isDir ").append(isDir)
            .append(" fileName ").append(fileName)
            .append(" filePath ").append(filePath)
            .append("fileSize ").append(fileSize)
            .append(" modifiedTimeMillis ").append(modifiedTimeMillis)
            .append(" hasThumb ").append(hasThumb)
            .append("mediaTime ").append(mediaTime)
            .append(" height ").append(height)
            .append(" width ").append(width)
            .append("mimeType ").append(mimeType)
            .append(" sourceName ").append(sourceName)
            .append(" sourceType ").append(sourceType)
            .append(" sync ").append(sync)
            .append(" thumbUploaded ").append(thumbUploaded)
            .append(" userId ").append(userId)
        return sb.toString()
    }

    /**
     * Compares all 21 properties, the database id included, so two rows for the same file stored
     * under different ids are unequal; baseDataEquals is the content-only comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileIndex) return false

        if (id != other.id) return false
        if (fileId != other.fileId) return false
        if (isDir != other.isDir) return false
        if (fileName != other.fileName) return false
        if (filePath != other.filePath) return false
        if (fileType != other.fileType) return false
        if (fileSuffix != other.fileSuffix) return false
        if (fileSize != other.fileSize) return false
        if (modifiedTimeMillis != other.modifiedTimeMillis) return false
        if (thumbPath != other.thumbPath) return false
        if (hasThumb != other.hasThumb) return false
        if (mediaTime != other.mediaTime) return false
        if (height != other.height) return false
        if (width != other.width) return false
        if (mimeType != other.mimeType) return false
        if (sourceName != other.sourceName) return false
        if (sourceType != other.sourceType) return false
        if (sync != other.sync) return false
        if (thumbUploaded != other.thumbUploaded) return false
        if (fileStatus != other.fileStatus) return false
        if (userId != other.userId) return false

        return true
    }

    /**
     * Folds the same 21 properties as equals with the factor 31, with nulls adding 0 and booleans
     * adding 1 or 0, so equal objects hash alike. A property added to equals must be added here
     * too.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + fileId.hashCode()
        result = 31 * result + (if (isDir) 1 else 0)
        result = 31 * result + (fileName?.hashCode() ?: 0)
        result = 31 * result + filePath.hashCode()
        result = 31 * result + fileType.hashCode()
        result = 31 * result + (fileSuffix?.hashCode() ?: 0)
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + modifiedTimeMillis.hashCode()
        result = 31 * result + (thumbPath?.hashCode() ?: 0)
        result = 31 * result + (if (hasThumb) 1 else 0)
        result = 31 * result + mediaTime.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (sourceName?.hashCode() ?: 0)
        result = 31 * result + sourceType.hashCode()
        result = 31 * result + sync.hashCode()
        result = 31 * result + thumbUploaded.hashCode()
        result = 31 * result + fileStatus.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }
}
