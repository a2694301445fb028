/*
 * Contract for a browser screen: its current file list, its storage view model and a row's image
 * view pair, or null.
 */
package com.syteza.filemanager.pathBrowser

import android.widget.ImageView

import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.model.StorageViewModel

interface PathBrowserView {
    fun getFileInfos(): List<FileInfo>

    fun provideStorageViewModel(): StorageViewModel
    fun getItemImageViews(position: Int): Pair<ImageView, ImageView>?
}
