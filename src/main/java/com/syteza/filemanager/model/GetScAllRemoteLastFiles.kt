/*
 * Asks several remote devices at once for their recent files and merges all replies into one
 * BaseFileInfo list. Every listener shares one latch, counted to the number of devices. Each
 * device gets its own DalsaDex request with a fresh sid, recorded with SCDalsaDexAdapter before
 * its listener is registered. The IO thread then waits up to ten seconds for all counts. The
 * replies collected by then are converted in the order they were added.
 */
package com.syteza.filemanager.model

import android.os.Handler
import android.os.Looper
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.smartconnect.biz.DalsaDex
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import remotedevice.RemoteShareManager
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

private fun addResultAndCountDown(
    result: ArrayList<RemoteDeviceFileListModel>,
    countDownLatch: CountDownLatch,
    from: String?,
    response: List<RemoteDeviceFileListModel>?
) {
    // A null reply adds nothing but still counts down, so a device that answers without data does
    // not hold up the wait for the others.
    if (response != null) {
        result.addAll(response)
    }
    countDownLatch.countDown()
}

suspend fun StorageRepository.loadScAllRemoteLastFiles(
    devices: List<DeviceInfo>
): Resource<ArrayList<BaseFileInfo>> {
    return withContext(Dispatchers.IO) {
        runCatching {
            val items = arrayListOf<BaseFileInfo>()
            // This list is filled from listener callbacks while this thread waits on the latch.
            val responseData = arrayListOf<RemoteDeviceFileListModel>()
            // One count per device; each response callback counts down once
            val countDownLatch = CountDownLatch(devices.size)
            val currentDevice: DeviceInfo? =
                RemoteShareManager.getInstance(context).getLocalDeviceInfo()
            // The check runs before any request is sent. A missing local device therefore yields
            // an empty Success, after a toast is posted to the main looper.
            if (currentDevice == null) {
                Handler(Looper.getMainLooper()).post {
                    ToastUtils.showToastMessage(
                        context, context.getString(R.string.send_failed)
                    )
                }
                LogUtil.e("StorageRepository", "getScAllRemoteLastFiles currentDevice is null")
                return@runCatching items
            }
            // With an empty device list the latch starts at zero, so the await below returns at
            // once with an empty result.
            devices.forEach { deviceInfo ->
                var uuid = UUID.randomUUID().toString()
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
                SCDalsaDexAdapter.getInstance().addSentSidPackage(uuid, sendPackage)
                RemoteShareManager.getInstance(context).registerRecentListener(
                    deviceInfo.deRegId,
                    sendPackage
                ) { from, response ->
                    addResultAndCountDown(responseData, countDownLatch, from, response)
                }
            }
            // A timeout is only logged. With three devices and two replies, the files from those
            // two replies are returned and the third device adds nothing.
            if (!countDownLatch.await(10, TimeUnit.SECONDS)) {
                com.lenovo.leos.cloud.lcp.common.util.LogUtil.e("StorageRepository", "getRemoteDeviceLastFileInfo time out")
            }
            responseData.forEach {
                items.add(RemoteDeviceFileItem(it))
            }
            items
        }.fold(
            onSuccess = { Resource.Success(it) },
            onFailure = { Resource.Failure(it) }
        )
    }
}
