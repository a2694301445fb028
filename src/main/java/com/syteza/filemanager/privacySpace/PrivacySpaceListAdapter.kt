/*
 * Shows privacy-space file items in a RecyclerView as either a list or a grid, and keeps a
 * selection mode with a check state for each item. The host fills the adapter through setItems,
 * switches layout with toggleShowType and registers the callbacks it wants. onBindViewHolder fills
 * each row and wires its tap and long-press handlers, which change each PrivacyFileItem's
 * isChecked flag and the selectedItems set together. A long press outside selection mode turns the
 * mode on for every row; after that, taps toggle checks. Each row's outer layout is visible only
 * when the file-name filter holds the item's path.
 */
package com.syteza.filemanager.privacySpace

import android.view.LayoutInflater
import android.view.View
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

/**
 * isGrid only sets the starting layout, and toggleShowType changes it afterwards. Every position
 * shares one view type, so a layout switch rebinds all rows through notifyDataSetChanged.
 */
class PrivacySpaceListAdapter(
    private val gridRowCount: Int,
    isGrid: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs every adapter position; setItems replaces its whole contents.
     */
    private val items = mutableListOf<PrivacyFileItem>()
    private var showType =
        if (isGrid) ContentBaseFragment.ShowType.GRID else ContentBaseFragment.ShowType.LIST

    /**
     * Callbacks are optional, and a null one means that event is not reported. Each callback gets
     * the position captured when the row was last bound.
     */
    private var selectionChangedListener: ((Int) -> Unit)? = null
    private var modelClickListener: ((PrivacyFileItem, Int) -> Unit)? = null
    private var enterSelectionListener: ((Int) -> Unit)? = null
    private var selectModeLongClickListener: ((Int) -> Unit)? = null
    /**
     * Kept in step with each item's own isChecked flag: every path here that checks or unchecks an
     * item updates both.
     */
    private val selectedItems = mutableSetOf<PrivacyFileItem>()

    /**
     * When this is null or empty no path matches, so every row's item layout is hidden.
     */
    private var fileNameFilter: List<String>? = null
    /**
     * While true, rows show checkboxes, taps toggle checks instead of opening items, and list
     * folders hide their arrow.
     */
    private var selectionMode = false


    fun setEnterSelectionListener(listener: (Int) -> Unit) {
        this.enterSelectionListener = listener
    }

    /**
     * Copies the given elements in, so later changes to the caller's list are not seen until this
     * is called again.
     */
    fun setItems(list: List<PrivacyFileItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Leaves selection mode. Only items in selectedItems are unchecked, then the set is emptied
     * and every row rebinds to hide its checkbox.
     */
    fun clearSelection() {
        selectionMode = false
        selectedItems.forEach { it.isChecked = false }
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun toggleShowType() {
        showType = if (showType == ContentBaseFragment.ShowType.LIST) {
            ContentBaseFragment.ShowType.GRID
        } else {
            ContentBaseFragment.ShowType.LIST
        }
        notifyDataSetChanged()
    }

    fun getShowType(): ContentBaseFragment.ShowType = showType

    /**
     * Compares each item's model by reference (===), not by equals, and returns -1 when no item
     * wraps that exact object.
     */
    fun indexOfModel(model: Any): Int {
        return items.indexOfFirst { it.model === model }
    }

    fun setSelectionChangedListener(listener: (Int) -> Unit) {
        selectionChangedListener = listener
    }

    fun setModelClickListener(listener: (PrivacyFileItem, Int) -> Unit) {
        modelClickListener = listener
    }

    fun setSelectModeLongClickListener(listener: (Int) -> Unit) {
        selectModeLongClickListener = listener
    }

    /**
     * With notifyNow false, rows already on screen keep their old visibility until they are next
     * bound.
     */
    fun setFileNameFilter(filename: List<String>?, notifyNow: Boolean) {
        fileNameFilter = filename
        if (notifyNow) {
            notifyDataSetChanged()
        }
    }

    /**
     * True only when the filter is non-null, non-empty and holds the item's filePath exactly. For
     * example, filter ["/a"] and filePath "/a" give true, while a null or empty filter gives false
     * for every item.
     */
    fun matchesFilter(wrapper: PrivacyFileItem): Boolean {
        return fileNameFilter?.takeIf { it.isNotEmpty() }?.contains(
            wrapper.filePath
        ) ?: false
    }

    /**
     * Only sets the flag and rebinds: no item is checked and no listener is called.
     */
    fun enterSelectionMode() {
        selectionMode = true
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Gives positions start through end, inclusive, one check state; for example (2, 4, true)
     * checks 3 items. Bounds that are out of range or reversed do nothing, and on an empty list
     * any end fails end >= itemCount. No selection listener is called.
     */
    fun selectRange(start: Int, end: Int, selected: Boolean) {
        if (start < 0 || end >= itemCount || start > end) return
        for (i in start..end) {
            toggleItemSelection(i, selected)
            notifyItemChanged(i)
        }
    }

    /**
     * Sets each item to the value of selected, so calling this twice over one range gives the
     * same state.
     */
    private fun toggleItemSelection(position: Int, selected: Boolean) {
        val item = items[position]
        item.isChecked = selected
        if (item.isChecked) selectedItems.add(item) else selectedItems.remove(item)
    }

    // View types are layout resource ids: list item or grid item
    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, read from the current showType.
        return if (getShowType() == ContentBaseFragment.ShowType.LIST) R.layout.file_list_item else R.layout.privacy_space_grid_item_type
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The grid view type id is only a key: it inflates file_grid_item, not the layout it is
        // named after. Any other viewType throws IllegalArgumentException.
        val itemView: View = when (viewType) {
            R.layout.privacy_space_grid_item_type -> {
                LayoutInflater.from(parent.context).inflate(R.layout.file_grid_item, parent, false)
            }

            R.layout.file_list_item -> {
                LayoutInflater.from(parent.context).inflate(R.layout.file_list_item, parent, false)
            }

            else -> throw IllegalArgumentException("do not support $viewType")
        }
        // Any type other than the list type becomes a grid holder; the when above has already
        // rejected unknown types.
        return if (viewType == R.layout.file_list_item) {
            ListItemViewHolder(itemView)
        } else {
            GridItemViewHolder(itemView)
        }
    }

    /**
     * Both branches bind the same way, with these differences. The grid hides the modified time
     * and checks the filter before handling a press. The list shows the time, status and folder
     * arrow. Listeners are set again on every bind, so each one captures that bind's item and
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GridItemViewHolder -> {
                holder.maskView.visibility = View.GONE
                val item = items[position]
                // The mark over a row is shown only when its path is in the filter; with no filter
                // every mark is hidden.
                bindItemVisibility(holder.itemLayout, item)
                holder.videoIcon.visibility = if (item.isVideo) View.VISIBLE else View.GONE
                if (holder.fileIcon.context != null) {
                    // Cancels any pending Glide load on this reused view first, so an image
                    // requested for an item bound earlier cannot land in it.
                    Glide.with(holder.fileIcon.context).clear(holder.fileIcon)
                }
                // Only media items get the border.
                holder.fileIcon.setBordered(item.isMedia)
                if (holder.fileIcon.context != null) {
                    // The icon source is chosen in this order. For media, detail is loaded when
                    // isLcgFile is set and coverPath otherwise. Folders get the folder drawable,
                    // and anything else gets the icon for its name, left untransformed.
                    if (item.isMedia) {
                        if (item.isLcgFile) {
                            Glide.with(holder.fileIcon.context).load(item.detail)
                                .into(holder.fileIcon)
                        } else {
                            Glide.with(holder.fileIcon.context).load(item.coverPath)
                                .into(holder.fileIcon)
                        }
                    } else if (item.isDir) {
                        Glide.with(holder.fileIcon.context).load(
                            ContextCompat.getDrawable(
                                holder.fileIcon.context,
                                R.drawable.file_icon_folder
                            )
                        ).into(holder.fileIcon)
                    } else {
                        Glide.with(holder.fileIcon.context)
                            .load(FileIconResolver.iconForName(item.name))
                            .dontTransform()
                            .into(holder.fileIcon)
                    }
                }
                holder.fileName.text = item.name
                if (item.isDir) {
                    // Folders show realFileCount through a format string, and files show their
                    // formatted size instead.
                    val count = item.realFileCount
                    holder.fileInfo.text = holder.fileIcon.context.getString(
                        R.string.privacy_folder_file_count,
                        count
                    )
                } else {
                    val sizeFormatted = DataFormatUtils.formatFileSize(
                        holder.itemView.context,
                        item.size,
                        1
                    )
                    holder.fileInfo.text = sizeFormatted
                }
                holder.fileInfo.compoundDrawablePadding =
                    DataFormatUtils.dpToPx(holder.fileIcon.context, 2.0f)
                holder.modifiedTime.visibility = View.GONE
                // Whether the checkbox shows follows the adapter-wide mode; whether it is ticked
                // follows the item's own flag.
                holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
                holder.checkBox.isChecked = item.isChecked
                holder.itemView.setOnClickListener {
                    // A cell whose path is in the filter ignores taps, and below it also swallows
                    // long presses.
                    if (matchesFilter(item)) {
                        return@setOnClickListener
                    }
                    if (selectionMode) {
                        // Toggles only this item and updates the checkbox at once, before
                        // notifyItemChanged rebinds the row.
                        item.isChecked = !item.isChecked
                        holder.checkBox.isChecked = item.isChecked
                        notifyItemChanged(position)
                        if (item.isChecked) {
                            selectedItems.add(item)
                        } else {
                            selectedItems.remove(item)
                        }
                        // Reports the position after both the flag and the set have changed.
                        selectionChangedListener?.invoke(position)
                    } else {
                        modelClickListener?.invoke(item, position)
                    }
                }
                // Every path returns true, which consumes the press so no tap follows it.
                holder.itemView.setOnLongClickListener {
                    if (matchesFilter(item)) {
                        return@setOnLongClickListener true
                    }
                    if (selectionMode) {
                        // Within selection mode a long press always checks and never unchecks. It
                        // reports through selectModeLongClickListener, not
                        // selectionChangedListener.
                        item.isChecked = true
                        selectedItems.add(item)
                        notifyItemChanged(position)
                        selectModeLongClickListener?.invoke(position)
                        true
                    } else {
                        // First long press: turns the mode on, checks this item, then rebinds
                        // every row so all checkboxes appear. enterSelectionListener runs before
                        // selectionChangedListener.
                        selectionMode = true
                        item.isChecked = true
                        holder.checkBox.isChecked = true
                        notifyDataSetChanged()
                        selectedItems.add(item)
                        enterSelectionListener?.invoke(position)
                        selectionChangedListener?.invoke(position)
                        true
                    }
                }
            }

            is ListItemViewHolder -> {
                holder.maskView.visibility = View.GONE
                val item = items[position]
                bindItemVisibility(holder.itemLayout, item)
                // The status view is set to the same fixed values on every bind, so nothing
                // carries over from a reused row.
                holder.listStatus.setCloudVisible(false)
                holder.listStatus.setFileStatus(-1)
                holder.videoIcon.visibility = if (item.isVideo) View.VISIBLE else View.GONE
                if (holder.fileIcon.context != null) {
                    Glide.with(holder.fileIcon.context).clear(holder.fileIcon)
                }
                holder.fileIcon.setBordered(item.isMedia)
                if (holder.fileIcon.context != null) {
                    if (item.isMedia) {
                        if (item.isLcgFile) {
                            Glide.with(holder.fileIcon.context).load(item.detail)
                                .into(holder.fileIcon)
                        } else {
                            Glide.with(holder.fileIcon.context).load(item.coverPath)
                                .into(holder.fileIcon)
                        }
                    } else if (item.isDir) {
                        Glide.with(holder.fileIcon.context).load(
                            ContextCompat.getDrawable(
                                holder.fileIcon.context,
                                R.drawable.file_icon_folder
                            )
                        ).into(holder.fileIcon)
                    } else {
                        Glide.with(holder.fileIcon.context)
                            .load(FileIconResolver.iconForName(item.name))
                            .dontTransform()
                            .into(holder.fileIcon)
                    }
                }
                holder.fileName.text = item.name
                // Unlike grid cells, list rows show the modified time.
                val timeStr = item.formatModifyTime()
                holder.modifiedTime.text = timeStr
                if (item.isDir) {
                    val count = item.realFileCount
                    holder.fileInfo.text = holder.fileIcon.context.getString(
                        R.string.privacy_folder_file_count,
                        count
                    )
                    // The arrow shows only for folders outside selection mode. Entering or leaving
                    // the mode rebinds every row, so the arrows change along with the checkboxes.
                    if (!selectionMode) {
                        holder.arrowView.visibility = View.VISIBLE
                    } else {
                        holder.arrowView.visibility = View.GONE
                    }
                } else {
                    holder.arrowView.visibility = View.GONE
                    val fileSize = item.size
                    val sizeStr = DataFormatUtils.formatFileSize(
                        holder.itemView.context,
                        fileSize,
                        1
                    )
                    holder.fileInfo.text = sizeStr
                }
                holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
                holder.checkBox.isChecked = item.isChecked
                // Tap and long-press handling matches the grid branch, but with no filter check.
                holder.itemView.setOnClickListener {
                    if (selectionMode) {
                        item.isChecked = !item.isChecked
                        holder.checkBox.isChecked = item.isChecked
                        notifyItemChanged(position)
                        if (item.isChecked) {
                            selectedItems.add(item)
                        } else {
                            selectedItems.remove(item)
                        }
                        selectionChangedListener?.invoke(position)
                    } else {
                        modelClickListener?.invoke(item, position)
                    }
                }
                holder.itemView.setOnLongClickListener {
                    if (selectionMode) {
                        item.isChecked = true
                        selectedItems.add(item)
                        notifyItemChanged(position)
                        selectModeLongClickListener?.invoke(position)
                        true
                    } else {
                        selectionMode = true
                        item.isChecked = true
                        holder.checkBox.isChecked = true
                        notifyDataSetChanged()
                        selectedItems.add(item)
                        enterSelectionListener?.invoke(position)
                        selectionChangedListener?.invoke(position)
                        true
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Holds the views of file_grid_item. Every id must exist in that layout, because a null from
     * findViewById into these non-null properties throws when the holder is built.
     */
    class GridItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val fileIcon: ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileName: TextView = view.findViewById(R.id.file_name)
        val modifiedTime: TextView = view.findViewById(R.id.file_modified_time)
        val fileInfo: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        private val fileStatus: FileStatusView = view.findViewById(R.id.file_status)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        val maskView: View = view.findViewById(R.id.image_mask_view)
    }

    /**
     * Holds the views of file_list_item under the same missing-id rule, plus the status view and
     * folder arrow that only list rows use.
     */
    class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val fileIcon: ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileName: TextView = view.findViewById(R.id.file_name)
        val modifiedTime: TextView = view.findViewById(R.id.file_modified_time)
        val fileInfo: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val listStatus: FileStatusView = view.findViewById(R.id.file_list_status)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        val maskView: View = view.findViewById(R.id.image_mask_view)
        val arrowView: ImageView = view.findViewById(R.id.file_list_arrow)
    }

    /**
     * Shows the whole item layout when matchesFilter is true and hides it otherwise.
     */
    protected fun bindItemVisibility(itemView: View, wrapper: PrivacyFileItem) {
        itemView.visibility = if (this.matchesFilter(wrapper)) View.VISIBLE else View.GONE
    }
}
