/*
 * Declares a contract for starting and stopping work, with a flag telling whether that work is
 * enabled.
 */
package com.syteza.filemanager.utils

interface ClusterListener {
    fun start()
    val isEnabled: Boolean
    fun stop()
}
