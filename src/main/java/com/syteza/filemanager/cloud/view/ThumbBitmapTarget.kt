package com.syteza.filemanager.cloud.view

import android.graphics.Bitmap
import android.widget.ImageView
import w.b_2

/**
 * Glide target that puts the loaded bitmap onto the thumbnail view.
 */
class ThumbBitmapTarget(private val thumbIv: ImageView) : b_2(thumbIv) {
    public override fun b(bitmap: Bitmap, transition: x.b_2<in Bitmap>?) {
        thumbIv.setImageBitmap(bitmap)
    }
}
