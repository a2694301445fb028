/*
 * Feeds a grid with cloud storage entries in two sections, each led by a title row: quick entries
 * first, then other entries. A section with an empty list has neither a title row nor items. The
 * position arithmetic in getCount, getItem and the two range getters must stay in step, because
 * getItemViewType and isEnabled use the same ranges to tell entries (type 0, enabled) from headers
 * (type 1, disabled). Entry rows are bound through an inner holder that forwards taps to the
 * registered EntryClickListener.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.FileItemHolder
import com.syteza.filemanager.cloud.model.ShortUploadItem
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView

class CloudEntryAdapter(containView: FmGridView) : BaseAdapter() {

    /**
     * Receives the row's root view and its adapter position, not the exact child that was tapped.
     */
    interface EntryClickListener {
        fun onEntryClick(view: View, position: Int)
    }

    private val gridView: FmGridView
    private val context: Context
    private val quickEntries = ArrayList<ShortUploadItem>()
    private val otherEntries = ArrayList<ShortUploadItem>()

    init {
        gridView = containView
        context = containView.getContext()
    }

    /**
     * 绑定入口条目视图
     */
    private fun bindCloudItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new CloudEntryViewHolder is created on every bind, even when convertView is reused.
        val itemView = convertView ?: LayoutInflater.from(context).inflate(R.layout.storage_entry_item, parent, false)
        val data = getItem(position)
        val summary = data as? ShortUploadItem
        summary?.let {
            // Stores the quick-files entry when one exists, otherwise the other entry, as a tag on
            // the row view.
            itemView.setTag(R.id.entry_val, if (it.hasQuickFilesEntry()) it.quickFilesEntry else it.otherEntry)
            val viewHolder = CloudEntryViewHolder(gridView, itemView, context)
            itemView.setTag(viewHolder)
            viewHolder.bindData(it, position)
        }
        return itemView
    }

    private fun bindSectionHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        val itemView = convertView ?: LayoutInflater.from(context).inflate(R.layout.cloud_entry_header, parent, false)
        itemView.findViewById<View>(R.id.divider).visibility = if (position == 0) View.GONE else View.VISIBLE
        val titleView: TextView = itemView.findViewById(R.id.sectionTitle)
        val data = getItem(position)
        titleView.text = data?.toString()
        return itemView
    }

    private val otherEntryRange: IntRange
        get() {
            // With 2 quick entries, row 0 is the quick header, rows 1..2 are quick items and row 3
            // is the other header, so start is 2 + 2 = 4. With no quick entries, the other header
            // is row 0 and start is 1. End is the last row, so the range is empty when the other
            // list is empty.
            val start = if (quickEntries.isNotEmpty()) quickEntries.size + 2 else 1
            val end = getCount() - 1
            return IntRange(start, end)
        }

    /**
     * Quick entries always sit right after the row-0 header; an empty list gives 1..0, which
     * matches nothing.
     */
    private val quickEntryRange: IntRange
        get() = IntRange(1, quickEntries.size)

    /**
     * Counts entry rows only, leaving out both headers; EditModeController compares the checked
     * count against it.
     */
    val entryCount: Int
        get() = quickEntries.size + otherEntries.size

    /**
     * A null collection just empties the list.
     */
    fun setOtherEntries(summary: Collection<ShortUploadItem>?) {
        otherEntries.clear()
        summary?.forEach {
            otherEntries.add(it)
        }
        notifyDataSetChanged()
    }

    fun setQuickEntries(summary: Collection<ShortUploadItem>?) {
        quickEntries.clear()
        summary?.forEach {
            quickEntries.add(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Each non-empty list adds its size plus one header row; 2 quick and 3 other entries give 3 +
     * 4 = 7 rows.
     */
    override fun getCount(): Int =
        (if (quickEntries.isEmpty()) 0 else quickEntries.size + 1) + (if (otherEntries.isNotEmpty()) otherEntries.size + 1 else 0)

    /**
     * Entry rows return their ShortUploadItem; every other row is a header and returns its title
     * string.
     */
    override fun getItem(position: Int): Any? {
        val quickRange = quickEntryRange
        if (position in quickRange.first..quickRange.last) {
            return quickEntries[position - 1]
        }

        val otherRange = otherEntryRange
        if (position in otherRange.first..otherRange.last) {
            return otherEntries[position - otherEntryRange.start]
        } else if (position == quickEntryRange.start - 1 && quickEntries.isNotEmpty()) {
            return context.getString(R.string.quick_n_recent_disk)
        }
        // Reached for the other section's header: row 0 when there are no quick entries, otherwise
        // row quick size + 1 (row 3 in the example).
        return context.getString(R.string.title_browse_by_path)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong() // 返回位置作为ID
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * BaseAdapter's default type is 0, so entries get 0 and every header row gets 1, which getView
     * dispatches on.
     */
    override fun getItemViewType(position: Int): Int {
        val quickRange = quickEntryRange
        if (position in quickRange.first..quickRange.last) {
            return super.getItemViewType(position)
        }
        val otherRange = otherEntryRange
        return if (position in otherRange.first..otherRange.last) {
            super.getItemViewType(position)
        } else 1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = when (getItemViewType(position)) {
            0 -> bindCloudItemView(position, convertView, parent)
            1 -> bindSectionHeaderView(position, convertView, parent)
            else -> throw RuntimeException("do not support other type")
        }

        return view
    }

    /**
     * Header rows are disabled, so they can't be tapped or checked, and select-all in
     * EditModeController skips them.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 0
    }

    fun setOnItemClickListener(onItemClickListener: EntryClickListener) {
        itemClickListener = onItemClickListener
    }

    private var itemClickListener: EntryClickListener? = null

    inner class CloudEntryViewHolder(
        gridView: FmGridView,
        itemView: View,
        loaderContext: Context
    ) : FileItemHolder(gridView, itemView, loaderContext) {
        private val gridView: FmGridView = gridView
        private val itemView: View = itemView
        private val loaderContext: Context = loaderContext
        private val overlayView: View = itemView.findViewById(R.id.overlay)

        override fun bindStatus(statusView: FileStatusView?, item: LcgFile?, checked: Boolean, thumbnailView: ImageView?) {
            if (thumbnailView != null) {
                thumbnailView.visibility = View.VISIBLE
            }
        }

        fun bindData(item: ShortUploadItem?, position: Int) {
            overlayView.visibility = View.VISIBLE
            bindFileInfo(null, position)

            // Items with an other entry show their storage icon; null items and items without one
            // fall back to getFileIconRes(true, "/").
            val iconId = if (item != null && item.hasOtherEntry()) item.getStorageIconRes() else getFileIconRes(true, "/")
            getIconView()?.setImageResource(iconId)
            getNameView()?.setText(item?.getStorageLabel(context))
            getDateView()?.setText(item?.getCapacityText(context))
            getDateView()?.visibility = View.VISIBLE
            getSizeView()?.visibility = View.GONE
            mFileItemContainer?.setOnClickListener({
                onEntryItemClicked(item, position, it)
            })
        }

        private fun onEntryItemClicked(item: ShortUploadItem?, position: Int, view: View) {
            // Taps are dropped when no item is bound; otherwise the listener gets the row root
            // view and the bound position.
            item?.run {
                itemClickListener?.onEntryClick(itemView, position)
            }
        }
    }
}
