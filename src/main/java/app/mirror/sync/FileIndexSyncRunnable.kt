/*
 * Runs one mirror sync pass that uploads recent local file-index records to the server and then
 * brings the local database in line with the reply. run() first checks the device count, the
 * keyguard, the login state and a cached verification flag. It then either asks the server to wipe
 * its index before uploading, or goes straight to syncFileIndex(). syncFileIndex() builds each
 * batch with buildFileIndexJson, posts it, deletes or updates rows on success, and repeats while
 * the database still reports files. Each pass then hands off to the vector bridge, and server
 * error codes lead to clearing user data or redoing identity checks.
 */
package app.mirror.sync

import android.content.Context
import app.taskdb.model.FileIndex
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.thumb.ThumbHelper
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.VectorBridgeService
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject

/**
 * 将本地文件索引数据上报服务端，并根据服务端结果更新本地索引数据。
 *
 * @param deleteAllFromServerFirst 是否先全量清理服务端数据，再上报本地索引数据，默认false；
 */
class FileIndexSyncRunnable(
    private var context: Context,
    private val deleteAllFromServerFirst: Boolean = false
) :
    Runnable {

    override fun run() {
        // With one device or none there is nothing to mirror to, so the pass ends before any
        // logging or network call.
        val size = RemoteModel.getDeviceCount()
        if(size <= 1) {
            return
        }
        // The start time feeds the cost figure logged at each of the two normal exits.
        val startTime = System.currentTimeMillis()
        AppLogger.debugFlagged(TAG,"sync start--Thread id:${Thread.currentThread().name}",true)

        // 判断屏幕锁定情况，如果锁屏，直接abort
        val uploadAbort = DeviceStatusUtil.isKeyguardLocked()
        if (uploadAbort) {
            AppLogger.debugFlagged(TAG,"sync abort! screen is locked--Thread id:${Thread.currentThread().name}",true)
            return
        }
        // 判断user是否登录
        val uploadUserAbort = !LsfWrapper.isOnline(ContextUtil.getContext())
        if (uploadUserAbort) {
            AppLogger.debugFlagged(TAG,"sync abort! user not login--Thread id:${Thread.currentThread().name}",true)
            return
        }


        val cacheUtils = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(LsfWrapper.getCachedUserId())
        // A null status counts as unverified, because needVerify != false is true for both null
        // and true, so only an explicit false lets the pass go on.
        if (cacheUtils?.needVerify != false) {
            // user 身份未完成校验，直接abort
            AppLogger.debugFlagged(TAG,"sync abort! need verify--Thread id:${Thread.currentThread().name}",true)
            return
        }
        // deleteAllFromServerFirst时，需要先删除服务端索引，再走本地索引数据上报流程；
        if (deleteAllFromServerFirst) {
            // 先删除服务端所有数据，然后保存服务端返回的version
            val deleteParam = JSONObject()
            deleteParam.put("pkg", DeviceInfoUtils.getPackageName())
            deleteParam.put("versionName", DeviceInfoUtils.getVersionName())
            deleteParam.put("versionCode", DeviceInfoUtils.getVersionCode())
            // Unlike in syncFileIndex, this request and the JSONObject parse below are not inside
            // a try, so an exception from either leaves run() directly.
            val response = OkHttpFacade.post<String>("https://files-api.example/superfileapi/v4/clean").upJson(deleteParam).executeWithStrResponse()
            val responseJson = JSONObject(response)
            // optBoolean gives false when "result" is missing or is not a boolean, so a reply
            // without it takes the failure branch.
            val isSuccess = responseJson.optBoolean(
                "result"
            )
            AppLogger.debugFlagged(TAG,"deleteAllFromServerFirst request $deleteParam response $response ${Thread.currentThread()}",true)
            if (isSuccess) {
                val data = responseJson.getJSONObject("data")
                val version = data.optString("version")
                AppLogger.info(TAG,"deleteFromServer success. version: $version")
                // The returned version is stored before the local upload tasks and index records
                // are reset, so the re-upload in syncFileIndex runs against the reset local state.
                DeviceIdentifyStatusPrefUtil.saveServerVersion(context, version)
                FileIndexDBManager.getInstance(context).resetUploadTasks()
                FileIndexDBManager.getInstance(context).resetFileIndexRecords()
                VectorBridgeService.vectorBridge?.markVectorUploadStatus()
                syncFileIndex()
                AppLogger.debug(TAG, "after syncFileIndex 1, invokeVectorSync")
                invokeVectorSync()
                // Only the wipe path checks for empty local data; the plain path ends after
                // invokeVectorSync.
                resetRemoteIfNoLocalData()
            } else {
                AppLogger.error(TAG,"deleteAllFromServerFirst failed from server $responseJson")
                // A missing errcode yields the empty string, which reaches the else branch and is
                // only logged.
                val errCode = responseJson.optString("errcode", "")
                errCode?.apply {
                    when(errCode) {
                        "device_reg_id_error" -> {
                            FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                            // On this path the identity check goes through DeviceIdentify with
                            // true, while syncFileIndex uses RemoteModel.checkIdentify for the
                            // same code.
                            DeviceIdentify.checkIdentify(context, true)
                            AppLogger.error(TAG,"deleteAllFromServerFirst failed. Regain DeRegId")
                        }
                        "single_device_upload_error" -> {
                            AppLogger.error(TAG,"cleanDataFromServer failed:single_device_upload_error.")
                        }
                        "device_bind_error" -> {
                            RemoteModel.notifyVerifyStatus(null)
                            AppLogger.error(TAG,"cleanDataFromServer failed:device_bind_error. re" +
                                    " checkIdentify")
                        }

                        else -> {
                            AppLogger.error(TAG,"cleanDataFromServer failed. errorCode:$errCode")
                        }
                    }
                }
            }
            AppLogger.debug(TAG,"deleteAllFromServerFirst then sync done -Thread id:${Thread.currentThread().name} cost:${System.currentTimeMillis() - startTime}")
            // Returning here, after success or failure alike, keeps the plain sync below from
            // running a second time in this pass.
            return
        }
        // 非deleteAllFromServerFirst方式，直接走本地索引数据上报流程；
        syncFileIndex()
        AppLogger.debug(TAG, "after syncFileIndex 2, invokeVectorSync")
        invokeVectorSync()

        AppLogger.debug(TAG,"sync thread id:${Thread.currentThread().name} cost:${System.currentTimeMillis() - startTime}")
    }

    /**
     * Maps one FileIndex row to its upload entry. width, height and mediaTime are sent only when
     * they are above zero, so a row with width 0 and height 1080 carries only "height". status is
     * always sent, and after a successful upload it decides whether the row is deleted or updated.
     */
    private fun buildFileIndexJson(fileIndex: FileIndex): JSONObject {
        val jo = JSONObject()
        jo.put("name", fileIndex.fileName)
        jo.put("path", fileIndex.filePath)
        jo.put("modifyTime", fileIndex.modifiedTimeMillis)
        jo.put("size", fileIndex.fileSize)
        jo.put("type", fileIndex.fileType)
        jo.put("sourceTag", fileIndex.sourceName)
        jo.put("sourceType", fileIndex.sourceType)
        jo.put("localFileId",fileIndex.id)
        jo.put("suffix",fileIndex.fileSuffix)
        if (fileIndex.width > 0) {
            jo.put("width", fileIndex.width)
        }
        if (fileIndex.height > 0) {
            jo.put("height", fileIndex.height)
        }
        if (fileIndex.mediaTime > 0) {
            jo.put("mediaTime", fileIndex.mediaTime)
        }
        jo.put("status", fileIndex.fileStatus)
        return jo
    }

    private fun syncFileIndex() {
        // The batch size for each request comes from phoneCountLimit in the suffix config, or from
        // its default.
        val limit = SuffixConfigHelper.getConfigOrDefault().phoneCountLimit
        val needSyncList = FileIndexDBManager.getInstance(context).getRecentFileIndices(limit)
        if (needSyncList.isNullOrEmpty()) {
            AppLogger.debugFlagged(TAG,"syncFileIndex no fileindex need sync",true)
            return
        }
        val fullJo = JSONObject()
        val version = DeviceInfoUtils.getVersionName()
        fullJo.put("pkg", DeviceInfoUtils.getPackageName())
        // "_beta" is removed without regard to case, so "3.1.0_BETA" is sent as "3.1.0"; the wipe
        // request in run() sends the name unchanged.
        fullJo.put("versionName", version.replace("_beta", "", true))
        fullJo.put("versionCode", DeviceInfoUtils.getVersionCode())

        val arg = JSONArray()
        for (fileIndex in needSyncList) {
            val jo = buildFileIndexJson(fileIndex)
            arg.put(jo)
        }
        fullJo.put("files", arg)
        // Request and parse failures are logged and return without touching the rows, so they stay
        // unsynced for a later pass.
        val response = try {
            OkHttpFacade.post<String>("https://files-api.example/superfileapi/v3/upload").upJson(fullJo).executeWithStrResponse()
        } catch (e: Exception) {
            AppLogger.error(TAG,"syncFileIndex request failed: $e")
            return
        }

        val responseJson = try {
            JSONObject(response)
        } catch (e: Exception) {
            AppLogger.error(TAG,"syncFileIndex invalid response: $response")
            return
        }
        val isSuccess = responseJson.optBoolean(
            "result"
        )
        AppLogger.debug(TAG,"syncFileIndex size ${needSyncList.size} \nrequest $fullJo \nresponse $response ${Thread.currentThread()}")
        AppLogger.debugFlagged(TAG,"syncFileIndex size ${needSyncList.size} \nresponse $response ${Thread.currentThread()}",true)
        if (isSuccess) {
            AppLogger.info(TAG,"syncFileIndex success")
            for (fileIndex in needSyncList) {
                // The sync flag is set only in memory here; it persists only for the rows written
                // back by the update below.
                fileIndex.sync = 1
            }
            val deleteSet = arrayListOf<FileIndex>()
            for (index in needSyncList) {
                // Rows with status 0 stand for removed files. Their paths go to deleteRemoteFiles
                // first, and then the rows themselves are deleted from fileIndexDao.
                if (index.fileStatus == 0) {
                    deleteSet.add(index)
                }
            }
            if (deleteSet.isNotEmpty()) {
                val deletePathList = arrayListOf<String>()
                for (index in deleteSet) {
                    deletePathList.add(index.filePath)
                }
                FileIndexDBManager.getInstance(context).deleteRemoteFiles(deletePathList)
                FileIndexDBManager.getInstance(context).fileIndexDao.delete(deleteSet)
                AppLogger.info(TAG,"syncFileIndex delete local fileindices in DB, deleted size: ${deleteSet.size} data: $deleteSet")
            }

            val modifySet = arrayListOf<FileIndex>()
            for (index in needSyncList) {
                // Rows with status 1 or 2 are updated and so store sync = 1; rows with any other
                // status are neither deleted nor updated.
                if (index.fileStatus == 1 || index.fileStatus == 2) {
                    modifySet.add(index)
                }
            }
            if (modifySet.isNotEmpty()) {
                FileIndexDBManager.getInstance(context).fileIndexDao.update(modifySet)
                AppLogger.info(TAG,"syncFileIndex update local fileindices in DB, updated size: ${modifySet.size} data: $modifySet")
            }
            // Thumbnail upload is started after every successful batch, before the check for more
            // work.
            ThumbHelper.getInstance(context).startUpLoadUserThumbs()
            val countNeedSync =
                FileIndexDBManager.getInstance(context).fileCount
            //递归
            if (countNeedSync > 0) {
                syncFileIndex()
            }
        } else {
            AppLogger.error(TAG,"syncFileIndex failed from server $responseJson")
            val errCode = responseJson.optString("errcode", "")
            errCode?.apply {
                when(errCode) {
                    "device_reg_id_error" -> {
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        // The result of RemoteModel.checkIdentify is passed on to
                        // notifyVerifyStatus after the current user's local data is cleared.
                        RemoteModel.notifyVerifyStatus(RemoteModel.checkIdentify())
                        AppLogger.error(TAG,"syncFileIndex failed:device_reg_id_error. cleanCurrentUserData and checkIdentify")
                    }
                    "single_device_upload_error" -> {
                        AppLogger.error(TAG,"syncFileIndex failed:single_device_upload_error. device count: ${RemoteModel.getDeviceCount()}")
                    }
                    "device_bind_error" -> {
                        // device_bind_error passes null to notifyVerifyStatus and clears no local
                        // data.
                        RemoteModel.notifyVerifyStatus(null)
                        AppLogger.error(TAG,"syncFileIndex failed:device_bind_error. cleanCurrentUserData and checkIdentify")
                    }
                    "need_re_upload" -> {
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        // The server cleanup runs after local data is cleared and before identity
                        // is checked again.
                        RemoteModel.cleanDataFromServer()
                        RemoteModel.notifyVerifyStatus(RemoteModel.checkIdentify())
                        AppLogger.error(TAG,"syncFileIndex failed:need_re_upload. cleanCurrentUserData")
                    }
                    else -> {
                        AppLogger.error(TAG,"syncFileIndex failed. errorCode:$errCode")
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "mirror FileIndexSyncRunnable"

    }

    /**
     * 触发索引的向量同步
     */
    private fun invokeVectorSync() {
        // When vectorBridge is null, no vector sync is triggered.
        VectorBridgeService.vectorBridge?.invokeVectorSync()
    }

    /**
     * 本地数据已经没有，需要用空文件对云端数据进行覆盖
     */
    private fun resetRemoteIfNoLocalData() {
        val localMediaCount =
            FileIndexDBManager.getInstance(ContextUtil.getContext()).unfinishedCount
        val localFileCount =
            FileIndexDBManager.getInstance(ContextUtil.getContext()).localFileCountOnly
        // The empty-file report is sent only when both unfinishedCount and localFileCountOnly are
        // zero or below. It is handed to ThreadUtils.runOnBackground rather than run inline.
        if (localMediaCount <= 0 && localFileCount <= 0) {
            ThreadUtils.runOnBackground {
                RemoteModel.reportEmptyFile()
            }
        }
    }
}
