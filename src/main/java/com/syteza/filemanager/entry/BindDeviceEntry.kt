/*
 * Holds a device binding record: account, identifyId and vaildStatus, all nullable.
 */
package com.syteza.filemanager.entry

class BindDeviceEntry {
    private val account: String? = null
    private val identifyId: String? = null
    private val vaildStatus: Boolean? = null
}
