/*
 * Sends a keyword search to each given device over the smart-connect channel and waits for the
 * replies. For each device id, a request package is built with a fresh random session id and the
 * local device's id. Each listener callback appends its results to a shared list and counts down a
 * shared latch. The calling thread blocks on that latch for at most two seconds and then returns a
 * copy of whatever has arrived.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.smartconnect.biz.DalsaDex
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ToastUtils
import org.json.JSONObject
import remotedevice.RemoteShareManager
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

fun searchRemoteBySmartConnect(
    repository: CloudRepository,
    deRegIdList: List<String>?,
    filter: String
): ArrayList<RemoteDeviceFileListModel> {
    // A null or empty id list is rejected with an exception, since a latch of zero would return at
    // once with nothing sent.
    if (deRegIdList.isNullOrEmpty()) {
        throw RuntimeException("deRegIdList must have value")
    }
    val context: Context = ContextUtil.getContext()
    // The latch holds one count per device id, so it opens only after that many callbacks; for
    // example, three ids need three replies.
    val countDownLatch = CountDownLatch(deRegIdList.size)
    val result = ArrayList<RemoteDeviceFileListModel>()

    // Without local device info, nothing is sent, a toast is shown and an empty list is returned
    // without waiting.
    RemoteShareManager.getInstance(context).localDeviceInfo.let { currentDevice ->
        if (currentDevice == null) {
            Handler(Looper.getMainLooper()).post {
                showErrorToast(repository)
            }
            LogUtil.e(
                repository.logTag,
                "handle searchRemoteBySmartConnect.getInstance(app).currentDevice id is null",
            )
        } else {
            deRegIdList.forEach {
                val sid = UUID.randomUUID().toString()
                val contentJsonObj = JSONObject().apply {
                    put("keyword", filter)
                    put("analyzed", false)
                }
                // package type 2: request
                val dalsaDex = DalsaDex(
                    sid,
                    2,
                    DalsaDex.RequestContent(
                        "superFile",
                        "search",
                        contentJsonObj,
                    ),
                    DalsaDex.Sender(
                        currentDevice.deRegId,
                        "",
                    ),
                )
                SCDalsaDexAdapter.getInstance().addSentSidPackage(
                    sid,
                    dalsaDex,
                )
                RemoteShareManager.getInstance(context).registerSearchListener(
                    it,
                    dalsaDex
                ) { sid, searchResult ->
                    addResultAndCountDown(result, countDownLatch, sid, searchResult)
                }
            }
            // The two-second limit covers all devices together; on timeout, only a log line is
            // written and the partial results are returned.
            if (!countDownLatch.await(2, TimeUnit.SECONDS)) {
                LogUtil.e(
                    repository.logTag,
                    "searchRemoteBySmartConnect time out",
                )
            }
        }
    }
    // The copy is taken under the same lock as addAll because listener callbacks may still append
    // after a timeout.
    return synchronized(result) { ArrayList(result) }
}

private fun showErrorToast(repository: CloudRepository) {
    ToastUtils.showToastMessage(
        repository.app,
        repository.app.getString(R.string.device_not_contected),
    )
}

private fun addResultAndCountDown(
    result: ArrayList<RemoteDeviceFileListModel>,
    countDownLatch: CountDownLatch,
    sid: String,
    searchResult: List<RemoteDeviceFileListModel>,
) {
    // Results are added before the count-down, so once the latch reaches zero every counted reply
    // is already in the list.
    synchronized(result) { result.addAll(searchResult) }
    countDownLatch.countDown()
}
