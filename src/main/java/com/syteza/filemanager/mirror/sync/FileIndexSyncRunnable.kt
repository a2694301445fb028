/*
 * Uploads locally indexed file entries to a remote sync service in batches, after checking device
 * count, lock screen, login and stored device verification. run() either asks the server to clear
 * this app's uploaded data and then resets local upload state before uploading, or uploads
 * directly, depending on the constructor flag. syncFileIndex() builds one JSON body from recent
 * entries through generateRequest() and posts it. On success it marks the entries synced, deletes
 * or updates them in the local database and calls itself again while the database still reports
 * files. Server error codes lead to clearing local user data, rechecking identity or notifying
 * verify status, and each upload pass is followed by a vector sync call.
 */
package com.syteza.filemanager.mirror.sync

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.FileIndex
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.thumb.ThumbHelper
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.VectorBridgeService
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both requests use a call whose string result is parsed on the next line, so run() finishes only
 * after each server reply has been handled.
 */
class FileIndexSyncRunnable(
    var context: Context, private val deleteAllFromServerFirst: Boolean = false
) : Runnable {
    companion object {
        const val TAG = "mirror FileIndexSyncRunnable"
    }

    override fun run() {
        // Nothing happens unless more than one device is counted; a count of 0 or 1 returns here
        // before any logging.
        if (RemoteModel.getDeviceCount() <= 1) return
        val startTime = System.currentTimeMillis()
        AppLogger.d(
            TAG,
            "sync start" + "--Thread id:" + Thread.currentThread().name,
            true
        )
        // Each guard below logs and returns early, in this order, so a locked screen is the reason
        // reported even when the user is also logged out.
        if (DeviceStatusUtil.isKeyguardLocked()) {
            AppLogger.d(
                TAG,
                "sync abort! screen is locked" + "--Thread id:" + Thread.currentThread().name,
                true
            )
            return
        }
        if (!LsfWrapper.isUserLogin(ContextUtil.getContext())) {
            AppLogger.d(
                TAG,
                "sync abort! user not login" + "--Thread id:" + Thread.currentThread().name,
                true
            )
            return
        }
        val deviceVerifyResult = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(LsfWrapper.getUserId())
        // A missing stored verify status is treated the same as one that needs verification, so
        // sync is skipped in both cases.
        if (deviceVerifyResult == null || deviceVerifyResult.needVerify) {
            AppLogger.d(
                TAG,
                "sync abort! need verify" + "--Thread id:" + Thread.currentThread().name,
                true
            )
            return
        }
        if (deleteAllFromServerFirst) {
            val data = JSONObject().apply {
                put("pkg", Devices.getPackageName())
                // Unlike the upload body, the version name here is sent unchanged, with any
                // "_beta" text still in it.
                put("versionName", Devices.getVersionName())
                put("versionCode", Devices.getVersionCode())
            }
            val response =
                OkHttpFacade.post<String>("https://api.filesync.example/superfileapi/v4/clean")
                    .upJson(data)
                    .executeWithStrResponse()
            // JSONObject(response) throws if the body is not a JSON object, and nothing in run()
            // catches it.
            val jsonResponse = JSONObject(response)
            val result = jsonResponse.optBoolean("result")
            AppLogger.d(TAG, "deleteAllFromServerFirst request $data response $response ${Thread.currentThread()}", true)
            if (result) {
                // The server version is saved, upload tasks are reset and user file indices are
                // cleared before syncFileIndex(), so the upload pass works from the reset local
                // state.
                val version =
                    jsonResponse.getJSONObject("data").optString("version")
                AppLogger.i(TAG, "deleteFromServer success. version: $version")
                DeviceIdentifyStatusPrefUtil.saveServerVersion(context, version)
                FileIndexDBManager.getInstance(context)
                    .resetUploadTasks()
                FileIndexDBManager.getInstance(context)
                    .clearUserFileIndices()
                syncFileIndex()
                AppLogger.d(TAG, "after syncFileIndex 1, invokeVectorSync")
                invokeVectorSync()
                // Only this branch checks for the empty-file report, right after the server side
                // has been cleared and the first upload pass has run.
                reportEmptyFileIfNeed()
            } else {
                AppLogger.e(TAG, "deleteAllFromServerFirst failed from server $jsonResponse")
                // The "" default means a reply with no errcode falls through to else and logs an
                // empty code.
                when (val errorCode = jsonResponse.optString("errcode", "")) {
                    "device_reg_id_error" -> {
                        FileIndexDBManager.getInstance(context)
                            .cleanCurrentUserData()
                        // Local data for the current user is cleared before the identity check is
                        // forced with true.
                        DeviceIdentify.checkIdentify(context, true)
                        AppLogger.e(
                            TAG,
                            "deleteAllFromServerFirst failed. Regain DeRegId"
                        )
                    }

                    "single_device_upload_error" -> {
                        AppLogger.e(
                            TAG,
                            "cleanDataFromServer failed:single_device_upload_error."
                        )
                    }

                    "device_bind_error" -> {
                        // Passing null notifies verify status with no result, which is the only
                        // action taken for a bind error.
                        RemoteModel.notifyVerifyStatus(null)
                        AppLogger.e(TAG, "cleanDataFromServer failed:device_bind_error. re checkIdentify")
                    }

                    else -> {
                        AppLogger.e(TAG, "cleanDataFromServer failed. errorCode:$errorCode")
                    }
                }
            }
            AppLogger.d(
                TAG,
                "deleteAllFromServerFirst then sync done -Thread id:" + Thread.currentThread().name+ " cost:${System.currentTimeMillis()-startTime}"
            )
        } else {
            syncFileIndex()
            AppLogger.d(TAG, "after syncFileIndex 2, invokeVectorSync")
            invokeVectorSync()
            AppLogger.d(
                TAG,
                "sync thread id:" + Thread.currentThread().name+ " cost:${System.currentTimeMillis()-startTime}"
            )
        }
    }

    /**
     * 本地无已同步文件且无待上传的新增文件时，上报空文件
     * 后台清空后端再扫描上传的时机，上报空文件
     */
    private fun reportEmptyFileIfNeed() {
        // Both counts come from the database manager. The report is posted only when each count is
        // zero or below, and it runs on a background thread, so this method returns without
        // waiting for it.
        val syncedCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).unfinishedCount
        val unsyncAddCount =
            FileIndexDBManager.getInstance(ContextUtil.getContext()).localFileCountOnly
        if (syncedCount <= 0 && unsyncAddCount <= 0) {
            ThreadUtils.runOnBackground {
                RemoteModel.reportEmptyFile()
            }
        }
    }

    private fun syncFileIndex() {
        val unsyncFileIndex: List<FileIndex>? =
            FileIndexDBManager.getInstance(context).getRecentFileIndices(SuffixConfigHelper.getConfigOrDefault().phoneCountLimit)
        if (unsyncFileIndex.isNullOrEmpty()) {
            AppLogger.d(TAG, "syncFileIndex no fileindex need sync", true)
            return
        }
        val data = JSONObject()
        val version = Devices.getVersionName()
        data.apply {
            put("pkg", Devices.getPackageName())
            // The "_beta" text is removed ignoring case, so a version name such as 3.1_BETA is
            // sent as 3.1.
            put("versionName", version.replace("_beta", "", true))
            put("versionCode", Devices.getVersionCode())
        }
        val files = JSONArray()
        unsyncFileIndex.forEach {
            files.put(generateRequest(it))
        }
        data.put("files", files)
        val response =
            OkHttpFacade.post<String>("https://api.filesync.example/superfileapi/v3/upload")
                .upJson(data).executeWithStrResponse()
        val jsonResponse = JSONObject(response)
        val result = jsonResponse.optBoolean("result")
        AppLogger.d(TAG, "syncFileIndex size ${unsyncFileIndex.size} \nrequest $data \nresponse $response ${Thread.currentThread()}")
        AppLogger.d(TAG, "syncFileIndex size ${unsyncFileIndex.size} \nresponse $response ${Thread.currentThread()}", true)
        if (result) {
            AppLogger.i(TAG, "syncFileIndex success")
            unsyncFileIndex.forEach {
                // The sync flag is set only in memory here; it reaches the database through the
                // update call below.
                it.sync = 1
            }
            val toDelete = unsyncFileIndex.filter {
                // Entries with status 0 are removed in two steps: first their remote file records
                // by path, then the index rows themselves.
                it.fileStatus == 0
            }
            if (toDelete.isNotEmpty()) {
                val deletePaths= arrayListOf<String>()
                toDelete.forEach {
                    deletePaths.add(it.filePath)
                }
                FileIndexDBManager.getInstance(context)
                    .deleteRemoteFiles(deletePaths)
                FileIndexDBManager.getInstance(context).fileIndexDao.delete(toDelete)
                AppLogger.i(
                    TAG,
                    "syncFileIndex delete local fileindices in DB, deleted size: ${toDelete.size} data: $toDelete"
                )
            }
            val toUpdate = unsyncFileIndex.filter {
                // Only statuses 1 and 2 are written back with sync = 1; an entry with any other
                // status keeps its change in memory only.
                it.fileStatus == 1 || it.fileStatus == 2
            }
            if (toUpdate.isNotEmpty()) {
                FileIndexDBManager.getInstance(context).fileIndexDao.update(toUpdate)
                AppLogger.i(
                    TAG,
                    "syncFileIndex update local fileindices in DB, updated size: ${toUpdate.size} data: $toUpdate"
                )
            }
            // Thumbnail upload is started after every successful batch, including each recursive
            // one.
            ThumbHelper.getInstance(context).startUpLoadUserThumbs()
            // Another batch is sent while the manager reports a positive fileCount. Each extra
            // batch adds one nested call, so three batches run three levels deep.
            if (FileIndexDBManager.getInstance(context).fileCount > 0) {
                syncFileIndex()
            }
        } else {
            AppLogger.e(TAG, "syncFileIndex failed from server $jsonResponse")
            // A missing errcode reads as "" and ends in the else branch.
            when (val errorCode = jsonResponse.optString("errcode", "")) {
                "need_re_upload" -> {
                    FileIndexDBManager.getInstance(context)
                        .cleanCurrentUserData()
                    // need_re_upload differs from device_reg_id_error only by also asking the
                    // server to clean its data before the identity check, whose result is then
                    // passed to notifyVerifyStatus.
                    RemoteModel.cleanDataFromServer()
                    val result = RemoteModel.checkIdentify()
                    RemoteModel.notifyVerifyStatus(result)
                    AppLogger.e(
                        TAG,
                        "syncFileIndex failed:need_re_upload. cleanCurrentUserData"
                    )
                }

                "device_reg_id_error" -> {
                    FileIndexDBManager.getInstance(context)
                        .cleanCurrentUserData()
                    val result = RemoteModel.checkIdentify()
                    RemoteModel.notifyVerifyStatus(result)
                    AppLogger.e(
                        TAG,
                        "syncFileIndex failed:device_reg_id_error. cleanCurrentUserData and checkIdentify"
                    )
                }

                "single_device_upload_error" -> {
                    // The device count is read only for the log line; no state changes for this
                    // code.
                    val deviceCount: Int = RemoteModel.getDeviceCount()
                    AppLogger.e(
                        TAG,
                        "syncFileIndex failed:single_device_upload_error. device count: $deviceCount"
                    )
                }

                "device_bind_error" -> {
                    RemoteModel.notifyVerifyStatus(null)
                    AppLogger.e(
                        TAG,
                        "syncFileIndex failed:device_bind_error. cleanCurrentUserData and checkIdentify"
                    )
                }

                else -> {
                    AppLogger.e(TAG, "syncFileIndex failed. errorCode:$errorCode")
                }
            }
        }
    }

    /**
     * Each field of one entry becomes one item in the upload body. Width, height and mediaTime are
     * added only when positive, so a file with width 0 sends no width key, while status is always
     * sent.
     */
    private fun generateRequest(fileIndex: FileIndex): JSONObject {
        return JSONObject().apply {
            put("name", fileIndex.fileName)
            put("path", fileIndex.filePath)
            put("modifyTime", fileIndex.modifiedTimeMillis)
            put("size", fileIndex.fileSize)
            put("type", fileIndex.fileType)
            put("sourceTag", fileIndex.sourceName)
            put("sourceType", fileIndex.sourceType)
            put("localFileId", fileIndex.id)
            put("suffix", fileIndex.fileSuffix)
            if (fileIndex.width > 0) {
                put("width", fileIndex.width)
            }
            if (fileIndex.height > 0) {
                put("height", fileIndex.height)
            }
            if (fileIndex.mediaTime > 0) {
                put("mediaTime", fileIndex.mediaTime)
            }
            put("status", fileIndex.fileStatus)
        }
    }

    private fun invokeVectorSync() {
        // When vectorBridge is null the call is skipped.
        VectorBridgeService.vectorBridge?.invokeVectorSync()
    }
}
