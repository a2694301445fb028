/*
 * Throttles clicks through the shared lastClick ref, then calls gotoRemoteDevice with deviceInfo.
 * If isScDevice is true and onlineStatus is false, it shows a sleep toast instead.
 */
package com.syteza.filemanager

import android.view.View
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.utils.ToastUtils
import kotlin.jvm.internal.Ref

class ThrottledDeviceClick(
    private val lastClick: Ref.LongRef,
    private val intervalMs: Long,
    private val deviceInfo: DeviceInfo,
    private val activity: MainActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        if (now - lastClick.element <= intervalMs) {
            return
        }
        // The time is stored before the status check, so a click that only shows the toast also
        // restarts the window.
        lastClick.element = now
        if (deviceInfo.isScDevice && !deviceInfo.onlineStatus) {
            ToastUtils.showToast(activity, R.string.device_in_sleep)
            return
        }
        activity.gotoRemoteDevice(deviceInfo)
    }
}
