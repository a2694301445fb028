/*
 * Sends one search request to each remote device id and gathers the file lists that come back into
 * one result. Replies arrive through per-device listeners. Each reply adds its files to a shared
 * list under that list's lock and counts down a latch sized to the number of devices. The caller
 * blocks on the latch for up to two seconds, then returns a copy of whatever has arrived.
 */
package com.syteza.filemanager.cloud.model

import android.os.Handler
import android.os.Looper
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.smartconnect.biz.DalsaDex
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ToastUtil
import org.json.JSONObject
import remotedevice.RemoteShareManager
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal fun CloudRepository.searchRemoteBySmartConnectForXiaoTian(
        deRegIdList: ArrayList<String>, type: Int, subType: Int,
        startTime: Long, endTime: Long, location: String, filter: String
): ArrayList<RemoteDeviceFileListModel> {
    if (deRegIdList.isNotEmpty()) {
        val app = ContextUtil.getContext()
        // For example, with three ids the latch starts at 3. If only two devices answer in time,
        // the wait times out and the result holds just those two devices' files.
        val cdl = CountDownLatch(deRegIdList.size)
        val list = ArrayList<RemoteDeviceFileListModel>()
        val currentDevice = RemoteShareManager.getInstance(app).localDeviceInfo
        // Without local device info no request is sent, and the method returns an empty list.
        if (currentDevice == null) {
            val handler = Handler(Looper.getMainLooper())
            // Posted to the main looper so the toast is shown from the UI thread, whichever thread
            // runs the search.
            handler.post { showNoDeviceToast() }
            LogUtil.e(logTag, "searchRemoteBySmartConnectForXiaoTian searchRemoteBySmartConnect.getInstance(app).currentDevice id is null")
        } else {
            for (regid in deRegIdList) {
                // Each device gets a fresh sid. The package is recorded under that sid before the
                // listener for the device is registered.
                val sid = UUID.randomUUID().toString()
                val keyword = JSONObject()
                keyword.put("type", type)
                keyword.put("subType", subType)
                keyword.put("startTime", startTime)
                keyword.put("endTime", endTime)
                keyword.put("location", location)
                keyword.put("keyword", filter)
                val content = JSONObject()
                content.put("keyword", keyword)
                content.put("analyzed", true)
                val requestContent = DalsaDex.RequestContent("superFile", "search", content)
                val sender = DalsaDex.Sender(currentDevice.deRegId, "")
                val dalsaDex = DalsaDex(sid, 2, requestContent, sender)
                SCDalsaDexAdapter.getInstance().addSentSidPackage(sid, dalsaDex)
                RemoteShareManager.getInstance(app).registerSearchListener(regid, dalsaDex) { deviceId, fileList ->
                    addResultsAndCountDown(list, cdl, deviceId, fileList,)
                }
            }
            // Wait at most two seconds for all devices to answer
            if (!cdl.await(2, TimeUnit.SECONDS)) {
                LogUtil.e(logTag, "searchRemoteBySmartConnectForXiaoTian time out")
            }
        }
        // After a timeout this holds only the replies that arrived in time; late callbacks
        // add to the working list, not to the returned copy.
        return synchronized(list) { ArrayList(list) }
    } else {
        // An empty id list throws instead of returning an empty result.
        throw RuntimeException("deRegIdList must have value")
    }
}

private fun CloudRepository.showNoDeviceToast() {
    ToastUtil.showToastMessage(app, app.getString(R.string.no_linked_no_Devices))
}

private fun addResultsAndCountDown(list: ArrayList<RemoteDeviceFileListModel>, cdl: CountDownLatch, deviceId: String, fileList: MutableList<RemoteDeviceFileListModel>?,
        ) {
    // A null file list adds nothing, but the device's count still drops.
    if (fileList != null) {
        // Uses the same lock as the copy taken at return, so adding and copying never interleave.
        synchronized(list) { list.addAll(fileList) }
    }
    cdl.countDown()
}
