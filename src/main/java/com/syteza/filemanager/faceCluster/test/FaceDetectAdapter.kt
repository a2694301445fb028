/*
 * Shows a list of image files as thumbnails with their file names, and on a tap runs face
 * detection on that image off the main thread, then replaces the thumbnail with a copy that has
 * the found faces marked. setItems swaps in a whole new list and asks for a full rebind. Each bind
 * loads the thumbnail through Glide and installs a click listener. The listener's work starts on
 * Dispatchers.Default and hops to Dispatchers.Main only to draw the marked bitmap.
 */
package com.syteza.filemanager.faceCluster.test

import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.faceCluster.FaceManager
import com.syteza.filemanager.faceCluster.database.ImageItem
import com.syteza.filemanager.faceCluster.databinding.ClusterImageItemBinding
import com.syteza.filemanager.faceCluster.utils.FaceCropper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FaceDetectAdapter : RecyclerView.Adapter<FaceDetectAdapter.FaceDetectViewHolder>() {

    /**
     * Replaced as a whole by setItems, never changed in place; the drawing step reads it again
     * later to check that the holder still shows the same file.
     */
    private var items: List<ImageItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaceDetectViewHolder {
        val binding = ClusterImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FaceDetectViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FaceDetectViewHolder, position: Int) {
        val item = items[position]
        Glide.with(holder.binding.root).load(items[position].filePath).into(holder.binding.imageView)
        holder.binding.nameTextView.text = File(item.filePath).name
        holder.binding.imageView.setOnClickListener {
            // The click returns at once; detection may finish after this holder is rebound to
            // another item, so the result is drawn only if the holder still shows this file.
            GlobalScope.launch(Dispatchers.Default) {
                val faceResults = FaceManager.faceDetector.detectFace(ContextUtil.getContext(), item.filePath)
                Log.d("jdoe", "detectFace file: $item.imagePath")
                // With no faces found, nothing more happens and the Glide thumbnail stays as it
                // is.
                if (faceResults.isNotEmpty()) {
                    val rects = ArrayList<Rect>(faceResults.size)
                    for (faceResult in faceResults) {
                        rects.add(faceResult.faceRect)
                    }
                    // Every face rectangle is passed, but only the first result's detectImageSize,
                    // so all rectangles are treated as sharing that one image size.
                    val bitmap = FaceCropper.markFaces(item.filePath, faceResults.first().detectImageSize, rects)
                    GlobalScope.launch(Dispatchers.Main) {
                        // adapterPosition is -1 while the holder is unbound or waiting for a
                        // layout; getOrNull then returns null, the paths differ and nothing is
                        // drawn.
                        if (items.getOrNull(holder.adapterPosition)?.filePath == item.filePath)
                            holder.binding.imageView.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Without the notify call the list would show stale rows, because the adapter keeps no
     * per-item change record.
     */
    fun setItems(data: List<ImageItem>) {
        this.items = data
        notifyDataSetChanged()
    }

    class FaceDetectViewHolder(val binding: ClusterImageItemBinding) : RecyclerView.ViewHolder(binding.root)
}
