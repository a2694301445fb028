/*
 * Reads image dimensions from the file header only, because inJustDecodeBounds skips pixel
 * allocation. It estimates ARGB_8888 memory at four bytes per pixel, so 4000x3000 gives 48,000,000
 * bytes.
 */
package com.syteza.filemanager.faceCluster.utils

import android.graphics.BitmapFactory
import android.util.Size

object ImageSizeHelper {
    fun readImageSize(path: String): Size? {

        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        return try {
            BitmapFactory.decodeFile(path, options)

            val width = options.outWidth
            val height = options.outHeight

            Size(width, height)
        } catch (e: Exception) {
            null
        }
    }

    fun estimateMemoryBytes(size: Size): Long {
        return (size.width * size.height * 4).toLong()
    }
}
