/*
 * Shows face-clustering results in a RecyclerView as one flat list that mixes cluster header rows
 * with face image rows, and turns taps on those rows into test actions. Header rows show the
 * cluster image, its text and the first person's feature id. Face rows show the face quality,
 * cluster time and face id. In compare mode both row kinds share one selectedFaceId: the first tap
 * stores an id, and each later tap compares against it on the IO dispatcher and then makes the
 * tapped id the new selection.
 */
package com.syteza.filemanager.faceCluster.test

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.databinding.ClusterImageItemBinding
import com.syteza.filemanager.faceCluster.task.FaceRecognizer
import com.syteza.filemanager.faceCluster.utils.FaceCropper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("SetTextI18n")
class FaceClusterResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ClusterResultItem> = emptyList()
    /**
     * Only face image rows read this mode; header rows always take part in comparison.
     */
    private var clickType = ClusterResultFragment.ClickType.COMPARE_FACE
    /**
     * Null until the first tap in compare mode; after that it is replaced on each comparison but
     * never reset to null.
     */
    private var selectedFaceId: Int? = null

    fun setClickType(type: ClusterResultFragment.ClickType) {
        clickType = type
    }

    /**
     * Replaces the whole list and rebinds every row, so no per-item change animation runs.
     */
    fun setItems(data: List<ClusterResultItem>) {
        items = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The id is the position, so the same row gets a different id once items move or the list is
     * replaced.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * 0 marks a header and 1 a face row; onCreateViewHolder depends on these same values.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ClusterResultItem.ClusterHeaderItem -> 0
            is ClusterResultItem.FaceImageItem -> 1
        }
    }
    /**
     * Lets callers tell header rows from face rows by position; a position outside items throws.
     */
    fun isHeaderPosition(position: Int): Boolean {
        return items[position] is ClusterResultItem.ClusterHeaderItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Both holder types inflate the same layout and differ only in how they are bound.
            0 -> HeaderViewHolder(ClusterImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> {
                ItemViewHolder(ClusterImageItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)).apply {
                    // Only face rows get the blue background, which shows while Glide loads or
                    // where the image does not fill the view.
                    binding.imageView.setBackgroundColor(Color.BLUE)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (item) {
            is ClusterResultItem.ClusterHeaderItem -> {
                (holder as HeaderViewHolder).binding.apply {
                    Glide.with(root).load(item.data.imagePath).into(imageView)
                    textView.text = item.data.text
                    // first() throws if the cluster has no persons.
                    nameTextView.text = "feature:${item.data.persons.first().featureFaceId}"

                    textView.setOnClickListener { copyHeaderText(holder, it) }

                    // Merged clusters show the ids of their persons instead of the text
                    if (item.data.text.contains("merge")) {
                        // The id lookup runs on IO, and the result is written back to the header
                        // text on the main thread.
                        MainScope().launch {
                            val personIds = withContext(Dispatchers.IO) {
                                val holder = holder as HeaderViewHolder
                                val context = holder.binding.root.context
                                FaceClusterInteractionManager.getGroupPersonIds(context, item.data.text)
                            }

                            // A null result keeps the cluster text as it is.
                            personIds ?: return@launch
                            // Each id gets a leading space, so ids 3 and 7 become " 3 7".
                            var message = ""
                            for (i in personIds) {
                                message += " $i"
                            }
                            LogUtil.d("FaceClusterTest", "personIds: $message")
                            (holder as HeaderViewHolder).binding.textView.text = message
                        }
                    }

                    imageView.setOnClickListener {
                        val featureId = item.data.persons.first().featureFaceId
                        // The first tap on a header stores its feature id, and later taps compare
                        // it with the stored selection whatever clickType is.
                        if (selectedFaceId == null) {
                            Toast.makeText(holder.binding.root.context, "已选择一个人脸特征", Toast.LENGTH_SHORT).show()
                            selectedFaceId = item.data.persons.first().featureFaceId
                        } else {
                            recognizeFace(featureId)
                        }
                    }
                }
            }

            is ClusterResultItem.FaceImageItem -> {
                (holder as ItemViewHolder).binding.apply {
                    val data = item.data
                    val faceItem = data.faceItem
                    val timestamp = faceItem.clusterTime
                    // Date(Long) treats clusterTime as milliseconds since the epoch.
                    val date = Date(timestamp)
                    textView.text = faceItem.quality.toString() + "\n" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
                    nameTextView.text = "faceId:${faceItem.faceId}"
                    val imagePath = data.imagePath
                    Glide.with(root).load(imagePath).into(imageView)

                    imageView.setOnClickListener {
                        Log.d("FaceClusterTest", "image: ${item.data.imagePath}")
                        when (clickType) {
                            ClusterResultFragment.ClickType.COMPARE_FACE -> {
                                val faceId = faceItem.faceId
                                if (selectedFaceId == null) {
                                    selectedFaceId = faceId
                                    Toast.makeText(root.context, "已选择一个特征人脸", Toast.LENGTH_SHORT).show()
                                } else {
                                    recognizeFace(faceId)
                                }
                            }
                            ClusterResultFragment.ClickType.MARK_FACE -> {
                                // The rectangle is scaled against detectImageSize and drawn off
                                // the main thread. The marked bitmap then replaces the loaded
                                // image in this view.
                                MainScope().launch {
                                    val bitmap = withContext(Dispatchers.IO) {
                                        val rect = faceItem.faceRect.toRect()
                                        FaceCropper.markFaces(imagePath, faceItem.detectImageSize, listOf(rect))
                                    }
                                    Glide.with(root).load(bitmap).into(imageView)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    class HeaderViewHolder(val binding: ClusterImageItemBinding) : RecyclerView.ViewHolder(binding.root)
    class ItemViewHolder(val binding: ClusterImageItemBinding) : RecyclerView.ViewHolder(binding.root)

    private fun copyHeaderText(holder: RecyclerView.ViewHolder, view: View) {
        val context = (holder as HeaderViewHolder).binding.root.context
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        /**
         * trim drops the leading space added to merged id lists, so " 3 7" is copied as "3 7".
         */
        val clip = ClipData.newPlainText("label", holder.binding.textView.text.toString().trim())
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "文本已复制到剪贴板", Toast.LENGTH_SHORT).show()
    }

    /**
     * selectedFaceId!! holds because callers only reach this method once a selection exists.
     */
    private fun recognizeFace(faceId: Int) {
        MainScope().launch {
            val result: FaceRecognizer.FaceMatchResult? = withContext(Dispatchers.IO) {
                val context = ContextUtil.getContext()
                FaceClusterInteractionManager.compareFaces(context, selectedFaceId!!, faceId)
            }
            LogUtil.d("FaceClusterTest", "recognize result: $result")
            // Comparisons chain: after selecting A and tapping B, then tapping C, the calls are
            // compare(A, B) and then compare(B, C).
            selectedFaceId = faceId
            Toast.makeText(ContextUtil.getContext(), "${result?.isSame}", Toast.LENGTH_SHORT).show()
        }
    }
}
