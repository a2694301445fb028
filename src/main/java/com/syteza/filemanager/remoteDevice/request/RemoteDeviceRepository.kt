/*
 * Fetches the file list of a remote device, identified by its deRegId, on the IO dispatcher in one
 * of two ways chosen by AppGlobals.initialFlag. Over the link channel it builds a DalsaDex
 * getFileIndicesByCate request and records it with SCDalsaDexAdapter under a fresh sid. It then
 * registers a category listener on RemoteShareManager and blocks until the listener fires or ten
 * seconds pass. Otherwise it sends an HTTP GET with the headers from buildHeaders and parses the
 * body with RemoteDeviceListResponse. Both paths answer with a Result holding the device status
 * paired with the files.
 */
package com.syteza.filemanager.remoteDevice.request

import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.R
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.remoteDevice.RemoteDeviceDocumentFragment
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.smartconnect.biz.DalsaDex
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.net.model.HttpHeaders
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.net.OkHttpFacade
import remotedevice.RemoteShareManager

import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 *  远端设备仓库
 */
class RemoteDeviceRepository(private val application: Application) : BaseRepository() {

    /**
     * Both tokens are looked up on each call, so every request carries the values current at that
     * moment: the device token for the cached user id and the account token from TokenManager.
     */
    private fun buildHeaders(): HttpHeaders {
        return HttpHeaders().put(
            "X-Lesync-DeviceToken",
            DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getCachedUserId())
        ).put("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
    }

    /**
     * @param type 文件类型
     */
    suspend fun queryFile(deviceRegID:String, type: RemoteDeviceDocumentFragment.DocumentType): Result<Pair<Any?,List<RemoteDeviceFileListModel>>> = withContext(Dispatchers.IO) {
        // With AppGlobals.initialFlag set, the query goes to the device over the link channel instead of
        // the HTTP API.
        if (AppGlobals.initialFlag) {
            // The listener callback fills this list on another thread, and the countDown before
            // await returns makes those writes visible when result is read below.
            val result = ArrayList<RemoteDeviceFileListModel>()
            val latch = CountDownLatch(1)
            // A new random sid per call keys the package handed to SCDalsaDexAdapter.
            val sid = UUID.randomUUID().toString()
            val currentDevice = RemoteShareManager.getInstance(application).localDeviceInfo
            // Without local device info there is no sender id, so the call fails at once; the
            // toast is posted to the main looper because this code runs on an IO thread.
            if (currentDevice == null) {
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.showToastMessage(
                        application,
                        application.getString(R.string.network_error)
                    )
                }
                LogUtil.e(TAG, "queryFile get currentDevice is null")
                return@withContext Result.failure(Throwable("currentdevice is null"))
            }
            val content = JSONObject()
            content.put("type", type.requestType())
            val body = DalsaDex.RequestContent(
                "superFile", "getFileIndicesByCate", content
            )
            val sender = DalsaDex.Sender(currentDevice.deRegId, "")
            val packge = DalsaDex(sid, 2, body, sender)
            SCDalsaDexAdapter.getInstance().addSentSidPackage(sid, packge)
            // The callback adds any non-null list and releases the latch; a null list still
            // releases it and leaves result empty.
            RemoteShareManager.getInstance(application)
                .registerCategoryListener(deviceRegID, packge) { deRegId: String?, lastFileInfo: List<RemoteDeviceFileListModel>? ->
                    if (lastFileInfo != null) {
                        result.addAll(lastFileInfo)
                    }
                    latch.countDown()
                }
            // On timeout only a log entry is written, and the method still returns success with
            // whatever result holds, possibly nothing.
            if (!latch.await(10, TimeUnit.SECONDS)) {
                LogUtil.e(TAG, "getFileIndicesByCate time out")
            }
            // The status comes from RemoteShareManager's cached device entry, not from the reply.
            val deviceStatus = RemoteShareManager.getInstance(application).getCachedDevice(deviceRegID).onlineStatus
            return@withContext Result.success(Pair(deviceStatus,result))
        } else {
            val uri =
                Uri.parse("https://files-api.example/superfileapi/v1/query")
            // appendQueryParameter encodes deRegId and the numeric request type into the query
            // string.
            val urlBuilder = uri.buildUpon()
            urlBuilder.appendQueryParameter("deRegId", deviceRegID)
            urlBuilder.appendQueryParameter("type", type.requestType().toString())
            return@withContext try {
                val result =
                    OkHttpFacade.get<String>(urlBuilder.toString())
                        .headers(buildHeaders()).executeWithStrResponse()
                // parse catches its own JSON errors, so a malformed body ends up as a failed
                // Result here rather than as an exception.
                val parse = RemoteDeviceListResponse.parse(result)
                LogUtil.d(TAG, "$urlBuilder: $result")
                if (parse.success) {
                    Result.success(Pair(parse.deviceStatus,parse.fileList))
                } else {
                    Result.failure(Throwable(parse.errorMsg))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "query remote device file:$e")
                Result.failure(e)
            }
        }
    }

    /**
     * Follows the same two paths as queryFile, but for the most recent files. The link request
     * sends type -1 instead of a document type's requestType(), and the HTTP call uses the recent
     * query endpoint with only deRegId.
     */
    suspend fun queryFileForLatest(deviceRegID:String): Result<Pair<Any?,List<RemoteDeviceFileListModel>>> = withContext(Dispatchers.IO) {
        if (AppGlobals.initialFlag) {
            val result = ArrayList<RemoteDeviceFileListModel>()
            val latch = CountDownLatch(1)
            val sid = UUID.randomUUID().toString()
            val currentDevice = RemoteShareManager.getInstance(application).localDeviceInfo
            if (currentDevice == null) {
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.showToastMessage(
                        application,
                        application.getString(R.string.network_error)
                    )
                }
                LogUtil.e(TAG, "queryFileForLatest get currentDevice is null")
                return@withContext Result.failure(Throwable("currentDevice == null"))
            }
            val content = JSONObject()
            content.put("type", -1)
            val body = DalsaDex.RequestContent(
                "superFile", "getFileIndicesByCate", content
            )
            val sender = DalsaDex.Sender(currentDevice.deRegId, "")
            val packge = DalsaDex(sid, 2, body, sender)
            SCDalsaDexAdapter.getInstance().addSentSidPackage(sid, packge)
            RemoteShareManager.getInstance(application)
                .registerCategoryListener(deviceRegID, packge) { deRegId: String?, lastFileInfo: List<RemoteDeviceFileListModel>? ->
                    if (lastFileInfo != null) {
                        result.addAll(lastFileInfo)
                    }
                    latch.countDown()
                }
            // As in queryFile, a timeout is only logged, and the collected list, possibly empty,
            // is still returned as success.
            if (!latch.await(10, TimeUnit.SECONDS)) {
                LogUtil.e(TAG, "getRemoteDeviceLastFileInfo time out")
            }
            val deviceStatus = RemoteShareManager.getInstance(application).getCachedDevice(deviceRegID).onlineStatus
            return@withContext Result.success(Pair(deviceStatus,result))
        } else {
            val uri =
                Uri.parse("https://files-api.example/superfileapi/v1/recent/query")
            val urlBuilder = uri.buildUpon()
            urlBuilder.appendQueryParameter("deRegId", deviceRegID)
            // Errors are handled as in queryFile: an unsuccessful parse becomes a failed Result
            // carrying errorMsg, and thrown exceptions are logged and returned as failures.
            return@withContext try {
                val result =
                    OkHttpFacade.get<String>(urlBuilder.toString())
                        .headers(buildHeaders()).executeWithStrResponse()
                val parse = RemoteDeviceListResponse.parse(result)
                LogUtil.d(TAG, "$urlBuilder: $result")
                if (parse.success) {
                    Result.success(Pair(parse.deviceStatus,parse.fileList))
                } else {
                    Result.failure(Throwable(parse.errorMsg))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "query remote device latest file:$e")
                Result.failure(e)
            }
        }
    }

    companion object {
        private const val TAG = "RemoteDeviceRepository"
    }
}
