/*
 * Glide factory that hands out loaders for AppIconModel keys, producing Drawable results from the
 * context's PackageManager.
 */
package com.syteza.filemanager.utils

import android.content.Context
import android.graphics.drawable.Drawable

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class AppIconModelLoaderFactory(val context: Context) : ModelLoaderFactory<AppIconModel, Drawable> {
    /**
     * Each build call creates a fresh AppIconModelLoader; multiFactory is unused, so no other
     * registered loaders are consulted.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AppIconModel, Drawable> {
        return AppIconModelLoader(context.packageManager)
    }

    /**
     * Nothing to release, because the factory holds no resources beyond the context.
     */
    override fun teardown() {
    }
}
