package com.syteza.filemanager.cloud.view

import android.graphics.Bitmap
import android.widget.ImageView
import w.b_2

/**
 * Glide target that puts the loaded bitmap straight onto the icon view.
 */
class IconBitmapTarget(private val iconIv: ImageView) : b_2(iconIv) {
    public override fun b(bitmap: Bitmap, transition: x.b_2<in Bitmap>?) {
        iconIv.setImageBitmap(bitmap)
    }
}
