/*
 * Response wrapper shaped like BaseEntry, but with an untyped Any? payload.
 */
package com.syteza.filemanager.entry

class StringEntry {
    private val result: Boolean? = null
    private val errcode: String? = null
    private val errmsg: String? = null
    private val data: Any? = null
}
