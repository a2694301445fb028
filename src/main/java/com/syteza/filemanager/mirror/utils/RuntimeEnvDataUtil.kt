/*
 * Takes a snapshot of device conditions at the moment of the call: whether battery optimization is
 * ignored, whether the temporary idle whitelist service is available, whether the network is
 * available, whether notifications are enabled and whether push is available. getRuntimeEnvData
 * builds a fresh RuntimeEnvData and overwrites all five fields from the helper checks, so each
 * call gives a new, independent result.
 */
package com.syteza.filemanager.mirror.utils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil
import com.syteza.filemanager.mirror.PushServiceHelper
import com.syteza.filemanager.mirror.push.PushHelper
import com.syteza.filemanager.utils.net.Networks

class RuntimeEnvDataUtil {
    /**
     * The defaults hold only for instances built directly, because getRuntimeEnvData assigns every
     * one of these fields.
     */
    data class RuntimeEnvData(
        var isAddTempIdleWhiteListServiceAvailable: Boolean = false,
        var isIgnoringBatteryOptimizations: Boolean = true,
        var notificationEnable: Boolean = false,
        var networkAvailable: Boolean = true,
        var pushAvailable: Boolean = false
    )

    companion object {
        fun getRuntimeEnvData(): RuntimeEnvData {
            val runtimeEnvData = RuntimeEnvData()
            runtimeEnvData.apply {
                isIgnoringBatteryOptimizations = CommonUtil.isBatteryOptimizationIgnored()
                isAddTempIdleWhiteListServiceAvailable = PushServiceHelper.isAddTempIdleWhiteListServiceAvailable()
                networkAvailable = Networks.isNetworkAvailable(ContextUtil.getContext())
                notificationEnable = NotificationUtil.isNotificationEnable(ContextUtil.getContext())
                pushAvailable = PushHelper.isPushAvailable()
            }
            return runtimeEnvData
        }
    }
}
