/*
 * Shows privacy-space file items in a RecyclerView, one row per PrivacyFileItem. The caller fills
 * rows with setItems, drops rows by path with removeItems, and sets selected paths with
 * setSelectedPaths. That path list decides which rows have their inner layout hidden and which
 * rows pass clicks on to the listener. Every row uses the single list layout, whose child views
 * ListItemViewHolder looks up once per inflated view.
 */
package com.syteza.filemanager.privacySpace

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syteza.filemanager.R
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.ImageViewWithBorder

class PrivacySpaceSelectAdapter(
    private val gridRowCount: Int,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items = mutableListOf<PrivacyFileItem>()

    private var showType = ContentBaseFragment.ShowType.LIST

    /**
     * Null and empty both mean nothing is selected. isSelected reads this again at click time, so
     * a new list changes click behaviour at once, even when setSelectedPaths was called without
     * refresh.
     */
    private var selectedPaths : List<String>? = null

    private var itemClickListener: ((PrivacyFileItem, Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Always the one row layout, whose id doubles as the view type so onCreateViewHolder can match
     * it; any other value would throw there.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_privacy_space_list
    }

    fun isSelected(wrapper: PrivacyFileItem) : Boolean {
        if (selectedPaths.isNullOrEmpty()){
            return false
        }
        return selectedPaths!!.contains(wrapper.filePath)
    }

    /**
     * With refresh false, row visibilities stay as last bound until the next rebind, although
     * clicks already follow the new list.
     */
    fun setSelectedPaths(selectedPaths: List<String>?, refresh : Boolean){
        this.selectedPaths = selectedPaths
        if (refresh){
            notifyDataSetChanged()
        }
    }

    /**
     * Removes every item whose filePath equals any entry, checking each item against the whole
     * list; for items a, b, c and paths [b, x] the adapter keeps a and c. Returns early without a
     * redraw when either list is empty.
     */
    fun removeItems(paths: List<String>?) {
        if (paths.isNullOrEmpty() || items.isEmpty()) return

        items.removeIf { isWrapperInList(paths, it) }

        notifyDataSetChanged()
    }

    /**
     * The given list is copied into the adapter's own list, so later changes to the caller's list
     * are not seen; all rows are then redrawn.
     */
    fun setItems(list: List<PrivacyFileItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()

    }

    fun setOnItemClickListener(listener: (PrivacyFileItem, Int) -> Unit) {
        itemClickListener = listener
    }


    protected fun applyVisibility(itemView: View, item: PrivacyFileItem) {
        // Hides the row's inner layout rather than the whole item view.
        itemView.visibility = if (isSelected(item)) GONE else VISIBLE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListItemViewHolder -> {
                // Views are recycled, so the mask, cloud flag and status shown for an earlier item
                // are reset before this row is filled.
                holder.maskView.visibility = GONE
                val item = items[position]
                // The mark over the row is shown only when its path is not in selectedPaths,
                // that is over the files being moved.
                applyVisibility(holder.itemLayout, item)
                holder.statusView.setCloudVisible(false)
                holder.statusView.setFileStatus(-1)
                holder.videoIconView.visibility = if (item.isVideo) VISIBLE else GONE

                // Clearing first cancels any load still pending for the row's previous item, so
                // its image cannot land on this one.
                holder.fileIconView.context?.let { Glide.with(it).clear(holder.fileIconView) }
                holder.fileIconView.setBordered(item.isMedia)
                holder.fileIconView.context?.let {
                    if (item.isMedia) {
                        // Media rows load item.detail when isLcgFile is true and coverPath
                        // otherwise. Folders get the folder drawable, and other files get the icon
                        // resolved from the name, loaded with dontTransform.
                        if (item.isLcgFile) {
                            Glide.with(it).load(item.detail).into(holder.fileIconView)
                        } else {
                            Glide.with(it).load(item.coverPath).into(holder.fileIconView)
                        }
                    } else {
                        if (item.isDir) {
                            Glide.with(it)
                                .load(ContextCompat.getDrawable(it, com.syteza.filemanager.R.drawable.icon_file_folder))
                                .into(holder.fileIconView)
                        } else {
                            Glide.with(it).load(FileIconResolver.iconForNameChecked(item.name, true)).dontTransform().into(holder.fileIconView)
                        }
                    }
                }
                holder.fileNameView.text = item.name
                holder.modifiedTimeView.text = item.formatModifyTime()

                // Folders show realFileCount through a string resource plus the arrow; files hide
                // the arrow and show their size formatted by DataFormatUtils.
                if (item.isDir) {
                    holder.fileInfoView.text =
                        holder.fileIconView.context.getString(R.string.f_share_folder_info, item.realFileCount)
                    holder.arrowView.visibility = View.VISIBLE
                } else {
                    holder.arrowView.visibility = View.GONE

                    holder.fileInfoView.text =
                        DataFormatUtils.formatFileSize(holder.itemView.context, item.size, 1)
                }
                // The checkbox stays hidden, but its checked state is still copied from the item.
                holder.checkBox.visibility = GONE
                holder.checkBox.isChecked = item.isChecked
                // The click is ignored for unselected (marked) items, so the listener only ever
                // sees items whose path is in selectedPaths.
                holder.itemView.setOnClickListener {
                    if (!isSelected(item)){
                        return@setOnClickListener
                    }
                    // position is the one captured at bind time. It stays current because every
                    // change to items in this adapter calls notifyDataSetChanged, which rebinds
                    // all rows.
                    itemClickListener?.invoke(item, position)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_privacy_space_list -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_privacy_space_list, parent, false)
                ListItemViewHolder(view)
            }

            else -> {
                throw IllegalArgumentException("do not support $viewType")
            }
        }
    }

    class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)

        val fileIconView: ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileNameView: TextView = view.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById(R.id.file_modified_time)
        val fileInfoView: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val statusView: FileStatusView = view.findViewById(R.id.file_list_status)
        val videoIconView: ImageView = view.findViewById(R.id.iv_file_video)
        val maskView: View = view.findViewById(R.id.image_mask_view)
        val arrowView: ImageView = view.findViewById(R.id.file_list_arrow)
    }

    private fun isWrapperInList(paths: List<String>, wrapper: PrivacyFileItem): Boolean {
        return wrapper.filePath in paths
    }
}
