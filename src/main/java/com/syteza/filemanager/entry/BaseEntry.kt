/*
 * Generic response wrapper: success flag, error code, message and typed payload.
 */
package com.syteza.filemanager.entry

class BaseEntry<T> {
    private val isResult: Boolean = false
    private val errcode: String? = null
    private val errmsg: String? = null
    private val data: T? = null
}
