/*
 * Implements ClusterListener by passing start to a wake-lock check and stop to an idle-whitelist
 * check followed by a wake-lock check. It reports itself enabled while face clustering is running
 * for the application context.
 */
package com.syteza.filemanager.utils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.faceCluster.FaceClusterTaskManager
import com.syteza.filemanager.mirror.utils.WakeLockManager
import app.task.LanStatusReporter

class BackgroundTaskBridgeImpl : ClusterListener {

    override fun start() {
        WakeLockManager.postWakeLockCheck()
    }

    override val isEnabled: Boolean
        get() = FaceClusterTaskManager.isClustering(ContextUtil.getContext())

    override fun stop() {
        LanStatusReporter.checkIdleWhitelist()
        WakeLockManager.startWakeLockCheck()
    }
}
