/*
 * Resolves the hidden "/.filemanager/" path through ExternalStorageUtil and marks it for deletion
 * when the JVM exits. It returns false if the path cannot be resolved or a call throws; a thrown
 * failure is also logged.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.ExternalStorageUtil

import java.io.File

internal class StorageRepositoryDeleteExtractTempFileLambda() {
    operator fun invoke(): Boolean {
        val result = kotlin.runCatching {
            val temp = ExternalStorageUtil.resolveStoragePath("/.filemanager/")
            if (temp != null) {
                // Nothing is removed here, so true only means the path resolved and was registered
                // for removal at exit.
                File(temp).deleteOnExit()
                true
            } else {
                false
            }
        }.onFailure {
            LogUtil.w("StorageRepository", "deleteExtractTempFile $it")
        }
        return result.getOrDefault(false)
    }
}
