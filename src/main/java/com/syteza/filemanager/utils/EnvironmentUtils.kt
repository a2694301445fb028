/*
 * Resolves external storage locations, returning false or null instead of throwing when storage is
 * unmounted or a platform call fails. Each getter builds on the previous one: mounted check, then
 * directory, then path, then child path.
 */
package com.syteza.filemanager.utils

import android.os.Environment

import java.io.File

object EnvironmentUtils {
    @JvmStatic
    val isExternalStorageMounted: Boolean
        get() {
            try {
                // Only MEDIA_MOUNTED counts; read-only or absent states return false.
                return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    @JvmStatic
    val externalStorageDirectory: File?
        get() {
            var file: File? = null
            // The directory is returned only when storage is mounted, otherwise null.
            if (isExternalStorageMounted) {
                try {
                    file = Environment.getExternalStorageDirectory()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return file
        }

    @JvmStatic
    val externalStoragePath: String?
        get() {
            var path: String? = null
            val file = externalStorageDirectory
            if (null != file) {
                // Null propagates: no directory means no path.
                path = file.path
            }
            return path
        }

    @JvmStatic

    fun getExternalChildPath(child: String): String? {
        var path: String? = null
        val parentPath = externalStoragePath
        if (null != parentPath) {
            // The child is appended without a separator, so it must start with "/", e.g.
            // "/storage/emulated/0" + "/Download".
            path = parentPath + child
        }
        return path
    }
}
