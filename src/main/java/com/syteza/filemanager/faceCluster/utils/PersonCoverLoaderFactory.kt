/*
 * Gives Glide a new PersonCoverLoader bound to the stored context each time build is called; the
 * factory holds no resources, so teardown does nothing.
 */
package com.syteza.filemanager.faceCluster.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.syteza.filemanager.faceCluster.GroupFaceRect

class PersonCoverLoaderFactory(private val context: Context) :
    ModelLoaderFactory<GroupFaceRect, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<GroupFaceRect, Bitmap> {
        return PersonCoverLoader(context)
    }

    override fun teardown() = Unit
}
