/*
 * Shows one category of a remote device's files (latest, image, video, audio, document, zip or
 * other) in a grid or list RecyclerView, backed by a RemoteDeviceViewModel shared with the parent
 * fragment. newInstance stores the category in the arguments. onCreateView reads it back, picks
 * the column count and builds the adapter, and onViewCreated then subscribes to that category's
 * LiveData, selection events and progress events before the first load. Every load result goes
 * through onLoadResult, which switches the status page, the upload hint and the adapter items. A
 * tap opens the file online, opens an existing local copy, or starts a download whose progress
 * events repaint the matching row while the fragment is resumed.
 */
package com.syteza.filemanager.remoteDevice

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate
import com.syteza.filemanager.R
import com.syteza.filemanager.ResourceFormatter
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.privacySpace.Status
import com.syteza.filemanager.privacySpace.StatusPageFragment
import com.syteza.filemanager.remoteDevice.RemoteDeviceViewModel.ListLoadType
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import com.syteza.filemanager.sort.SortPreferences
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.RecyclerHeaderItemDecorationClickListener
import com.syteza.filemanager.widget.DragSelectTouchListener
import progress.ProgressEventHelper2
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter

/**
 * 按文件类型（图片、视频等）展示远程设备文件列表的 Fragment。
 * 支持拖选、文件打开等功能。
 */
class RemoteDeviceDocumentFragment : BaseFragment(), IProgressEvent,
    ImagePreviewTransitionDelegate {

    /** 与父 Fragment 共享的 ViewModel */
    private val viewModel: RemoteDeviceViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Grid column count. onCreateView overwrites it before initView reads it, so the layout
     * manager, adapter, span lookup and spacing decoration all see the same value.
     */
    private var spanCount = 4

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: RemoteFileListAdapter

    private lateinit var touchListener: DragSelectTouchListener

    private lateinit var layoutManager: GridLayoutManager

    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Stays LATEST when the fragment has no arguments. Otherwise onCreateView sets it before
     * initView, which hands it to the adapter, so it must be settled before the view is built.
     */
    private var documentType: DocumentType = DocumentType.LATEST

    private lateinit var bottomOffsetView: View

    /**
     * Found by tag in initView and cast without a null check, so the layout must already hold a
     * StatusPageFragment under that tag or the cast throws.
     */
    private lateinit var statusPageFragment: StatusPageFragment

    /** 最近一次请求下载的文件，用于流量确认后重新下载 */
    private var lastModel: RemoteDeviceFileListModel? = null

    /**
     * Upload hint views. They are shown only for an empty result when the view model reports
     * isNeedsReload, and are toggled together with bottomOffsetView.
     */
    private lateinit var uploadIndexView: View

    private lateinit var uploadIndexImageView: ImageView

    private lateinit var uploadIndexTextView: TextView

    /**
     * Starts true and is changed only in onPause and onResume. Volatile makes those writes visible
     * to onEvent, which posts its UI work through runOnUiThread. The flag decides whether a
     * progress event repaints a row or only raises the restored toast.
     */
    @Volatile
    private var paused = true

    /** 视图状态已恢复，待列表加载后恢复选择状态 */
    private var pendingRestore = false


    /**
     * Also clears the drawable, so the picture set by showUploadIndex is not kept while the hint
     * is hidden.
     */
    private fun hideUploadIndex() {
        bottomOffsetView.isVisible = false
        uploadIndexView.isVisible = false
        uploadIndexImageView.setImageDrawable(null)
    }

    /**
     * Wires the status page, pull-to-refresh, grid layout, adapter callbacks and decorations. It
     * runs from onCreateView after spanCount and documentType are settled, and before
     * onViewCreated starts observing and loading.
     */
    private fun initView(view: View) {
        statusPageFragment =
            childFragmentManager.findFragmentByTag("statusFragment") as StatusPageFragment
        // Retrying from the error page does a NORMAL load, which brings back the loading page and
        // hides the upload hint.
        statusPageFragment.setErrorActionListener {
            loadList(ListLoadType.NORMAL)
        }
        statusPageFragment.setTopInset(284)
        // A positive reported height is copied into bottomOffsetView's layout params, so the
        // bottom spacer matches the status page. Zero or negative reports leave the spacer as it
        // is.
        statusPageFragment.setHeightListener { height ->
            if (height <= 0) return@setHeightListener
            bottomOffsetView.isVisible = true
            val params = bottomOffsetView.layoutParams as ConstraintLayout.LayoutParams
            params.height = height
            bottomOffsetView.layoutParams = params

        }
        refreshLayout = view.findViewById(R.id.refreshLayout)
        bottomOffsetView = view.findViewById(R.id.bottomOffsetView)
        uploadIndexImageView = view.findViewById(R.id.uploadIndexImageView)
        uploadIndexView = view.findViewById(R.id.uploadIndexView)
        uploadIndexTextView = view.findViewById(R.id.uploadIndexTextView)
        // Swipe refresh is tracked and then loads with SWIPE_REFRESH. loadList skips the loading
        // page for that type, so the current list stays visible under the spinner.
        refreshLayout.setOnRefreshListener {
            trackRefreshClick()
            loadList(ListLoadType.SWIPE_REFRESH)
        }
        recyclerView = view.findViewById(R.id.recycler_view)

        layoutManager = GridLayoutManager(requireContext(), spanCount)
        // In LIST mode every position spans the full width. In GRID mode only group headers span
        // all columns and items take one column; with spanCount 4, a header at position 0 gets 4
        // and the item after it gets 1. adapter is read at layout time, so assigning it a few
        // lines below is in time.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.showType == ShowType.LIST) {
                    spanCount
                } else {
                    if (adapter.isHeaderAt(position)) spanCount else 1
                }
            }

        }
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        // The drag listener gets its start position from the adapter's selection-start and
        // long-press callbacks below, and reports ranges through setSelectListener.
        touchListener = DragSelectTouchListener()
        recyclerView.addOnItemTouchListener(touchListener)
        adapter = RemoteFileListAdapter(
            spanCount,
            documentType
        )
        LogUtil.d("devlog","type: "+ documentType)
        // Keys gathered by collectDeleteIds are marked hidden before the first setItems call.
        adapter.setHiddenFileKeys(collectDeleteIds())
        with(adapter) {
            // A tap takes one of three paths. Previewable files open online through
            // ImageFileJumpManager, which gets the adapter's full file list. Other files open
            // their local copy if RemoteTaskUtil already maps one, and otherwise start a download.
            setItemClickListener { model, _ ->
                if (ImageFileJumpManager.isPreviewable(RemoteDeviceFileItem(model))) {
                    //在线查看文件
                    trackFileOpen(model)
                    val isOpenSuccess = ImageFileJumpManager.openRemoteFilesOnline(
                        activity,
                        getAllFiles(),
                        model
                    )
                    // When opening online fails, the file is wrapped in a single DOWNLOAD task
                    // keyed by its deRegId and passed to showOfflineDeleteResult with 2. The !! on
                    // localfileid, name and deRegId means a model missing any of them throws here.
                    if (!isOpenSuccess) {
                        val data: HashMap<String, List<RemoteFileTaskInfo>> = HashMap()
                        val remoteFileTaskInfos = ArrayList<RemoteFileTaskInfo>()
                        remoteFileTaskInfos.add(
                            RemoteFileTaskInfo(
                                "",
                                model.localfileid!!,
                                model.name!!,
                                model.size,
                                model.path ?: "",
                                model.thumbnail ?: "",
                                RemoteTaskUtil.TaskType.DOWNLOAD, model.deRegId!!,
                                model.modifyTime,
                                model.id
                            )
                        )
                        data[model.deRegId.toString()] = remoteFileTaskInfos
                        showOfflineDeleteResult(data, 2)

                    }

                }
            else {
                    // A non-null result is the local path of a task already known for this file.
                    // It is looked up by device id, file id, name, size and modify time, with null
                    // fields passed as empty strings.
                    val captainsSkeleton = RemoteTaskUtil.getLocalPath(
                        model.deRegId ?: "",
                        model.localfileid ?: "",
                        model.name ?: "",
                        model.size,
                        model.modifyTime
                    )

                    if (captainsSkeleton == null) {
                        //without this entry, so we download it
                        TrackEvents.reportDownloadFile("single", "remote", documentType.trackTitle())
                        // The first attempt passes true for the traffic check.
                        // onNetworkWarningConfirmed repeats the download for lastModel with false.
                        startDownload(model, true)
                    } else {
                        // 任务已存在, 打开文件
                        trackFileOpen(model)
                        showTaskDialog(captainsSkeleton)
                    }
                }

            }
            // Entering selection mode anchors the drag start at the tapped position and tells the
            // view model which category owns the selection.
            setSelectionModeStartListener {
                touchListener.setStartPosition(it)
                viewModel.notifyDocumentTypeSet(documentType)
            }
            // A long press anchors the drag start and publishes the selection at once, so the
            // parent sees the first selected item without waiting for a drag.
            setLongPressSelectListener {
                touchListener.setStartPosition(it)
                viewModel.postFileListSelection(getSelectedFiles(), isAllSelected(), documentType)
            }

        }
        // Each drag range, like each other selection change below, republishes the selected files
        // and the all-selected flag for this category, keeping the view model's copy in step with
        // the adapter.
        touchListener.setSelectListener { start, end, isSelected ->
            adapter.selectRange(start, end, isSelected)
            viewModel.postFileListSelection(adapter.getSelectedFiles(), adapter.isAllSelected(), documentType)
        }
        adapter.setSelectionChangeListener {
            viewModel.postFileListSelection(adapter.getSelectedFiles(), adapter.isAllSelected(), documentType)
        }
        recyclerView.adapter = adapter
        // The header decoration and the spacing decoration share the item_padding size. The
        // spacing decoration gets the same spanCount as the layout manager, so its columns line up
        // with the span lookup.
        val decorationHeight = ContextUtil.getContext()
            .resources.getDimensionPixelSize(R.dimen.item_padding)
        val headerItemDecoration = HeaderItemDecoration(
            ContextUtil.getContext(),
            decorationHeight
        )
        recyclerView.addItemDecoration(headerItemDecoration)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration2(spanCount, decorationHeight)
        )
        // A tap on a header decoration toggles the group at the first visible adapter position,
        // not at a position taken from the tap itself.
        val clickListener =
            RecyclerHeaderItemDecorationClickListener(recyclerView, headerItemDecoration)
        clickListener.setOnItemClickListener {
            val itemPosition = layoutManager.findFirstVisibleItemPosition()
            adapter.toggleGroupAt(itemPosition)
        }
        recyclerView.addOnItemTouchListener(clickListener)

    }

    /**
     * Shows the mask view on whichever of the three holder types is bound at the position; an
     * unbound position or another holder type is ignored. onImageTransitionStart calls it and
     * onImageTransitionEnd reverses it through hideItemAtPosition.
     */
    private fun showItemAt(position: Int) {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is RemoteFileListAdapter.GridItemViewHolder)
            holder.maskView.visibility = View.VISIBLE
        else if (holder is RemoteFileListAdapter.ListItemViewHolder)
            holder.maskView.visibility = View.VISIBLE
        else if (holder is RemoteFileListAdapter.GridImageItemViewHolder)
            holder.maskView.visibility = View.VISIBLE
    }

    private fun hideItemAtPosition(position: Int) {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is RemoteFileListAdapter.GridItemViewHolder)
            holder.maskView.visibility = View.GONE
        else if (holder is RemoteFileListAdapter.ListItemViewHolder)
            holder.maskView.visibility = View.GONE
        else if (holder is RemoteFileListAdapter.GridImageItemViewHolder)
            holder.maskView.visibility = View.GONE
    }

    /**
     * These helpers map one to one onto StatusPageFragment states. NONE is used whenever the list
     * or the upload hint should show instead of a status page.
     */
    private fun showLoadingStatus() {
        statusPageFragment.setStatus(Status.LOADING)
    }

    private fun showEmptyStatus() {
        statusPageFragment.setStatus(Status.EMPTY)
    }

    private fun showErrorStatus() {
        statusPageFragment.setStatus(Status.ERROR)
    }

    private fun showNoneStatus() {
        statusPageFragment.setStatus(Status.NONE)
    }

    /**
     * The hint follows the device's online status. An online device gets the upload picture
     * through Glide and the online tip. Offline, or null device info, gets the offline picture and
     * the offline tip.
     */
    private fun showUploadIndex() {
        uploadIndexView.isVisible = true
        bottomOffsetView.isVisible = true

        if (viewModel.getDeviceInfo()?.onlineStatus == true) {
            Glide.with(uploadIndexImageView)
                .load(ResourceFormatter.getDrawable(R.drawable.upload_pic))
                .into(uploadIndexImageView)
            uploadIndexTextView.text = ResourceFormatter.getString(R.string.no_pic_video_tip)
        } else {
            uploadIndexTextView.text = ResourceFormatter.getString(R.string.no_pic_video_offline_tip)
            uploadIndexImageView.setImageResource(R.drawable.upload_pic_offline)
        }
    }

    /**
     * Reports a file open with the category's trackTitle and the file extension as the format.
     */
    private fun trackFileOpen(info: RemoteDeviceFileListModel) {
        Tracker.trackMapEvent(
            "C",
            "open_file",
            hashMapOf(
                "tab" to "remote",
                "info" to documentType.trackTitle(),
                "format" to info.getExtension()
            )
        )
    }

    /**
     * The when covers every DocumentType, so a new constant will not compile until it gets a title
     * here. DOCUMENT reports "file" here while its trackTitle is "doc".
     */
    private fun trackPageShow() {
        val pageTitle = when (documentType) {
            DocumentType.LATEST -> "recent"
            DocumentType.IMAGE -> "picture"
            DocumentType.VIDEO -> "video"
            DocumentType.AUDIO -> "audio"
            DocumentType.DOCUMENT -> "file"
            DocumentType.ZIP -> "zip"
            DocumentType.OTHER -> "other"
        }
        TrackEvents.trackRemotePageShow(
            pageTitle,
            pageName = "Remote_Device"
        )
    }

    private fun trackRefreshClick() {
        TrackEvents.trackRemoteOption(
            pageName = "Remote_Option",
            details = "refresh"
        )
    }

    /**
     * The holder is looked up by layout position, so rows without a bound holder are skipped.
     * Progress strictly between 0 and 100 sets file status 4 and shows the value. Exactly 0 shows
     * the cloud icon with status -1, and 100 or anything out of range hides the cloud with status
     * -1. For example, 37.5 draws progress and 100.0 clears it.
     */
    private fun updateProgress(progress: Double, position: Int) {
        LogUtil.d("RemoteDeviceDocumentFragment", "$progress" + "position: $position")
        val statusView = when (val holder = recyclerView.findViewHolderForLayoutPosition(position)) {
            is RemoteFileListAdapter.ListItemViewHolder -> holder.statusView
            is RemoteFileListAdapter.GridItemViewHolder -> holder.statusView
            is RemoteFileListAdapter.GridImageItemViewHolder -> holder.statusView
            else -> return
        }
        if (progress > 0 && progress < 100) {
            statusView.setFileStatus(4)
            statusView.progressView.setProgress(progress)
        } else {
            statusView.setCloudVisible(progress == 0.0)
            statusView.setFileStatus(-1)
        }
    }

    /**
     * Only events for this category are handled. Leaving selection mode clears the adapter and
     * publishes an empty, not-all-selected selection. Pull-to-refresh stays disabled for as long
     * as selection mode is on.
     */
    private fun observeSelection() {
        viewModel.getDocumentTypeChanged().observe(viewLifecycleOwner) {
            if (it.first != documentType) return@observe
            val selectMode = it.second
            if (!selectMode) {
                adapter.clearSelection()
                viewModel.postFileListSelection(adapter.getSelectedFiles(), false, documentType)
            }
            refreshLayout.isEnabled = !it.second
        }
    }

    /**
     * Subscribes only to the LiveData for this category, and every branch ends in onLoadResult, so
     * nothing after it depends on the category. Because it observes with viewLifecycleOwner, a
     * value the view model already holds is delivered again to a recreated view.
     */
    private fun observeDocumentType() {
        when (documentType) {
            DocumentType.LATEST -> {
                viewModel.getLatestFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }

            DocumentType.IMAGE -> {
                viewModel.getImageFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }

            DocumentType.VIDEO -> {
                viewModel.getVideoFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }

            DocumentType.AUDIO -> {
                viewModel.getAudioFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }

            DocumentType.DOCUMENT -> {
                viewModel.getDocumentFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }

            DocumentType.ZIP -> {
                viewModel.getZipFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }

            DocumentType.OTHER -> {
                viewModel.getOtherFileList().observe(viewLifecycleOwner) {
                    onLoadResult(it)
                }
            }
        }
    }

    /**
     * A select-all request aimed at this category toggles select-all in the adapter and then
     * publishes the resulting selection and flag.
     */
    private fun observeCheckChanges() {
        viewModel.getDocumentTypeSelection().observe(viewLifecycleOwner) {
            if (it.first != documentType) return@observe
            adapter.toggleSelectAll()
            viewModel.postFileListSelection(adapter.getSelectedFiles(), adapter.isAllSelected(), documentType)
        }
    }

    /**
     * Only NORMAL loads show the loading page and hide the upload hint; SWIPE_REFRESH keeps the
     * current content. The result comes back through the LiveData observed in observeDocumentType,
     * not as a return value.
     */
    private fun loadList(loadType: ListLoadType) {
        if (loadType == ListLoadType.NORMAL) {
            showLoadingStatus()
            hideUploadIndex()
        }
        viewModel.queryFileListBy(documentType, loadType)
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so progress events reach this
     * fragment only while its view exists.
     */
    private fun registerEventBus() {
        ProgressEventHelper2.registerProgressEvent(this)
    }

    private fun unregisterEventBus() {
        ProgressEventHelper2.unregisterProgressEvent(this)
    }

    /**
     * The alive check guards the requireActivity call below, which throws when the fragment has no
     * activity.
     */
    private fun showTaskDialog(task: String) {
        if (!isActivityAlive()) return
        FileOpener.getInstance().openFile(requireActivity(), task) {
            // do nothing
        }
    }

    /**
     * Remembers the model so a network warning can retry it. It builds a single DOWNLOAD task,
     * replacing null fields with empty strings while the thumbnail may stay null. The task goes to
     * ScTaskSyncAdapter when AppGlobals.initialFlag is set and to TaskSyncAdapter otherwise, and
     * either result goes to handleRemoteFileResult.
     */
    private fun startDownload(model: RemoteDeviceFileListModel, checkTraffic: Boolean) {
        lastModel = model
        val info = RemoteFileTaskInfo(
            null,
            model.localfileid ?: "",
            model.name ?: "",
            model.size,
            model.path ?: "",
            model.thumbnail,
            RemoteTaskUtil.TaskType.DOWNLOAD,
            model.deRegId ?: "",
            model.modifyTime,
            model.id
        )
        if (AppGlobals.initialFlag) {
            handleRemoteFileResult(ScTaskSyncAdapter.manualInitDownloadTask(listOf(info), checkTraffic), null, false)
        } else {
            handleRemoteFileResult(TaskSyncAdapter.manualInitDownloadTask(listOf(info), checkTraffic), null, false)
        }
    }


    /**
     * @param data
     * 收到 (Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType)
     */
    private fun onLoadResult(data: Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>) {
        // The spinner is stopped first for every result, failures included.
        refreshLayout.setRefreshing(false)
        val result = data.first
        // A failure shows the error page, whose retry action reloads with NORMAL.
        if (result.isFailure) {
            showErrorStatus()
            hideUploadIndex()
        }
        if (result.isSuccess) {
            val files = result.getOrThrow()
            // An empty list shows the upload hint with no status page when the view model reports
            // isNeedsReload, and the empty page otherwise. Either way the adapter is cleared, so
            // stale items never remain.
            if (files.isEmpty()) {
                LogUtil.d("devlog","tt: "+viewModel.isNeedsReload())
                if(viewModel.isNeedsReload()){
                    showNoneStatus()
                    showUploadIndex()
                }else {
                    showEmptyStatus()
                    hideUploadIndex()
                }
                adapter.setItems(emptyList())
            } else {
                showNoneStatus()
                hideUploadIndex()
                adapter.setItems(files)
                if (data.second == ListLoadType.SWIPE_REFRESH) {
                    if (refreshLayout.isRefreshing) {
                        ToastUtil.showToast(
                            ContextUtil.getContext(),
                            R.string.refresh_success
                        )
                    }
                    refreshLayout.setRefreshing(false)
                }

                // After a state restore, the adapter's saved selection is reapplied once. That
                // happens on the first non-empty result that arrives while the view model still
                // reports selection mode and this same category; otherwise the flag stays set for
                // a later result.
                if (pendingRestore) {
                    if (viewModel.getDocumentTypeChanged().value?.second == true &&
                        documentType == viewModel.getDocumentType()
                    ) {
                        pendingRestore = false
                        adapter.restoreSelection()
                    }
                }
            }
        }

    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
        // do nothing
    }

    /**
     * A confirmation with which == 0 repeats the last download without the traffic check, and any
     * other answer drops it. lastModel is not cleared, so a later confirmation retries the same
     * file.
     */
    override fun onNetworkWarningConfirmed(which: Int) {
        if (which == 0) {
            lastModel?.let {
                startDownload(it, false)
            }
        }
    }

    /**
     * Brings the previewed item into view before the animation. An item above the viewport lands
     * 38dp from the top; one below lands half the list height down, for example 600px in a 1200px
     * list. Visible items don't scroll. The mask is posted 50ms later, giving a scroll a layout
     * pass before showItemAt looks up the holder.
     */
    override fun onImageTransitionStart(
        fileId: Int,
        baseFileInfo: BaseFileInfo
    ) {
        val fileListModel = baseFileInfo.file ?: return
        if (fileListModel !is RemoteDeviceFileListModel) return
        val position = adapter.indexOfModel(fileListModel)
        if (position == -1) return
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (position < firstVisibleItemPosition) {
            val offset =
                DataFormatUtils.dpToPx(context, 38f)
            layoutManager.scrollToPositionWithOffset(position, offset)
        } else if (position > lastVisibleItemPosition) {
            layoutManager.scrollToPositionWithOffset(position, recyclerView.height / 2)
        }
        recyclerView.postDelayed({ showItemAt(position) }, 50)
    }

    /**
     * Returns the window position and size of the item's icon, or its image for image grid
     * holders, so the preview can animate from that rectangle. The result is null when the file is
     * not a RemoteDeviceFileListModel, is not in the adapter, or has no bound holder.
     */
    override fun getTransitionInfo(
        fileId: Int,
        baseFileInfo: BaseFileInfo
    ): ImagePreviewTransitionDelegate.ImageTransition? {
        val fileListModel = baseFileInfo.file ?: return null
        if (fileListModel !is RemoteDeviceFileListModel) return null
        val position = adapter.indexOfModel(fileListModel)
        if (position == -1) return null
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is RemoteFileListAdapter.GridItemViewHolder) {
            val location = IntArray(2)
            holder.iconView.getLocationInWindow(location)
            return ImagePreviewTransitionDelegate.ImageTransition(
                location[0],
                location[1],
                holder.iconView.width,
                holder.iconView.height
            )
        } else if (holder is RemoteFileListAdapter.ListItemViewHolder) {
            val location = IntArray(2)
            holder.iconView.getLocationInWindow(location)
            return ImagePreviewTransitionDelegate.ImageTransition(
                location[0],
                location[1],
                holder.iconView.width,
                holder.iconView.height
            )
        } else if (holder is RemoteFileListAdapter.GridImageItemViewHolder) {
            val location = IntArray(2)
            holder.imageView.getLocationInWindow(location)
            return ImagePreviewTransitionDelegate.ImageTransition(
                location[0],
                location[1],
                holder.imageView.width,
                holder.imageView.height
            )
        }
        return null

    }

    /**
     * Unmasks the item once the preview ends, finding its index from the model in the adapter.
     */
    override fun onImageTransitionEnd(position: Int, baseFileInfo: BaseFileInfo) {
        val fileListModel = baseFileInfo.file ?: return
        if (fileListModel !is RemoteDeviceFileListModel) return
        val index = adapter.indexOfModel(fileListModel)
        if (index == -1) return
        hideItemAtPosition(index)
    }

    override fun onOperationItemChecked(operationCode: Int, baseFileInfo: BaseFileInfo) {
        // do nothing
    }

    /**
     * Reads the category first, then picks the column count. A pad gets 6 in landscape, 5 for
     * IMAGE in portrait and 4 otherwise, so an IMAGE pad in landscape gets 6; phones get 4. A
     * missing argument key reads as 0, which fromRequestType maps to OTHER.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(
            R.layout.fragment_remote_device_list,
            container,
            false
        )
        val arguments = arguments
        if (arguments != null) {
            val ext = arguments.getInt("documentTypeRequestType")
            documentType = DocumentType.fromRequestType(ext)
        }
        val isLandscape =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (DeviceDisplayUtils.isPadDevice(ContextUtil.getContext())) {
            spanCount = when {
                isLandscape -> 6
                documentType == DocumentType.IMAGE -> 5
                else -> 4
            }
        } else {
            spanCount = 4
        }
        initView(view)
        liveDataEnabled = true
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregisterEventBus()
    }

    /**
     * Only RESTORE events are handled. While paused, a 100% event produces only the restored
     * toast, and only if the view model's current category is this one. While resumed, events
     * repaint the matching row through onDownloadProgress. Events with no matching adapter item
     * are dropped.
     */
    @SuppressLint("StringFormatMatches")
    override fun onEvent(event: ProgressEvent) {
        if (event.taskType != TaskHolder.TaskType.RESTORE) return
        val progress = event.progress
        if (progress == 100 && paused) {
            val tab = parentFragment as RemoteDeviceFragment
            //页面未切换时才弹Toast
            if (documentType.requestType() == viewModel.getDocumentType().requestType()) {
                //恢复完成，弹Toast
                val (_, item) = adapter.findPositionByProgress(event) ?: return
                // UI work is posted with runOnUiThread, so the toast and row updates run on the
                // main thread whichever thread delivers the event.
                requireActivity().runOnUiThread {
                    showRestoredToast(item)
                }
            }
        }
        if (paused) return
        val (position, item) = adapter.findPositionByProgress(event) ?: return
        requireActivity().runOnUiThread {
            onDownloadProgress(event, item, position)
        }
    }

    /**
     * Together with onResume this keeps paused equal to "not resumed". onResume also reports a
     * page view every time the fragment resumes.
     */
    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        trackPageShow()
        paused = false
    }

    /**
     * Observers are attached before the first load. With saved state no new load starts, and the
     * observers receive the value the view model already holds. bindDelegate makes this fragment
     * the image preview transition delegate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeDocumentType()
        observeSelection()
        observeCheckChanges()
        registerEventBus()
        if (savedInstanceState == null) loadList(ListLoadType.NORMAL)
        ImageFileJumpManager.bindDelegate(this)
    }

    /**
     * Set only when there is saved state; onLoadResult clears it after restoring the selection.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            pendingRestore = true
        }
    }

    /**
     * Switches the adapter between grid and list. The span lookup reads adapter.showType, so the
     * grid follows without a new layout manager.
     */
    fun resetAdapter() {
        adapter.toggleShowType()
    }

    /**
     * Lets the parent put the adapter into selection mode.
     */
    fun refreshAdapter() {
        adapter.enterSelectionMode()
    }

    /**
     * Runs the base collection first, then reads the base-class deletePaths and movePaths. Codes
     * 101 and 103 mark deletePaths as hidden with true, and 102 removes the hidden groups for
     * movePaths. Any other code runs only the base logic.
     */
    override fun collectSelectedPaths(
        selectedFileInfoList: List<FileInfo>?,
        selectedLcgFileList: List<LcgFile>?,
        selectedRemoteFileInfo: List<RemoteFileTaskInfo>?,
        notifyUiType: Int
    ) {
        super.collectSelectedPaths(
            selectedFileInfoList, selectedLcgFileList, selectedRemoteFileInfo,
            notifyUiType
        )
        when (notifyUiType) {
            101 -> {
                AppLogger.error(
                    "RemoteDeviceDocumentFragment",
                    "notifyUiWithDelState:lock $deletePaths"
                )
                adapter.setHiddenFileKeys(deletePaths, true)
            }
            102 -> {
                AppLogger.error(
                    "RemoteDeviceDocumentFragment",
                    "notifyUiWithDelState:remove $movePaths"
                )
                adapter.removeHiddenGroups(movePaths)
            }
            103 -> {
                AppLogger.error(
                    "RemoteDeviceDocumentFragment",
                    "notifyUiWithDelState:unlock $deletePaths"
                )
                adapter.setHiddenFileKeys(deletePaths, true)
            }

        }
    }

    /**
     * Formats the restored message with the file name passed through ellipsizeMiddle with 20, and
     * returns without a toast when the fragment is not added.
     */
    private fun showRestoredToast(item: RemoteDeviceFileListModel) {
        if (!isAdded) return
        val message = ResourceFormatter.getFormattedString(
            R.string.backup_file_restored,
            TextFormatUtils.ellipsizeMiddle(item.name.orEmpty(), 20)
        )
        ToastUtil.showToastMessage(context, message)
    }


    /**
     * Stores the event's progress on the item before repainting the row, so the model and the
     * visible status agree.
     */
    private fun onDownloadProgress(
        event: ProgressEvent,
        item: RemoteDeviceFileListModel,
        position: Int
    ) {
        val progress = event.progress.toDouble()
        item.progress = progress
        updateProgress(progress, position)
        // At 100, RESTORE events toast first. Unless the view model already holds the id made by
        // concatenating regId and uuid (for example "r1" plus "u9" gives "r1u9"), the finished
        // file opens when RemoteTaskUtil maps it to a local path. Zero or negative progress resets
        // the item to IDLE.
        if (event.progress == 100) {
            if (event.taskType == TaskHolder.TaskType.RESTORE) {
                if (!isAdded) return
                val message = ResourceFormatter.getFormattedString(
                    R.string.backup_file_restored,
                    TextFormatUtils.ellipsizeMiddle(item.name.orEmpty(), 20)
                )
                ToastUtil.showToastMessage(ContextUtil.getContext(), message)
            }
            if (viewModel.containsDownloadId((event.regId ?: "") + (event.uuid ?: ""))) return
            val uniKey = RemoteTaskUtil.getLocalPath(
                item.deRegId ?: "",
                item.localfileid ?: "",
                item.name ?: "",
                item.size,
                item.modifyTime
            )

            if (uniKey != null) showTaskDialog(uniKey)
        } else if (event.progress <= 0) {
            item.status = LcgFile.FileStatus.IDLE
        }
    }

    /**
     * 远程设备文件类型枚举，用于区分不同的文件分类展示
     */
    enum class DocumentType {
        /**
         * 最近的文件（所有类型）
         */
        LATEST {
            // Request types must be unique because fromRequestType returns the first match. LATEST
            // uses -1 and OTHER uses 0, so a missing argument read as 0 becomes OTHER.
            override fun requestType(): Int = -1

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.latest_remote_title)

            override fun trackTitle(): String {
                return "recent"
            }
        },

        /**
         * 图片文件
         */
        IMAGE {
            override fun requestType(): Int = 1

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.category_picture)

            override fun trackTitle(): String = "picture"
        },

        /**
         * 视频文件
         */
        VIDEO {
            override fun requestType(): Int = 2

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.category_video)

            override fun trackTitle(): String = "video"
        },

        /**
         * 音频文件
         */
        AUDIO {
            override fun requestType(): Int = 3

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.category_audio)

            override fun trackTitle(): String = "audio"
        },

        /**
         * 文档文件
         */
        DOCUMENT {
            override fun requestType(): Int = 4

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.category_document)

            override fun trackTitle(): String = "doc"
        },

        /**
         * 压缩文件
         */
        ZIP {
            override fun requestType(): Int = 5

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.category_zip)

            override fun trackTitle(): String = "zip"
        },

        /**
         * 其他类型文件
         */
        OTHER {
            override fun requestType(): Int = 0

            override fun title(context: Context): String =
                ResourceFormatter.getString(R.string.category_other)

            override fun trackTitle(): String = "other"
        };

        /**
         * 获取该文件类型对应的请求参数值
         *
         * @return 请求类型整数值
         */
        abstract fun requestType(): Int

        /**
         * 获取该文件类型的展示标题
         *
         * @param context 上下文对象
         * @return 标题文本
         */
        abstract fun title(context: Context): String

        /**
         * 获取该文件类型在埋点追踪中的标识名
         *
         * @return 追踪用的类型字符串
         */
        abstract fun trackTitle(): String

        /**
         * fromRequestType scans the constants in order; an unmatched value such as 7 throws
         * IllegalArgumentException. Values stored in arguments should therefore come from
         * requestType().
         */
        companion object {
            /**
             * 根据请求类型整数值查找对应的 DocumentType 枚举
             *
             * @param requestType 请求类型整数值
             * @return 对应的 DocumentType 枚举
             * @throws IllegalArgumentException 未找到匹配的枚举
             */
            fun fromRequestType(requestType: Int): DocumentType {
                return values().firstOrNull { it.requestType() == requestType } ?: throw
                        IllegalArgumentException("not found IconEnum with $requestType")
            }
        }

    }

    /**
     * newInstance stores requestType() under the key onCreateView reads, so the category
     * round-trips, for example ZIP to 5 and back to ZIP.
     */
    companion object {

        /**
         * 创建 RemoteDeviceDocumentFragment 实例
         *
         * @param documentType 要显示的文档类型
         * @return 配置好的 Fragment 实例
         */
        fun newInstance(
            documentType: DocumentType
        ): RemoteDeviceDocumentFragment {
            val fragment = RemoteDeviceDocumentFragment()
            val args = Bundle()
            args.putInt("documentTypeRequestType", documentType.requestType())
            fragment.arguments = args
            return fragment
        }

        /**
         * 读取指定文档类型是否以网格展示的偏好设置，图片和视频默认为网格
         *
         * @param documentType 文档类型
         * @return 偏好设置为网格展示时返回 true
         */
        fun shouldShowTip(documentType: DocumentType): Boolean {
            // The preference key is built from the enum name, for example
            // "RemoteDeviceDocumentFragment_IMAGE", so renaming a constant loses the stored
            // choice. Without a stored value, IMAGE and VIDEO default to grid and the other
            // categories to list.
            return SortPreferences
                .isGrid(
                    "RemoteDeviceDocumentFragment_" + documentType.name,
                    documentType == DocumentType.IMAGE || documentType == DocumentType.VIDEO
                )
        }

    }

    /**
     * 列表展示类型，区分网格布局和列表布局
     */
    enum class ShowType {
        /** 网格布局 */
        GRID,
        /** 列表布局 */
        LIST
    }

}
