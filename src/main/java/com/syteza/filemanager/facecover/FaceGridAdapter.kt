/*
 * Shows person groups as a grid of circular cover images with optional names, plus a select mode
 * in which each cell shows a check box. Selection is kept on the PersonGroupItem objects
 * themselves through isSelected. The list handed in and the one returned by getItems therefore
 * share that state. Click and long-click events go to listeners set by the host, which turns
 * selection on through setSelectMode; exitSelectMode turns it off and clears every flag.
 */
package com.syteza.filemanager.facecover

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.syteza.filemanager.R
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.widget.CircleImageView

import ui.callback.IntStringCallback
import ui.callback.ViewActionListener

class FaceGridAdapter(
    imageList: List<PersonGroupItem>?,
    private val showName: Boolean
) : RecyclerView.Adapter<FaceGridAdapter.ImageViewHolder>() {

    private var items: List<PersonGroupItem>? = imageList
    private var clickListener: IntStringCallback? = null
    private var longClickListener: ViewActionListener? = null
    /**
     * When false, check boxes are hidden and clicks do not toggle selection.
     */
    private var selectMode: Boolean = false

    override fun getItemCount(): Int {
        // A null list counts as empty, so nothing is bound.
        return items?.size ?: 0
    }

    /**
     * Clears every flag but leaves select mode as it is.
     */
    fun deselectAll() {
        items?.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    fun exitSelectMode() {
        selectMode = false
        deselectAll()
    }

    fun isSelectMode(): Boolean = selectMode

    fun getItems(): List<PersonGroupItem>? = items

    fun getSelectedItems(): List<PersonGroupItem> {
        return items?.filter { it.isSelected } ?: emptyList()
    }

    fun isAllSelected(): Boolean {
        if (items == null) return false
        // An empty list counts as all selected, since 0 equals 0; a null list does not.
        return items!!.size == getSelectedItems().size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // Only positions below getItemCount are bound, and that count is 0 while items is null.
        val item = items!!.get(position)
        holder.getNameView().visibility = if (showName) View.VISIBLE else View.GONE
        holder.getNameView().text = item.alias ?: ""

        // Target.SIZE_ORIGINAL makes Glide load the cover at its source size rather than the
        // view's size.
        Glide.with(holder.itemView.context)
            .load(item.personCover)
            .override(Target.SIZE_ORIGINAL)
            .into(holder.getImageView())

        holder.getCheckBox().visibility = if (selectMode) View.VISIBLE else View.GONE
        if (selectMode) {
            holder.getCheckBox().isChecked = item.isSelected
        }

        // Selection toggles only when a click listener is set, and that listener then gets the
        // position with the item's id.
        holder.itemView.setOnClickListener {
            if (clickListener != null) {
                if (selectMode) {
                    item.isSelected = !item.isSelected
                    holder.getCheckBox().isChecked = item.isSelected
                }
                clickListener?.onResult(position, item.id)
            }
        }

        // Outside select mode a long press marks the item selected without turning select mode on.
        // The event is always consumed by returning true, even with no listener set.
        holder.itemView.setOnLongClickListener { view ->
            if (longClickListener != null) {
                if (!selectMode) {
                    item.isSelected = true
                    holder.getCheckBox().isChecked = true
                }
                longClickListener?.onViewAction(view, position)
            }
            true
        }
    }

    fun setClickListener(listener: IntStringCallback?) {
        clickListener = listener
    }

    fun setLongClickListener(listener: ViewActionListener?) {
        longClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.face_grid_item, parent, false)
        return ImageViewHolder(view)
    }

    fun selectAll() {
        items?.forEach { it.isSelected = true }
        notifyDataSetChanged()
    }

    fun setSelectMode(enabled: Boolean) {
        selectMode = enabled
        notifyDataSetChanged()
    }

    fun setItems(list: List<PersonGroupItem>?) {
        items = list
        notifyDataSetChanged()
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val groupIdView: TextView = itemView.findViewById(R.id.group_id_text_view)
        private val imageView: CircleImageView = itemView.findViewById(R.id.image_view)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val checkBox: CheckBox = itemView.findViewById(R.id.file_checkbox)

        fun getCheckBox(): CheckBox = checkBox

        fun getImageView(): CircleImageView = imageView

        fun getNameView(): TextView = nameView
    }

}
