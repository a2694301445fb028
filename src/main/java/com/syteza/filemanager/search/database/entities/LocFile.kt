/*
 * Holds one file's location record (ids, path, name, coordinates, optional geo text fields, a
 * transformed flag and extra strings) and turns it into debug text or a JSON string. Two helpers
 * compare records: one by path and fileId only, one field by field.
 */
package com.syteza.filemanager.search.database.entities

import org.json.JSONException
import org.json.JSONObject

data class LocFile(
    var id: Long=0,
    var fileIndexId: Long=0,
    var fileId: Long =-1,
    var filePath: String,
    var fileName: String,
    var geo_lat: Double,
    var geo_lgt: Double,
    var geo_alt: String? = "",
    var geo_addr: String? = null,
    var geo_addrp: String? = null,
    var geo_cou: String? = "",
    var geo_ci: String? = "",
    var geo_but1: String? = null,
    var geo_but2: String? = null,
    var geo_but3: String? = null,
    var transformed: Int=0,
    var isDocumentFile: Boolean=false,
    var extra1: String? = null,
    var extra2: String? = null,
    var geoInfo: String? = ""
) {
    /**
     * The no-argument form differs from the primary defaults: fileIndexId becomes -1 instead of 0,
     * and the nullable geo and extra fields start as empty strings rather than null.
     */
    constructor(): this(0,-1,-1,"","",0.0,0.0,"", "", "", "","","","","",0, false,"","","")
    /**
     * Null fields print as the text "null".
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("_id ").append(id)
        sb.append(" fileIndexId ").append(fileIndexId)
        sb.append(" fileId ").append(fileId)
        sb.append(" filePath ").append(filePath)
        sb.append(" fileName ").append(fileName)
        sb.append(" geo_lat ").append(geo_lat)
        sb.append("geo_lgt ").append(geo_lgt)
        sb.append(" geo_alt ").append(geo_alt)
        sb.append(" geo_addr ").append(geo_addr)
        sb.append(" geo_addrp ").append(geo_addrp)
        sb.append("geo_cou ").append(geo_cou)
        sb.append(" geo_ci ")
        sb.append(geo_ci)
        sb.append(" geo_but1 ").append(geo_but1)
        sb.append("geo_but2 ").append(geo_but2)
        sb.append(" geo_but3 ").append(geo_but3)
        sb.append(" transformed ").append(transformed)
        sb.append(" isDocumentFile ").append(isDocumentFile)
        sb.append(" extra1 ").append(extra1)
        sb.append(" extra2 ").append(extra2)
        sb.append(" geoInfo ").append(geoInfo)
        return sb.toString()
    }

    /**
     * Matches only on filePath and fileId, so records with different ids, names or coordinates
     * still count as equal here.
     */
    fun baseDataEquals(locFile: LocFile): Boolean {
        return filePath == locFile.filePath && fileId == locFile.fileId
    }

    /**
     * A non-LocFile argument, including null, gives false.
     */
    fun dataEquals(obj: Any?): Boolean {
        if (obj !is LocFile) {
            return false
        }
        // Checks fileName, then isDocumentFile, then fileId, returning false at the first
        // mismatch.
        return if (fileName != obj.fileName) {
            false
        } else if (isDocumentFile!=obj.isDocumentFile) {
            false
        } else if (fileId != obj.fileId) {
            false
        }  else {
            filePath != obj.filePath
        }
    }

    /**
     * Null values are dropped by put, so a record with geo_addr = null has no "geo_addr" key in
     * the output.
     */
    fun toJsonString(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", id)
            jsonObject.put("fileIndexId", fileIndexId)
            jsonObject.put("fileId", fileId)
            jsonObject.put("filePath", filePath)
            jsonObject.put("fileName", fileName)
            // put throws for a NaN or infinite double; the catch then skips every later key and a
            // partial object is still returned.
            jsonObject.put("geo_lat", geo_lat)
            jsonObject.put("geo_lgt", geo_lgt)
            jsonObject.put("geo_alt", geo_alt)
            jsonObject.put("geo_addr", geo_addr)
            jsonObject.put("geo_addrp", geo_addrp)
            jsonObject.put("geo_cou", geo_cou)
            jsonObject.put("geo_ci", geo_ci)
            jsonObject.put("geo_but1", geo_but1)
            jsonObject.put("geo_but2", geo_but2)
            jsonObject.put("geo_but3", geo_but3)
            jsonObject.put("transformed", transformed)
            jsonObject.put("isDocumentFile", isDocumentFile)
            jsonObject.put("extra1", extra1)
            jsonObject.put("extra2", extra2)
            jsonObject.put("geoInfo", geoInfo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObject.toString()
    }

    companion object {
        /**
         * Values for the transformed field; its default of 0 equals UN_TRANSFORMED.
         */
        const val TRANSFORMED: Int = 1
        const val UN_TRANSFORMED: Int = 0
    }
}
