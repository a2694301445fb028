/*
 * Carries one thumbnail file path, which is empty by default.
 */
package com.syteza.filemanager.mirror.thumb

data class ThumbUploadInfo(
    val filePath: String = ""
)
