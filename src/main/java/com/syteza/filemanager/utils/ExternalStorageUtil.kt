/*
 * Looks up the shared external storage directory only while its state is MEDIA_MOUNTED. It gives
 * null, or false for the mount check, when storage is unmounted or a lookup throws.
 */
package com.syteza.filemanager.utils

import android.os.Environment
import java.io.File

object ExternalStorageUtil {
  @JvmStatic
  fun resolveStoragePath(child: String): String? =
    getExternalStoragePath()?.let { path -> "$path$child" }

  @JvmStatic
  fun getExternalStorageDirectory(): File? {
    return if (isExternalStorageMounted()) {
      try {
        Environment.getExternalStorageDirectory()
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }
    } else null
  }

  @JvmStatic
  fun getExternalStoragePath(): String? = getExternalStorageDirectory()?.path

  @JvmStatic
  fun isExternalStorageMounted(): Boolean {
    return try {
      android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }
}
