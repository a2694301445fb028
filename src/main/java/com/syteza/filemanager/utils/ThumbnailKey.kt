package com.syteza.filemanager.utils

/**
 * Glide model of the thumbnail of a file on another device: the device's registration id, the
 * path (or thumbnail path) on that device, the media type and the file size. Equal keys share one
 * cache entry.
 */
data class ThumbnailKey(
    val deRegId: String?,
    val path: String?,
    val type: Int,
    val size: Long
)
