/*
 * Closes an input stream and then its paired output stream, both through CloseUtils.
 */
package com.syteza.filemanager.model

import app.network2.CloseUtils

import java.io.FileInputStream
import java.io.FileOutputStream

private fun FileInputStream.closeStreams(output: FileOutputStream) {
    CloseUtils.close(this)
    CloseUtils.close(output)
}
