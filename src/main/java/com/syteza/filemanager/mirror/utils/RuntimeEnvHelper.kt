/*
 * Takes a snapshot of runtime conditions: battery-optimization exemption, LanStatusReporter
 * service availability, network, notification permission and presence of a push token.
 * collectRuntimeEnv builds a new RuntimeEnvData on each call and overwrites all five defaults, so
 * the defaults only show in instances built elsewhere.
 */
package com.syteza.filemanager.mirror.utils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil
import app.task.LanStatusReporter
import com.syteza.filemanager.utils.net.Networks
import push.MirrorPushHelper

class RuntimeEnvHelper {
    data class RuntimeEnvData(
        var isAddTempIdleWhiteListServiceAvailable: Boolean = false,
        var isIgnoringBatteryOptimizations: Boolean = true,
        var notificationEnable: Boolean = false,
        var networkAvailable: Boolean = true,
        var pushAvailable: Boolean = false
    )

    companion object RuntimeEnvFactory {
        /**
         * Every check runs on the calling thread at call time; nothing is cached between calls.
         */
        fun collectRuntimeEnv(): RuntimeEnvData {
            val env = RuntimeEnvData()
            env.isIgnoringBatteryOptimizations = CommonUtil.isBatteryOptimizationIgnored()
            env.isAddTempIdleWhiteListServiceAvailable = LanStatusReporter.isServiceAvailable()
            env.networkAvailable = Networks.isNetworkAvailable(ContextUtil.getContext())
            env.notificationEnable = NotificationUtil.isNotificationEnable(ContextUtil.getContext())
            env.pushAvailable = MirrorPushHelper.hasToken()
            return env
        }
    }
}
