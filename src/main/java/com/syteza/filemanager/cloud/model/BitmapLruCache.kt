/*
 * String-keyed bitmap cache whose maxSize limits total bytes, not entry count.
 */
package com.syteza.filemanager.cloud.model

import android.graphics.Bitmap
import android.util.LruCache

/** Bitmap 用 allocationByteCount 计量 */
class BitmapLruCache(maxSize: Int) :
    LruCache<String, Bitmap>(maxSize) {
    /**
     * Counts the bitmap's full allocated memory.
     */
    override fun sizeOf(key: String?, bitmap: Bitmap): Int {
        return bitmap.allocationByteCount
    }
}
