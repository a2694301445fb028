/*
 * Shows cloud file groups in an expandable list. Each group header shows the group name and
 * remaining days, and each child is a row of columnCount file cells: a grid, or a single list item
 * when the list-view setting is on. getChildrenCount turns a group's file count into rows,
 * getChildView inflates or rebuilds a row's cells, and bindRow takes a FileRow snapshot per row
 * and binds each cell through its ChildFileViewHolder. Selection state lives in one AlbumSelection
 * per group name; cell clicks toggle it in selection mode, and the counting and listing methods
 * read it back. Image and video thumbnails are loaded with Glide and kept in the LruCache the
 * caller passes in. setGroups must be called before rows are drawn, since several methods require
 * groups to be non-null.
 */
package com.syteza.filemanager.cloud.view

import com.syteza.filemanager.latest.adapter.LcgExpandableListAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import zui.platform.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LcgFileGroup
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.latest.util.AlbumSelection
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.widget.ImageViewWithBorder
import kotlin.math.ceil
import com.bumptech.glide.request.target.BitmapImageViewTarget

/**
 * Column count and paddings are companion fields, so every instance of this adapter shares them,
 * and creating a new adapter recomputes columnCount for all of them.
 */
@SuppressLint("SimpleDateFormat")
open class RecycleLcgFileAdapter(private val context: Context?, private val imgCache: LruCache<String, Bitmap>) : LcgExpandableListAdapter(context) {
    companion object {
        private var columnCount = 6
        private var paddingLeft = 0
        private var paddingRight = 0
        private var paddingTop = 0
        private var paddingBottom = 0

        /**
         * Acts only in selection mode. It toggles the file in its group's selection, updates the
         * clicked cell's check box at once, notifies the listener and redraws the list.
         * setOnCheckNumberChangeListener must have been called first, because the listener is
         * dereferenced with !!.
         */
        private fun handleItemClick(adapter: RecycleLcgFileAdapter, position: Int, file: LcgFile?, viewHolder: ChildFileViewHolder, index: Int, columnIndex: Int, v: View) {
            if (adapter.selectionMode) {
                val group = adapter.getGroup(position) ?: return
                val selection = adapter.getSelection(group)
                if (selection.isSelected(file)) {
                    selection.deselect(file)
                } else {
                    selection.select(file)
                }
                adapter.updateCheckBox(position, file, viewHolder.checkBox)
                adapter.checkNumberListener!!.onCheckNumberChanged()
                adapter.notifyDataSetChanged()
            }
        }

        /**
         * These setters only store values for every adapter instance; the values take effect the
         * next time buildChildRow or refillChildRow lays out a row.
         */
        fun setLeftPadding(padding: Int) {
            paddingLeft = padding
        }

        fun setRightPadding(padding: Int) {
            paddingRight = padding
        }

        fun setTopPadding(padding: Int) {
            paddingTop = padding
        }

        fun setBottomPadding(padding: Int) {
            paddingBottom = padding
        }

        fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
            this.setLeftPadding(left)
            this.setTopPadding(top)
            this.setRightPadding(right)
            this.setBottomPadding(bottom)
        }
    }

    private var checkNumberListener: OnCheckNumberChangeListener? = null
    private var groups: List<LcgFileGroup>? = null
    private var selectionMode: Boolean
    /**
     * One selection per group, keyed by group name, so groups with equal names share a selection;
     * entries outlive setGroups until clearSelectionCache is called.
     */
    private val selectionCache: MutableMap<String, AlbumSelection> = HashMap<String, AlbumSelection>()
    /**
     * Horizontal inset read from the platform dimension; it is added to the companion left and
     * right padding in single-column rows only.
     */
    private var itemPadding: Int

    init {
        this.selectionMode = false
        this.groups = null
        // computeColumnCount also writes the shared field itself, so this assignment stores the
        // same value again.
        columnCount = computeColumnCount(context)
        this.itemPadding = ContextUtil.getContext().getResources().getDimension(zui.platform.R.dimen.list_common_padding_zui).toInt()
    }

    /**
     * Returns 1 when the cloud list-view setting is on, otherwise the file_column_count resource.
     * With the setting off and a null context, the previous shared value is kept, which is 6
     * before any adapter has set it.
     */
    open fun computeColumnCount(context: Context?): Int {
        if (SettingUtils.getListViewOption(IStorage.Name.CLOUD.name)) {
            columnCount = 1
        } else if (context != null) {
            columnCount = context.getResources().getInteger(R.integer.file_column_count)
        }
        return columnCount
    }

    /**
     * True when the cell lies past the group's last file or the group is missing. With 4 columns
     * and 10 files: row 2, column 1 gives 2*4+1+1 = 10, not above 10, so the cell is filled;
     * column 2 gives 11, so it is empty.
     */
    protected fun isEmptySlot(position: Int, rowIndex: Int, index: Int): Boolean {
        val group: LcgFileGroup? = getGroup(position)
        if (group == null) {
            return true
        }
        return rowIndex * columnCount + index + 1 > group.getFileCount()
    }

    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
    }

    /**
     * Requires groups to be set; an empty group list counts as all selected.
     */
    fun isAllSelected(): Boolean {
        val groupList = groups!!
        for (i in groupList) {
            val selection: AlbumSelection? = getSelection(i)
            if (selection != null && !selection.isAllSelected) {
                return false
            }
        }
        return true
    }

    /**
     * Mode 1 marks a whole group selected and mode 0 unselected. Nothing happens when no groups
     * are set.
     */
    fun setAllSelected(selected: Boolean) {
        val groupList = groups
        if (groupList != null) {
            val count = groupList.size
            var i = 0
            while (i < count) {
                getSelection(groupList[i]).mode = if (selected) 1 else 0
                i += 1
            }
            notifyDataSetChanged()
        }
    }

    fun clearSelectionCache() {
        selectionCache.clear()
    }

    fun evictImageCache() {
        imgCache.evictAll()
    }

    /**
     * Adds each file whose path equals the query, ignoring case, to its group's selection without
     * redrawing. Requires groups to be set.
     */
    fun selectMatching(query: String?) {
        for (group in groups!!) {
            for (lcgFile in group.lcgFileList) {
                if (lcgFile.path.equals(query, true)) {
                    getSelection(group).select(lcgFile)
                }
            }
        }
    }

    fun setGroups(list: List<LcgFileGroup>?) {
        groups = list
    }

    private fun findFile(group: LcgFileGroup?, index: Int): LcgFile? {
        // Null for an index at or past the file count, e.g. index 10 in a group of 10 files; the
        // group itself must not be null.
        return if (group!!.getFileCount() - 1 < index) null else group.getLcgFileList()?.get(index)
    }

    /**
     * Position of a cell in its group's file list, e.g. row 2, column 3 with 4 columns gives 4*2+3
     * = 11.
     */
    private fun flatIndex(rowIndex: Int, index: Int): Int {
        return columnCount * rowIndex + index
    }

    /**
     * Fields are joined with no separator, so the key changes whenever any of them changes,
     * including the sync version, and a new thumbnail is fetched.
     */
    private fun cacheKey(f: LcgFile): String {
        return f.name + f.path + f.fileId + f.syncVersion + f.size
    }

    /**
     * A reused row is rebuilt only if its cell count no longer matches columnCount. Out-of-range
     * group positions leave the row unbound. Requires groups to be set.
     */
    override fun getChildView(position: Int, rowIndex: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expand_child_list_cloud_item, null)
            buildChildRow(convertView)
        } else {
            refillChildRow(convertView)
        }
        if (position < groups!!.size && position >= 0) {
            bindRow(position, rowIndex, convertView)
        }
        return convertView
    }

    /**
     * Snapshot of one row's files, always columnCount entries long; entries past the group's end
     * are null.
     */
    private inner class FileRow constructor(group: LcgFileGroup, rowIndex: Int, private val groupPosition: Int) {
        
        val files: Array<LcgFile?> = arrayOfNulls(columnCount)

        init {
            for (index in files.indices) {
                files[index] = findFile(group, flatIndex(rowIndex, index))
            }
        }
    }

    /**
     * Created once per cell and stored in the cell's tag; bindRow casts the tag back to this type.
     */
    inner class ChildFileViewHolder constructor(row: View) {
        private val icon: ImageViewWithBorder
        private val nameView: TextView
        private val infoView: TextView
        private val timeView: TextView
        val checkBox: CheckBox
        private val videoIcon: ImageView

        init {
            this.icon = row.findViewById<View>(R.id.file_icon) as ImageViewWithBorder
            this.nameView = row.findViewById<View>(R.id.file_name) as TextView
            this.infoView = row.findViewById<View>(R.id.file_info) as TextView
            this.checkBox = row.findViewById<View>(R.id.file_checkbox) as CheckBox
            this.videoIcon = row.findViewById<View>(R.id.iv_file_video) as ImageView
            this.timeView = row.findViewById<View>(R.id.file_modified_time) as TextView
        }

        /**
         * Video files show the extra video badge; every other type hides it.
         */
        fun bind(groupPosition: Int, file: LcgFile) {
            bindCheckBox(groupPosition, file, checkBox)
            bindFileName(nameView, file)
            bindThumbnail(icon, file, R.drawable.default_cloud_file)
            bindFileInfo(infoView, file)
            bindModifiedTime(timeView, file)
            if (file.fileType == LcgFileType.VIDEO) {
                videoIcon.visibility = View.VISIBLE
            } else {
                videoIcon.visibility = View.GONE
            }
        }
    }

    private class GroupViewHolder constructor(row: View) {
        val deadlineView: TextView
        var group: LcgFileGroup? = null
        val titleView: TextView

        init {
            titleView = row.findViewById<View>(R.id.group_title) as TextView
            deadlineView = row.findViewById<View>(R.id.recycle_item_group_deadline) as TextView
        }
    }

    /**
     * Keeps the holder in the view tag, so the header's view lookups happen only when it is
     * inflated.
     */
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, v: View?): View? {
        var convertView: View? = v
        var groupViewHolder: GroupViewHolder
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expand_group_list_cloud_item, null)
            groupViewHolder = GroupViewHolder(convertView)
            convertView.tag = groupViewHolder
        } else {
            groupViewHolder = convertView.tag as GroupViewHolder
        }
        bindGroupHeader(groupViewHolder, groupPosition)

        return convertView
    }

    /**
     * Texts are set only when the group exists.
     */
    private fun bindGroupHeader(gh: GroupViewHolder, groupPosition: Int) {
        val g = getGroup(groupPosition)
        gh.group = g
        if (g != null) {
            gh.titleView.text = g.getGroupName()
            // The remaining days are formatted into the share_group_remainDays string resource.
            gh.deadlineView.text = mContext.getString(R.string.share_group_remainDays, g.getRemainDays())
        }
    }

    /**
     * Walks the cells of one row. Cells past the group's end are made INVISIBLE rather than GONE,
     * so they keep their share of the grid width. Filled cells get a click listener and their data
     * bound.
     */
    protected fun bindRow(groupPosition: Int, rowIndex: Int, convertView: View?) {
        val itemView = convertView?.findViewById<ViewGroup>(R.id.inbox_list_child_row_layout)
        val columns = columnCount
        var columnIndex = 0
        while (columnIndex < columns) {
            val cellView = itemView?.getChildAt(columnIndex)
            cellView?.run {
                if (isEmptySlot(groupPosition, rowIndex, columnIndex)) {
                    visibility = View.INVISIBLE
                } else {
                    visibility = View.VISIBLE
                    val f = getFile(groupPosition, rowIndex, columnIndex)
                    // A null file in a filled slot, such as when the group's file list is null,
                    // only shows the blank cloud icon without a border.
                    if (f == null) {
                        findViewById<ImageViewWithBorder>(R.id.file_icon).apply {
                            setBordered(false)
                            setImageResource(R.drawable.ic_cloud_blank)
                        }
                    } else {
                        val viewHolder = tag as ChildFileViewHolder
                        bindItemClick(groupPosition, rowIndex, columnIndex, this, viewHolder, f)
                        viewHolder.bind(groupPosition, f)
                    }
                }
            }

            columnIndex = columnIndex + 1
        }
    }

    /**
     * Rebuilds a reused row only when the shared column count has changed since it was built, e.g.
     * 6 cells exist but the list-view setting now gives 1.
     */
    private fun refillChildRow(convertView: View) {
        val itemView = convertView.findViewById<ViewGroup>(R.id.inbox_list_child_row_layout)
        if (itemView.childCount != columnCount) {
            itemView.removeAllViews()
            // Single-column mode uses one full-width list item whose container gets itemPadding
            // plus the companion side padding; the row's own padding is not changed here.
            if (columnCount == 1) {
                val child = mInflater.inflate(R.layout.expand_child_file_list_cloud_item, null)
                val padding = child.findViewById<View>(R.id.file_list_container)
                if (padding != null) {
                    padding.setPadding(this.itemPadding + paddingLeft, 0, this.itemPadding + paddingRight, 0)
                }

                child.tag = ChildFileViewHolder(child)
                itemView.addView(child, LinearLayout.LayoutParams(-1, -2, 1.0f))
            } else {
                // Grid mode pads the whole row with the companion paddings and adds columnCount
                // cells of equal weight, so they split the width evenly.
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                var index = 0
                while (index < columnCount) {
                    val child2 = mInflater.inflate(R.layout.expand_child_unit_cloud_item, null)
                    child2.tag = ChildFileViewHolder(child2)
                    itemView.addView(child2, LinearLayout.LayoutParams(-2, -1, 1.0f))
                    index = index + 1
                }
            }
        }
    }

    /**
     * Fills a newly inflated row using the same layout rules as refillChildRow, without the count
     * check.
     */
    private fun buildChildRow(convertView: View) {
        val itemView = convertView.findViewById<ViewGroup>(R.id.inbox_list_child_row_layout)
        if (columnCount == 1) {
            val child = mInflater.inflate(R.layout.expand_child_file_list_cloud_item, null)
            val childView = child.findViewById<View>(R.id.file_list_container)
            if (childView != null) {
                childView.setPadding(this.itemPadding + paddingLeft, 0, this.itemPadding + paddingRight, 0)
            }

            child.tag = ChildFileViewHolder(child)
            itemView.addView(child, LinearLayout.LayoutParams(-1, -2, 1.0f))
        } else {
            convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            var index = 0
            while (index < columnCount) {
                val child = mInflater.inflate(R.layout.expand_child_unit_cloud_item, null)
                child.tag = ChildFileViewHolder(child)
                itemView?.addView(child, LinearLayout.LayoutParams(-2, -1, 1.0f))
                index = index + 1
            }
        }
    }

    /**
     * Sets the check state only and leaves visibility to bindCheckBox; a missing group leaves the
     * box as it was.
     */
    protected fun updateCheckBox(groupPosition: Int, file: LcgFile?, checkImage: CheckBox) {
        val group: LcgFileGroup? = getGroup(groupPosition)
        if (group == null) {
            return
        }
        var selection: AlbumSelection? = null
        var hasFocus = false
        if (groupPosition >= 0) {
            selection = getSelection(group)
        }
        if (file != null && selection != null && selection.isSelected(file)) {
            hasFocus = true
        }
        checkImage.isChecked = hasFocus
    }

    /**
     * Requires groups to be set. Files come in group order, then in file-list order.
     */
    fun getSelectedFiles(): MutableList<LcgFile> {
        val out = mutableListOf<LcgFile>()
        for (group in groups!!) {
            val selection = getSelection(group)
            if (selection != null && group.getLcgFileList() != null && group.getLcgFileList().size > 0) {
                for (file in group.getLcgFileList()) {
                    if (selection.isSelected(file)) {
                        out.add(file)
                    }
                }
            }
        }
        return out
    }

    /**
     * Unlike the other getters, this returns an empty list when no groups are set.
     */
    fun getSelectedNames(): ArrayList<String> {
        val result = ArrayList<String>()
        if (groups != null) {
            for (group in groups!!) {
                val selection = getSelection(group)
                if (selection != null) {
                    // Mode 0 takes the names the selection reports directly.
                    if (selection.mode == 0) {
                        if (selection.getSelectedNames() != null) {
                            result.addAll(selection.getSelectedNames())
                        }
                    } else if (selection.mode == 1) {
                        // In mode 1 the explicit names act as exclusions: every file path that
                        // matches none of them, ignoring case, is added. Files a, b and c with
                        // explicit name B give a and c.
                        val explicitNames = selection.getExplicitNames()
                        if (explicitNames != null && group.getLcgFileList() != null && group.getLcgFileList().size > 0) {
                            for (file in group.getLcgFileList()) {
                                var include = false
                                for (name in explicitNames) {
                                    if (name.equals(file.path, true)) {
                                        include = true
                                    }
                                }

                                if (!include) {
                                    result.add(file.path)
                                }
                            }
                        }
                    }
                }
            }
        }
        return result
    }

    /**
     * Sums each group's count(); requires groups to be set.
     */
    fun getSelectedCount(): Int {
        var count = 0
        for (group in groups!!) {
            val selection = getSelection(group)
            if (selection != null) {
                count += selection.count()
            }
        }

        return count
    }

    private fun getFile(groupPosition: Int, rowIndex: Int, columnIndex: Int): LcgFile? {
        // getChild builds a new FileRow on every call, so a cell always reflects the current file
        // list; the group position must be valid.
        val fileRow = getChild(groupPosition, rowIndex) as FileRow
        return fileRow.files[columnIndex]
    }

    /**
     * Creates and caches a selection the first time a group name is seen, so it never returns
     * null.
     */
    protected fun getSelection(group: LcgFileGroup): AlbumSelection {
        var selection = selectionCache.get(group.getGroupName())
        if (selection == null) {
            selection = AlbumSelection(group)
            selectionCache.put(group.getGroupName(), selection)
        }
        return selection
    }

    protected fun bindItemClick(groupPosition: Int, rowIndex: Int, index: Int, child: View?, viewHolder: ChildFileViewHolder, file: LcgFile?) {
        // The listener captures this cell's file and holder; rebinding a reused cell replaces it.
        child?.setOnClickListener { v -> handleItemClick(this@RecycleLcgFileAdapter, groupPosition, file, viewHolder, rowIndex, index, v) }
    }

    /**
     * Outside selection mode the box is unchecked and hidden, so no old check shows after the mode
     * is turned off.
     */
    protected fun bindCheckBox(groupPosition: Int, file: LcgFile?, checkImage: CheckBox?) {
        if (checkImage == null) {
            return
        }

        if (selectionMode) {
            checkImage.visibility = View.VISIBLE

            val group = getGroup(groupPosition) ?: return

            var selection: AlbumSelection? = null
            var isChecked = false

            if (groupPosition >= 0) {
                selection = getSelection(group)
            }

            if (file != null && selection != null && selection.isSelected(file)) {
                isChecked = true
            }

            checkImage.isChecked = isChecked
        } else {
            checkImage.isChecked = false
            checkImage.visibility = View.GONE
        }
    }

    /**
     * Directories hide the size line; files show their size formatted by DataFormatUtils.
     */
    open fun bindFileInfo(v: TextView?, file: LcgFile?) {
        if (file == null) return
        if (file.isDir) {
            if (v != null) v.visibility = View.GONE
        } else {
            if (v != null) v.visibility = View.VISIBLE
            if (v != null) v.text = DataFormatUtils.formatFileSize(context, file.size, 1)
        }
    }

    /**
     * The modified time shows only in the single-column list; grid cells always hide it.
     */
    open fun bindModifiedTime(timeView: TextView?, file: LcgFile?) {
        if (columnCount != 1) {
            timeView?.visibility = View.GONE
            return
        }
        if (file == null) {
            timeView?.text = ""
            timeView?.visibility = View.GONE
            return
        }
        timeView?.text = DataFormatUtils.formatDateTime(file.timeModified)
        timeView?.visibility = View.VISIBLE
    }

    /**
     * In grid mode the name is shortened with TextFormatUtils, using the list text size dimension;
     * the single-column list shows it in full.
     */
    protected fun bindFileName(v: TextView?, file: LcgFile) {
        if (v != null) {
            val text = if (columnCount != 1) {
                TextFormatUtils.ellipsizeText(v, file.name, mContext.getResources().getDimension(R.dimen.list_textview_file_text_size).toInt())
            } else {
                file.name
            }
            v.text = text
        }
    }

    /**
     * Only images and videos with a thumbnail URL load a remote bitmap. Everything else shows a
     * type icon through Glide, with no transformation and no border.
     */
    private fun bindThumbnail(imageView: ImageViewWithBorder?, file: LcgFile, drawableID:Int) {
        if (imageView == null) return
        val shouldLoadImage = (file.fileType == LcgFileType.IMAGE || file.fileType == LcgFileType.VIDEO) &&
                !TextUtils.isEmpty(file.thumbUrl)

        if (!shouldLoadImage) {
            imageView.setBordered(false)
            Glide.with(mContext)
                .load(iconResourceFor(file.isDir, file.name))
                .dontTransform()
                .into(imageView)
            return
        }

        imageView.setBordered(true)
        // Looks up the bitmap by cacheKey; a recycled bitmap can no longer be drawn, so it counts
        // as a miss.
        val cached = imgCache[cacheKey(file)]

        if (cached == null || cached.isRecycled) {
            // On a miss, the placeholder shows while Glide fetches and center-crops the thumbnail;
            // the result is stored in the shared cache, then shown.
            Glide.with(mContext)
                .asBitmap()
                .load(file.thumbUrl)
                .centerCrop()
                .placeholder(drawableID)
                .into(object : BitmapImageViewTarget(imageView) {
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                        imgCache.put(cacheKey(file), resource)
                        imageView.setImageBitmap(resource)
                    }
                })
        } else {
            // Clearing cancels any Glide request still pending on this reused view, so it cannot
            // later replace the cached bitmap.
            Glide.with(mContext).clear(imageView)
            imageView.setImageBitmap(cached)
        }
    }

    fun setOnChildExpnadListener(l: OnChildExpandListener?) {}

    fun setOnCheckNumberChangeListener(mChangedListener: OnCheckNumberChangeListener) {
        checkNumberListener = mChangedListener
    }

    fun setOnGroupCheckClickListener(mGroupCheckClickListener: OnGroupCheckClickListener?) {}

    /**
     * Children are rows, not files: 10 files in 4 columns give ceil(10/4) = 3 rows. Missing groups
     * and out-of-range positions give 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        val groupList = groups
        if (groupList == null || groupPosition < 0 || groupPosition >= groupList.size) {
            return 0
        }
        val group: LcgFileGroup? = groupList[groupPosition]
        return if (group != null) {
            rowCount(group.getFileCount())
        } else 0
    }

    private fun iconResourceFor(isDir: Boolean, name: String): Int {
        // Directories use the ic_cloud drawable; files get an icon that FileIconResolver picks
        // from the name.
        return if (isDir) R.drawable.ic_cloud else FileIconResolver.iconForNameChecked(name, true)
    }

    private fun rowCount(fileCount: Int): Int {
        return ceil(fileCount.toDouble() / columnCount.toDouble()).toInt()
    }

    override fun getChild(groupPosition: Int, index: Int): Any? {
        return FileRow(getGroup(groupPosition) ?: return null, index, groupPosition)
    }

    override fun getGroupCount(): Int {
        return if (groups == null) 0 else groups!!.size
    }

    /**
     * Returns null when no groups are set or the position is out of range.
     */
    override fun getGroup(position: Int): LcgFileGroup? {
        return if (groups == null || position < 0 || position >= groups!!.size) null else groups!![position]
    }

    interface OnChildExpandListener

    /**
     * Notified after each selection toggle made by clicking a cell.
     */
    interface OnCheckNumberChangeListener {
        fun onCheckNumberChanged()
    }

    interface OnGroupCheckClickListener
}
