/*
 * Represents one cloud-disk entry and connects it to the disk held in SyncHolder.lcgDisk. refresh,
 * syncPush and syncPull delegate to that disk and throw when it is absent, while queryDownloadUrl
 * posts the file id to the download-URL endpoint and keeps the first URL returned. Instances cross
 * process boundaries as one JSON string: writeToParcel writes toJson(), and the Parcel constructor
 * rebuilds the object through parseFromJson. parseHttpList turns a server response into files
 * stamped with a parent id and success state, logging failures and returning an empty list instead
 * of throwing.
 */
package com.syteza.filemanager.sync.impl

import android.os.Parcel
import android.os.Parcelable
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.sync.utils.ConflictStrategy
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import com.syteza.filemanager.sync.inter.LcpIProgressEvent
import v6.OperationResult
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LcgFileImpl : LcgFile {
    /**
     * Reads back the single JSON string written by writeToParcel and copies the fields parsed from
     * it onto this object.
     */
    constructor(parcel: Parcel) : this() {
        copyFrom(parseFromJson(parcel.readString()!!))
    }

    /**
     * Defaults describe the root directory: id and parent id "-1", name "Disk", path "/", size 0,
     * marked successful.
     */
    constructor() {
        fileType = LcgFileType.DIRECTORY
        fileId = "-1"
        fileName = "Disk"
        fileSize = 0L
        absoluteDirectoryPath = "/"
        parentFileId = "-1"
        setSuccess(true)
    }

    /**
     * All fields are copied first and only the name is replaced, so the source object is left
     * unchanged.
     */
    override fun copyWithName(name: String?): LcgFile {
        val newFile = LcgFileImpl()
        newFile.copyFrom(this)
        newFile.fileName = name
        return newFile
    }

    override fun queryDownloadUrl() {
        queryDownloadUrl(
            false
        )
    }

    /**
     * When forPrivateUrl is true, the same endpoint is called with an extra query parameter.
     */
    override fun queryDownloadUrl(forPrivateUrl: Boolean) {
        // Without the disk (SyncHolder.lcgDisk) the call returns quietly and downloadUrl keeps its old value.
        if (SyncHolder.lcgDisk == null) return
        val st = System.currentTimeMillis()
        val jsonArray = JSONArray()
        // The request body is a JSON array holding only this file's id.
        jsonArray.put(this.fileId)
        try {
            val url = if (forPrivateUrl) ("https://cloud-api.example/clouddiskapi/v1/queryDownloadUrls" + "?x-app-from=clouddisk-privacy") else "https://cloud-api.example/clouddiskapi/v1/queryDownloadUrls"
            val json = OkHttpFacade.post<Any>(url)
                .upJson(jsonArray)
                .executeWithStrResponse()
            // parseHttpList yields an empty list on any failure, in which case the loop never runs
            // and downloadUrl stays unchanged.
            val list = parseHttpList(json)
            AppLogger.debug("LcgFile", "files size " + list.size)
            // Only the first returned entry is used.
            for (f in list) {
                this.downloadUrl = f.getDownloadUrl()
                break
            }
            AppLogger.debug(
                "LcgFile",
                "queryDownloadUrl cost " + (System.currentTimeMillis() - st)
            )
        } catch (e: IOException) {
            e.printStackTrace()
            AppLogger.error("LcgFile", "queryDownloadUrl $e")
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.error("LcgFile", "queryDownloadUrl $e")
        }
    }

    override fun refresh(force: Boolean) {
        val spaceConfig = SyncHolder.lcgDisk
            ?: throw Exception("refresh before LcgFS init")
        // copyFrom overwrites fileId; if the fetched file reports another id, the saved one is
        // restored so this object keeps its identity.
        val tmpFileId = this.fileId
        val file = spaceConfig.fetchFile(tmpFileId, force)
        copyFrom(file)
        if (this.fileId != tmpFileId) {
            this.fileId = tmpFileId
        }
    }


    /**
     * from local file to cloud filesystem
     */
    @Throws(IOException::class, JSONException::class)
    override fun syncPush(
        localFileName: String?,
        isPrivate: Boolean,
        inputStream: InputStream?,
        ex: Map<Any?, Any?>?,
        callback: LcpIProgressEvent?
    ):OperationResult {
        val spaceConfig = SyncHolder.lcgDisk
            ?: throw Exception("syncPush before LcgFS init with out")
        // The stream is handed on together with this file as the upload target.
        return spaceConfig.syncUploadFile(localFileName, isPrivate, inputStream, this, ex, callback)
    }


    override fun syncPull(
        localFile: String?,
        isPrivate: Boolean,
        ex: Map<Any?, Any?>?,
        event: LcpIProgressEvent?
    ):OperationResult {
        val spaceConfig = SyncHolder.lcgDisk
            ?: throw Exception("syncPull before LcgFS init")
        // This file is the source, downloaded to the local path localFile.
        return spaceConfig.syncDownFile(this, isPrivate, localFile, ex, event)
    }

    @Throws(JSONException::class)
    override fun syncPush(
        localFile: String?, isPrivate: Boolean, ex: Map<Any?, Any?>?, callback: LcpIProgressEvent?
    ): OperationResult {
        val spaceConfig = SyncHolder.lcgDisk
            ?: throw Exception("syncPush before LcgFS init")
        return spaceConfig.syncUploadFile(localFile, isPrivate, this, ex, callback)
    }


    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0

    }

    /**
     * The whole state goes out as one string, which the Parcel constructor reads back in the same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJson())
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LcgFileImpl?> = object : Parcelable.Creator<LcgFileImpl?> {
            override fun createFromParcel(parcel: Parcel): LcgFileImpl? {
                return LcgFileImpl(parcel)
            }

            override fun newArray(size: Int): Array<LcgFileImpl?> {
                return arrayOfNulls<LcgFileImpl>(size)
            }
        }

        /**
         * Absent keys fall back to the given defaults; any exception, such as malformed JSON or a
         * strategy name that valueOf rejects, is logged and null is returned.
         */
        fun parseFromJson(json: String): LcgFileImpl? {
            try {
                val jsonObj = JSONObject(json)
                //<editor-fold desc="解析结果">
                val lcgFile = LcgFileImpl()
                lcgFile.fileType = LcgFileType.valueOf(jsonObj.optInt("fileType", -1))
                lcgFile.fileId = jsonObj.optString("fileId")
                lcgFile.fileChecksum = jsonObj.optString("fileChecksum")
                lcgFile.fileName = jsonObj.optString("fileName")
                lcgFile.parentFileId = jsonObj.optString("parentFileId")
                lcgFile.fileSize = jsonObj.optLong("fileSize", 0L)
                // thumbUrl falls back to iconUrl when the thumbUrl key is absent.
                lcgFile.thumbUrl = jsonObj.optString("thumbUrl", null) ?: jsonObj.optString("iconUrl")
                lcgFile.timeAccess = jsonObj.optLong("timeAccess", 0L)
                lcgFile.createTime = jsonObj.optLong("createTime", 0L)
                lcgFile.lastUpdateTime = jsonObj.optLong("lastUpdateTime", 0L)
                lcgFile.absoluteDirectoryPath = jsonObj.optString("absoluteDirectoryPath")
                lcgFile.syncVersion = jsonObj.optInt("syncVersion")
                lcgFile.relativeDirectoryPath = jsonObj.optString("relativeDirectoryPath")
                // Several JSON keys differ from field names (fileStatus, fileNumber,
                // directoryNumber), so renaming either side breaks the mapping.
                lcgFile.deleteFlag = jsonObj.optInt("fileStatus", 0)
                lcgFile.containsFiles = jsonObj.optInt("fileNumber", 0)
                lcgFile.containDir = jsonObj.optInt("directoryNumber", 0)
                lcgFile.deletedTime = jsonObj.optLong("deletedTime")
                lcgFile.downloadUrl = jsonObj.optString("downloadUrl")
                lcgFile.playUrl = jsonObj.optString("playUrl")
                lcgFile.keepAliveRemainDays = jsonObj.optInt("keepAliveRemainDays")

                // A missing strategy defaults to SKIP; an unknown name throws and makes the whole
                // parse return null.
                val sStrategy = jsonObj.optString("strategy", ConflictStrategy.SKIP.name)
                lcgFile.setStrategy(ConflictStrategy.valueOf(sStrategy))

                lcgFile.previewType = jsonObj.optString("previewType")
                lcgFile.setFromRemote(jsonObj.optBoolean("isRemote"))
                lcgFile.setDeviceRoot(jsonObj.optBoolean("deviceRoot", false))
                lcgFile.itemCount = jsonObj.optInt("itemCount", 0)
                //</editor-fold>
                return lcgFile
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                AppLogger.error("LcgFile", "parseFromJson $e")
            }
            return null
        }


        fun parseHttpList(json: String?): List<LcgFile> {
            return parseHttpList(json, null)
        }

        fun parseHttpList(json: String?, parentFileId: String?): List<LcgFile> {
            var parentFileId = parentFileId
            // A null parent id becomes "-1", the same id the root default uses.
            if (parentFileId == null) parentFileId = "-1"
            val list: MutableList<LcgFile> = ArrayList<LcgFile>()
            try {
                // Null or empty input is logged and yields an empty list.
                if (json != null && json.length > 0) {
                    val j = JSONObject(json)
                    //<editor-fold desc="解析结果">
                    val resultSuccess = j.optBoolean("result", false)
                    val errorCode = j.optString("errcode")
                    if (resultSuccess) {
                        val message = j.optString("errmsg")
                        val errcode = j.optString("errcode")
                        //<editor-fold desc="got data">
                        val data = j.optJSONArray("data")
                        if (data != null) {
                            val len = data.length()
                            for (i in 0 until len) {
                                // Each entry is read as a string and reparsed; entries that fail
                                // are skipped without failing the rest.
                                val jsonElement = data.getString(i)
                                val e = parseFromJson(jsonElement)
                                if (e != null) {
                                    // The argument replaces any parent id sent by the server, and
                                    // response-level errcode and errmsg are copied onto every
                                    // file. For data holding one valid and one malformed entry
                                    // with a null parent, the list holds one file with
                                    // parentFileId "-1".
                                    e.parentFileId = parentFileId
                                    e.setSuccess(true)
                                    e.setCode(HttpURLConnection.HTTP_OK)
                                    //<editor-fold desc="传递错误码">
                                    e.setErrorCode(errcode)
                                    e.setMessage(message)
                                    //</editor-fold>
                                    e.setFromRemote(false)
                                    list.add(e)
                                }
                            }
                        }
                        //</editor-fold>
                    } else { //throw exception
                        throw java.lang.Exception("result form http is $resultSuccess errorCode $errorCode")
                    }
                    //</editor-fold>
                } else {
                    AppLogger.error("LcgFile", "parseHttpJson json is null")
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                AppLogger.error("LcgFile", "parseHttpJson $e")
            }
            return list
        }

        /**
         * Only fileId is copied; every other field keeps the root defaults, so the name reads
         * "Disk".
         */
        fun createWithFileId(vRealFile: LcgFile): LcgFile {
            val file: LcgFileImpl = LcgFileImpl()
            file.fileId = vRealFile.getFileId()
            return file
        }
    }
}
