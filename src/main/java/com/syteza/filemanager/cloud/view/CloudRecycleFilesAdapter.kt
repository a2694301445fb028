/*
 * Adapter that fills an FmGridView with cloud recycle-bin files, as thumbnail grid cells or as
 * list rows, chosen through applyStyle. updateFiles loads the master list allFiles and copies it
 * into mCurrentFiles, which is the list every getView call reads; the name filter later rebuilds
 * mCurrentFiles from allFiles. Selection state is kept in LcgFileCache rather than in the adapter,
 * and row clicks toggle it and then tell the registered listener. Files whose ids are in
 * checkedFileIds are marked and cannot be toggled. Thumbnails come from the shared LruCache or are
 * loaded through Glide, which fills that cache.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.FileChooserHolder
import com.syteza.filemanager.cloud.model.FileGridHolder
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.latest.util.LcgFileCache
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.ImageViewWithBorder
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * CloudRecycleFilesAdapter - List/Grid Adapter for Cloud Recycle Bin
 *
 * This adapter displays files deleted from the cloud in both grid and list views.
 * It supports:
 * - Grid view (thumbnails or file icons) and list view
 * - Filtering by file name
 * - Multi-selection
 */
class CloudRecycleFilesAdapter(
    private val gridView: FmGridView,
    private val imageCache: LruCache<String, Bitmap>
) : BaseAdapter(), Filterable {
    private val context: Context = gridView.context
    private var useAlternateLayout = false
    private var checkChangeListener: OnCheckNumberChangeListener? = null
    private val lock = Any()
    private var filter: Filter? = null
    private var viewStyle: ViewStyle = ViewStyle.GRID_VIEW
    private var gridColumns = 4
    /**
     * Ids are stored as strings and compared with each file's id converted by toString(); null
     * means no file is marked.
     */
    private var checkedFileIds: List<String>? = null
    private var showLoadMore = false
    private var selector = LcgFileCache
    /**
     * With refresh left false, the new ids only take effect the next time views are bound.
     */
    fun setCheckedFileIds(ids: List<String>?, refresh: Boolean = false) {
        this.checkedFileIds = ids
        if (refresh) {
            notifyDataSetChanged()
        }
    }

    /**
     * 根据 id 判断是否是 id 组里的，是则认为是隐藏文件， 不能参与列表内的操作
     */
    fun isFileChecked(file: LcgFile): Boolean {
        // A null or empty id list marks no file, so every file can then be selected.
        return !checkedFileIds.isNullOrEmpty() && checkedFileIds!!.contains(file.getFileId().toString())


    }


    fun hasSelectedFiles() = selector.isAllSelected()


    public interface OnCheckNumberChangeListener {
        fun onCheckNumberChanged()
    }

    public enum class ViewStyle {
        GRID_VIEW, LIST_VIEW
    }

    /**
     * 从当前列表中移除 id 在 ids 中的文件
     */
    fun removeByIds(ids: List<String>?) {
        if (ids.isNullOrEmpty()) {
            return
        }

        // The filtered list mCurrentFiles is changed here, but allFiles is not, so a later filter
        // pass or updateFiles call can bring removed files back.
        mCurrentFiles.removeIf { item -> ids.contains(item.getFileId()) }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selector.clearSelection()
    }

    /**
     * Adds the given files to the selection without clearing the earlier selection, then rebinds
     * every view.
     */
    fun setLcgFiles(lcgFileList: List<LcgFile>) {
        selector.addAllSelected(lcgFileList)
        notifyDataSetChanged()
    }

    fun setSelectAll(select: Boolean) {
        selector.selectAll(select)
        notifyDataSetChanged()
    }

    private fun bindItemClick(
        view: View?,
        holder: FileChooserHolder,
        file: LcgFile
    ) {
        // Clicking toggles the file in the selector. Files listed in checkedFileIds ignore clicks
        // entirely.
        view?.setOnClickListener {
            if (isFileChecked(file)) {
                return@setOnClickListener
            }
            if (selector.isSelected(file)) selector.removeFromSelection(file)
            else selector.addSelected(file)
            // The checkbox is set at once from the selector's state for this id;
            // notifyDataSetChanged then rebinds every view, including this one.
            holder.getSelectedCheckBox().setChecked(selector.isIdSelected(file.getFileId()))
            // setOnCheckNumberChangeListener must be called before the first row click, because
            // the listener is dereferenced with !!.
            checkChangeListener!!.onCheckNumberChanged()
            notifyDataSetChanged()
        }
    }


    private fun loadThumbnail(
        border: ImageViewWithBorder?,
        file: LcgFile,
        placeHolder: Int,
        gridview: Boolean
    ) {
        if (border != null) {
            // Only image or video files with a non-empty thumbnail URL get a bordered, loaded
            // thumbnail. Every other file shows a folder or type icon without a border.
            if ((((file.getFileType() == LcgFileType.IMAGE) || (file.getFileType() == LcgFileType.VIDEO)) && !TextUtils.isEmpty(
                    file.getThumbUrl()
                ))
            ) {
                border.setBordered(true)
                val cacheKey = buildImageKey(file)
                val cached = imageCache.get(cacheKey)
                // A cached bitmap that has been recycled cannot be drawn, so it is treated as a
                // miss and loaded again.
                if (cached != null && !cached.isRecycled) {
                    border.setImageBitmap(cached)
                    return
                }
                // The placeholder stays visible while loading. BorderBitmapTarget stores the
                // result in the cache, so the next bind of the same file takes the cached branch.
                Glide.with(context).asBitmap()
                    .load(file.getThumbUrl())
                    .centerCrop()
                    .placeholder(placeHolder)
                    .into(BorderBitmapTarget(border, this, file))
            } else {
                border.setBordered(false)
                Glide.with(context)
                    .load(getPlaceholderRes(file.isDirectory(), file.getName(), gridview))
                    .dontAnimate()
                    .into(border)
            }
        }
    }

    private class BorderBitmapTarget(
        private val border: ImageViewWithBorder,
        private val adapter: CloudRecycleFilesAdapter,
        private val file: LcgFile
    ) : BitmapImageViewTarget(border) {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap?>?
        ) {
            // Caching before display lets later getView calls for this file skip Glide.
            adapter.imageCache.put(adapter.buildImageKey(file), resource)
            border.setImageBitmap(resource)
        }
    }

    private fun getGridItemView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var itemView = convertView
        val holder: FileGridHolder?
        if (convertView != null && convertView.tag is FileGridHolder) {
            holder = itemView!!.tag as FileGridHolder
        } else {
            itemView = LayoutInflater.from(context)
                .inflate(R.layout.file_choose_item_layout, parent, false)
            holder = FileGridHolder(gridView, itemView!!, context)
            itemView.tag = holder
        }

        holder.selectedOverlay?.setVisibility(View.GONE)

        val file = mCurrentFiles[position]
        // Grid cells use the same rule as rows: the mark is visible only over files listed in
        // checkedFileIds.
        updateItemVisibility(holder.itemContainer, file)

        // Grid cells get no click handler from bindItemClick, unlike rows.
        holder.bind(file, position, true)
        loadThumbnail(
            holder.thumbnail,
            file,
            R.drawable.recommend_default_icon,
            true
        )
        return itemView
    }

    private fun getItemView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        if (useAlternateLayout) {
            return getRowViewWithFooter(position, convertView, parent)
        }
        return getRowView(position, convertView, parent)
    }

    private fun getRowView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var rowView = convertView
        val holder: FileChooserHolder?
        if (convertView != null && convertView.tag is FileChooserHolder) {
            holder = rowView!!.tag as FileChooserHolder
        } else {
            rowView = LayoutInflater.from(context)
                .inflate(R.layout.file_list_item_layout, parent, false)
            holder = FileChooserHolder(gridView, rowView, context, selector)
            rowView.tag = holder
        }

        holder.contentView?.setVisibility(View.GONE)
        val file = mCurrentFiles[position]

        val itemContainer = holder.itemContainer
        // The row layout must contain an item container, because it is dereferenced with !!.
        updateItemVisibility(itemContainer!!, file)


        bindItemClick(rowView, holder, file)
        holder.bind(file, position, false)

        return rowView!!
    }

    private fun getRowViewWithFooter(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var rowView = convertView
        val holder: FileChooserHolder?
        if (convertView != null && convertView.tag is FileChooserHolder) {
            holder = rowView!!.tag as FileChooserHolder
        } else {
            rowView = LayoutInflater.from(context)
                .inflate(R.layout.file_manager_list_view_item, parent, false)
            holder = FileChooserHolder(gridView, rowView, context, selector)
            rowView.tag = holder
        }

        holder.contentView?.setVisibility(View.GONE)
        val file = mCurrentFiles[position]

        // Unlike getRowView, this variant does not set the marked-file container's visibility; it
        // adds the load-more footer instead.
        bindItemClick(rowView, holder, file)

        holder.bind(file, position, false)
        updateFooter(position, rowView)

        return rowView!!
    }

    /**
     * 仅在 showLoadMore 开启时，于最后一项显示底部视图
     */
    private fun updateFooter(
        position: Int,
        rowView: View?
    ) {
        val footerView = rowView?.findViewById<View>(R.id.footerContent)
        if (footerView != null) {
            if (!showLoadMore) {
                footerView.visibility = View.GONE
            } else {
                // Example: with 10 files shown and showLoadMore true, only the row at position 9
                // shows the footer.
                if (position == getCount() - 1) {
                    footerView.setOnClickListener(View.OnClickListener {                    })
                    footerView.visibility = View.VISIBLE
                } else {
                    footerView.visibility = View.GONE
                }
            }
        }
    }

    private fun matches(file: LcgFile, filter: CharSequence): Boolean {
        // The filter text must already be lowercase, as performFiltering produces it. The fixed
        // English locale keeps case folding the same on every device.
        return file.getName().lowercase(Locale.ENGLISH).contains(filter)
    }

    private fun getPlaceholderRes(isDir: Boolean, name: String, gridview: Boolean): Int {
        // Files that are not folders get an icon chosen from their name. The gridview flag does
        // not affect the result.
        return if (isDir) R.drawable.zz_folder_black else FileIconResolver
            .iconForNameChecked(name, true)
    }

    private fun buildImageKey(file: LcgFile): String {
        // The key joins name, id, path, modification time and size. Example: "a.jpg", 7, "/p",
        // 100, 20 gives "a.jpg7/p10020". Editing or renaming a file therefore produces a new key,
        // and its old bitmap is not reused.
        return file.getName() + file.getFileId() + file.getPath() + file.getTimeModified() + file.getSize()
    }

    fun applyStyle(
        style: ViewStyle,
        gridNumColumns: Int = context.getResources()
            .getInteger(R.integer.cgstore_grid_numcolumns)
    ): CloudRecycleFilesAdapter {
        setViewStyle(style)
        gridColumns = gridNumColumns
        // List style gives one full-screen-width column with no side padding or spacing. Grid
        // style uses the requested column count, a fixed column width and 24dp side padding.
        if ((getViewStyle() == ViewStyle.LIST_VIEW)) {
            gridView.numColumns = 1
            gridView.setColumnWidth(DeviceDisplayUtils.getScreenWidth(context))
            gridView.setPadding(0, gridView.getPaddingTop(), 0, gridView.getPaddingBottom())
            gridView.setVerticalSpacing(0)
        } else {
            gridView.numColumns = gridNumColumns
            gridView.setColumnWidth(
                context.getResources().getDimension(R.dimen.cgstroe_pic_grid_image)
                    .toInt()
            )
            gridView.setVerticalSpacing(
                context.getResources()
                    .getDimensionPixelOffset(R.dimen.cguild_media_image_margin_bottom)
            )
            val horizontalPadding = DataFormatUtils.dpToPx(context, 24f)
            gridView.setPadding(
                horizontalPadding,
                gridView.getPaddingTop(),
                horizontalPadding,
                gridView.getPaddingBottom()
            )
        }

        // Invalidating, rather than just notifying a change, makes the grid drop its current views
        // and rebind them in the new style.
        notifyDataSetInvalidated()
        return this
    }

    protected fun updateItemVisibility(
        itemView: View,
        file: LcgFile
    ) {
        itemView.visibility =
            (if (isFileChecked(file)) View.VISIBLE else View.GONE)
    }

    private var allFiles = CopyOnWriteArrayList<LcgFile>()
    private var mCurrentFiles = ArrayList<LcgFile>()


    fun updateFiles(files: Array<LcgFile>?) {
        // For null or empty input both lists are cleared, but selector.setAllFiles is not called,
        // so the selector keeps its previous file list.
        if ((files == null) || (files.size == 0)) {
            allFiles.clear()
            synchronized(lock) { mCurrentFiles.clear() }
            notifyDataSetChanged()
            return
        }
        allFiles.clear()
        allFiles.addAll(files)
        // The selector is given the same allFiles instance, so it sees later clears and additions
        // to that list.
        selector.setAllFiles(allFiles)
        synchronized(lock) {
            // Any active filter is dropped here: mCurrentFiles becomes the full list until the
            // filter runs again.
            mCurrentFiles.clear()
            mCurrentFiles.addAll(allFiles)
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mCurrentFiles.size
    }

    override fun getFilter(): Filter {
        // One Filter instance is created lazily and reused for the lifetime of the adapter.
        if (filter != null) return filter!!
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()

                // An empty constraint returns allFiles itself. publishResults copies it, so
                // mCurrentFiles never shares storage with allFiles.
                if (constraint.isNullOrEmpty()) {
                    results.values = allFiles
                    results.count = allFiles.size
                } else {
                    // Example: constraint "Ab" becomes "ab", which matches a file named "Tab.txt".
                    val filterStr = constraint.toString().lowercase(Locale.ENGLISH)
                    val list = CopyOnWriteArrayList<LcgFile>()
                    for (file in allFiles) {
                        if (matches(file, filterStr)) {
                            list.add(file)
                        }
                    }
                    results.count = list.size
                    results.values = list
                }
                return results
            }

            /**
             * Android's Filter delivers results on the main thread, after performFiltering has run
             * on a worker thread. The swap is done under lock, as updateFiles does.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results?.values == null) {
                    synchronized(lock) { mCurrentFiles.clear() }
                } else {
                    synchronized(lock) {
                        mCurrentFiles.clear()
                        mCurrentFiles.addAll(results.values as Collection<LcgFile>)
                    }
                }
                notifyDataSetChanged()
            }
        }.also { filter = it }
    }

    override fun getItem(position: Int): Any {
        return mCurrentFiles[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they change whenever filtering or removal shifts the list.
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        LogUtil.d("LcgFileAdapter", "mCurrentFiles Size:" + mCurrentFiles.size + " position:" + position)
        // Grid cells are used only in GRID_VIEW style with useAlternateLayout off. Every other
        // case gets list rows, and those have a footer when useAlternateLayout is on.
        return if ((viewStyle == ViewStyle.GRID_VIEW) && !useAlternateLayout) {
            getGridItemView(position, convertView, parent)
        } else getItemView(
            position,
            convertView,
            parent
        )
    }

    fun clearImageCache() {
        imageCache.evictAll()
    }

    fun resetSelection() {
        selector.clearSelection()
        notifyDataSetChanged()
    }

    fun getFileList(): ArrayList<LcgFile> {
        // Returns the adapter's own list, not a copy, so changes made by callers alter what is
        // displayed.
        return mCurrentFiles
    }

    fun setOnCheckNumberChangeListener(mChangedListener: OnCheckNumberChangeListener) {
        checkChangeListener = mChangedListener
    }

    fun getSelectedFiles(): ArrayList<LcgFile> {
        // A copy is returned, so callers can modify it without affecting the selector.
        return ArrayList<LcgFile>(selector.getSelectedFiles())
    }

    fun getSelectedCount(): Int {
        return selector.getSelectedCount()
    }

    fun getViewStyle(): ViewStyle {
        return viewStyle
    }

    private fun setViewStyle(viewStyle: ViewStyle) {
        this.viewStyle = viewStyle
    }
}
