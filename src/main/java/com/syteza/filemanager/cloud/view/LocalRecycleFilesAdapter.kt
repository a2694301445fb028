/*
 * Backs a recycle-bin grid view with a list of trashed files, shown either as list rows or as grid
 * cells. setFiles fills allFiles, the full set, and copies it into currentFiles, the visible set.
 * The name filter later replaces currentFiles, and getCount, getItem and getView all read from it.
 * Selection lives in the shared RecycleFileCache object: a click toggles a file there unless its
 * path is in the locked list passed to notifyLockState. Thumbnails for images, videos and APKs
 * show a default drawable first, then decode on a three-thread pool. The decoded result is cached
 * by byte size and applied on the main thread only if the ImageView still shows that file.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.RecycleItemHolder
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.latest.util.RecycleFileCache
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ThumbUtils
import com.syteza.filemanager.widget.FmGridView
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The grid view supplies the context used for inflation and receives the column, width, spacing
 * and padding settings; imgCache is touched only by clearImageCache.
 */
open class LocalRecycleFilesAdapter(
    private val gridView: FmGridView,
    private val imgCache: LruCache<String, Bitmap>
) : BaseAdapter(), Filterable {

    enum class ViewStyle {
        GRID_VIEW,
        LIST_VIEW
    }

    /**
     * onItemClick calls this after every toggle, passing the clicked row position, and
     * dereferences it with !!, so a listener must be set before any row is clicked.
     */
    interface OnCheckNumberChangeListener {
        fun onCheckNumberChanged(position: Int)
    }

    private val context: Context = gridView.context

    /**
     * Taken around the clear-and-refill of currentFiles in setFiles and in publishResults, so
     * those two replacements do not interleave.
     */
    private val lock = Any()
    private var viewStyle: ViewStyle = ViewStyle.LIST_VIEW
    /**
     * Recorded by initViewStyle; the column count actually applied goes straight to gridView.
     */
    private var gridColumnCount: Int = 4
    /**
     * Chooses the row builder in createItemView: true gives createGridItemView with the like-list
     * layout, false gives createListItemView with the grid-item layout.
     */
    private var useGridLayout = false
    private var checkNumberListener: OnCheckNumberChangeListener? = null

    /**
     * Thumbnail decodes run here, at most three at a time; loadThumbnail submits work only while
     * the pool is not shut down.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(3)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This LruCache measures each drawable in bytes through sizeOf, so it holds about 5 MB.
     */
    private val drawableCache = DrawableCache(5 * 1024 * 1024)
    /**
     * Remembers the path each ImageView was last asked to show; weak keys let discarded views drop
     * out. If view V is bound to "/x" and then rebound to "/y" before "/x" finishes decoding, the
     * "/x" result is discarded.
     */
    private val boundPaths = java.util.WeakHashMap<ImageView, String>()
    /**
     * Refers to the RecycleFileCache object itself, so selection state is shared outside this
     * adapter instance.
     */
    private val selectionManager: RecycleFileCache = RecycleFileCache

    private val currentFiles: ArrayList<RecycleFile> = ArrayList()
    private val allFiles: CopyOnWriteArrayList<RecycleFile> = CopyOnWriteArrayList()
    private var filter: Filter? = null
    /**
     * Paths of locked files; null or empty means no file is locked.
     */
    private var selectedPaths: List<String>? = null

    /**
     * Read only by updateLoadMoreFooter; while false, the footer stays hidden on every row.
     */
    private var showLoadMoreFooter = false

    /**
     * Replaces the locked list but refreshes rows only when notifyChanged is true, so callers can
     * update several things before a single redraw.
     */
    fun notifyLockState(paths: List<String>?, notifyChanged: Boolean = false) {
        this.selectedPaths = paths
        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * Matches by exact equality with trashedFilePath. For paths ["/t/a"], every entry with that
     * trashed path leaves both lists. Null or empty input returns without a refresh.
     */
    fun removeFilesByPath(paths: List<String>?) {
        if (paths == null || paths.isEmpty()) {
            return
        }
        // Both the full list and the visible list are trimmed, so a later filter or cleared
        // constraint does not bring them back.
        allFiles.removeIf { file ->
            containsFilePath(paths, file)
        }
        currentFiles.removeIf { file ->
            containsFilePath(paths, file)
        }
        notifyDataSetChanged()
    }

    /**
     * Unlike resetSelection, this does not notify, so rows keep their old check marks until the
     * next refresh.
     */
    fun clearSelection() {
        selectionManager.clearSelection()
    }

    fun selectFile(lcgFile: RecycleFile) {
        selectionManager.addSelected(lcgFile)
        notifyDataSetChanged()
    }

    fun setSelectAll(selectAll: Boolean) {
        selectionManager.selectAll(selectAll)
        notifyDataSetChanged()
    }

    /**
     * Records the binding before anything else, so any decode still pending for this view from an
     * earlier row becomes stale, even when a folder icon or cached drawable is shown below.
     */
    private fun loadThumbnail(file: RecycleFile, imageView: ImageView?) {
        if (imageView == null) {
            return
        }
        boundPaths[imageView] = file.trashedFilePath

        // Folders always get the static folder icon, with no cache lookup or decode.
        if (file.getIsFolder()) {
            imageView.setImageResource(R.drawable.ic_folder_grey)
            return
        }

        // A drawable decoded earlier for the same trashed path is reused at once, with no
        // placeholder and no new task.
        var placeholder: Drawable? = drawableCache.get(file.trashedFilePath)
        if (placeholder != null) {
            imageView.setImageDrawable(placeholder)
            return
        }

        when {
            // The branches below treat oriFileType 1 as an image and 2 as a video; APKs are
            // recognised by the original path. These three are the only kinds decoded in the
            // background.
            file.oriFileType == 1 || file.oriFileType == 2 || FileUtils.isApkFile(file.oriFilePath) -> {
                // Show a default drawable straight away so the row is not blank while the decode
                // runs.
                when (file.oriFileType) {
                    1 -> imageView.setImageResource(R.drawable.default_pic)
                    2 -> imageView.setImageResource(R.drawable.default_video)
                    else -> if (FileUtils.isApkFile(file.oriFilePath)) {
                        imageView.setImageResource(R.drawable.default_apk)
                    }
                }

                if (!executor.isShutdown) {
                    // The worker and its Glide fallback use the context from ContextUtil rather
                    // than the view's context.
                    val contextCopy = ContextUtil.getContext()

                    executor.execute(Runnable {
                        var real: Drawable? = null

                        when (file.oriFileType) {
                            1 -> real = ThumbUtils.loadImageDrawable(contextCopy, file.trashedFilePath)
                            // Video thumbnails are requested at a fixed 96 by 96 size.
                            2 -> real = ThumbUtils.getVideoThumbnail(contextCopy, file.trashedFilePath, 96, 96)
                            else -> if (FileUtils.isApkFile(file.oriFilePath)) {
                                real = ThumbUtils.getApkIcon(contextCopy, file.trashedFilePath)
                            }
                        }

                        // Only successful decodes are cached, so a failed file is tried again the
                        // next time it is bound.
                        if (real != null) {
                            drawableCache.put(file.trashedFilePath, real)
                        }

                        // Views are only touched on the main thread; the decode runs on one of
                        // three pool threads. The ImageView may have been recycled for another row
                        // by the time this runs, so the result is dropped unless the view is still
                        // bound to the same file.
                        mainHandler.post(Runnable {
                            if (boundPaths[imageView] != file.trashedFilePath) {
                                return@Runnable
                            }
                            if (real != null) {
                                imageView.setImageDrawable(real)
                            } else if (FileUtils.isApkFile(file.oriFilePath)) {
                                imageView.setImageResource(R.drawable.default_apk)
                            } else {
                                Glide.with(contextCopy)
                                    .load(
                                        getIconResource(
                                            file.getIsFolder(),
                                            file.oriFileName,
                                            false
                                        )
                                    )
                                    .dontTransform()
                                    .into(imageView)
                            }
                        })
                    })
                }
            }

            else -> {
                // All other files get a name-based icon immediately, with no background work.
                if (FileUtils.isApkFile(file.oriFilePath)) {
                    imageView.setImageResource(R.drawable.default_apk)
                } else {
                    Glide.with(imageView.context)
                        .load(
                            getIconResource(
                                file.getIsFolder(),
                                file.oriFileName,
                                false
                            )
                        )
                        .dontTransform()
                        .into(imageView)
                }
            }
        }
    }

    /**
     * The listener is reassigned on every bind, so its closure holds the file and position of the
     * row's current data rather than a recycled row's.
     */
    private fun setItemClickListener(
            itemView: View?,
            itemHolder: RecycleItemHolder,
            file: RecycleFile,
            position: Int
    ) {
        itemView?.setOnClickListener { view ->
            onItemClick(this, file, itemHolder, position, view)
        }
    }

    private fun setViewStyle(style: ViewStyle) {
        this.viewStyle = style
    }

    /**
     * Only createListItemView calls this. The view is visible exactly when the file's path is in
     * the locked list.
     */
    private fun updateCheckVisibility(view: View, file: RecycleFile) {
        view.visibility = if (isFilePathListed(file)) View.VISIBLE else View.GONE
    }

    private fun createItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // 根据 useGridLayout 标志决定创建哪种类型的视图
        return if (useGridLayout) {
            createGridItemView(position, convertView, parent)
        } else {
            createListItemView(position, convertView, parent)
        }
    }

    /**
     * Recycled cells may carry the footer left visible by an earlier last row, so every other
     * position hides it again. With 10 rows and the flag on, only position 9 shows the footer and
     * gets its click listener.
     */
    private fun updateLoadMoreFooter(position: Int, convertView: View?) {
        val footerContainer = convertView?.findViewById<View>(R.id.item_card_support)
        if (footerContainer != null) {
            if (!showLoadMoreFooter) {
                footerContainer.visibility = View.GONE
            } else if (position == count - 1) {
                footerContainer.setOnClickListener {
                    onFooterClicked(it)
                }
                footerContainer.visibility = View.VISIBLE
            } else {
                footerContainer.visibility = View.GONE
            }
        }
    }

    private fun createListItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rlv: RecycleItemHolder
        var convertView = convertView

        // A recycled view is reused only when its tag holds a RecycleItemHolder; anything
        // else is inflated fresh so the cast below cannot fail.
        if (convertView == null || convertView.tag !is RecycleItemHolder) {
            convertView = LayoutInflater.from(this.context).inflate(
                R.layout.cloud_recycle_file_grid_item,
                parent,
                false
            )

            rlv = RecycleItemHolder(gridView, convertView, context, selectionManager)
            convertView.tag = rlv
        } else {
            rlv = convertView.tag as RecycleItemHolder
        }

        // The bottom view is hidden on every bind so a recycled row never keeps it visible.
        val footerContainer = rlv.bottomView
        if (footerContainer != null) {
            footerContainer.visibility = View.GONE
        }

        // Position indexes currentFiles, the filtered list, not allFiles.
        val currentFile = currentFiles[position]
        updateCheckVisibility(rlv.mItemView!!, currentFile)

        setItemClickListener(convertView, rlv, currentFile, position)

        rlv.bindRecycleFile(currentFile, position)

        // Only the list path loads thumbnails; grid cells rely on bindRecycleFile alone.
        loadThumbnail(currentFile, rlv.mIcon);

        return convertView!!
    }

    private fun createGridItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rlv: RecycleItemHolder
        var convertView = convertView

        if (convertView == null || convertView.tag !is RecycleItemHolder) {
            convertView = LayoutInflater.from(this.context).inflate(
                R.layout.cloud_recycle_file_grid_item_like_list,
                parent,
                false
            )

            rlv = RecycleItemHolder(gridView, convertView, context, selectionManager)
            convertView.tag = rlv
        } else {
            rlv = convertView.tag as RecycleItemHolder
        }

        val footerContainer = rlv.bottomView
        if (footerContainer != null) {
            footerContainer.visibility = View.GONE
        }

        val currentFile = currentFiles[position]

        setItemClickListener(convertView, rlv, currentFile, position)

        rlv.bindRecycleFile(currentFile, position);

        // Runs last so the footer state reflects this cell's position.
        updateLoadMoreFooter(position, convertView)

        return convertView!!
    }

    /**
     * performFiltering already lowercases the constraint, so the match is a case-insensitive
     * substring test. Name "Report.PDF" with constraint "pdf" becomes "report.pdf", which contains
     * "pdf", so it matches.
     */
    private fun filterByName(file: RecycleFile, constraint: CharSequence): Boolean {
        return file.oriFileName.lowercase(Locale.ENGLISH).contains(constraint, false)
    }

    /**
     * Folders get the grey folder icon; every other file gets an icon resolved from its name.
     */
    private fun getIconResource(isDir: Boolean, name: String, gridview: Boolean): Int {
        return if (isDir) {
            R.drawable.ic_folder_grey
        } else {
            FileIconResolver.iconForNameChecked(name, true)
        }
    }

    /**
     * Non-empty input replaces both lists and hands the full list to the selection manager. Null
     * or empty input clears both lists but leaves the selection manager's list as it was. Either
     * way, currentFiles ends up unfiltered.
     */
    fun setFiles(files: Array<RecycleFile>?) {
        if (files != null && files.isNotEmpty()) {
            allFiles.clear()
            allFiles.addAll(files)
            selectionManager.setAllFiles(allFiles)
            synchronized(lock) {
                currentFiles.clear()
                currentFiles.addAll(allFiles)
            }
        } else {
            allFiles.clear()
            synchronized(lock) {
                currentFiles.clear()
            }
        }
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return currentFiles.size
    }

    /**
     * One Filter is created on first use and returned on every later call. Android runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    override fun getFilter(): Filter {

        if (filter != null) {
            return filter!!
        }
        filter = object : Filter() {
            override fun performFiltering(constraintP: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or empty constraint yields allFiles unchanged.
                if (constraintP != null && constraintP.toString().isNotEmpty()) {
                    val filterString =
                        constraintP.toString().lowercase(Locale.ENGLISH)

                    val filteredResults =
                        CopyOnWriteArrayList<RecycleFile>()
                    for (file in allFiles) {
                        if (filterByName(file, filterString)) {
                            filteredResults.add(file)
                        }
                    }

                    results.count = filteredResults.size
                    results.values = filteredResults
                } else {
                    // This hands over allFiles itself; publishResults copies it into currentFiles,
                    // so later edits to allFiles are not visible until the next filter or
                    // setFiles.
                    results.values = allFiles
                    results.count = allFiles.size
                }
                return results
            }

            override fun publishResults(
                sequence: CharSequence?, results: FilterResults?
            ) {
                // Results without values leave an empty view.
                if (results?.values != null) {
                    synchronized(lock) {
                        currentFiles.clear()
                        currentFiles.addAll(results.values as Collection<RecycleFile>)
                    }
                } else {
                    synchronized(lock) {
                        currentFiles.clear()
                    }
                }
                notifyDataSetChanged()
            }
        }

        return filter as Filter
    }

    override fun getItem(position: Int): Any {
        return currentFiles[position]
    }

    /**
     * The id is the position, so ids shift whenever filtering or removal changes the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        LogUtil.d(
            "LcgFileAdapter",
            "mCurrentFiles Size:" + currentFiles.size + " position:" + position
        )
        return createItemView(position, convertView, parent)
    }

    /**
     * Only imgCache is cleared; decoded thumbnails in drawableCache stay.
     */
    fun clearImageCache() {
        imgCache.evictAll()
    }

    fun resetSelection() {
        selectionManager.clearSelection()
        notifyDataSetChanged()
    }

    /**
     * Returns the live visible list, not a copy; the next filter or removal changes it under the
     * caller.
     */
    fun getCurrentFileList(): ArrayList<RecycleFile> {
        return currentFiles
    }

    fun setOnCheckNumberChangeListener(mChangedListener: OnCheckNumberChangeListener) {
        this.checkNumberListener = mChangedListener
    }

    /**
     * Returns a copy, so the caller can change it without touching the selection manager.
     */
    fun getSelectedFiles(): ArrayList<RecycleFile> {
        return ArrayList(selectionManager.getSelectedFiles())
    }

    fun getSelectedCount(): Int {
        return selectionManager.getSelectedCount()
    }

    fun getViewStyle(): ViewStyle {
        return viewStyle;
    }

    /**
     * In list mode the view uses one full-width column, no side padding and no vertical spacing.
     * In grid mode it uses gridNumColumns columns, the dimension-based width, resource spacing and
     * 24 dp side padding. It then invalidates the data set and returns this for chaining.
     */
    fun initViewStyle(
        style: ViewStyle,
        gridNumColumns: Int = context.resources.getInteger(R.integer.cloud_recycle_grid_num_columns)
    ): LocalRecycleFilesAdapter {
        this.setViewStyle(style)
        this.gridColumnCount = gridNumColumns

        // 只有在列表视图下才设置列数为1和全屏宽度
        if (this.getViewStyle() == ViewStyle.LIST_VIEW) {
            gridView.numColumns = 1
            gridView.columnWidth = DeviceDisplayUtils.getScreenWidth(this.context)
            gridView.setPadding(0, gridView.paddingTop, 0, gridView.paddingBottom)
            // 设置垂直间距为0
            gridView.verticalSpacing = 0
        } else {
            gridView.numColumns = gridNumColumns
            gridView.columnWidth = context.resources.getDimension(R.dimen._100_80)
                .toInt()
            // 设置垂直间距
            gridView.verticalSpacing = context.resources.getDimensionPixelOffset(
                R.dimen.cloud_co_recycle_bin_grid_vertical_spacing
            )
            val padding =
                DataFormatUtils.dpToPx(this.context, 24.0f)
            gridView.setPadding(padding, gridView.paddingTop, padding, gridView.paddingBottom)
        }

        // 切换样式后立即刷新UI
        this.notifyDataSetInvalidated()

        return this
    }

    /**
     * True only when the locked list is non-empty and contains this exact trashed path. Open so
     * subclasses can change which files count as locked; clicks and check visibility both go
     * through it.
     */
    open fun isFilePathListed(file: RecycleFile): Boolean {
        return this.selectedPaths?.isNotEmpty() == true && this.selectedPaths?.contains(file.trashedFilePath) == true
    }

    fun isAllSelected(): Boolean {
        return selectionManager.isAllSelected()
    }

    /**
     * Weighs entries in bytes. Bitmap drawables count their bitmap's byteCount; other drawables
     * count width times height times 4, with each side raised to at least 1. A 96 by 96 vector
     * therefore counts 36864, and one with no intrinsic size counts 4.
     */
    private class DrawableCache(
        maxSize: Int
    ) : LruCache<String, Drawable>(maxSize) {
        override fun sizeOf(key: String, value: Drawable): Int {
            if (value is BitmapDrawable && value.bitmap != null) {
                return value.bitmap.byteCount
            }
            return value.intrinsicWidth.coerceAtLeast(1) * value.intrinsicHeight.coerceAtLeast(1) * 4
        }
    }

    companion object {
        private fun onFooterClicked(view: View) {
        }

        /**
         * Clicks on locked files do nothing. Otherwise the file's selection is toggled, the
         * checkbox is set from the new state at once, the listener gets the position, and all rows
         * refresh.
         */
        private fun onItemClick(
            adapter: LocalRecycleFilesAdapter,
            itemInfo: RecycleFile,
            holder: RecycleItemHolder,
            position: Int,
            view: View
        ) {
            // 如果文件在已锁定列表中，不进行操作
            if (adapter.isFilePathListed(itemInfo)) {
                return
            }

            // 用户点击后切换选择状态
            if (adapter.selectionManager.isSelected(itemInfo)) {
                adapter.selectionManager.removeFromSelection(itemInfo)
            } else {
                adapter.selectionManager.addSelected(itemInfo)
            }

            // 更新当前视图
            holder.mCheckBox.isChecked = adapter.selectionManager.isSelected(itemInfo)
            adapter.checkNumberListener!!.onCheckNumberChanged(position)
            adapter.notifyDataSetChanged()
        }

        /**
         * A linear search of paths for each file, so removeFilesByPath takes time proportional to
         * files times paths.
         */
        private fun containsFilePath(paths: List<String>, file: RecycleFile): Boolean {
            return paths.contains(file.trashedFilePath)
        }
    }

}
