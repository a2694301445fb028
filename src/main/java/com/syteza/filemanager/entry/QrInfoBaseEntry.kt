/*
 * Response wrapper carrying a QrInfoEntry payload; every field defaults to null.
 */
package com.syteza.filemanager.entry

class QrInfoBaseEntry {
    val result: Boolean? = null
    val errcode: String? = null
    val errmsg: String? = null
    val data: QrInfoEntry? = null
}
