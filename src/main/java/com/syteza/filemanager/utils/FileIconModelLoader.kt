/*
 * A Glide model loader that turns a file path string into an icon drawable taken from app
 * resources, without reading the file itself. buildLoadData keys the cache on the path alone, so
 * width, height and options never change the key. It then hands the path to a fetcher that
 * resolves the icon synchronously.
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
import com.syteza.filemanager.controller.DirectoryInfo

class FileIconModelLoader : ModelLoader<String, Drawable> {
    override fun buildLoadData(
        filePath: String, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<Drawable> {
        return ModelLoader.LoadData(ObjectKey(filePath), AppIconFetcher(filePath))
    }

    /**
     * Accepts every string model regardless of its content.
     */
    override fun handles(model: String): Boolean {
        return true
    }

    private class AppIconFetcher(private val filePath: String) : DataFetcher<Drawable> {
        /**
         * There is nothing to release or interrupt, because the whole lookup finishes inside
         * loadData.
         */
        override fun cleanup() {}
        override fun cancel() {}

        override fun getDataClass(): Class<Drawable> {
            return Drawable::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
            // findFileIcon returns -1 when it has no icon for the path; that case is passed to the
            // callback as null data.
            val resId: Int = DirectoryInfo.findFileIcon(filePath)
            val result = if (resId == -1) {
                null
            } else {
                ContextUtil.getContext().getDrawable(resId)
            }
            callback.onDataReady(result)
        }
    }
}
