/*
 * A Glide factory that returns a new FileIconModelLoader on each build call; it keeps no state, so
 * teardown has nothing to release.
 */
package com.syteza.filemanager.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class FileIconModelLoaderFactory : ModelLoaderFactory<String, Drawable> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Drawable> {
        return FileIconModelLoader()
    }

    override fun teardown() {
    }
}
