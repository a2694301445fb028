/*
 * Glide factory for String models that returns a new FilePathIconLoader on each build call; the
 * loader holds no state, so teardown has nothing to release.
 */
package com.syteza.filemanager.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class IconLoaderFactory : ModelLoaderFactory<String, Drawable> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Drawable> {
        return FilePathIconLoader()
    }

    override fun teardown() {
    }
}
