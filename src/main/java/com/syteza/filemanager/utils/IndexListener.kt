/*
 * Declares a start and stop contract that also exposes an integer state.
 */
package com.syteza.filemanager.utils

@Suppress("unused")
interface IndexListener {
    val state: Int
    fun start()
    fun stop()
}
