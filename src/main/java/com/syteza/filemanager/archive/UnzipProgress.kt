package com.syteza.filemanager.archive

/**
 * Progress of one extraction: entries done out of totalFiles, bytes written out of totalBytes.
 */
data class UnzipProgress(
    val currentIndex: Int,
    val totalFiles: Int,
    val bytesDone: Long,
    val totalBytes: Long
)
