/*
 * Shows one category of a remote device's files as a grid or list. The category comes from the
 * view model shared with the parent fragment. onViewCreated decodes the category from the
 * arguments, subscribes to that category's list and to the selection and select-all events,
 * registers for progress events, and then starts a load. Tapping a file opens a cached temporary
 * copy if there is one, or else starts a download. Progress events then redraw the item and, at
 * 100, may open the finished file. Selection lives in the adapter and is pushed to the view model
 * tagged with this fragment's category, and events tagged with other categories are ignored.
 */
package com.syteza.filemanager

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.controller.FileOpenController
import com.syteza.filemanager.mirror.sync.TaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.RemoteDeviceViewModel
import com.syteza.filemanager.utils.DeviceModes
import com.syteza.filemanager.utils.ReportUtils
import com.syteza.filemanager.utils.ToastUtils
import feedback.FeedbackHelper
import progress.ProgressEventHelper2
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter

class RemoteDeviceDocumentFragment : BaseFragment(), IProgressEvent {

    companion object {
        /**
         * Stores the numeric request type rather than the enum, and onViewCreated turns it back
         * with fromRequestType; for example VIDEO is stored as 2.
         */
        fun newInstance(type: DocumentType): RemoteDeviceDocumentFragment {
            return RemoteDeviceDocumentFragment().apply {
                arguments = Bundle().apply {
                    putInt("documentTypeRequestType", type.requestType())
                }
            }
        }
    }

    /**
     * Each constant has a distinct request number (-1 to 5, with OTHER as 0), so the round trip
     * through the arguments bundle always finds exactly one constant.
     */
    enum class DocumentType {
        LATEST {
            override fun requestType(): Int {
                return -1
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_latest)
            }
        },
        IMAGE {
            override fun requestType(): Int {
                return 1
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_image)
            }
        },
        VIDEO {
            override fun requestType(): Int {
                return 2
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_video)
            }
        },
        AUDIO {
            override fun requestType(): Int {
                return 3
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_audio)
            }
        },
        DOCUMENT {
            override fun requestType(): Int {
                return 4
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_document)
            }
        },
        ZIP {
            override fun requestType(): Int {
                return 5
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_zip)
            }
        },
        OTHER {
            override fun requestType(): Int {
                return 0
            }

            override fun title(context: Context): String {
                return context.getString(R.string.document_type_other)
            }
        };

        companion object {
            /**
             * Scans the constants in order; a number with no match, such as 7, throws
             * IllegalArgumentException instead of falling back to a default.
             */
            fun fromRequestType(requestType: Int): DocumentType {
                return values().firstOrNull { it.requestType() == requestType }
                    ?: throw IllegalArgumentException("not found IconEnum with ${requestType}")
            }
        }

        abstract fun requestType(): Int
        abstract fun title(context: Context): String
    }

    /**
     * Read by the span lookup: in LIST mode every row is full width, while GRID puts headers at
     * full width and files one per column.
     */
    enum class ShowType {
        GRID,
        LIST,
    }

    private lateinit var refreshLayout: SwipeRefreshLayout

    private lateinit var layoutManager: GridLayoutManager

    private lateinit var loadingView: View
    private lateinit var emptyView: View
    private lateinit var errorView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RemoteFileListAdapter

    /**
     * Holds the model most recently passed to startDownload so that onDialogResult can start it
     * again without a user click.
     */
    private var currentModel: RemoteDeviceFileListModel? = null

    /**
     * Set in onStop and cleared in onResume; it stops a download that finishes in the background
     * from opening the file while the screen is not visible.
     */
    private var isStopped: Boolean = false

    /**
     * Scoped to the parent fragment, so list data and selection state are shared with it rather
     * than owned by this fragment.
     */
    private val viewModelDelegate: RemoteDeviceViewModel by viewModels({ requireParentFragment() })
    /**
     * Must be final before initView, because the layout manager, adapter and spacing decoration
     * each receive the value when they are built; a new count only takes effect with a new view.
     */
    private var spanCount = 4
    private var documentType = DocumentType.LATEST

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.remote_device_file_list_fragment, container, false)
        // Six columns are used only when the screen is both large and in landscape; every other
        // case uses four.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (DeviceModes.isLargeScreen(requireContext()) && isLandscape) {
            spanCount = 6
        } else {
            spanCount = 4
        }
        initView(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with registerEvents in onViewCreated, so each created view holds exactly one
        // registration.
        unregisterEvents()
    }

    override fun onEvent(event: ProgressEvent) {
        // Events that match no loaded item are dropped here, before any UI work, and the UI
        // changes are posted to the main thread whichever thread delivers the event.
        val (position, model) = adapter.findPositionByEvent(event) ?: return
        requireActivity().runOnUiThread {
            model.progress = event.progress
            updateItemProgress(event.progress, position)
            // Completion is an exact match on 100.0; the toast is shown only for RESTORE tasks,
            // but any task type that reaches 100 goes on to the open attempt.
            if (event.progress == 100.0) {
                if (event.taskType == TaskHolder.TaskType.RESTORE) {
                    val fileName = model.name.orEmpty()
                    ToastUtils.showToast(
                        context, getString(
                            R.string.remote_device_download_success, fileName
                        )
                    )
                }
                // Joins regId and uuid with null parts as empty strings; regId "a" with a null
                // uuid gives "a".
                val taskLocalId = "${event.regId.orEmpty()}${event.uuid.orEmpty()}"
                if (getViewModel().shouldSkipOpen(taskLocalId)) return@runOnUiThread
                if (isStopped) return@runOnUiThread
                // The cached path is looked up again from the model's fields, and the file opens
                // only if that lookup finds it.
                val cachePath = TaskUtil.findTempFilePath(
                    model.deRegId.orEmpty(), model.localfileid.orEmpty(), model.name.orEmpty()
                )
                if (cachePath != null) {
                    openFile(cachePath)
                }
            }
        }
    }

    /**
     * Only a holder currently laid out at the position is redrawn; for an off-screen position the
     * lookup returns null and nothing is drawn.
     */
    private fun updateItemProgress(progress: Double, position: Int) {
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder is RemoteFileListAdapter.ListItemViewHolder) {
            // Strictly between 0 and 100 the row shows status 5 with the bar; exactly 0 or 100
            // ends the downloading state and resets the status to -1.
            if (progress > 0 && progress < 100) {
                holder.statusView.setFileStatus(5)
                holder.statusView.progressView.progress = progress
            } else {
                holder.statusView.setDownloading(false)
                holder.statusView.setFileStatus(-1)
            }
        } else if (holder is RemoteFileListAdapter.GridItemViewHolder) {
            holder.progressView2.progress = progress
            holder.progressView2.visibility = if (progress > 0 && progress < 100) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // This range includes 0, unlike the bar's range above, so at 0 the stop icon shows
            // without the bar; negative values and 100 clear the icon.
            if (progress >= 0.0 && progress < 100.0) {
                holder.infoView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.lcp_progress_view_state_progress_stop,
                    0,
                    0,
                    0
                )
            } else {
                holder.infoView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
        }
    }

    private fun initView(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        loadingView = view.findViewById(R.id.loadingView)
        emptyView = view.findViewById(R.id.emptyView)
        errorView = view.findViewById(R.id.errorView)
        // Retry uses a NORMAL load, so the loading view comes back while the request runs.
        errorView.findViewById<AppCompatButton>(R.id.error_retry_btn).setOnClickListener {
            loadList(RemoteDeviceViewModel.ListLoadType.NORMAL)
        }
        errorView.findViewById<AppCompatButton>(R.id.feedback_check).setOnClickListener {
            FeedbackHelper.openFeedback(errorView.context)
        }
        // A swipe refresh does not show the loading view; the spinner is stopped when the result
        // arrives in showListResult.
        refreshLayout.setOnRefreshListener {
            reportRefresh()
            loadList(RemoteDeviceViewModel.ListLoadType.SWIPE_REFRESH)
        }
        recyclerView = view.findViewById(R.id.list)
        layoutManager = GridLayoutManager(requireContext(), spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With four columns in grid mode, a header takes all 4 spans and the files after
                // it fill four per row; in list mode every position takes all spans.
                override fun getSpanSize(position: Int): Int {
                    return when {
                        adapter.getShowType() == ShowType.LIST -> {
                            this@RemoteDeviceDocumentFragment.spanCount
                        }

                        adapter.isHeaderAt(position) -> {
                            this@RemoteDeviceDocumentFragment.spanCount
                        }

                        else -> {
                            1
                        }
                    }
                }
            }
            orientation = RecyclerView.VERTICAL
        }
        recyclerView.layoutManager = layoutManager
        // Gets the same column count as the layout manager, so that the adapter and the span
        // lookup agree on the row width.
        adapter = RemoteFileListAdapter(spanCount)
        // A file that is already cached opens at once; otherwise a user-started download begins,
        // and the file opens later from onEvent when progress reaches 100.
        adapter.setItemClickListener { model, position ->
            val cachePath = TaskUtil.findTempFilePath(
                model.deRegId.orEmpty(), model.localfileid.orEmpty(), model.name.orEmpty()
            )
            if (cachePath == null) {
                startDownload(model, true)
            } else {
                openFile(cachePath)
            }
        }
        // Entering select mode is announced with this fragment's category, so the view model can
        // tell which tab started it.
        adapter.setSelectionStartListener {
            getViewModel().enterSelectMode(documentType)
        }
        // Sends the adapter's full current selection and whether everything is selected after each
        // change.
        adapter.setSelectionChangeListener {
            getViewModel().updateSelection(
                adapter.getSelectedModels(), adapter.isAllSelected(), documentType
            )
        }
        recyclerView.adapter = adapter
        // One header height is shared by the header drawing and the item spacing, so both leave
        // the same gap.
        val grayHeight = requireContext().resources.getDimensionPixelSize(R.dimen.recycler_view_header_height)
        val headerItemDecoration =
            HeaderItemDecoration(requireContext(), grayHeight)
        recyclerView.addItemDecoration(headerItemDecoration)
        recyclerView.addItemDecoration(ItemSpaceDecoration(spanCount, grayHeight))
        val listener =
            RecyclerHeaderItemDecorationClickListener(recyclerView, headerItemDecoration)
        // Picks the group to fold from the first visible item position, not from the touch point.
        listener.setOnItemClickListener { _ ->
            val position = layoutManager.findFirstVisibleItemPosition()
            adapter.toggleFoldAt(position)
        }
        recyclerView.addOnItemTouchListener(listener)
    }

    /**
     * Hides all three overlay views with INVISIBLE, so they keep their layout space.
     */
    private fun showContent() {
        errorView.visibility = View.INVISIBLE;
        loadingView.visibility = View.INVISIBLE;
        emptyView.visibility = View.INVISIBLE;
    }

    private fun showEmpty() {
        emptyView.visibility = View.VISIBLE
        loadingView.visibility = View.INVISIBLE
        errorView.visibility = View.INVISIBLE
    }

    private fun showError() {
        errorView.visibility = View.VISIBLE
        loadingView.visibility = View.INVISIBLE
        emptyView.visibility = View.INVISIBLE
    }

    private fun showLoading() {
        loadingView.visibility = View.VISIBLE
        emptyView.visibility = View.INVISIBLE
        errorView.visibility = View.INVISIBLE
    }

    /**
     * Only a NORMAL load shows the loading view; the result comes back through the LiveData
     * observed in observeLists.
     */
    private fun loadList(type: RemoteDeviceViewModel.ListLoadType) {
        if (type == RemoteDeviceViewModel.ListLoadType.NORMAL) {
            showLoading()
        }
        getViewModel().loadList(documentType, type)
    }

    /**
     * The when covers every category with no else branch, so adding a constant will not compile
     * until it gets a page name; this runs on every resume.
     */
    private fun reportPageView() {
        val pageName = when (documentType) {
            DocumentType.LATEST -> "recent"
            DocumentType.IMAGE -> "picture"
            DocumentType.VIDEO -> "video"
            DocumentType.AUDIO -> "audio"
            DocumentType.DOCUMENT -> "file"
            DocumentType.ZIP -> "zip"
            DocumentType.OTHER -> "other"
        }
        ReportUtils.reportPage(
            pageName,
            moduleName = "Remote_Device"
        )
    }

    private fun observeLists() {
        // The when expression picks the LiveData for this category, and it is observed with the
        // view's lifecycle, so the observer goes away with the view.
        when (documentType) {
            DocumentType.LATEST -> {
                getViewModel().latestList()
            }

            DocumentType.IMAGE -> {
                getViewModel().imageList()
            }

            DocumentType.VIDEO -> {
                getViewModel().videoList()

            }

            DocumentType.AUDIO -> {
                getViewModel().audioList()
            }

            DocumentType.DOCUMENT -> {
                getViewModel().documentList()
            }

            DocumentType.ZIP -> {
                getViewModel().zipList()
            }

            DocumentType.OTHER -> {
                getViewModel().otherList()
            }
        }.observe(
            viewLifecycleOwner,
        ) { pair ->
            showListResult(pair)
        }
    }


    private fun showListResult(
        pair: kotlin.Pair<Result<List<RemoteFileListAdapter.ItemModel>>, RemoteDeviceViewModel.ListLoadType>
    ) {
        // The swipe spinner is stopped for every result, including failure and an empty list.
        // Only a non-empty refresh shows the toast.
        refreshLayout.setRefreshing(false)
        // A failure shows the error view and leaves the adapter's old items in place; an empty
        // success does the same, showing the empty view without clearing the items.
        pair.first.onFailure {
            showError()
        }
        pair.first.onSuccess {
            if (it.isEmpty()) {
                showEmpty()
            } else {
                showContent()
                adapter.submitItems(it)
                // Only a non-empty result from a swipe refresh shows the refresh toast.
                if (pair.second == RemoteDeviceViewModel.ListLoadType.SWIPE_REFRESH) {
                    refreshLayout.setRefreshing(false)
                    ToastUtils.showToast(getContext(), getString(R.string.fe_home_page_refresh_toast))
                }
            }
        }
    }

    /**
     * The open call is given an empty callback, so its result is not acted on here.
     */
    private fun openFile(path: String) {
        FileOpenController.getInstance().openFile(requireActivity(), path) {}
    }

    private fun registerEvents() {
        ProgressEventHelper2.registerProgressEvent(this)
    }

    private fun unregisterEvents() {
        ProgressEventHelper2.unregisterProgressEvent(this)
    }

    override fun onDialogResult(which: Int) {
        // 0 confirms the pending download
        if (which == 0) {
            // If no download has been started yet, currentModel is null and confirming does
            // nothing; a retry passes userClick as false.
            currentModel?.let {
                startDownload(it, false)
            }
        }
    }

    override fun onDialogEvent(type: Int, vararg extra: Any) {
    }

    private fun reportRefresh() {
        ReportUtils.reportClick(
            moduleName = "Remote_Option",
            option = "refresh",
        )
    }

    private fun observeRemoteChanges() {
        // Each event carries a category and a flag; leaving select mode clears the adapter's
        // selection and sends it with all-selected false, and swipe refresh is turned off while
        // selecting.
        getViewModel().selectModeState().observe(viewLifecycleOwner) { (dt, enable) ->
            if (dt != documentType) return@observe
            if (!enable) {
                adapter.exitSelectMode()
                getViewModel().updateSelection(
                    adapter.getSelectedModels(), false, documentType
                )
            }
            refreshLayout.isEnabled = !enable
        }
    }

    private fun observeReload() {
        // Each event for this category flips the adapter between all selected and none, then sends
        // the new selection to the view model.
        getViewModel().selectAllEvent().observe(viewLifecycleOwner) { (dt, reload) ->
            if (dt != documentType) return@observe
            adapter.toggleSelectAll()
            getViewModel().updateSelection(
                adapter.getSelectedModels(), adapter.isAllSelected(), documentType
            )
        }
    }

    fun clearSelection() {
        adapter.refreshShowType()
    }

    /**
     * Records the model for a dialog retry and builds a one-item download task, with null ids and
     * names as empty strings, a null size as 0 and an empty path.
     */
    private fun startDownload(model: RemoteDeviceFileListModel, userClick: Boolean) {
        currentModel = model
        val task = RemoteFileTaskInfo(
            /*bucketid = */null,
            /*fileid = */model.localfileid.orEmpty(),
            /*filename = */model.name.orEmpty(),
            /*filesize = */model.size ?: 0L,
            /*path = */"",
            /*thumbUrl = */model.thumbnail,
            /*taskType = */RemoteTaskUtil.TaskType.DOWNLOAD,
            /*disgid = */model.deRegId.orEmpty(),
        )
        // The userClick flag is passed on unchanged, so a tap and a dialog retry can be told apart
        // downstream.
        startTransfer(TaskSyncAdapter.manualInitDownloadTask(mutableListOf(task), userClick))
    }

    private fun getViewModel(): RemoteDeviceViewModel {
        return viewModelDelegate
    }

    /**
     * Clears the stopped flag so that finished downloads can open again, and reports a page view
     * on every resume.
     */
    override fun onResume() {
        super.onResume()
        isStopped = false
        reportPageView()
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The category must be decoded before the observers and the load, which all read
        // documentType; with no arguments it stays LATEST, and a bundle without the key reads 0,
        // which gives OTHER.
        arguments?.apply {
            val apkInt = this.getInt("documentTypeRequestType")
            documentType = DocumentType.fromRequestType(apkInt)
        }
        observeLists()
        observeRemoteChanges()
        observeReload()
        registerEvents()
        // Starts the first load only after the observers and the progress listener are in place.
        loadList(RemoteDeviceViewModel.ListLoadType.NORMAL)
    }
}
