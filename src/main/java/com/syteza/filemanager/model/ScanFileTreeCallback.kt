/*
 * Adapts a file callback so that each file given triggers a media-scanner walk of that file's
 * tree.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.storageimpl.MediaScannerHelper

import java.io.File

class ScanFileTreeCallback(private val repository: StorageRepository) : (File) -> Unit {

    override fun invoke(file: File) {
        MediaScannerHelper.scanFileTree(repository.context, file)
    }
}
