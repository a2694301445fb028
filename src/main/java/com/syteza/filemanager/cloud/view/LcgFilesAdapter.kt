/*
 * Backs a grid or list of cloud files with two lists: allFiles holds every file from the last
 * setFiles call, and currentFiles holds the visible subset that getCount, getItem and getView
 * read. Hidden-file filtering, text filtering and sorting rebuild currentFiles from allFiles. Item
 * views come in grid, list and compact layouts, chosen by view style and compact mode. A
 * background HandlerThread fetches child counts for directories in batches, caches them on the
 * main handler and writes them into the TextViews that still show those directories. Thumbnails
 * come from the supplied LruCache first, and otherwise from Glide, which stores each result back
 * in the cache.
 */
package com.syteza.filemanager.cloud.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.FileGridHolder
import com.syteza.filemanager.cloud.model.FileListHolder
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.latest.util.GridItemViewHeight
import com.syteza.filemanager.latest.util.applyGridSpacingWithFlag
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.SortHelper
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.ImageViewWithBorder
import cloud.CloudFileItem
import com.bumptech.glide.request.target.BitmapImageViewTarget
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The caller supplies imgCache. BorderImageTarget writes to it, loadThumbnail reads from it and
 * clearImageCache empties it. gridView is both the host whose column layout is set here and the
 * view handed to every holder.
 */
class LcgFilesAdapter(
    private val gridView: FmGridView,
    private val imgCache: LruCache<String, Bitmap>
) : BaseAdapter(), Filterable {
    /**
     * Fired on the response handler after newly fetched directory counts have been merged into
     * dirNumCache.
     */
    interface DirNumListener {
        fun onDirNumChanged()
    }

    /**
     * Built lazily by getFilter and then reused, so every filter call shares one Filter instance.
     */
    private var filter: Filter? = null

    /**
     * The grid column count from the last applyViewStyle call. It is kept even in list style, so
     * switchViewStyle can restore it. getColumnCount reports 1 while the list style is active.
     */
    private var columnCount = 4
    /**
     * When true, getView uses the compact row layout even in grid style.
     */
    private var compactMode = false

    private val context = gridView.context

    /**
     * Redraws all items once counts arrive, so that bindFileCount finds them in dirNumCache.
     */
    private val dirNumListener = object : DirNumListener {
        override fun onDirNumChanged() {
            notifyDataSetChanged()
        }
    }

    //获取文件夹数量
    private val handler = Handler()
    /**
     * Maps a directory fileId to its child count. It is written only inside the runnable posted to
     * handler and is read by bindFileCount.
     */
    private val dirNumCache = HashMap<String, Int>()

    /**
     * The fetcher shares dirNumCache and handler with the adapter, so its results land in the same
     * cache that item binding reads.
     */
    private val dirNumFetcher = DirNumFetcher(context, dirNumCache, handler, dirNumListener)



    /**
     * Read only by updateFooter, which is called only for compact rows.
     */
    private var showFooter = false
    /**
     * Compared against fileId.toString() in isSelected.
     */
    private var selectedIds: List<String>? = null

    private var fileUpdateListener: FileUpdateListener? = null

    /**
     * Guards the writes to currentFiles that happen in sorting, in setFiles, in the refresh and in
     * filter publishing.
     */
    private val lock = Any()
    /**
     * The list that every position-based method indexes into.
     */
    private val currentFiles = ArrayList<LcgFile>()
    /**
     * A CopyOnWriteArrayList, so the Filter worker thread can iterate over it while setFiles
     * clears and refills it.
     */
    private val allFiles = CopyOnWriteArrayList<LcgFile>()


    private var sortAscending = true
    /**
     * Remembered so that setFiles re-sorts new data with the last chosen order.
     */
    private var SortBy: SortHelper.SortBy = SortHelper.SortBy.Time

    private var viewStyle: ViewStyle = ViewStyle.GRID_VIEW

    enum class ViewStyle {
        GRID_VIEW,
        LIST_VIEW
    }

    /**
     * Starts the fetcher thread. Its fetchHandler exists only after onLooperPrepared has run on
     * that thread.
     */
    init {
        dirNumFetcher.start()
    }

    /**
     * List style gives one column as wide as the screen. Grid style uses gridNumColumns columns at
     * the fixed item width. For example, GRID_VIEW with 4 gives numColumns 4, and LIST_VIEW gives
     * 1 while still storing 4 for later. notifyDataSetInvalidated is used because the item layouts
     * differ between styles.
     */
    fun applyViewStyle(style: ViewStyle, gridNumColumns: Int = context.resources.getInteger(R.integer.grid_num_columns)): LcgFilesAdapter {
        setViewStyle(style)
        columnCount = gridNumColumns
        if (this.getViewStyle() === ViewStyle.LIST_VIEW) {
            gridView.numColumns = 1
            gridView.columnWidth = DeviceDisplayUtils.getScreenWidth(context)
        } else {
            gridView.numColumns = gridNumColumns
            gridView.columnWidth = context.resources.getDimension(R.dimen.grid_view_item_layout_width).toInt()
        }
        gridView.applyGridSpacingWithFlag(this.getColumnCount())
        notifyDataSetInvalidated()
        return this
    }

    /**
     * Read fresh from shared preferences on every access and defaults to false, so a changed
     * setting applies on the next setFiles or filter run.
     */
    private val isShowHiddenEnabled: Boolean
        get() = context.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE)
            .getBoolean("Perference.Setting.ShowHidden", false)

    /**
     * True only when selectedIds is non-null, non-empty and contains the file's id as a string.
     */
    fun isSelected(file: LcgFile): Boolean {
        return null != selectedIds && !selectedIds!!.isEmpty() && selectedIds!!.contains(file.fileId.toString())
    }

    /**
     * Does not redraw unless the flag is set, so callers that change several things can refresh
     * once.
     */
    fun setSelectedIds(selectedIds: List<String>?, notifyDataSetChanged: Boolean = false) {
        this.selectedIds = selectedIds
        if (notifyDataSetChanged) notifyDataSetChanged()
    }

    /**
     * Clears the count cache and pending requests, then quits the fetcher thread started in init.
     */
    fun release() {
        clearDirNumCache()
        dirNumFetcher.quit()
    }

    /**
     * Removes entries from currentFiles only. allFiles keeps them, so a later refresh, filter run
     * or setFiles call that copies from allFiles shows them again.
     */
    fun removeFiles(ids: List<String>?) {
        if (null == ids || ids.isEmpty()) return
        currentFiles.removeIf { e -> ids.contains(e.fileId) }
        notifyDataSetChanged()
    }

    /**
     * Drops queued requests as well, so ids that were queued before the clear are not fetched. A
     * batch already running on the fetcher thread can still post its results.
     */
    fun clearDirNumCache() {
        dirNumCache.clear()
        dirNumFetcher.cancelPending()
    }

    /**
     * A one-shot extra directory id, queued on the next directory bind and then reset to "". The
     * view's tag holds the bound file's id, so this count reaches the screen only through
     * dirNumCache and the listener's redraw.
     */
    private var pendingText: String? = ""
    fun setPendingText(text: String?) {
        pendingText = text
    }

    fun setCompactMode(compactMode: Boolean) {
        this.compactMode = compactMode
        notifyDataSetChanged()
    }

    fun setShowFooter(showFooter: Boolean) {
        this.showFooter = showFooter
        notifyDataSetChanged()
    }

    fun setFileUpdateListener(listener: FileUpdateListener) {
        this.fileUpdateListener = listener
    }

    private fun setViewStyle(viewStyle: ViewStyle) {
        this.viewStyle = viewStyle
    }


    //显示选中边框
    fun showSelectionBox(convertView: View) {
        // The holder type depends on the current style, so the view must have been built by the
        // getter for that style, or the cast fails.
        if (this.getViewStyle() == ViewStyle.GRID_VIEW) {
            (convertView.tag as FileGridHolder).selectedOverlay?.visibility = View.VISIBLE
        } else {
            (convertView.tag as FileListHolder).imageMaskView?.visibility = View.VISIBLE
        }
    }

    //隐藏选中边框
    fun hideSelectionBox(convertView: View) {
        if (this.getViewStyle() == ViewStyle.GRID_VIEW) {
            (convertView.tag as FileGridHolder).selectedOverlay?.visibility = View.GONE
        } else {
            (convertView.tag as FileListHolder).imageMaskView?.visibility = View.GONE
        }
    }


    /**
     * Sorts both lists so that later refreshes and filter runs, which copy from allFiles, keep the
     * same order. currentFiles is sorted under lock.
     */
    fun sortFiles(name: SortHelper.SortBy, ascending: Boolean) {
        SortBy = name
        sortAscending = ascending
        synchronized(lock) {
            SortHelper.sort(currentFiles, SortBy, sortAscending)
        }
        SortHelper.sort(allFiles, SortBy, sortAscending)
        notifyDataSetChanged()
    }

    /**
     * Shows the given view only for selected files and hides it for all others.
     */
    protected fun updateSelectionVisibility(itemView: View, file: LcgFile) {
        if (isSelected(file)) {
            itemView.visibility = View.VISIBLE
        } else {
            itemView.visibility = View.GONE
        }
    }

    /**
     * For an id with the "file:" prefix, progress 40 sets UPLOADING and progress 100 sets IDLE.
     * For other ids, 40 sets DOWNLOADING and 100 sets ON_SERVER. The listener fires only at 100 or
     * more with isUpload false. No redraw is requested here.
     */
    @Synchronized
    fun updateProgress(lcgFileId: String?, isUpload: Boolean, progress: Double) {
        if (TextUtils.isEmpty(lcgFileId))
            return
        for (i in currentFiles.indices) {
            if (currentFiles[i].fileId == lcgFileId) {
                currentFiles[i].setProgress(progress)
                if (progress >= 100.0) {
                    currentFiles[i].setStatus(if (lcgFileId!!.startsWith("file:")) LcgFile.FileStatus.IDLE else LcgFile.FileStatus.ON_SERVER)
                    if (!isUpload)
                        fileUpdateListener?.onFileUpdated(currentFiles[i])
                } else {
                    currentFiles[i].setStatus(if (lcgFileId!!.startsWith("file:")) LcgFile.FileStatus.UPLOADING else LcgFile.FileStatus.DOWNLOADING)
                }
            }
        }
    }

    /**
     * Ids listed under the "CLOUD" key of the remote task map are dropped. For example, input [a,
     * b, c] with "CLOUD" holding [b] keeps [a, c]. Null or empty input clears both lists.
     */
    fun setFiles(lcgFiles: Array<LcgFile>?) {
        if (lcgFiles != null && lcgFiles.isNotEmpty()) {
            var finalResult: Array<LcgFile> = lcgFiles
            val uploadTaskMapData = RemoteTaskUtil.taskMap
            val endUploadIds = uploadTaskMapData["CLOUD"]
            if (endUploadIds != null && endUploadIds.isNotEmpty()) {
                val temp = ArrayList<LcgFile>()
                for (file in lcgFiles) {
                    if (!endUploadIds.contains(file.fileId))
                        temp.add(file)
                }
                finalResult = temp.toTypedArray()
            }
            allFiles.clear()
            allFiles.addAll(finalResult)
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
        // Re-sorts with the remembered order, then passes forceRefresh true. When hidden files are
        // shown, currentFiles stays as the copy made above. When they are not shown, it is rebuilt
        // without names starting with a dot.
        sortFiles(SortBy, sortAscending)
        refreshVisibleFiles(
            !isShowHiddenEnabled, true
        )
        notifyDataSetChanged()
    }

    /**
     * With hiddenFilesMode true, currentFiles is rebuilt from allFiles without dot-prefixed names.
     * With hiddenFilesMode and forceRefresh both false, it becomes a full copy. With
     * hiddenFilesMode false and forceRefresh true, it is left unchanged. Any active text filter
     * result is replaced in the first two cases.
     */
    fun refreshVisibleFiles(hiddenFilesMode: Boolean, forceRefresh: Boolean) {
        if (hiddenFilesMode) {
            //过滤隐藏文件，重新生成数组
            synchronized(lock) {
                currentFiles.clear()
                for (ele in allFiles) {
                    if (!ele.name.startsWith(".")) {
                        currentFiles.add(ele)
                    }
                }
            }
        } else if (!forceRefresh) {
            synchronized(lock) {
                currentFiles.clear()
                currentFiles.addAll(allFiles)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * {@inheritDoc}
     */
    override fun getCount(): Int {
        return currentFiles.size
    }

    /**
     * Filtering
     *
     */

    override fun getFilter(): Filter {
        // Returns the cached instance when one exists, so the Filter's queued requests stay on one
        // object.
        val filter = this@LcgFilesAdapter.filter
        if (filter != null) {
            return filter
        }

        return object : Filter() {
            /**
             * performFiltering runs on the Filter worker thread and reads only allFiles, a
             * CopyOnWriteArrayList, so it can iterate while the list is being replaced. An empty
             * or null query returns allFiles itself when hidden files are shown.
             */
            override fun performFiltering(constraintP: CharSequence?): Filter.FilterResults {
                val results = Filter.FilterResults()
                val showHidden = isShowHiddenEnabled
                if (null != constraintP && constraintP.toString().length > 0) {
                    // Both the query and file names are lowercased with Locale.ENGLISH, so
                    // matching is a case-insensitive substring test. For example, "Rep" matches
                    // "Q3report.pdf".
                    val lowercaseContraint = constraintP.toString().lowercase(Locale.ENGLISH)
                    val foundFiles = CopyOnWriteArrayList<LcgFile>()
                    for (ele in allFiles) {
                        if ((showHidden || !ele.name.startsWith(".")) && matchesQuery(ele, lowercaseContraint)) {
                            foundFiles.add(ele)
                        }
                    }

                    results.count = foundFiles.size
                    results.values = foundFiles
                } else {
                    // With no query, only the hidden-file rule applies.
                    val visibleFiles = if (showHidden) allFiles else allFiles.filter { !it.name.startsWith(".") }
                    results.values = visibleFiles
                    results.count = visibleFiles.size
                }
                return results
            }

            /**
             * Called on the main thread by Filter. A null values field empties the visible list.
             */
            override fun publishResults(sequence: CharSequence?, results: Filter.FilterResults?) {
                val filteredFiles = results?.values
                if (null != filteredFiles) {
                    synchronized(lock) {
                        currentFiles.clear()
                        // When the query is empty, values may be the allFiles list itself, and its
                        // contents are copied into currentFiles here.
                        currentFiles.addAll(filteredFiles as Collection<LcgFile>)
                    }
                } else {
                    synchronized(lock) {
                        currentFiles.clear()
                    }
                }
                notifyDataSetChanged()

            }
        }.also { this@LcgFilesAdapter.filter = it }
    }

    /**
     * Expects a query that is already lowercased. Only the name is compared.
     */
    private fun matchesQuery(ele: LcgFile, contraint: CharSequence): Boolean {
        return ele.name.lowercase(Locale.ENGLISH).contains(contraint, ignoreCase = false)
    }

    /**
     * {@inheritDoc}
     */
    override fun getItem(position: Int): Any {
        // Indexes currentFiles directly, so the position must be below getCount at the time of the
        // call.
        return currentFiles[position]
    }

    /**
     * {@inheritDoc}
     */
    override fun getItemId(position: Int): Long {
        // Ids are positions, so they do not stay fixed for a file when the list changes.
        return position.toLong()
    }

    /**
     * The three types match the three layouts: grid, compact row and list row.
     */
    override fun getViewTypeCount(): Int {
        return 3
    }

    /**
     * Grid style without compact mode gives 0. Compact mode gives 1 in either style. List style
     * without compact mode gives 2. This keeps recycled views within one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (this.getViewStyle() == ViewStyle.GRID_VIEW && !compactMode) 0 else if (compactMode) 1 else 2
    }

    /**
     * Folders always get the folder icon. Other files get an icon resolved from the file name.
     */
    private fun getIconResId(isDir: Boolean, fileName: String, isGridView: Boolean): Int {
        return if (isDir) R.drawable.icn_item_folder
        else FileIconResolver.iconForNameChecked(fileName, true)
    }


    /**
     * {@inheritDoc}
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Compact mode wins over grid style, and getRowView then chooses between the compact and
        // list rows.
        return if (this.getViewStyle() == ViewStyle.GRID_VIEW && !compactMode) {
            getGridView(position, convertView, parent)
        } else {
            getRowView(position, convertView, parent)
        }
    }

    /**
     * Same layout setup as applyViewStyle, but it reuses the stored column count instead of taking
     * a new one.
     */
    fun switchViewStyle(viewStyle: ViewStyle) {
        setViewStyle(viewStyle)
        if (this.getViewStyle() == ViewStyle.LIST_VIEW) {
            gridView.numColumns = 1
            gridView.columnWidth = DeviceDisplayUtils.getScreenWidth(context)
        } else {
            gridView.numColumns = getColumnCount()
            gridView.columnWidth = context.resources.getDimension(R.dimen.grid_view_item_layout_width).toInt()
        }
        gridView.applyGridSpacingWithFlag(this.getColumnCount())
        notifyDataSetInvalidated()
    }

    fun clearImageCache() {
        imgCache.evictAll()
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter what the adapter
     * shows.
     */
    fun getCurrentFiles(): ArrayList<LcgFile> {
        return currentFiles
    }

    /**
     * @param convertView ：当conertView为空传入itemView
     * **/
    fun getImagePreviewBounds(convertView: View): ImagePreviewTransitionDelegate.ImageTransition {
        // Uses the grid thumbnail or the list icon, depending on the current style, and reports
        // its on-screen position and size. All values stay 0 when that view is null.
        val ImageLocation = intArrayOf(0, 0)
        var view: View? = null
        if (viewStyle == ViewStyle.GRID_VIEW) {
            val holder = convertView.tag as FileGridHolder
            view = holder.thumbnail
        } else {
            val holder = convertView.tag as FileListHolder
            view = holder.fileIcon
        }

        view?.getLocationOnScreen(ImageLocation)
        val fromX = ImageLocation[0]
        val fromY = ImageLocation[1]
        val thumbnailWidth = view?.width ?: 0
        val thumbnailHeight = view?.height ?: 0

        return ImagePreviewTransitionDelegate.ImageTransition(fromX, fromY, thumbnailWidth, thumbnailHeight)
    }

    /**
     * The argument must be a CloudFileItem whose file is an LcgFile, or the cast throws. It
     * compares with LcgFile equality and returns -1 when no visible entry matches.
     */
    fun indexOfFile(baseFileInfo: BaseFileInfo): Int {
        for ((p, f) in currentFiles.withIndex()){
            val file = (baseFileInfo as CloudFileItem).file as LcgFile
            if(f == file){
                return p
            }
        }

        return -1
    }

    fun getSortBy(): SortHelper.SortBy {
        return SortBy
    }

    fun getColumnCount(): Int {
        return if (this.getViewStyle() == ViewStyle.LIST_VIEW) 1 else columnCount
    }

    fun getViewStyle(): ViewStyle {
        return viewStyle
    }

    /**
     * Joins name, id, size and the two times, so a change to any of them produces a new key and
     * the old cached bitmap is not used.
     */
    private fun buildCacheKey(file: LcgFile): String {
        return file.name + file.fileId + file.size + file.timeModified + file.createdTime
    }


    /**
     * Glide target that stores each loaded thumbnail in the adapter's cache under the file's key
     * before showing it.
     */
    private class BorderImageTarget(
        private val ivWithBorder: ImageViewWithBorder,
        private val adapter: LcgFilesAdapter,
        private val file: LcgFile
    ) : BitmapImageViewTarget(ivWithBorder) {
        override fun onResourceReady(resource: Bitmap, glideAnimation: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
            adapter.imgCache.put(adapter.buildCacheKey(file), resource)
            ivWithBorder.setImageBitmap(resource)
        }
    }

    /**
     * File footer item view
     */
    private fun onFooterClick(view: View?) {
    }

    /**
     * The footer image is shown only on the last position and only while showFooter is set. For
     * example, with 10 items only position 9 shows it.
     */
    private fun updateFooter(position: Int, itemView: View?) {
        val emptyImg = itemView?.findViewById<View?>(R.id.empty_img)
        if (null != emptyImg) {
            if (!showFooter) {
                emptyImg.visibility = View.GONE
                return
            }

            if (position == count - 1) {
                emptyImg.setOnClickListener { view: View? -> this.onFooterClick(view) }
                emptyImg.visibility = View.VISIBLE
            } else {
                emptyImg.visibility = View.GONE
            }
        }
    }

    /**
     * Row view
     */
    private fun getRowView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return if (compactMode) {
            getCompactItemView(position, convertView, parent)
        } else {
            getListItemView(position, convertView, parent)
        }
    }

    /**
     * List view
     *
     */
    private fun getListItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only when its tag is a FileListHolder. Otherwise a new list
        // item is inflated and tagged. Compact rows also carry FileListHolder tags, and
        // getItemViewType keeps the two row types apart.
        val convertView: View? = if (null == convertView || convertView.tag !is FileListHolder) {
            LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false)
        } else convertView
        val holder: FileListHolder = if (null == convertView || convertView.tag !is FileListHolder) {
            FileListHolder(gridView, convertView!!, context).also { convertView.tag = it }
        } else {
            convertView.tag as FileListHolder
        }
        // Recycled rows may still show a selection mask from earlier use, so it is reset before
        // binding.
        holder.imageMaskView?.visibility = View.GONE
        val file = currentFiles[position]
        updateSelectionVisibility(holder.llItem!!, file)
        holder.bindFileInfo(file, position, false)
        if (holder.ivVideoTag != null) {
            holder.ivVideoTag!!.visibility = if (file.fileType == LcgFileType.VIDEO) View.VISIBLE else View.GONE
        }
        if (holder.fileInfo != null) {
            // Directory rows show their child count in fileInfo.
            bindFileCount(file, holder.fileInfo!!)
        }
        return convertView!!
    }

    /**
     * Unlike the list row, this layout sets no selection visibility and no directory count, but it
     * does handle the footer.
     */
    private fun getCompactItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView: View
        val holder: FileListHolder = if (null == convertView || convertView.tag !is FileListHolder) {
            itemView = LayoutInflater.from(context).inflate(R.layout.file_compact_item, parent, false)
            FileListHolder(gridView, itemView, context).also { itemView.tag = it }
        } else {
            itemView = convertView
            convertView.tag as FileListHolder
        }

        holder.imageMaskView?.visibility = View.GONE
        val file = currentFiles[position]
        holder.bindFileInfo(file, position, false)
        if (holder.ivVideoTag != null) {
            holder.ivVideoTag!!.visibility = if (file.fileType == LcgFileType.VIDEO) View.VISIBLE else View.GONE
        }
        updateFooter(position, itemView)
        return itemView
    }

    /**
     * Grid view
     *
     */
    private fun getGridView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: FileGridHolder
        val itemView: View
        if (null == convertView || convertView.tag !is FileGridHolder) {
            itemView = LayoutInflater.from(context).inflate(R.layout.file_grid_item, parent, false)
            holder = FileGridHolder(gridView, itemView, context).also { itemView.tag = it }
        } else {
            itemView = convertView
            holder = itemView.tag as FileGridHolder
        }

        // Every grid item gets the height from GridItemViewHeight. A view with no layout params
        // gets new ones with the fixed item width.
        itemView.layoutParams?.let {
            it.height = GridItemViewHeight.getItemHeight(context)
            itemView.layoutParams = it
        } ?: run {
            val width = context.resources.getDimensionPixelSize(R.dimen.grid_view_item_layout_width)
            val height = GridItemViewHeight.getItemHeight(context)
            itemView.layoutParams = AbsListView.LayoutParams(width, height)
        }
        //默认隐藏
        holder.selectedOverlay?.visibility = View.GONE
        val file = currentFiles[position]
        updateSelectionVisibility(holder.itemContainer!!, file)
        holder.bind(file, position, true)
        loadThumbnail(holder.thumbnail, file, R.drawable.grid_item_view_img_loading_background, true)

        if (holder.sizeView != null) {
            bindFileCount(file, holder.sizeView!!)
        }
        return itemView
    }

    // Shows the item count of a directory, fetching it in the background when it is not cached yet.
    private fun bindFileCount(file: LcgFile, textView: TextView) {
        // The tag records which directory the view shows, so a late fetch result is written only
        // if the view still shows that directory. Files get an empty tag, which no directory id
        // matches.
        if (file.isDir) {
            textView.setTag(R.id.cloud_file_item_desc, file.fileId)
            if (!TextUtils.isEmpty(pendingText)) {
                pendingText?.let { dirNumFetcher.enqueue(textView, it) }
                pendingText = ""
            }
            if (dirNumCache.containsKey(file.fileId)) {
                textView.text = context.getString(
                    R.string.lovefile_in_homescreen_folder2,
                    dirNumCache[file.fileId]
                )
            } else {
                textView.text = ""
                // Clears the text left over from a recycled view while the count is being fetched.
                dirNumFetcher.enqueue(textView, file.fileId)
            }
        } else {
            textView.setTag(R.id.cloud_file_item_desc, "")
        }
    }

    /**
     * && binds tighter than ||, so the icon path is taken when the file is neither an image nor a
     * video, or when thumbUrl is empty. Otherwise a cached bitmap that has not been recycled is
     * shown directly, and Glide loads the URL only on a cache miss.
     */
    private fun loadThumbnail(
        ivImage: ImageViewWithBorder?,
        file: LcgFile,
        placeholderRes: Int,
        grid: Boolean
    ) {
        if (ivImage == null) return

        if (file.fileType != LcgFileType.IMAGE &&
            file.fileType != LcgFileType.VIDEO || TextUtils.isEmpty(file.thumbUrl)
        ) {
            ivImage.setBordered(false)
            Glide.with(context).load(
                getIconResId(file.isDir, file.name, grid)
            ).dontTransform().into(ivImage)

        } else {
            ivImage.setBordered(true)
            val bmp = imgCache[buildCacheKey(file)]
            if (null != bmp && !bmp.isRecycled) {
                ivImage.setImageBitmap(bmp)
            } else {
                val url = file.thumbUrl
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .centerCrop()
                    .placeholder(
                        placeholderRes
                    ).into(
                        BorderImageTarget(
                            ivImage, this, file
                        )
                    )
            }
        }
    }

    interface FileUpdateListener {
        fun onFileUpdated(lcgFile: LcgFile)
    }


    /**
     * A worker thread that turns queued TextView-to-directory requests into batched child-count
     * queries and posts the results back through responseHandler.
     */
    private class DirNumFetcher(
        private var context: Context,
        private val dirNumMap: HashMap<String, Int>,
        private val responseHandler: Handler,
        private val callback: DirNumListener
    ) : HandlerThread("CloudDirNumFetcher") {


        /**
         * Guards pendingRequests, which the adapter's thread fills and the fetcher thread drains.
         */
        private val lock = ReentrantLock()
        private var fetchHandler: Handler? = null

        /**
         * Posted through fetchHandler, so it runs on the fetcher thread and queues a fetch message
         * there.
         */
        private val dispatchRunnable = Runnable {
            fetchHandler!!.obtainMessage(REQUEST_DIR_NUM).sendToTarget()
        }

        companion object {
            private const val REQUEST_DIR_NUM = 0
            /**
             * A batch holds at most 50 distinct directory ids, and dispatch waits 100 ms after the
             * last enqueue.
             */
            private const val DIR_NUM_BATCH_SIZE = 50
            private const val DISPATCH_DELAY_TIME = 100L
        }

        /**
         * WeakReference uses identity equality, so each enqueue adds a new entry, even for the
         * same TextView. The weak keys do not hold discarded views in memory.
         */
        private val pendingRequests = HashMap<WeakReference<TextView>, String>()
        /**
         * Each call cancels and reposts the dispatch, so a burst of binds less than 100 ms apart
         * leads to one fetch, 100 ms after the last call.
         */
        fun enqueue(tv: TextView, id: String) {
            lock.withLock {
                pendingRequests[WeakReference(tv)] = id
            }
            this@DirNumFetcher.fetchHandler!!.removeCallbacks(dispatchRunnable)
            this@DirNumFetcher.fetchHandler!!.postDelayed(
                dispatchRunnable,
                DISPATCH_DELAY_TIME
            )
        }

        /**
         * Removes both the delayed dispatch and any queued fetch message before clearing the
         * request map.
         */
        fun cancelPending() {
            fetchHandler?.let { handler ->
                handler.removeCallbacks(dispatchRunnable)
                handler.removeMessages(REQUEST_DIR_NUM)
            }
            lock.withLock {
                pendingRequests.clear()
            }
        }


        /**
         * Drains entries until 50 distinct ids are collected. Duplicate ids can make records
         * larger than ids. Any entries left over stay queued until the next enqueue schedules
         * another dispatch.
         */
        private fun fetchDirNums(){
            val ids = HashSet<String>()
            val records = HashMap<WeakReference<TextView>, String>()
            lock.withLock {
                val iterator = pendingRequests.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    ids.add(entry.value)
                    records[entry.key] = entry.value
                    iterator.remove()
                    if (ids.size >= DIR_NUM_BATCH_SIZE) {
                        break
                    }
                }
            }
            if (ids.size <= 0) {
                return
            }
            // This is a blocking query on the fetcher thread. Nothing is posted when the disk or
            // its result is null.
            val dirNumResult = SyncHolder.lcgDisk?.childrenStatQuery(ids) ?: return
            // An empty result posts nothing, so no redraw happens for it.
            if (dirNumResult.isNotEmpty()) {
                responseHandler.post {
                    dirNumMap.putAll(dirNumResult)
                    callback.onDirNumChanged()

                    for (entry in records) {
                        val tv = entry.key.get()
                        if (tv != null) {
                            // Read on the main thread when the result arrives. A view recycled to
                            // another directory, or to a file, no longer matches, and its text is
                            // left alone.
                            val idInList = tv.getTag(R.id.cloud_file_item_desc) as String
                            if (TextUtils.equals(entry.value, idInList)
                                && dirNumResult.containsKey(idInList)
                            ) {
                                tv.text = context.getString(
                                    R.string.lovefile_in_homescreen_folder2,
                                    dirNumResult[idInList]
                                )
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs on the fetcher thread, so the Handler() created here binds to that thread's looper,
         * and fetchDirNums runs there.
         */
        @SuppressLint("HandlerLeak")
        override fun onLooperPrepared() {
            fetchHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        REQUEST_DIR_NUM -> {
                            fetchDirNums()
                        }
                    }
                }
            }
        }
    }

}
