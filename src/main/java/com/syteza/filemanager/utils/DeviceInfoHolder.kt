/*
 * Holds a single process-wide IndexListener; the volatile field makes each new setting visible to
 * readers on other threads.
 */
package com.syteza.filemanager.utils

@Suppress("unused")
object DeviceInfoHolder {
    @Volatile
    private var controller: IndexListener? = null

    fun getController(): IndexListener? = controller

    fun setController(newController: IndexListener) {
        controller = newController
    }
}
