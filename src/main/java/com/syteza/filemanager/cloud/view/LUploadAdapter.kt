/*
 * Flattens two lists of storage items into one grid, each non-empty list preceded by a text header
 * row. Positions are computed from the two list sizes on every call, so getCount, getItemViewType
 * and getItem share one layout: header at 0, quick entries at 1..n, a second header at n+1, and
 * other entries after it. Entry rows are bound by ViewHolder and report clicks through
 * OnItemClickListener.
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
import com.syteza.filemanager.cloud.model.FileListHolder
import com.syteza.filemanager.cloud.model.ShortUploadItem
import com.syteza.filemanager.entry.Entry
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView

class LUploadAdapter(private val parentView: FmGridView) : BaseAdapter() {
    companion object {
        const val TAG: String = "LUploadAdapter";
    }

    interface OnItemClickListener {
        fun onCheckBoxClick(position: Int, checked: Boolean)

        fun onItemClick(view: View, position: Int)
    }

    private var mOnItemClickListener: OnItemClickListener? = null
    private val context: Context  = parentView.context

    private val quickEntries = ArrayList<ShortUploadItem>()
    private val otherEntries = ArrayList<ShortUploadItem>()

    /**
     * Copies items into the quick section; null or empty removes the section together with its
     * header.
     */
    fun updateQuickEntries(items: Collection<ShortUploadItem>?) {
        quickEntries.clear()
        if (items != null) {
            for (entry in items){
                quickEntries.add(entry)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Same for the other section; with no quick entries, its header moves to position 0.
     */
    fun updateOtherEntries(items: Collection<ShortUploadItem>?) {
        otherEntries.clear();
        if (items != null) {
            for (entry in items){
                otherEntries.add(entry)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Header rows (type 1) are disabled, so only entry rows respond to clicks.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 0;
    }

    /**
     * The dash line separates a header from the section above, so it is hidden at position 0. The
     * label is the string getItem returns.
     */
    private fun getGroupView(position: Int,  convertView: View?,  parent: ViewGroup?): View? {
        var convertView = convertView;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_local_upload_group_item, parent, false);
        }
        convertView!!.findViewById<View>(R.id.fragment_local_upload_group_item_dashline).visibility = if (position == 0) View.GONE
        else View.VISIBLE

        val groupItem = convertView.findViewById<TextView>(R.id.fragment_local_upload_group_item_name);

        val getItem = getItem(position);
        groupItem.text = getItem?.toString()

        return convertView;
    }

    /**
     * The quick entry, or else the other entry, is stored under gridview_clicked_tag; a new
     * ViewHolder is built on every bind, recycled views included.
     */
    private fun getChildView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_cloud_scan_list_item, parent, false)
        }

        val item = getItem(position)
        val entry : ShortUploadItem? = if(item is ShortUploadItem) item else null;
        if (entry != null) {
            val targetMap = if (entry.hasQuickFilesEntry()) {
                entry.quickFilesEntry
            } else {
                entry.otherEntry
            }
            convertView!!.setTag(R.id.gridview_clicked_tag, targetMap as Entry)

            val viewHolder = ViewHolder(this.parentView, convertView, this.context);
            convertView.setTag(viewHolder);
            viewHolder.bindData(entry, position)
        }

        return convertView;
    }

    /**
     * Type 0 inside either entry range and 1 elsewhere, which leaves just the headers. With 2
     * quick and 3 other entries the types are 1,0,0,1,0,0,0.
     */
    override fun getItemViewType(position: Int): Int {
        val quickRange = quickFilesRange();
        if (position <= quickRange.last && quickRange.first <= position) {
            return 0
        }

        val otherRange = otherCategoryRange();
        if (position <= otherRange.last  && otherRange.first <= position) {
            return 0;
        }

        return 1;
    }

    override fun getViewTypeCount(): Int {
        return 2;
    }

    /**
     * The else branch is unreachable since getItemViewType returns only 0 or 1.
     */
    override fun getView(position: Int,  convertView: View?,  parent: ViewGroup?): View? {
        return when(getItemViewType(position)) {
            0 -> getChildView(position, convertView, parent)
            1 -> getGroupView(position, convertView, parent)
            else -> throw RuntimeException("do not support other type");
        };
    }

    /**
     * Empty (1..0) when there are no quick entries.
     */
    private fun quickFilesRange(): IntRange {
        return IntRange(1, quickEntries.size);
    }

    /**
     * Begins after the first header, the quick entries and the second header (size + 2), or at 1
     * without quick entries. With 2 quick and 3 other entries, count is 7 and the range is 4..6;
     * with no other entries the end falls below the start and the range is empty.
     */
    private fun otherCategoryRange(): IntRange {
        val begin = if (this.quickEntries.isNotEmpty()) quickEntries.size + 2 else 1;
        return IntRange(begin, this.getCount() - 1);
    }

    override fun getItem(position: Int): Any? {
//        0: Quick Files
//        quickRange = 1..size
//        by-path: size+1
//        otherRange: size+2..getCount()-1
        val quickRange = quickFilesRange();
        if (position <= quickRange.last && quickRange.first <= position)
            return quickEntries[position - 1];

        val otherRange = otherCategoryRange();
        if (position <= otherRange.last  && otherRange.first <= position) {
            // In that example, position 5 maps to otherEntries[1].
            return otherEntries[position - otherCategoryRange().start];
        }

        // Position 0 is the quick header when it is not inside either entry range and quick
        // entries exist. With no quick entries, position 0 is the by-path header instead, since
        // header checks run only after both entry ranges fail.
        if(position == quickFilesRange().start - 1 && quickEntries.isNotEmpty()) {
            return context.getString(R.string.quick_n_recent_disk);
        }

        return context.getString(R.string.title_browse_by_path);
    }

    override fun getItemId(position: Int): Long {
        return position.toLong();
    }

    /**
     * Entries in both sections, headers not counted.
     */
    fun fixCount(): Int {
        return quickEntries.size + otherEntries.size
    }

    /**
     * Each non-empty section adds its entries plus one header row.
     */
    override fun getCount(): Int {
        val child1 = if(quickEntries.isEmpty())0 else quickEntries.size + 1;
        val child2 = if(otherEntries.isEmpty())0 else otherEntries.size + 1;
         return child1 + child2;
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener;
    }

    inner class ViewHolder(
        private var gridView: FmGridView,
        private var convertView: View,
        private var imageLoader: Context
    ) : FileListHolder(gridView, convertView, imageLoader) {
        private val dashDivider: View = convertView.findViewById<View>(R.id.dash_divider);

        fun bindData(item: ShortUploadItem?, position: Int) {

            // 0 equals View.VISIBLE, so the divider is shown on every entry row.
            var dashPos = 0
            this.dashDivider.visibility = dashPos;

            this.bindFileInfo(null, position);

            // Items with an other entry show their storage icon; all others fall back to the
            // default icon for the root path.
            var iconResId = if (item != null && item.hasOtherEntry()) item.getStorageIconRes() else getDefaultIcon(true, "/");

            this.fileIcon?.setImageResource(iconResId);

            this.fileName?.text = item?.getStorageLabel(this.mContext);
            this.modifiedTime?.text = item?.getCapacityText(this.mContext);
            this.modifiedTime?.visibility = View.VISIBLE;
            this.fileInfo?.visibility = View.GONE;

            // A null item makes the click a no-op; otherwise the listener gets the row view and
            // position.
            this.mRootView.setOnClickListener {
                if (item != null) {
                    mOnItemClickListener?.onItemClick(convertView, position)
                }
            }
        }

        /**
         * Ignores the status view and file; only the directory arrow is made visible.
         */
        override fun updateFileStatusView(fileStatusView: FileStatusView?, file: LcgFile?, isLocalFile: Boolean, ivDirArrow: ImageView?) {
            ivDirArrow?.visibility = View.VISIBLE;
        }

    }
}
