/*
 * Holds one process-wide VectorBridge; init overwrites it and @Volatile publishes it across
 * threads.
 */
package com.syteza.filemanager.utils

object VectorBridgeService {
    @Volatile
    var vectorBridge: VectorBridge? = null

    fun init(v: VectorBridge) {
        this.vectorBridge = v
    }
}
