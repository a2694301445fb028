package com.syteza.filemanager.search.database.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * The unique (filePath, type) index keeps one row per file per vector type, so a file can have at
 * most one text, one image and one image-text row.
 */
@Entity(
    tableName = "vector_file_mapping",
    indices = arrayOf(Index(value = ["filePath", "type"], unique = true))
)
/**
 * Defaults: fileId -1, a 0 id that lets Room auto-generate the key, unsynced, unvectorized, text
 * type and part_id 1. extra2 and part_id stay nullable to match the columns added by the 1->2
 * migration.
 */
data class VectorFileMappingStruct @Ignore constructor(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var fileId: Long = -1,
    var filePath: String = "",
    var fileName: String = "",
    var fileSize: Long = 0,
    var fileModifiedInMills: Long = 0,
    var isDocumentFile: Boolean = false,
    var syncflag: Int = UN_SYNCED,
    var deviceId: String? = "",
    var type: Int = VECTOR_TEXT,
    var vectorized: Int = UN_VECTORIZED,
    var extra: String? = "",
    var extra2: String? = "",
    var part_id: Int? = 1
) : Serializable {

    companion object {
        /**
         * Keep this value unchanged so that instances serialized earlier can still be
         * deserialized.
         */
        private const val serialVersionUID = 812764858572816592L

        /**
         * set type to vector text
         */
        const val VECTOR_TEXT = 0

        /**
         * set type to vector image
         */
        const val VECTOR_IMAGE = 1

        /**
         * set type to vector image text
         */
        const val VECTOR_IMAGE_TEXT = 2

        // set syncflag with default value 0, means current file mapping not be synced up,
        // only when it was syncd up successfully, set syncflag with new value 1, means synced up ok
        /**
         * set syncflag, if not sync up, set syncflag with value 0
         */
        const val UN_SYNCED = 0

        /**
         * set syncflag, if sync up success, set syncflag with value 1
         */
        const val SYNCED = 1

        // set vectorized with default value 0, means current file has not been vectorized,
        // only when it was vectorized successfully, set vectorized with new value 1, means vectorized success
        /**
         * set vectorized, if not vectorized, set vectorized with value 0
         */
        const val UN_VECTORIZED = 0

        /**
         * set vectorized, if vectorized, set vectorized with value 1
         */
        const val VECTORIZED = 1
    }

    // Returns true only when size, name, modified time, type and fileId all match and filePath
    // differs. For example, the same fileId with the same metadata at "/a/x" and "/b/x" gives
    // true.
    fun dataEquals(other: Any?): Boolean {
        if (other !is VectorFileMappingStruct) {
            return false
        }

        return this.fileSize == other.fileSize &&
                this.fileName == other.fileName &&
                this.fileModifiedInMills == other.fileModifiedInMills &&
                this.type == other.type &&
                this.fileId == other.fileId &&
                this.filePath != other.filePath
    }

    // Equality uses only size, path, type and modified time. id, sync flag, vectorized state and
    // the extra fields are ignored.
    override fun equals(other: Any?): Boolean {
        if (other !is VectorFileMappingStruct) {
            return false
        }

        return this.fileSize == other.fileSize &&
                this.filePath == other.filePath &&
                this.type == other.type &&
                this.fileModifiedInMills == other.fileModifiedInMills
    }

    // Combines the fields with the usual multiplier of 31. Only the fields used by equals count.
    override fun hashCode(): Int {
        var result = filePath.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + fileModifiedInMills.hashCode()
        result = 31 * result + type
        return result
    }

    // If put throws JSONException, whatever keys were already added are still returned. Putting a
    // null value removes that key, so a null deviceId, extra, extra2 or part_id is left out of the
    // output.
    fun toJsonString(): String {
        val jobj = JSONObject()
        try {
            jobj.put("id", id)
            jobj.put("fileId", fileId)
            jobj.put("filePath", filePath)
            jobj.put("fileName", fileName)
            jobj.put("fileSize", fileSize)
            jobj.put("fileModifiedInMills", fileModifiedInMills)
            jobj.put("isDocumentFile", isDocumentFile)
            jobj.put("vectorized", vectorized)
            jobj.put("type", type)
            jobj.put("syncflag", syncflag)
            jobj.put("deviceId", deviceId)
            jobj.put("type", type)
            jobj.put("vectorized", vectorized)
            jobj.put("extra", extra)
            jobj.put("extra2", extra2)
            jobj.put("part_id", part_id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jobj.toString()
    }

    override fun toString(): String {
        return "\nid $id fileId $fileId fileId $fileId filePath $filePath fileName $fileName fileSize $fileSize fileModifiedInMills $fileModifiedInMills isDocumentFile $isDocumentFile" +
                " vectorized $vectorized type $type syncflag $syncflag deviceId $deviceId type $type vectorized $vectorized extra $extra extra2 $extra2 part_id $part_id"
    }


}
