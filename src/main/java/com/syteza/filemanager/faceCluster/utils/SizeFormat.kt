/*
 * Formats bytes as whole mebibytes, truncating: 1572864 gives "1MB".
 */
package com.syteza.filemanager.faceCluster.utils

internal fun formatMegabytes(bytes: Long): String {
    val kb = bytes / 1024
    val mb = kb / 1024
    return "${mb}MB"
}
