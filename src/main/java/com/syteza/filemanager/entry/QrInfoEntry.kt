package com.syteza.filemanager.entry

/**
 * Device names and accounts of both ends of a QR session (LastFragment shows the from side).
 */
class QrInfoEntry {
    val targetAccount: String? = null
    val targetDeviceName: String? = null //设备名
    val fromAccount: String? = null
    val fromDeviceName: String? = null
}
