/*
 * Builds package file information for a document, passing through null when no document is given.
 */
package com.syteza.filemanager.model

import android.content.Context

import androidx.documentfile.provider.DocumentFile

import com.syteza.filemanager.absstorage.FileInfo

private fun StorageRepository.queryPackageFileInfo(
    documentFile: DocumentFile?,
    context: Context,
    pkgName: String
): FileInfo? {
    // createPackageFileInfo is not called at all for a null documentFile.
    return documentFile?.let { createPackageFileInfo(it, context, pkgName) }
}
