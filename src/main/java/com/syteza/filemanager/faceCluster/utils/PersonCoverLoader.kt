/*
 * Lets Glide load a person cover bitmap straight from a GroupFaceRect. The loader accepts every
 * model and keys the cache on the model itself, and its fetcher crops the face synchronously
 * through FaceCropper.
 */
package com.syteza.filemanager.faceCluster.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.syteza.filemanager.faceCluster.GroupFaceRect

class PersonCoverLoader(private val context: Context) : ModelLoader<GroupFaceRect, Bitmap> {
    override fun handles(model: GroupFaceRect): Boolean = true

    override fun buildLoadData(
        model: GroupFaceRect,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap> {
        // ObjectKey relies on the model's equals and hashCode, so equal covers share cached
        // results; width and height are ignored.
        return ModelLoader.LoadData(ObjectKey(model), PersonCoverFetcher(context, model))
    }

    private class PersonCoverFetcher(
        private val context: Context,
        private val personCover: GroupFaceRect
    ) : DataFetcher<Bitmap> {

        override fun getDataClass() = Bitmap::class.java

        override fun getDataSource() = DataSource.LOCAL

        override fun loadData(
            priority: Priority,
            callback: DataFetcher.DataCallback<in Bitmap>
        ) {
            // Runs on the calling thread and may pass null when no face file is found; cancel does
            // nothing, so a started crop runs to the end.
            callback.onDataReady(FaceCropper.cropPersonCover(context, personCover))
        }

        override fun cleanup() = Unit

        override fun cancel() = Unit
    }
}
