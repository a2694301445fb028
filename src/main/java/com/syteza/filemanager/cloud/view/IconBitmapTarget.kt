/*
 * Glide bitmap target that sets a loaded bitmap straight on its ImageView, bypassing the
 * transition handling of the overridden base method.
 */
package com.syteza.filemanager.cloud.view

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget

class IconBitmapTarget(private val iconIv: ImageView) : BitmapImageViewTarget(iconIv) {
    public override fun onResourceReady(bitmap: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
        iconIv.setImageBitmap(bitmap)
    }
}
