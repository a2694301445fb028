/*
 * Glide bitmap target that behaves like IconBitmapTarget, setting the decoded bitmap directly on
 * its ImageView without the base class's transition handling.
 */
package com.syteza.filemanager.cloud.view

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget

class ThumbBitmapTarget(private val thumbIv: ImageView) : BitmapImageViewTarget(thumbIv) {
    public override fun onResourceReady(bitmap: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
        thumbIv.setImageBitmap(bitmap)
    }
}
