/*
 * Turns a Uri into a filesystem path. For file or scheme-less URIs it returns the Uri's own path,
 * and for content URIs it reads the MediaStore DATA column. Any other scheme, a missing value or a
 * thrown error yields an empty string.
 */
@file:JvmName("PathUtils")

package com.syteza.filemanager.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

fun Uri.resolvePath(context: Context): String {
    return try {
        when {
            scheme == null -> path
            scheme == "file" -> path
            scheme == "content" -> {
                // The bare external media collection root is mapped to an empty string without
                // running a query.
                if (toString() == "content://media/external") {
                    ""
                } else {
                    queryDataColumn(this, context)
                }
            }
            else -> null
        } ?: ""
    } catch (e: Throwable) {
        ""
    }
}

private fun queryDataColumn(uri: Uri, context: Context): String? {
    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
        val columnIndex = if (cursor.moveToFirst()) {
            cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
        } else {
            -1
        }
        if (columnIndex > -1) {
            return cursor.getString(columnIndex)
        }
    }
    return null
}
