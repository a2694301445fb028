/*
 * Feeds a grid with search results split into a local section and a cloud section, each introduced
 * by a header row. When cloud results exist, the local section can be capped at LOCAL_LIMIT rows
 * behind a toggle row. getItemViewType, getItem and getView all map a position through
 * localGroupRange, cloudGroupRange and the two hint-position helpers, so that arithmetic and
 * getCount must stay in agreement. currentPage is the shared state: 1 means collapsed and
 * Int.MAX_VALUE/4 means expanded, and the toggle row's click flips it. Item rows are bound through
 * the inner ViewHolder, and updateFileTransferProgress changes progress and status on the held
 * items in place.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.model.FileListHolder
import com.syteza.filemanager.cloud.model.SearchItem
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView
import kotlin.math.min

class SearchAdapter(private val parentView: FmGridView) : BaseAdapter() {
    private val context: Context = parentView.context
    /**
     * Cloud and local results are kept apart so the local section can be laid out first and capped
     * independently.
     */
    private val cloudData = ArrayList<SearchItem>()
    private val localData = ArrayList<SearchItem>()
    /**
     * 1 caps the visible local rows at LOCAL_LIMIT; showMoreOrLimit swaps it with Int.MAX_VALUE/4
     * to show every local row.
     */
    private var currentPage = 1

    val localCount get() = localData.size
    val cloudCount get() = cloudData.size

    companion object {
        const val TAG = "SearchAdapter"
        const val LOCAL_LIMIT = 4
    }

    /**
     * Only clear resets currentPage; replaceAll and update keep the current expand state.
     */
    fun clear() {
        currentPage = 1
        cloudData.clear()
        localData.clear()
        notifyDataSetChanged()
    }

    /**
     * Duplicates are dropped using SearchItem equality through a linear contains scan per item.
     */
    fun replaceAll(items: Collection<SearchItem>?) {
        localData.clear()
        cloudData.clear()
        items?.let {
            it.forEach { item ->
                if (item.isLocal()) {
                    if (!localData.contains(item)) localData.add(item)
                } else {
                    if (!cloudData.contains(item)) cloudData.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 增量加入结果，不清空之前结果
     */
    fun add(item: SearchItem?) {
        // A null item is ignored without notifying.
        item?.let {
            if (item.isLocal()) {
                if(!localData.contains(it)) localData.add(it)
            } else {
                if(!cloudData.contains(it)) cloudData.add(it)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * 更新搜索结果，清空之前结果
     */
    fun update(items: Collection<SearchItem>?) {
        // Unlike replaceAll, no duplicate check is made here.
        localData.clear()
        cloudData.clear()
        items?.let {
            it.forEach { item ->
                if (item.isLocal()) {
                    localData.add(item)
                } else {
                    cloudData.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    private fun showMoreOrLimit() {
        // Int.MAX_VALUE/4 keeps currentPage * LOCAL_LIMIT from overflowing: 536870911 * 4 =
        // 2147483644.
        currentPage = if (currentPage <= 1) Int.MAX_VALUE/4 else 1
        notifyDataSetChanged()
    }

    /**
     * The first clause holds while collapsed with more than four local rows, and the second while
     * expanded; both require cloud results, otherwise all local rows are shown with no toggle.
     */
    private fun needShowLocalMoreHint() =
            (localData.size > currentPage * LOCAL_LIMIT && cloudCount > 0) ||
                    (currentPage > 1 && localData.size > LOCAL_LIMIT && cloudCount > 0)

    /**
     * Number of local rows actually shown while the toggle row is present, e.g. 4 of 6 when
     * collapsed and 6 when expanded.
     */
    private fun fixLocalDataSize(): Int {
        return min(localData.size, currentPage * LOCAL_LIMIT)
    }

    /**
     * Only result rows are clickable; header and toggle rows are not.
     */
    override fun isEnabled(position: Int): Boolean = when (getItemViewType(position)) {
        childType -> true
        else -> false
    }

    private fun getGroupView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val ret = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.fragment_local_search_group_item, parent, false)
        // The first header has no divider line above it.
        ret.findViewById<View>(R.id.fragment_local_upload_group_item_dashline).visibility =
            if (position == 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        val tvGroupName = ret.findViewById<TextView>(R.id.fragment_local_upload_group_item_name)
        val groupName = getItem(position)
        tvGroupName.text = groupName?.toString()
        // Header rows are forced back to unchecked if the grid's choice state marked them.
        if (parentView.isItemChecked(position)) {
            AppLogger.w(TAG, "group can not be checked")
            parentView.setItemChecked(position, false)
        }
        return ret
    }

    private fun getChildView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val ret = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.fragment_cloud_scan_list_item, parent, false)
        val item = getItem(position)
        (item as? SearchItem)?.let {
            // The click tag carries the local FileInfo for local results and the category entry
            // for cloud results.
            ret.setTag(R.id.gridview_clicked_tag, if (it.isLocal()) it.localFile
            else it.categoryEntry)
            // A new holder is created and bound on every call, replacing any previous tag.
            ret.tag = ViewHolder(parentView, ret, context).apply {
                bindData(it, position)
            }
        }

        return ret
    }

    private fun getMoreView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val moreView = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.fragment_search_more, parent, false)
        val tvGroupName = moreView.findViewById<TextView>(R.id.search_more_hint)
        val groupName = getItem(position)
        tvGroupName.text = groupName?.toString()
        val arrow = moreView.findViewById<ImageView>(R.id.more_array).drawable
        // Drawable level 2 is used while expanded and 1 while collapsed.
        arrow?.level = if (currentPage > 1) 2 else 1
        moreView.setOnClickListener {
            showMoreOrLimit()
        }
        return moreView
    }

    override fun getItemViewType(position: Int): Int = when {
        // BaseAdapter's default view type is 0, which matches childType.
        position in localGroupRange() || position in cloudGroupRange() -> super.getItemViewType(position)
        position == localMoreHintPosition() ||
        position == localLimitHintPosition() -> localMoreType
        else -> groupType
    }

    /**
     * Local rows start at 1 because position 0 is the local header; with no local data the range
     * 1..0 is empty.
     */
    private fun localGroupRange(): IntRange {
        val startPos = 1
        val endPos = if (localData.isEmpty()) {
            0
        } else {
           if (needShowLocalMoreHint()) fixLocalDataSize() else localData.size
        }
        AppLogger.d(TAG, "localGroupRange start $startPos end $endPos")
        return startPos..endPos
    }

    /**
     * Example with 6 local and 3 cloud, collapsed: 4 local rows and the toggle at 5, cloud header
     * at 6, cloud rows 7..9.
     */
    private fun cloudGroupRange(): IntRange {
        val startPos = if (localData.isEmpty()) {
            1
        } else {
            if (needShowLocalMoreHint()) fixLocalDataSize() + 3 else localData.size + 2
        }
        val endPos = if (localData.isEmpty()) {
            cloudData.size
        } else {
            if (needShowLocalMoreHint()) fixLocalDataSize() + 2 + cloudData.size else localData.size + 1 + cloudData.size
        }
        AppLogger.d(TAG, "cloudGroupRange start $startPos end $endPos")
        return startPos..endPos
    }

    /**
     * Collapsed with page 1 this is 5, right after four local rows; once expanded it lands far
     * beyond getCount, so only the hide row appears.
     */
    private fun localMoreHintPosition() =
        if (needShowLocalMoreHint()) currentPage * LOCAL_LIMIT + 1 else -1

    /**
     * The hide row follows the last local row, e.g. position 7 when 6 local rows are expanded.
     */
    private fun localLimitHintPosition() =
        if (needShowLocalMoreHint() && currentPage > 1) fixLocalDataSize() + 1 else -1

    /**
     * Must match the three ids childType, groupType and localMoreType.
     */
    override fun getViewTypeCount(): Int {
        return 3
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = when (getItemViewType(position)) {
        childType -> getChildView(position, convertView, parent)
        groupType -> getGroupView(position, convertView, parent)
        localMoreType -> getMoreView(position, convertView, parent)
        else -> throw RuntimeException("do not support other type")
    }

    override fun getItem(position: Int): Any {
        return when {
            position in localGroupRange() -> localData[position - 1]
            // With 6 local expanded, position 9 maps to 9 - 6 - 1 - 1 - 1 = cloud index 0.
            position in cloudGroupRange() -> {
                var localOffset = 0
                if(localData.size > 0) localOffset= 1
                // skip the local rows, the local header and the cloud header
                cloudData[if (needShowLocalMoreHint()) position - fixLocalDataSize() - 1 - 1 - localOffset else position - localData.size - 1 - localOffset]
            }
            position == localMoreHintPosition() -> context.getString(R.string.search_more_btn)
            position == localLimitHintPosition() -> context.getString(R.string.more_hide)
            else -> if(position <= 0) {
                if(localData.isNotEmpty()) {
                    context.getString(R.string.search_result_local, localData.size)
                } else {
                    context.getString(R.string.search_result_cloud, cloudData.size)
                }
            } else {
                // Any other non-item, non-toggle position is the cloud header that follows the
                // local section.
                context.getString(R.string.search_result_cloud, cloudData.size)
            }
        }
    }

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Example with 6 local and 3 cloud: collapsed gives (4 + 2) + (3 + 1) = 10 rows; expanded
     * gives (6 + 2) + 4 = 12.
     */
    override fun getCount(): Int {
        val localCount = if(localData.isEmpty()) {
            0
        } else {
            if(needShowLocalMoreHint()) {
                fixLocalDataSize() + 2
            } else {
                localData.size + 1
            }
        }
        val cloudCount = if(cloudData.isEmpty()) {
            0
        } else {
           cloudData.size + 1
        }
        return localCount + cloudCount
    }

    /**
     * View type ids returned by getItemViewType and dispatched in getView.
     */
    private val childType = 0
    private val groupType = 1
    private val localMoreType = 2
    inner class ViewHolder(gridView: FmGridView, convertView: View, context: Context)
        : FileListHolder(gridView, convertView, context) {
        /**
         * Local items get the extra bindFileInfo flag plus icon and status updates; cloud items
         * hide the fileInfo view.
         */
        fun bindData(item: SearchItem?, position: Int) {
            item?.let {
                if (item.isLocal()) {
                    bindFileInfo(item.categoryEntry, position, true)
                    updateFileIcon(fileIcon, item.localFile, R.drawable.ic_image)
                    updateLocalFileStatusView(fileStatusView, item.localFile, ivDirArrow)
                } else {
                    bindFileInfo(item.categoryEntry, position)
                    fileInfo?.visibility = View.GONE
                }
            } ?: run {
                // A null item still binds a null entry, hides fileInfo and falls through to empty
                // text below.
                bindFileInfo(item?.categoryEntry, position)
                fileInfo?.visibility = View.GONE
            }
            fileName?.text = item?.getName()
            modifiedTime?.visibility = View.VISIBLE
            // The modified-time view is reused to show the item's description.
            modifiedTime?.text = item?.getDesc(this@SearchAdapter.context)
        }

        // Local files only hide the server folder flag
        override fun updateFileStatusView(
            fileStatusView: FileStatusView?,
            file: LcgFile?,
            isLocalFile: Boolean,
            ivDirArrow: ImageView?
        ) {
            if (!isLocalFile) {
                super.updateFileStatusView(fileStatusView, file, isLocalFile, ivDirArrow)
            } else {
                ivFolderServerFlag?.visibility = View.GONE
            }
        }

        private fun updateLocalFileStatusView(
            fileStatusView: FileStatusView?,
            file: FileInfo?,
            ivDirArrow: ImageView?
        ) {
            if (null == file) {
                return
            }

            // Directories only show the arrow, and their status view is left untouched.
            if (file.isDir) {
                ivDirArrow?.visibility = View.VISIBLE
            } else {
                ivDirArrow?.visibility = View.GONE
                // WAIT_UP passes 0 and UPLOADING passes 3 to setFileStatus; every other status
                // passes -1.
                when (file.status) {
                    LcgFile.FileStatus.WAIT_UP -> {
                        fileStatusView?.setFileStatus(0)
                    }
                    LcgFile.FileStatus.UPLOADING -> {
                        fileStatusView?.setFileStatus(3)
                    }
                    else -> {
                        fileStatusView?.setFileStatus(-1)
                    }
                }
            }
        }

        /**
         * Nothing is loaded if the target view or the file is missing.
         */
        private fun updateFileIcon(fileIcon: ImageView?, file: FileInfo?, defaultResId: Int) {
            if (fileIcon == null || file == null) {
                return
            }
            when {
                file.isDir -> {
                    Glide.with(mContext).load(R.drawable.ic_file_dir).into(fileIcon)
                }
                // Flagged files load the content at filePath as a center-cropped bitmap, with
                // defaultResId shown while loading.
                file.flagged -> {
                    Glide.with(mContext).asBitmap().load(file.filePath).centerCrop().placeholder(defaultResId).into(fileIcon)
                }
                else -> {
                    Glide.with(mContext).load(getDefaultIcon(file.isDir, file.filePath))
                            .dontTransform()
                            .placeholder(defaultResId)
                            .into(fileIcon)
                }
            }
        }
    }

    /**
     * Synchronized on the adapter; it does not call notifyDataSetChanged, so only the item objects
     * are updated.
     */
    @Synchronized
    fun updateFileTransferProgress(uuid: String?, progress: Double) {
        if (TextUtils.isEmpty(uuid)) {
            return
        }

        // Every item whose uuid matches is updated; the loop does not stop at the first match.
        // Local items end as IDLE at 100 or above and as UPLOADING below that.
        for (i in 0 until localData.size) {
            if (localData[i].getUuid() == uuid) {
                localData[i].localFile?.progress = progress
                if (progress >= 100.0) {
                    localData[i].localFile?.status = LcgFile.FileStatus.IDLE
                } else {
                    localData[i].localFile?.status = LcgFile.FileStatus.UPLOADING
                }
            }
        }

        // Cloud items end as ON_SERVER at 100 or above and as DOWNLOADING below that.
        for (i in 0 until cloudData.size) {
            if (cloudData[i].getUuid() == uuid) {
                cloudData[i].categoryEntry?.progress = progress
                if (progress >= 100.0) {
                    cloudData[i].categoryEntry?.status = LcgFile.FileStatus.ON_SERVER
                } else {
                    cloudData[i].categoryEntry?.status = LcgFile.FileStatus.DOWNLOADING
                }
            }
        }
    }

}
