/*
 * Gathers what a transfer-and-delete flow needs: its view model, the selected files, and the icon
 * and optional cover views for a list row.
 */
package com.syteza.filemanager.pathBrowser

import android.widget.ImageView

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.model.StorageViewModel

interface FileTransferDelete {
    val fileTransferViewModel: StorageViewModel
    val selectedFiles: List<FileInfo>
    fun getIconAndCoverImageView(position: Int): Pair<ImageView, ImageView?>
}
