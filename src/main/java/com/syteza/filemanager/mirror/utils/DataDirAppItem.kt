/*
 * Keeps an app entry only if a directory for its package exists under the Android data path, and
 * otherwise returns null.
 */
package com.syteza.filemanager.mirror.utils

import java.io.File

internal fun dataDirAppItem(appItem: AndroidDataAccess.AppAccessInfo): AndroidDataAccess.AppAccessInfo? {
    val file = File(AndroidDataAccess.getAndroidDataPath(), appItem.packageName ?: "")
    return if (file.exists()) appItem else null
}
