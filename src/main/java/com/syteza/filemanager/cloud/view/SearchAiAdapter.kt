/*
 * Backs a search result view that mixes local, cloud and remote-device files, each wrapped in a
 * BaseFileInfo whose deviceType decides which file class its payload is cast to. getView draws a
 * grid cell when layoutMode is above 1 and a list row otherwise, and reuses each recycled view
 * through the holder kept in its tag. Check mode is read from the CloudViewModel's select mode, so
 * setCloudViewModel must run before any view is bound or isCheckMode is read. Checked, locked and
 * progress state live on the items in allData. setItems, removeByIds and removeMissing change that
 * list under the adapter's lock and then call notifyDataSetChanged, while updateProgress only
 * changes fields and leaves the refresh to the caller.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.SearchFragment
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.FileItemHolder
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.LcgFile.FileStatus
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.ApkIconModel
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.ThumbnailKey
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.ImageViewWithBorder
import com.syteza.filemanager.widget.progressbar.RoundProgress
import loader.TextTagLoader
import remotedevice.RemoteShareManager

/**
 * Keeps the parent FmGridView so list holders can be built with it, and takes its context for
 * inflating layouts and reading strings.
 */
class SearchAiAdapter(parentView: FmGridView) : BaseAdapter() {
    private val context: Context

    /**
     * Backing list for every position, in display order; getItems hands out this same instance.
     */
    private val allData: ArrayList<BaseFileInfo> = ArrayList()

    /**
     * Values above 1 select bindGridItem and 1 or less select bindListItem. For example,
     * setLayoutMode(2) switches the next getView calls to grid cells.
     */
    private var layoutMode: Int = 1

    /**
     * Must be set before binding: isCheckMode and the CLOUD branches dereference it with !!.
     */
    private var cloudViewModel: CloudViewModel? = null
    /**
     * Both listeners are set together by setItemListeners. Until then a click still flips the
     * check state but reports nothing, and a long click returns false.
     */
    private var longClickListener: SearchFragment.OnItemLongClickListener? = null
    private var clickListener: SearchFragment.OnPositionIdListener? = null
    private val gridView: FmGridView


    init {
        this.gridView = parentView
        this.context = parentView.getContext()
    }

    fun setCloudViewModel(cloudViewModel: CloudViewModel) {
        this.cloudViewModel = cloudViewModel
    }

    fun setLayoutMode(layoutMode: Int) {
        this.layoutMode = layoutMode
    }

    /**
     * Inflates mg_file_list_images_item on first use and afterwards reuses the holder from the
     * view tag. It resets the shared widgets, sets the cloud icon and status for the item's device
     * type, loads the thumbnail, and rebinds both listeners so a recycled view reports its current
     * item.
     */
    private fun bindGridItem(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var convertView = convertView
        val holder: GridImageItemViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context)
                .inflate(R.layout.mg_file_list_images_item, parent, false)
            holder = GridImageItemViewHolder(convertView!!)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as GridImageItemViewHolder
        }

        // Reset on every bind so a recycled cell does not keep the mask or title from its previous
        // item.
        holder.getMaskView()?.setVisibility(View.GONE)

        val item = allData.get(position)
        holder.getTitleView()!!.setVisibility(View.GONE)

        // The status view gets default values (normal icon size, visible cloud-download icon)
        // before the type branches decide whether to keep the icon.
        holder.getStatusView()!!.resetIconSize()
        holder.getStatusView()!!.setCloudVisible(true)
        holder.getStatusView()!!.setCloudIcon(com.syteza.uidesign.common.R.drawable.zm_generic_grid_ic_clouddown)
        // A LOCAL item never shows the cloud icon; its badge and upload status come from
        // bindLocalStatus.
        if (item.deviceType == DeviceType.LOCAL) {
            holder.getStatusView()!!.setCloudVisible(false)
            holder.bindLocalStatus(item.file as FileInfo)
        } else if (item.deviceType == DeviceType.CLOUD) {
            // A CLOUD item shows the icon only when the view model does not report it through
            // isCloudFile.
            if (cloudViewModel!!.isCloudFile(item.file as LcgFile)) {
                holder.getStatusView()!!.setCloudVisible(false)
            } else {
                holder.getStatusView()!!.setCloudVisible(true)
            }
            holder.bindCloudStatus(item.file as LcgFile, isCheckMode, holder.getBadgeView())
        } else if (item.deviceType == DeviceType.REMOTE) {
            val remoteDeviceFileListModel = item.file as RemoteDeviceFileListModel
            // For a REMOTE item, the cloud icon appears only when RemoteTaskUtil returns no local
            // path for the device id, local file id, name, size and modify time given.
            val localPath = RemoteTaskUtil.getLocalPath(
                remoteDeviceFileListModel.deRegId, remoteDeviceFileListModel.localfileid,
                remoteDeviceFileListModel.name, remoteDeviceFileListModel.size,
                remoteDeviceFileListModel.modifyTime
            )
            holder.getStatusView()!!.setCloudVisible(localPath == null)
            holder.bindRemoteStatus(item.file as RemoteDeviceFileListModel, isCheckMode, holder.getBadgeView())
        }

        // R.drawable.ic_image serves as the Glide placeholder for local, cloud and plain remote
        // loads.
        holder.loadThumbnail(holder.getFileIcon(), item, R.drawable.ic_image)

        val itemLayout: View = holder.getItemLayout()!!
        // The lock layout is visible only for items whose isLocked flag is set.
        bindItemVisibility(itemLayout, item!!)

        // The checkbox exists only in check mode. Its checked state is copied from the item only
        // then, so outside check mode it keeps whatever value it last had.
        holder.getCheckBox()?.setVisibility(if (this.isCheckMode) View.VISIBLE else View.GONE)
        if (this.isCheckMode) {
            holder.getCheckBox()?.setChecked(item.isChecked())
        }

        // Captures this bind's item and position. In check mode the item's flag is flipped before
        // clickListener runs, so the listener already sees the new state.
        convertView.setOnClickListener { v ->
            if (this.isCheckMode) {
                // 取反
                item.isChecked = !item.isChecked
                holder.getCheckBox()?.setChecked(item.isChecked())
            }
            clickListener?.onItemClick(position, getItemId(position))
        }

        // Outside check mode, a long press marks the item checked before the listener decides
        // whether to enter selection. It returns the listener's result, or false when no listener
        // is set.
        convertView.setOnLongClickListener { v ->
            if (!this.isCheckMode) {
                item.setChecked(true)
                holder.getCheckBox()?.setChecked(true)
            }
            longClickListener?.onItemLongClick(v, item) ?: false
        }

        return convertView
    }

    /**
     * Matches by getBaseId only; removeByIds and setLockedIds use it, while removeMissing builds
     * its own key for remote items.
     */
    private fun containsBaseId(ids: List<String>, item: BaseFileInfo): Boolean {
        return ids.contains(item.getBaseId())
    }

    /**
     * Inflates mg_file_item_list with an inner ListItemViewHolder, which does all field binding in
     * bindItem; this method only adds the click and long-click handling, which matches the grid
     * path.
     */
    private fun bindListItem(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val item: Any? = getItem(position)
        var cloudFilePo: BaseFileInfo? = null
        if (item is BaseFileInfo) {
            cloudFilePo = item
        }
        var convertView = convertView
        var holder: ListItemViewHolder? = null
        if (convertView == null) { // init view
            convertView = LayoutInflater.from(this.context)
                .inflate(R.layout.mg_file_item_list, parent, false)
            holder = ListItemViewHolder(gridView, convertView!!, this.context)
            convertView.setTag(holder)
        } else {
            holder = convertView.getTag() as ListItemViewHolder?
        }

        // An item that is not a BaseFileInfo gets the inflated or recycled view back with no
        // binding and no new listeners.
        if (cloudFilePo == null) return convertView!!

        holder?.bindItem(cloudFilePo, position)

        // The gray background stays hidden on every search row.
        holder?.getBackgroundView()?.setVisibility(View.GONE) // hide the gray background
        // Read-only copies that the listener lambdas capture for this bind.
        val finalCloudFilePo: BaseFileInfo = cloudFilePo
        val finalHolder: ListItemViewHolder? = holder
        convertView!!.setOnClickListener { v ->
            if (this.isCheckMode) {
                // 取反
                finalCloudFilePo.setChecked(!finalCloudFilePo.isChecked())
                finalHolder?.getCheckBox()?.setChecked(finalCloudFilePo.isChecked())
            }
            clickListener?.onItemClick(position, getItemId(position))
        }

        convertView.setOnLongClickListener { v ->
            if (!this.isCheckMode) {
                finalCloudFilePo.setChecked(true)
                finalHolder?.getCheckBox()?.setChecked(true)
            }
            longClickListener?.onItemLongClick(v, finalCloudFilePo) ?: false
        }

        return convertView!!
    }

    fun setItemListeners(
        onViewLongClickListener: SearchFragment.OnItemLongClickListener,
        onViewClickListener: SearchFragment.OnPositionIdListener
    ) {
        this.longClickListener = onViewLongClickListener
        this.clickListener = onViewClickListener
    }

    /**
     * Shared by the grid lock layout and the list holder's lock view, so both show the overlay
     * under the same isLocked rule.
     */
    protected fun bindItemVisibility(itemLayout: View, file: BaseFileInfo): Unit {
        itemLayout.setVisibility(if (this.isLocked(file)) View.VISIBLE else View.GONE)
    }

    /**
     * Finds entries whose getItemKey equals path, which means the file path for LOCAL, the file id
     * for CLOUD and localfileid for REMOTE, and updates every match. At 100 or more a local file
     * becomes IDLE and the others ON_SERVER; below 100 a local file becomes UPLOADING and the
     * others DOWNLOADING. For example, 42.5 on a cloud match stores 42.5 and sets DOWNLOADING. A
     * null or empty path changes nothing.
     */
    @Synchronized
    fun updateProgress(
        path: String?,
        progress: Double
    ): Unit {
        if (TextUtils.isEmpty(path)) return
        // The size is read once, which is safe because this loop never adds or removes entries.
        val count = allData.size
        var i = 0
        while (i < count) {
            val cloudFilePo = allData.get(i)
            if (getItemKey(cloudFilePo) == path) {
                when (allData.get(i).deviceType) {
                    DeviceType.LOCAL -> {
                        val fileInfo = allData.get(i).file as FileInfo
                        // A local file keeps its progress through setScore, because that is where
                        // this path stores it.
                        fileInfo.setScore(progress)

                        if (progress >= 100) {
                            fileInfo.setStatus(FileStatus.IDLE)
                        } else {
                            fileInfo.setStatus(FileStatus.UPLOADING)
                        }
                    }

                    DeviceType.CLOUD -> {
                        val lcgFile = allData.get(i).file as LcgFile
                        lcgFile.setProgress(progress)

                        if (progress >= 100) {
                            lcgFile.setStatus(FileStatus.ON_SERVER)
                        } else {
                            lcgFile.setStatus(FileStatus.DOWNLOADING)
                        }
                    }

                    DeviceType.REMOTE -> {
                        val remoteDeviceFileListModel =
                            allData.get(i).file as RemoteDeviceFileListModel
                        remoteDeviceFileListModel.progress = progress

                        if (progress >= 100) {
                            remoteDeviceFileListModel.status = FileStatus.ON_SERVER
                        } else {
                            remoteDeviceFileListModel.status = FileStatus.DOWNLOADING
                        }
                    }

                    else -> {}
                }
            }
            i++
        }
    }

    @Synchronized
    fun clear() {
        // Clears the list and refreshes at once, so no position can point past the end.
        allData.clear()
        notifyDataSetChanged()
    }

    /**
     * Every item is set unchecked and the view refreshed so any visible checkboxes update.
     */
    fun uncheckAll() {
        for (item in allData) {
            item.isChecked = false
        }
        notifyDataSetChanged()
    }


    // true while the view model is in select mode
    val isCheckMode: Boolean
        get() = cloudViewModel?.isSelectMode!!

    /**
     * Counts every entry of allData; there are no header or footer rows.
     */
    override fun getCount(): Int {
        return allData.size
    }

    override fun getItem(position: Int): Any {
        return allData.get(position)
    }

    /**
     * The id is just the position, so it is not stable after items are added or removed; click
     * listeners receive this value as their id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every row reports type 0, which matches the single type from getViewTypeCount, so recycled
     * views all come from one pool.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Every row is type 0, so the choice depends only on layoutMode.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        LogUtil.d("SearchAdapter", "getView:" + position)
        if (getItemViewType(position) == 0) {
            if (layoutMode > 1) {
                return bindGridItem(position, convertView, parent)
            } else {
                return bindListItem(position, convertView, parent)
            }
        }
        // Reached only for a type other than 0, which getItemViewType never returns.
        throw RuntimeException("do not support other type")
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Every position reports type 0, so every row is enabled.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) == 0
    }

    /**
     * Drops every item whose base id is in ids. A null or empty list returns without refreshing.
     */
    @Synchronized
    fun removeByIds(ids: List<String>?) {
        if (ids.isNullOrEmpty()) return
        allData.removeIf { item: BaseFileInfo -> containsBaseId(ids, item) }
        notifyDataSetChanged()
    }


    /**
     * Looks up a grid cell's widgets once per inflated view. file_icon, file_checkbox,
     * cloudImageView, file_grid_progress and tv_test are cast without a null check, so the layout
     * must contain them.
     */
    class GridImageItemViewHolder(view: View) {
        private val itemLayout: View?
        private val fileIcon: ImageView?
        private val checkBox: CheckBox?
        private val cloudImage: ImageView?
        private val progressView: RoundProgress?
        private val statusView: FileStatusView?
        private val maskView: View?
        private var titleView: TextView?
        private val badgeView: ImageView?

        init {
            itemLayout = view.findViewById<View?>(R.id.ll_item)
            fileIcon = view.findViewById<View?>(R.id.file_icon) as ImageView
            checkBox = view.findViewById<View?>(R.id.file_checkbox) as CheckBox

            cloudImage = view.findViewById<View?>(R.id.cloudImageView) as ImageView
            progressView = view.findViewById<View?>(R.id.file_grid_progress) as RoundProgress


            statusView = view.findViewById<FileStatusView?>(R.id.file_status)
            maskView = view.findViewById<View?>(R.id.image_mask_view)
            titleView = view.findViewById<View?>(R.id.tv_test) as TextView
            badgeView = view.findViewById<ImageView?>(R.id.file_type)
        }

        fun getCheckBox(): CheckBox? {
            return checkBox
        }

        fun getFileIcon(): ImageView? {
            return fileIcon
        }

        fun getStatusView(): FileStatusView? {
            return statusView
        }

        fun getMaskView(): View? {
            return maskView
        }

        fun getBadgeView(): ImageView? {
            return badgeView
        }

        fun getItemLayout(): View? {
            return itemLayout
        }

        fun getTitleView(): TextView? {
            return titleView
        }

        /**
         * Chooses a thumbnail source per device type. LOCAL loads the file's URI. CLOUD loads its
         * thumb URL or falls back to ic_image. REMOTE loads only when hasThumb is true, through a
         * ThumbnailKey when AppGlobals.initialFlag is set, or through a plain URI otherwise. It
         * returns at once if the item has no file or there is no target view.
         */
        fun loadThumbnail(thumbView: ImageView?, item: BaseFileInfo, errorResId: Int) {
            if (item.file == null || thumbView == null) return
            var thumbnailType: Int
            when (item.deviceType) {
                DeviceType.LOCAL -> {
                    val file = item.file as FileInfo
                    val isVideo = file.flagged
                    val filePath = file.filePath
                    val imageUri =
                        AndroidDataAccess.toUri(filePath)
                    Glide.with(thumbView.getContext()).asBitmap().load(imageUri)
                        .centerCrop()
                        .placeholder(errorResId)
                        .into(thumbView)
                }

                DeviceType.CLOUD -> {
                    val lcgFile = item.file as LcgFile
                    if (lcgFile.getFileType() == LcgFileType.IMAGE) {
                        TextUtils.isEmpty(lcgFile.getThumbUrl())
                    }
                    // An empty or null thumb URL falls back to the generic image drawable instead
                    // of a failed load.
                    if (!TextUtils.isEmpty(lcgFile.getThumbUrl())) {
                        val thumbPath = lcgFile.getThumbUrl()
                        val imageUri =
                            AndroidDataAccess.toUri(thumbPath)
                        Glide.with(thumbView.getContext()).asBitmap().load(imageUri)
                            .centerCrop()
                            .placeholder(errorResId)
                            .into(thumbView)
                    } else {
                        Glide.with(thumbView.getContext()).asBitmap().load(R.drawable.ic_image).centerCrop()
                            .into(thumbView)
                    }
                }

                DeviceType.REMOTE -> {
                    val remoteDeviceFileListModel = item.file as RemoteDeviceFileListModel
                    val localPath = RemoteTaskUtil.getLocalPath(
                        remoteDeviceFileListModel.deRegId, remoteDeviceFileListModel.localfileid,
                        remoteDeviceFileListModel.name, remoteDeviceFileListModel.size,
                        remoteDeviceFileListModel.modifyTime
                    )
                    // thumbPath prefers the local copy's path, then the remote thumbnail field,
                    // then an empty string.
                    val shouldLoad = (item.file as RemoteDeviceFileListModel).hasThumb()
                    var thumbPath = localPath?:""
                    if (localPath == null) {
                        thumbPath = (item.file as RemoteDeviceFileListModel).thumbnail
                            ?: ""
                    }
                    if (shouldLoad) {
                        if (AppGlobals.initialFlag) { //按照设备类型和文件类型加载对应的缩略图
                            val glide =
                                GlideUtils.withContext(itemLayout!!.getContext())
                            // Clears any request still bound to this view before starting a new
                            // one, so a recycled cell does not receive an earlier item's image.
                            glide.clear(thumbView)

                            val deviceInfo = RemoteShareManager.getInstance(
                                itemLayout.getContext()
                            ).getCachedDevice(
                                remoteDeviceFileListModel.deRegId
                            )

                            // With no cached device for deRegId, nothing is loaded and the view is
                            // left cleared.
                            if (deviceInfo != null) {
                                val isPcType = deviceInfo.isPc()
                                val isVideo = remoteDeviceFileListModel.isVideo
                                val hasVideoThumbnail =
                                    !TextUtils.isEmpty(remoteDeviceFileListModel.thumbnail)
                                // The type depends on the device kind and on whether a video lacks
                                // a thumbnail. A PC video with no thumbnail gives 4 and any other
                                // PC file gives 2; a non-PC video with no thumbnail gives 7 and
                                // any other non-PC file gives 6.
                                thumbnailType = if (isPcType) {
                                    if (isVideo && !hasVideoThumbnail)
                                        4
                                    else
                                        2
                                } else {
                                    if (isVideo && !hasVideoThumbnail)
                                        7
                                    else
                                        6
                                }
                                // The request times out after 5000 ms, with ic_image as
                                // placeholder and error image.
                                val options = RequestOptions()
                                    .timeout(5000)
                                    .placeholder(R.drawable.ic_image)
                                    .error(R.drawable.ic_image)
                                // The key carries the thumbnail string when one exists; otherwise
                                // the file's remote path takes its place.
                                if (!TextUtils.isEmpty(remoteDeviceFileListModel.thumbnail)) {
                                    val key = ThumbnailKey(
                                        remoteDeviceFileListModel.deRegId,
                                        remoteDeviceFileListModel.thumbnail,
                                        thumbnailType,
                                        remoteDeviceFileListModel.size
                                    )
                                    GlideUtils.withContext(itemLayout.getContext())
                                        .load(key)
                                        .apply(options)
                                        .placeholder(errorResId)
                                        .into(thumbView)
                                } else {
                                    val key = ThumbnailKey(
                                        remoteDeviceFileListModel.deRegId, remoteDeviceFileListModel.path,
                                        thumbnailType, remoteDeviceFileListModel.size
                                    )
                                    GlideUtils.withContext(itemLayout.getContext())
                                        .load(key)
                                        .apply(options)
                                        .placeholder(errorResId)
                                        .into(thumbView)
                                }
                            }
                        } else {
                            // Used when AppGlobals.initialFlag is false: the local or thumbnail
                            // path from above is loaded as a URI with center crop.
                            val parsedUri =
                                AndroidDataAccess.toUri(thumbPath)
                            Glide.with(thumbView.getContext()).asBitmap().load(parsedUri).centerCrop()
                                .placeholder(errorResId)
                                .into(thumbView)
                        }
                    }
                }

                else -> {}
            }
        }


        /**
         * In check mode, hides the badge and sets status 2. Otherwise a folder only shows its
         * badge and leaves the status as it was, while a file maps its FileStatus to a status
         * code. An unlisted status uses -1, the same as IDLE.
         */
        fun bindCloudStatus(
            file: LcgFile?,
            isCheckModeEnable: Boolean, badgeView: ImageView?
        ): Unit {
            if (file == null) return

            if (!isCheckModeEnable) {
                if (file.isDir()) {
                    if (badgeView != null) {
                        badgeView.setVisibility(View.VISIBLE)
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.setVisibility(View.GONE)
                    }

                    val status = file.getStatus()
                    when (status) {
                        FileStatus.WAIT_UP -> statusView?.setFileStatus(0)
                        FileStatus.UPLOADING -> statusView?.setFileStatus(3)
                        FileStatus.IDLE -> statusView?.setFileStatus(-1)
                        FileStatus.WAIT_DOWN -> statusView?.setFileStatus(1)
                        FileStatus.DOWNLOADING -> {
                            statusView?.setFileStatus(4)
                            // DOWNLOADING also pushes the file's progress into the round progress
                            // view, but only when the status view has one.
                            val roundProgress = statusView?.getProgressView()?: return
                            roundProgress.setProgress(file.getProgress())
                        }

                        FileStatus.ON_SERVER -> statusView?.setFileStatus(5)
                        else -> statusView?.setFileStatus(-1)
                    }
                }
            } else {
                if (badgeView != null) {
                    badgeView.setVisibility(View.GONE)
                }
                statusView?.setFileStatus(2)
            }
        }


        /**
         * Ignores check mode. A folder shows its badge, and a file shows 0 for WAIT_UP, 3 for
         * UPLOADING and 5 for every other status, IDLE included.
         */
        fun bindLocalStatus(fileInfo: FileInfo?): Unit {
            if (fileInfo == null) return
            if (fileInfo.isDir) {
                badgeView?.setVisibility(View.VISIBLE)
            } else {
                badgeView?.setVisibility(View.GONE)
                val status = fileInfo.getStatus()
                when (status) {
                    FileStatus.WAIT_UP -> statusView?.setFileStatus(0)
                    FileStatus.UPLOADING -> statusView?.setFileStatus(3)
                    else -> statusView?.setFileStatus(5)
                }
            }
        }

        /**
         * Follows bindCloudStatus, except that an unlisted status falls back to 5 rather than -1.
         */
        fun bindRemoteStatus(
            file: RemoteDeviceFileListModel?,
            isCheckModeEnable: Boolean, badgeView: ImageView?
        ): Unit {
            if (file == null) return

            if (!isCheckModeEnable) {
                if (file.isDir()) {
                    if (badgeView != null) {
                        badgeView.setVisibility(View.VISIBLE)
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.setVisibility(View.GONE)
                    }

                    val status = file.getFileStatus()
                    when (status) {
                        FileStatus.WAIT_UP -> statusView?.setFileStatus(0)
                        FileStatus.WAIT_DOWN -> statusView?.setFileStatus(1)
                        FileStatus.UPLOADING -> statusView?.setFileStatus(3)
                        FileStatus.DOWNLOADING -> {
                            statusView?.setFileStatus(4)
                            val roundProgress = statusView?.getProgressView()?: return
                            // A downloading remote file must carry a non-null progress, which
                            // updateProgress supplies.
                            roundProgress.setProgress(file.progress!!)
                        }

                        FileStatus.ON_SERVER -> statusView?.setFileStatus(5)
                        FileStatus.IDLE -> statusView?.setFileStatus(-1)
                        else -> statusView?.setFileStatus(5)
                    }
                }
            } else {
                if (badgeView != null) {
                    badgeView.setVisibility(View.GONE)
                }
                statusView?.setFileStatus(2)
            }
        }
    }

    /**
     * Inner class, so it can read the adapter's cloudViewModel, isCheckMode and bindItemVisibility
     * while binding a list row on top of FileItemHolder.
     */
    inner class ListItemViewHolder(gridView: FmGridView, convertView: View, context: Context) :
        FileItemHolder(gridView, convertView, context) {

        // path of the APK whose label the path view tag was loaded for
        private var labelPath: String? = null

        /**
         * Tries sources in order: an APK uses its own icon through ApkIconModel, a folder uses the
         * category icon, a file that is neither video nor image uses the icon from getFileIconRes,
         * and only an image or video is decoded from its URI.
         */
        private fun loadFileThumb(
            thumbView: ImageView?,
            file: FileInfo?,
            errorResId: Int
        ) {
            if (thumbView == null || file == null) return
            if (FileUtils.isApkFile(file.filePath)) {
                // A null path becomes an empty string so an ApkIconModel can still be built.
                val apkPath = file.filePath?: ""
                GlideUtils.withContext(thumbView.getContext())
                    .load(ApkIconModel(apkPath))
                    .placeholder(R.drawable.zm_icon_apk)
                    .into(thumbView)
                return
            }
            if (file.isDir) {
                Glide.with(this.getContext())
                    .load(R.drawable.zm_icon_catagory)
                    .into(thumbView)
                return
            }

            val imageUri = AndroidDataAccess.toUri(file.filePath)
            if (!FileUtils.isVideoFile(file.filePath) && !FileUtils.isImageFile(file.filePath)) {
                Glide.with(this.getContext())
                    .load(
                        this.getFileIconRes(
                            file.isDir, file.filePath
                        )
                    )
                    .dontTransform()
                    .placeholder(errorResId)
                    .into(thumbView)
            } else {
                Glide.with(this.getContext()).load(imageUri).into(thumbView)
            }
        }

        /**
         * Unlike the grid's bindLocalStatus, a folder here also resets its status to -1, so a
         * reused row does not keep a file's status.
         */
        private fun updateLocalStatus(
            statusView: FileStatusView?,
            info: FileInfo?,
            badgeView: ImageView?
        ) {
            if (info == null) return
            if (info.isDir) {
                if (badgeView != null) {
                    badgeView.setVisibility(View.VISIBLE)
                }
                statusView?.setFileStatus(-1)
            } else {
                if (badgeView != null) {
                    badgeView.setVisibility(View.GONE)
                }
                val status: FileStatus? = info.getStatus()
                when (status) {
                    FileStatus.WAIT_UP -> statusView?.setFileStatus(0)
                    FileStatus.UPLOADING -> statusView?.setFileStatus(3)
                    else -> statusView?.setFileStatus(5)
                }
            }
        }

        /**
         * Mirrors the grid's remote thumbnail logic for a list row. A folder gets the category
         * icon and a non-media file gets its type icon by name. Media files load through a
         * ThumbnailKey when AppGlobals.initialFlag is set; otherwise the thumbnail string is
         * loaded directly.
         */
        private fun loadRemoteThumb(
            thumbView: ImageView?, remoteDeviceFileListModel: RemoteDeviceFileListModel?,
            errorResId: Int
        ): Unit {
            if (thumbView == null || remoteDeviceFileListModel == null) return
            if (remoteDeviceFileListModel.isDir()) {
                Glide.with(this.getContext()).load(R.drawable.zm_icon_catagory).into(thumbView)
                return
            }
            if (!FileUtils.isVideoFile(remoteDeviceFileListModel.name)
                && !FileUtils.isImageFile(remoteDeviceFileListModel.name)
            ) {
                Glide.with(this.getContext())
                    .load(
                        getFileIconRes(
                            remoteDeviceFileListModel.isDir(),
                            remoteDeviceFileListModel.name!!
                        )
                    )
                    .dontTransform()
                    .placeholder(errorResId)
                    .into(thumbView)
            } else {
                if (AppGlobals.initialFlag) {
                    // The Glide context comes from the lock view; when that is null, neither the
                    // clear nor the keyed load runs.
                    val thumbContext: Context? = getLockView()?.getContext()
                    if (thumbContext != null) {
                        GlideUtils.withContext(thumbContext)
                            .clear(thumbView)
                    }
                    val deviceInfo = RemoteShareManager.getInstance(thumbContext)
                        .getCachedDevice(remoteDeviceFileListModel.deRegId)
                    if (deviceInfo != null) {
                        val isPcType = deviceInfo.isPc()
                        val isVideo = remoteDeviceFileListModel.isVideo
                        val hasVideoThumbnail =
                            !TextUtils.isEmpty(remoteDeviceFileListModel.thumbnail)
                        val thumbnailType: Int
                        // Uses the same table as the grid holder, for example a non-PC video
                        // without a thumbnail gives 7.
                        if (isPcType) {
                            if (isVideo && !hasVideoThumbnail)
                                thumbnailType = 4
                            else
                                thumbnailType = 2
                        } else {
                            if (isVideo && !hasVideoThumbnail)
                                thumbnailType = 7
                            else
                                thumbnailType = 6
                        }
                        val options = RequestOptions()
                            .timeout(5000)
                            .placeholder(R.drawable.ic_image)
                            .error(R.drawable.ic_image)

                        // The key carries the thumbnail string when there is one, otherwise the
                        // remote path.
                        if (!TextUtils.isEmpty(remoteDeviceFileListModel.thumbnail)) {
                            val key = ThumbnailKey(
                                remoteDeviceFileListModel.deRegId,
                                remoteDeviceFileListModel.thumbnail,
                                thumbnailType,
                                remoteDeviceFileListModel.size
                            )
                            if (thumbContext != null) {
                                GlideUtils.withContext(thumbContext)
                                    .load(key)
                                    .apply(options)
                                    .placeholder(errorResId)
                                    .into(thumbView)
                            }
                        } else {
                            val key = ThumbnailKey(
                                remoteDeviceFileListModel.deRegId,
                                remoteDeviceFileListModel.path,
                                thumbnailType,
                                remoteDeviceFileListModel.size
                            )
                            if (thumbContext != null) {
                                GlideUtils.withContext(thumbContext)
                                    .load(key)
                                    .apply(options)
                                    .placeholder(errorResId)
                                    .into(thumbView)
                            }
                        }
                    }
                } else {
                    Glide.with(this.getContext())
                        .asBitmap()
                        .load(remoteDeviceFileListModel.thumbnail)
                        .centerCrop()
                        .into(thumbView)
                }
            }
        }

        /**
         * Outside check mode, defers to FileItemHolder's status binding. In check mode it only
         * hides the cloud image view, when there is one.
         */
        override fun bindStatus(
            statusView: FileStatusView?,
            file: LcgFile?,
            isCheckModeEnable: Boolean,
            badgeView: ImageView?
        ): Unit {
            if (!isCheckModeEnable) {
                super.bindStatus(statusView, file, isCheckModeEnable, badgeView)
            } else {
                val frontViews = this.getCloudImageView()
                if (frontViews == null) return
                frontViews.setVisibility(View.GONE)
            }
        }


        /**
         * Binds one row in a fixed order: it hides the cloud icon, then sets the lock overlay, the
         * vector-document badge, the video icon and the media border. Next come the device-type
         * branch, then size, date, path and name, and last the checkbox. fileInfo must be non-null
         * and the icon view must be an ImageViewWithBorder.
         */
        fun bindItem(fileInfo: BaseFileInfo?, position: Int) {
            val cloudImage = getStatusView()
            cloudImage!!.setCloudVisible(false)
            bindItemVisibility(getLockView()!!, fileInfo!!)
            val syncBadge: ImageView? = getVectorDocView()
            // The badge shows only when searchSource equals the ordinal of LOCAL_VECTOR_DOC.
            syncBadge?.setVisibility(if (fileInfo.searchSource == IStorage.SearchSource.LOCAL_VECTOR_DOC.ordinal) View.VISIBLE else View.GONE)
            val videoIcon: ImageView? = getVideoIconView()
            videoIcon?.setVisibility(if (FileUtils.isVideoFile(fileInfo.getName())) View.VISIBLE else View.GONE)
            val iconView: ImageView? = getIconView()
            (iconView as ImageViewWithBorder).setBordered(FileUtils.isVideoFile(fileInfo.getName()) || FileUtils.isImageFile(fileInfo.getName()))
            when (fileInfo.getDeviceType()) {
                DeviceType.LOCAL -> {
                    getStatusView()!!.setCloudVisible(false)
                    // LOCAL rows pass no LcgFile to bindBaseFileInfo and load their own thumbnail
                    // and status.
                    bindBaseFileInfo(null, position, fileInfo)
                    loadFileThumb(getIconView(), fileInfo.file as FileInfo, R.drawable.ic_image)
                    updateLocalStatus(getStatusView(), fileInfo.file as FileInfo, getBadgeView())
                }

                DeviceType.CLOUD -> {
                    // CLOUD rows pass the LcgFile to bindBaseFileInfo and load no thumbnail in
                    // this method.
                    if (cloudViewModel!!.isCloudFile(fileInfo.file as LcgFile)) {
                        getStatusView()!!.setCloudVisible(false)
                    } else {
                        getStatusView()!!.setCloudVisible(true)
                    }
                    bindBaseFileInfo(fileInfo.file as LcgFile, position, fileInfo)
                    getSizeView()?.setVisibility(View.GONE)
                }

                else -> {
                    // Any type other than LOCAL or CLOUD is treated as a remote file.
                    val remoteDeviceFileListModel = fileInfo.file as RemoteDeviceFileListModel
                    val cacheState = RemoteTaskUtil.getLocalPath(
                        remoteDeviceFileListModel.deRegId,
                        remoteDeviceFileListModel.localfileid,
                        remoteDeviceFileListModel.name,
                        remoteDeviceFileListModel.size,
                        remoteDeviceFileListModel.modifyTime
                    )
                    // The cloud icon appears only when no local copy is found, as in the grid
                    // path.
                    getStatusView()!!.setCloudVisible(cacheState == null)
                    bindBaseFileInfo(null, position, fileInfo)
                    loadRemoteThumb(getIconView(), remoteDeviceFileListModel, R.drawable.ic_image)
                    // updateRemoteStatus decides check mode from the holder's isEditMode, not from
                    // the flag it receives.
                    updateRemoteStatus(getStatusView(), remoteDeviceFileListModel, false, getBadgeView())
                    getSizeView()?.setVisibility(View.GONE)
                }
            }

            setSizeText(getSizeView(), fileInfo)
            setDateText(getDateView(), fileInfo)
            setPathText(getPathView(), fileInfo, false)

            if (fileInfo.getFileNameSpannableString() != null) { // highlighted name from the search
                getNameView()?.setText(fileInfo.getFileNameSpannableString())
            } else {
                getNameView()?.setText(fileInfo.getName())
            }

            // The checkbox follows the adapter's check mode, and its checked state is copied only
            // while that mode is on.
            val checkView: CheckBox? = getCheckBox()
            checkView?.setVisibility(if (this@SearchAiAdapter.isCheckMode) View.VISIBLE else View.GONE)
            if (this@SearchAiAdapter.isCheckMode) {
                checkView?.setChecked(fileInfo.isChecked())
                // local folders hide the arrow in check mode
                if (fileInfo.getDeviceType() == DeviceType.LOCAL && fileInfo.getIsDir()) {
                    getArrowView()?.setVisibility(View.GONE)
                }
            }
        }

        /**
         * Formats sizes with DataFormatUtils, using 1 as the last argument. For local folders,
         * mediaType is read as the item count.
         */
        protected fun setSizeText(szieView: TextView?, item: BaseFileInfo): Unit {
            if (szieView == null) return
            szieView.setVisibility(View.VISIBLE)
            if (item.getDeviceType() == DeviceType.LOCAL) { // folders show their item count
                val info = item.getFile() as FileInfo
                if (info.isDir) {
                    // A count of 1 uses the singular string; any other count, such as 0 or 5,
                    // fills the plural string with that number.
                    if (info.mediaType == 1) {
                        szieView.setText(getContext().getString(R.string.mg_item_count_one))
                    } else {
                        szieView.setText(getContext().getString(R.string.mg_item_count_multiple, info.mediaType))
                    }
                } else {
                    szieView.setText(DataFormatUtils.formatFileSize(getContext(), info.fileSize, 1))
                }
            } else if (item.getDeviceType() == DeviceType.REMOTE) {
                val remoteModel = item.getFile() as RemoteDeviceFileListModel
                szieView.setText(DataFormatUtils.formatFileSize(getContext(), remoteModel.size, 1))
            } else if (item.getDeviceType() == DeviceType.CLOUD) {
                val file = item.getFile() as LcgFile
                szieView.setText(DataFormatUtils.formatFileSize(getContext(), file.getSize(), 1))
            }
        }

        /**
         * Always shown, formatted from the item's modifiedTime.
         */
        protected fun setDateText(dateView: TextView?, file: BaseFileInfo): Unit {
            dateView?.setVisibility(View.VISIBLE)
            dateView?.setText(DataFormatUtils.formatDateTime(file.modifiedTime))
        }

        /**
         * Starts hidden and shows only for LOCAL items. An APK shows a label that TextTagLoader
         * loads asynchronously into the view's tag, and any other file shows its sourceName when
         * that is non-null.
         */
        protected fun setPathText(
            pathView: TextView?,
            file: BaseFileInfo,
            isCheckModeEnable: Boolean
        ): Unit {
            if (pathView == null) return
            pathView.setVisibility(View.GONE)
            if (file.getDeviceType() == DeviceType.LOCAL) {
                val fileInfo = file.getFile() as FileInfo
                if (FileUtils.isApkFile(fileInfo.filePath)) {
                    // The cached tag text is reused only if it was loaded for this same APK path.
                    // When a recycled row moves to a different APK, it clears the tag and starts a
                    // new load.
                    if (pathView.getTag() != null && labelPath == fileInfo.filePath) {
                        pathView.setText(pathView.getTag().toString())
                        pathView.setVisibility(View.VISIBLE)
                    } else {
                        labelPath = fileInfo.filePath
                        pathView.setTag(null)
                        val textTagLoader =
                            TextTagLoader(pathView)
                        textTagLoader.execute(fileInfo.filePath)
                    }
                } else {
                    val path = fileInfo.sourceName
                    if (path != null) {
                        pathView.setText(path)
                        pathView.setVisibility(View.VISIBLE)
                    }
                }
            }
        }

        /**
         * Reads check mode from isEditMode. In edit mode it hides the badge and sets status 2.
         * Otherwise a folder shows its badge and a file maps its status, with unlisted statuses
         * falling back to 5. The cloud image view is hidden in every case.
         */
        fun updateRemoteStatus(
            statusView: FileStatusView?,
            file: RemoteDeviceFileListModel?,
            isCheckModeEnable: Boolean, badgeView: ImageView?
        ): Unit {
            if (file == null) return

            if (!this.isEditMode()) {
                if (file.isDir()) {
                    if (badgeView != null) {
                        badgeView.setVisibility(View.VISIBLE)
                    }
                } else {
                    if (badgeView != null) {
                        badgeView.setVisibility(View.GONE)
                    }

                    val status = file.getFileStatus()
                    when (status) {
                        FileStatus.IDLE -> statusView?.setFileStatus(-1)
                        FileStatus.WAIT_UP -> statusView?.setFileStatus(0)
                        FileStatus.WAIT_DOWN -> statusView?.setFileStatus(1)
                        FileStatus.UPLOADING -> statusView?.setFileStatus(3)
                        FileStatus.DOWNLOADING -> {
                            statusView?.setFileStatus(4)
                            // A downloading remote file must carry a non-null progress.
                            statusView?.getProgressView()?.setProgress(file.progress!!)
                        }

                        FileStatus.ON_SERVER -> statusView?.setFileStatus(5)
                        else -> statusView?.setFileStatus(5)
                    }
                }
            } else {
                if (badgeView != null) {
                    badgeView.setVisibility(View.GONE)
                }
                statusView?.setFileStatus(2)
            }

            //cloudImage
            val cloudImageView = getCloudImageView()
            cloudImageView?.setVisibility(View.GONE)
        }
    }

    companion object

    /**
     * Builds a new list on each read, holding the checked items in allData order.
     */
    val checkedItems: List<BaseFileInfo>
        get() {
            val checkedItems = ArrayList<BaseFileInfo>()
            for (item in this.allData) {
                if (item.isChecked) {
                    checkedItems.add(item)
                }
            }
            return checkedItems
        }

    // file key according to the device type
    fun getItemKey(item: BaseFileInfo): String? {
        if (item.getDeviceType() == DeviceType.LOCAL) {
            val fileInfo = item.getFile() as FileInfo
            return fileInfo.filePath
        } else if (item.getDeviceType() == DeviceType.CLOUD) {
            val lcgFile = item.getFile() as LcgFile
            return lcgFile.getFileId()
        } else {
            val remoteFile = item.getFile() as RemoteDeviceFileListModel
            return remoteFile.localfileid
        }
    }

    /**
     * Reads the item's own flag, which setLockedIds sets.
     */
    fun isLocked(file: BaseFileInfo): Boolean {
        return file.isLocked
    }

    /**
     * Marks the items whose base id is in the given list as locked.
     *
     * @param ids          base ids of the locked files
     * @param notifyUpdate true to refresh the list afterwards
     */
    fun setLockedIds(ids: List<String>?, notifyUpdate: Boolean = false) {
        // Every item is re-evaluated, so an item whose id is absent from ids becomes unlocked. ids
        // must be non-null. With the default notifyUpdate of false, the caller must refresh.
        for (item in this.allData) {
            item.setLocked(containsBaseId(ids!!, item))
        }

        if (notifyUpdate) {
            notifyDataSetChanged()
        }
    }

    // 删除id列表对应的项
    @Synchronized
    fun removeMissing(missing: List<String>?) {
        // A null or empty list, or an empty adapter, returns without a refresh.
        if (missing.isNullOrEmpty()) return
        if (this.allData.isEmpty()) return
        val itFiles = this.allData.iterator()
        while (itFiles.hasNext()) {
            val item = itFiles.next()
            var id = item.getBaseId()
            // A remote item is matched by its local file id and device id joined with a comma. For
            // example, localfileid "17" with deRegId "d1" gives "17,d1". Other items are matched
            // by getBaseId.
            if (item.getDeviceType() == DeviceType.REMOTE) {
                val remoteModel = item.getFile() as RemoteDeviceFileListModel
                id = remoteModel.localfileid + "," + remoteModel.deRegId
            }
            if (missing.contains(id)) {
                // Removing through the iterator keeps the traversal valid while entries are
                // dropped.
                itFiles.remove()
            }
        }
        // Refreshes once after the pass, even when nothing matched.
        this.notifyDataSetChanged()
    }


    // 重新赋值
    @Synchronized
    fun setItems(newItems: Collection<BaseFileInfo>?) {
        // The list is cleared before addAll, so a null collection throws after the old items are
        // already gone.
        this.allData.clear()
        this.allData.addAll(newItems!!)
        this.notifyDataSetChanged()
    }

    // select all checkbox
    fun selectAll() {
        // Every item is set checked and the view refreshed so visible checkboxes follow.
        for (item in allData) {
            item.isChecked = true
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list; changing it skips both the adapter's lock and
     * notifyDataSetChanged.
     */
    fun getItems(): ArrayList<BaseFileInfo> {
        return allData
    }
}
