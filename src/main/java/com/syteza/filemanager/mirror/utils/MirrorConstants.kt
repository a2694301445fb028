package com.syteza.filemanager.mirror.utils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

/**
 * Locations the file transfers share.
 */
object MirrorConstants {
    /** The app's cache folder: the external one when mounted, else the internal one. */
    val CACHE_PATH: String
        get() {
            val context = ContextUtil.getContext()
            return (context.externalCacheDir ?: context.cacheDir).absolutePath
        }
}
