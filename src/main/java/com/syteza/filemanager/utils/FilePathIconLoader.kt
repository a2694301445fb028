/*
 * Glide loader that maps a folder path string to a built-in folder icon. buildLoadData uses the
 * path itself as the cache key, and the fetcher asks FolderNames for a drawable resource for that
 * path. A path without a special folder icon delivers a null drawable instead of an error.
 */
package com.syteza.filemanager.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.controller.FolderNames

// file path: to drawable
class FilePathIconLoader : ModelLoader<String, Drawable> {
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Drawable>? {
        val path = model
        return ModelLoader.LoadData(ObjectKey(path), FilePathIconFetcher(path))
    }

    /**
     * Accepts every string; whether an icon exists is only decided in the fetcher.
     */
    override fun handles(model: String): Boolean = true
}

private class FilePathIconFetcher(private val filePath: String) : DataFetcher<Drawable> {
    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in Drawable>
    ) {
        // -1 means FolderNames has no icon for this path. Otherwise the resource is resolved
        // through the context from ContextUtil.
        val resId = FolderNames.getFolderIconRes(filePath)
        val drawable: Drawable? = if (resId != -1) {
            ContextUtil.getContext().getDrawable(resId)
        } else null
        callback.onDataReady(drawable)
    }

    override fun cleanup() {}
    override fun cancel() {}
    override fun getDataSource(): DataSource = DataSource.LOCAL
    override fun getDataClass(): Class<Drawable> = Drawable::class.java
}
