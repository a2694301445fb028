/*
 * Adapts a file callback so that each new file is handed to the media scanner alone.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.storageimpl.MediaScannerHelper

import java.io.File

class ScanFilesCallback(private val repository: StorageRepository) : (File) -> Unit {

    override fun invoke(newFile: File) {
        // The single absolute path is wrapped in a one-element list for the collection scan.
        MediaScannerHelper.scanCollection(repository.context, listOf(newFile.absolutePath))
    }
}
