package com.syteza.filemanager.utils

/**
 * The app's ClusterListener: start and stop mark a face-cluster run as begun and ended, so the
 * wake-lock and keep-alive code can ask isEnabled whether one is running.
 */
class DelegateImpl : ClusterListener {
    @Volatile
    private var running = false

    override fun start() {
        running = true
    }

    override val isEnabled: Boolean
        get() = running

    override fun stop() {
        running = false
    }
}
