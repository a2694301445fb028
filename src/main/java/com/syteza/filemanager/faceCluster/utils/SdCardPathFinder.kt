/*
 * Finds the roots of removable storage volumes from the app's per-volume external files
 * directories. It returns null when there is only one volume or anything throws.
 */
package com.syteza.filemanager.faceCluster.utils

import android.content.Context
import android.os.Environment
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.io.File

object SdCardPathFinder {
    fun getExternalSdCardPaths(context: Context): List<String>? {
        return runCatching {
            val externalStorage = context.getExternalFilesDirs(null)
            val list = externalStorage.toList()
            if (list.size < 2) {
                // Returns from the whole function, because runCatching is inline.
                return null
            }
            val externalSdCardPaths = mutableListOf<File>()
            list.forEach { file ->
                if (!file.path.startsWith(Environment.getExternalStorageDirectory().path)) {
                    externalSdCardPaths.add(file)
                }
            }
            val sdcardPaths = mutableListOf<String>()
            externalSdCardPaths.forEach {
                // Keeps the part before /Android/data, which is the volume root:
                // /storage/XXXX-XXXX/Android/data/pkg/files gives /storage/XXXX-XXXX.
                sdcardPaths.add(it.path.split("/Android/data").first())
            }
            sdcardPaths.filter { it.isNotEmpty() }.also {
                LogUtil.d("FindTFCard", "sdcardPaths: $it")
            }
        }.getOrNull()
    }
}
