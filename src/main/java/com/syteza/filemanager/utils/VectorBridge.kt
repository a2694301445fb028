/*
 * Declares three callbacks: mark vector upload status, return an OCR count, and start vector sync.
 */
package com.syteza.filemanager.utils

interface VectorBridge {
    fun markVectorUploadStatus()

    fun getOCRCount(): Int

    fun invokeVectorSync()

}
