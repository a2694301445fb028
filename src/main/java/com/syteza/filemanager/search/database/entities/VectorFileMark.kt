/*
 * Holds one file's index record: its location, size and modification time, plus paired
 * supported/uploaded Int flags for text vectors, image vectors, OCR-text vectors and geo info. The
 * record can be rendered as a one-line debug string or serialized to a JSON string, and neither
 * output includes the two geo fields.
 */
package com.syteza.filemanager.search.database.entities

import org.json.JSONException
import org.json.JSONObject

/**
 * As a data class, equality, hashCode and copy use all seventeen constructor properties, so two
 * marks for the same file with different ids are not equal.
 */
data class VectorFileMark(
    var id: Long = 0x00000000L,
    var fileIndexId: Long = 0,
    var fileId: Long = -1,
    var filePath: String, // the path
    var fileName: String, // the name
    var fileSize: Long = 0,
    var fileModifiedInMills: Long = 0,
    var text_vector_supported: Int = UNSUPPORTED,
    var text_vector_uploaded: Int = UNUPLOAD,
    var image_vector_supported: Int = UNSUPPORTED,
    var image_vector_uploaded: Int = UNUPLOAD,
    var image_ocr_vector_supported: Int = UNSUPPORTED,
    var image_ocr_vector_uploaded: Int = UNUPLOAD,
    var image_ocr_data: String? = "",
    var isDocumentFile: Boolean = false,

    var geo_supported: Int = UNSUPPORTED,
    var geo_info_uploaded: Int = UNUPLOAD,
) {
    // Empty mark; fileIndexId starts at -1 here, unlike the primary constructor's default
    constructor() : this(0L, -1L, -1L, "", "", 0L, 0L, 0, 0, 0, 0, 0, 0, "", false)

    /**
     * Each flag pair uses 0 and 1, and UNSUPPORTED and UNUPLOAD share 0, so a freshly built mark
     * reads as unsupported and not uploaded for every kind.
     */
    companion object {
        const val UNSUPPORTED = 0
        const val SUPPORTED = 1
        const val UNUPLOAD = 0
        const val UPLOADED = 1
    }
    /**
     * Builds label-value pairs in declaration order; a null image_ocr_data is appended as the text
     * null.
     */
    override fun toString() = StringBuilder().apply{
        append("_id ").append(id).append(" fileIndexId ").append(fileIndexId)
            .append(" fileId ").append(fileId)
            .append(" filePath ").append(filePath).append(" fileName ").append(fileName)
            .append(" fileSize ").append(fileSize)
            .append(" fileModifiedInMills ").append(fileModifiedInMills)
            .append("text_vector_supported ").append(text_vector_supported)
            .append(" text_vector_uploaded ").append(text_vector_uploaded)
            .append(" image_vector_supported ").append(image_vector_supported)
            .append(" image_vector_uploaded ").append(image_vector_uploaded)
            .append("image_ocr_vector_supported ").append(image_ocr_vector_supported)
            .append(" image_ocr_vector_uploaded ").append(image_ocr_vector_uploaded)
            .append(" image_ocr_data ").append(image_ocr_data)
            .append("isDocumentFile ").append(isDocumentFile)
    }.toString()


    /**
     * Keys repeat the property names, so readers can map them back directly; a null image_ocr_data
     * makes put drop that key from the object.
     */
    fun toJsonString(): String {
        val jObj = JSONObject().apply {
            try {
                put("id", id)
                put("fileIndexId", fileIndexId)
                put("fileId", fileId)
                put("filePath", filePath)
                put("fileName", fileName)
                put("fileSize", fileSize)
                put("fileModifiedInMills", fileModifiedInMills)
                put("text_vector_supported", text_vector_supported)
                put("text_vector_uploaded", text_vector_uploaded)
                put("image_vector_supported", image_vector_supported)
                put("image_vector_uploaded", image_vector_uploaded)
                put("image_ocr_vector_supported", image_ocr_vector_supported)
                put("image_ocr_vector_uploaded", image_ocr_vector_uploaded)
                put("image_ocr_data", image_ocr_data)
                put("isDocumentFile", isDocumentFile)
            } catch (e: JSONException) {
                // If a put throws, the remaining puts are skipped and the partially filled object
                // is still returned as a string.
                e.printStackTrace()
            }
        }
        return jObj.toString()
    }
}
