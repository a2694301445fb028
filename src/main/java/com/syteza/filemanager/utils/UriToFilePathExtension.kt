/*
 * Turns a Uri into a filesystem path string. File Uris and Uris without a scheme give their path,
 * and content Uris are queried for the MediaStore DATA column. Other schemes, a missing column, an
 * empty cursor or any thrown error all give an empty string.
 */
package com.syteza.filemanager.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

@SuppressLint("Recycle")
fun Uri.toFilePath(context: Context): String {
    return try {
        val filePath = when {
            scheme == null -> this.path
            "file" == scheme -> this.path
            "content" == scheme -> {
                // This exact collection Uri returns an empty string without querying.
                if (this.toString() == "content://media/external") return ""
                context.contentResolver.query(this, arrayOf(MediaStore.Files.FileColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val columnIndex = it.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                        if (columnIndex > -1) {
                            it.getString(columnIndex)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
            }

            else -> null
        }
        filePath ?: ""
    } catch (e: Throwable) {
        ""
    }
}
