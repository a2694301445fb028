package com.syteza.filemanager.entry

/**
 * Device names are private and only the two account fields are readable.
 */
class QrInfoEntry {
    val targetAccount: String? = null
    private val targetDeviceName: String? = null //设备名
    val fromAccount: String? = null
    private val fromDeviceName: String? = null
}
