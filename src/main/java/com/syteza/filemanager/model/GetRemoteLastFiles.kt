/*
 * Fetches one remote device's recent files as BaseFileInfo items; any thrown exception becomes a
 * Failure. Devices with isScDevice set are asked over the DalsaDex channel. A request with a fresh
 * sid is recorded with SCDalsaDexAdapter and a listener is registered for the reply. The IO thread
 * then blocks on a latch until the reply arrives or ten seconds pass. Other devices are queried
 * over HTTP, with their deRegId passed as a query parameter.
 */
package com.syteza.filemanager.model

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceListResponse
import com.syteza.filemanager.smartconnect.biz.DalsaDex
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import remotedevice.RemoteShareManager
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * This counts down even when response is null, so a reply without data still releases the waiting
 * thread instead of leaving it to the timeout.
 */
private fun addResultAndCountDown(
    result: ArrayList<RemoteDeviceFileListModel>,
    countDownLatch: CountDownLatch,
    from: String?,
    response: List<RemoteDeviceFileListModel>?
) {
    if (response != null) {
        result.addAll(response)
    }
    countDownLatch.countDown()
}

suspend fun StorageRepository.loadRemoteLastFiles(
    device: DeviceInfo
): Resource<ArrayList<BaseFileInfo>> {
    return withContext(Dispatchers.IO) {
        runCatching {
            val items = arrayListOf<BaseFileInfo>()
            if (device.isScDevice) {
                val responseData = arrayListOf<RemoteDeviceFileListModel>()
                // Only one reply is expected, so a single count releases the wait.
                val countDownLatch = CountDownLatch(1)
                var uuid = UUID.randomUUID().toString()
                val currentDevice: DeviceInfo? =
                    RemoteShareManager.getInstance(context).getLocalDeviceInfo()
                // Without a local device there is no sender id. A toast is posted to the main
                // looper, and an empty list is returned as Success.
                if (currentDevice == null) {
                    Handler(Looper.getMainLooper()).post {
                        ToastUtils.showToastMessage(
                            context, context.getString(R.string.send_failed)
                        )
                    }
                    LogUtil.e("StorageRepository", "getRemoteLastFiles currentDevice is null")
                    return@runCatching items
                }
                val sendPackage = DalsaDex(
                    sid = uuid,
                    cmd = 2.toByte(),
                    content = DalsaDex.RequestContent(
                        "superFile",
                        "getRecentFileIndices",
                        null
                    ),
                    sender = DalsaDex.Sender(currentDevice.deRegId, "")
                )
                // The package is recorded under the same sid it carries, before its listener is
                // registered.
                SCDalsaDexAdapter.getInstance().addSentSidPackage(uuid, sendPackage)
                RemoteShareManager.getInstance(context).registerRecentListener(
                    device.deRegId,
                    sendPackage
                ) { from, response ->
                    addResultAndCountDown(responseData, countDownLatch, from, response)
                }
                // A timeout is only logged. Whatever the listener has added so far is still
                // converted, which gives an empty list if nothing arrived.
                if (!countDownLatch.await(10, TimeUnit.SECONDS)) {
                    com.lenovo.leos.cloud.lcp.common.util.LogUtil.e("StorageRepository", "getRemoteDeviceLastFileInfo time out")
                }
                responseData.forEach {
                    items.add(RemoteDeviceFileItem(it))
                }
            } else {
                val deRegId = device.deRegId
                val uri =
                    Uri.parse("https://file-api.example/superfileapi/v1/recent/query")
                val url = uri.buildUpon().apply {
                    appendQueryParameter("deRegId", deRegId)
                }.toString()
                // The request carries the headers from buildHeaders. A network or parse exception
                // ends in Failure through runCatching.
                val data = OkHttpFacade.get<String>(url).headers(buildHeaders()).executeWithStrResponse()
                val result = RemoteDeviceListResponse.parse(data)
                // An unsuccessful response gives an empty Success, not a Failure.
                if (result.success) {
                    result.fileList.forEach {
                        items.add(RemoteDeviceFileItem(it))
                    }
                }
            }
            items
        }.fold(
            onSuccess = { Resource.Success(it) },
            onFailure = { Resource.Failure(it) }
        )
    }
}
