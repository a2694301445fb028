/*
 * Shows a preview of one cloud document in a WebView, with a row of option buttons beneath it:
 * download or open, delete, move, share, details and move out. onCreate requires a "DOC" file
 * argument, and onViewCreated builds the buttons, observes three view-model LiveData streams and,
 * on first creation, asks the view model for the file's info. A successful user-id result
 * configures the WebView, selects the first file and loads the preview URL; a path result loads a
 * preview URL it carries; a child-file result replaces the file list. Restore progress events from
 * the task center drive the download button and the progress bar on the UI thread, and event-bus
 * messages and operation callbacks finish the activity once the current file is deleted or moved
 * away.
 */
package com.syteza.filemanager.controller

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView

import org.greenrobot.eventbus.Subscribe

import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.model.ShareEntry
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.widget.progressbar.RoundProgress

import com.syteza.filemanager.latest.util.FileCategoryStats

import io.reactivex.disposables.CompositeDisposable

import zui.app.ProgressDialogX

class DocPreviewFragment : NStorageDetailFragment() {

    /**
     * The first option button (index 0); lateinit and assigned in setupOptionButtons, so
     * onPreviewResult and PreviewWebViewClient must only run after onViewCreated, or they throw.
     */
    lateinit var downloadView: View
    /**
     * Set from the arguments in onCreate and replaced by selectFile from fileList; the
     * restore-event handlers match its fileId against event uuids.
     */
    private var currentFile: LcgFile? = null
    /**
     * titleView, iconView and progressView belong to the download button; the title text doubles
     * as that button's state, being compared against "download" or "open" on click.
     */
    private var titleView: TextView? = null
    private var iconView: ImageView? = null
    private var progressView: RoundProgress? = null
    /**
     * The separate progress bar and its status label, driven by updateProgressBar and also
     * clickable.
     */
    private var progressBar: ProgressBar? = null
    private var statusView: TextView? = null

    private var progressDialog: ProgressDialogX? = null
    /**
     * Restored from the saved state, passed to queryPreviewChildFiles, and cleared once child
     * files have arrived.
     */
    private var needRefresh = false
    private var isPrivate = false
    private var userId: String? = null
    private var viewHolder: ViewHolder? = null
    /**
     * Reported in onStop as "1" or "0"; set false when the preview fails and true when a
     * non-preview-host HTTP error occurs.
     */
    private var previewAvailable = true

    // Option buttons in order: download, delete, move, share, details, move out
    private val iconResIds = arrayOf(
        R.drawable.zui_view_item_ic_download,
        R.drawable.zui_view_item_ic_delete,
        R.drawable.zui_view_item_ic_move,
        R.drawable.zui_view_item_ic_share,
        R.drawable.zui_view_item_ic_detail,
        R.drawable.zui_view_item_ic_move_out
    )

    /**
     * Parallel to iconResIds: setupOptionButtons walks iconResIds.indices and reads both arrays at
     * the same index, so both must keep the same length and order, and handleOption's indices must
     * follow it.
     */
    private val textResIds = arrayOf(
        R.string.download_button_text,
        R.string.delete_button_text,
        R.string.move_to_safe_box,
        R.string.share_button_text,
        R.string.detail_button_text,
        R.string.move_out_safe_box
    )

    /**
     * Starts with only the argument file; updateChildFiles may replace it, and selectFile(0) reads
     * its first entry.
     */
    private val fileList = ArrayList<LcgFile>()
    /**
     * Disposed in onDestroy; once disposed it is not recreated here.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    override fun getTitleResId(): Int = R.string.title_preview

    override fun getPageType(): String = "FilePreview"

    override fun isPrivateSpace(): Boolean = isPrivate

    /**
     * Consumes back presses and pops this fragment off the parent back stack instead of letting
     * the host handle them.
     */
    override fun onBackPressed(): Boolean {
        goBack()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing saved state or a missing key both give false.
        needRefresh = savedInstanceState != null && savedInstanceState.getBoolean("NEED_REFRESH", false)

        currentFile = arguments?.getParcelable("DOC")
        // The fragment cannot work without a file, so a missing "DOC" argument fails fast here;
        // after this, currentFile is non-null in the code shown.
        if (currentFile == null) {
            throw IllegalArgumentException("onCreate currentLcgFile is null")
        }

        // The comparison with true turns a missing arguments bundle into false rather than null.
        isPrivate = arguments?.getBoolean("ISPRIVATE", false) == true
        fileList.add(currentFile!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        setHasOptionsMenu(true)
        setHomeAsUpEnabled(false)

        // The dialog is built ahead of time with touch-outside cancel disabled.
        createProgressDialog()

        return inflater.inflate(R.layout.fragment_doc_preview, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            goBack()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupOptionButtons(view)

        progressBar = view.findViewById(R.id.doc_preview_progress_bar)
        statusView = view.findViewById(R.id.doc_preview_progress_tv)
        // The bar acts as a second open-or-download control; see onProgressBarClick.
        progressBar!!.setOnClickListener { onProgressBarClick(it) }

        // getCachedView relies on the fragment's view, which is available here because
        // onCreateView has already returned it.
        viewHolder = ViewHolder(getCachedView(R.id.doc_preview_webview_content) as LinearLayout)

        // LiveData delivers its latest value to a new observer, so after recreation these handlers
        // can fire again without a new request.
        cloudViewModel.userIdData.observe(viewLifecycleOwner) { result -> onPreviewReady(result) }
        cloudViewModel.previewChildLiveData.observe(viewLifecycleOwner) { result -> updateChildFiles(result) }
        cloudViewModel.pathLiveData.observe(viewLifecycleOwner) { result -> onPreviewResult(result) }

        // Requests are only issued on first creation; because onCreate throws without a file, the
        // getInfo branch is the one taken.
        if (savedInstanceState == null) {
            if (currentFile != null) {
                cloudViewModel.getInfo(currentFile!!, isPrivate)
            } else {
                cloudViewModel.queryUserId()
            }
        }
    }

    override fun onAutoBackupResult(dataType: String, result: Int, fileIdList: ArrayList<String>?) {
        if (dataType == "CLOUD") {
            // A null id list means the current file is not affected.
            val inList = fileIdList != null && fileIdList.contains(currentFile?.fileId)
            // Finishes the activity only for a cloud result code of 20026 whose list includes the
            // current file.
            if (inList && result == 20026) {
                activity?.finish()
            }
        }
    }

    override fun onOperationCompleted(type: Int, files: Collection<LcgFile>?, success: Boolean) {
        // Only operation type 11 is handled; it toasts a delete success and closes the screen.
        if (type == 11) {
            ToastUtil.showToast(context, R.string.delete_success)
            activity?.finish()
        }
    }

    override fun onParseResult(type: Int, message: String?) {
        super.onParseResult(type, message)
        if (type == 11) {
            // The same type 11 on the parse path shows a failure toast instead.
            ToastUtil.showToast(requireContext(), R.string.operation_failed)
        }
    }

    override fun collectSelectedPaths(
        pathList: List<FileInfo>?,
        fileList: List<LcgFile>?,
        pcSouChildList: List<RemoteFileTaskInfo>?,
        resultCode: Int
    ) {
        super.collectSelectedPaths(pathList, fileList, pcSouChildList, resultCode)
        // For result code 102, the screen closes if the current file's id is among the move paths.
        if (resultCode == 102) {
            val movePaths = getMovePaths()
            if (movePaths?.contains(currentFile?.fileId)!!) {
                requireActivity().finish()
            }
        }
    }

    /**
     * Event-bus handler; the branch is chosen by a substring match on the tag, and neither tag
     * constant contains the other, so one message matches at most one branch.
     */
    @Subscribe
    fun dealMoveOutCloud(eventBusMessage: EventBusTag) {
        when {
            eventBusMessage.tag.orEmpty().contains(TAG_MOVE_OUT) -> {
                val fileList = ArrayList<LcgFile>()
                // The content must be an LcgFile for a move-out transfer; any other type ends the
                // handler silently.
                val lcpFile = eventBusMessage.content

                currentFile?.let { fileList.add(currentFile as LcgFile) }

                if (fileList.isEmpty() || lcpFile !is LcgFile) {
                    return
                }

                // Requests a transfer of just the current file to the fileId carried by the event.
                requestTransfer(null, null, fileList, lcpFile.fileId, false)
            }

            eventBusMessage.tag.orEmpty().contains(TAG_MOVE_OUT_SUS) -> {
                @Suppress("UNCHECKED_CAST")
                val idList = eventBusMessage.content as ArrayList<String>

                if (idList.contains(currentFile?.fileId)) {
                    activity?.finish()
                }
            }

            else -> {}
        }
    }

    /**
     * Looks up a view by id once and caches it; misses are not cached, so a view that appears
     * later is still found on the next call.
     */
    fun getCachedView(@IdRes resId: Int): View? {
        var v = viewCache[resId]
        if (v == null) {
            v = view?.findViewById(resId)
            if (v != null) {
                viewCache[resId] = v
            }
        }
        return v
    }

    /**
     * Cleared with the view so that views from a destroyed hierarchy are not handed out after
     * recreation.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Progress callback from the task center; ignored once the fragment is detached from its
     * activity.
     */
    override fun onEvent(evt: ProgressEvent) {
        if (activity == null) {
            return
        }
        super.onEvent(evt)
        val params = TaskParams.Files(activity)
        params.setTaskType(evt.taskType)
        // Obtains the task-center instance for this event's task type before the visibility check,
        // so it runs even when the fragment is hidden.
        TaskCenterManager.getCenterInstance(params)
        if (!isVisible) {
            return
        }

        // Only restore (download) tasks update this screen.
        if (evt.taskType != TaskHolder.TaskType.RESTORE) {
            return
        }

        when {
            // Each branch also requires the event uuid to equal the current file's id, and posts
            // to the UI thread because the event may arrive on another thread.
            evt.isRunning() && currentFile?.fileId == evt.uuid -> {
                activity?.runOnUiThread { onRestoreProgress(evt) }
                return
            }

            evt.isFinish() && currentFile?.fileId == evt.uuid -> {
                activity?.runOnUiThread { onRestoreFinished(evt) }
                return
            }

            evt.isPaused() && currentFile?.fileId == evt.uuid -> {
                activity?.runOnUiThread {
                    onRestorePaused(evt)
                }

                return
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("NEED_REFRESH", needRefresh)
    }

    override fun onResume() {
        super.onResume()

        // Tells listeners that no video is playing; openFile sends true after it opens a video.
        val intent = Intent("PLAY_VIDEO")
        intent.putExtra("IS_PLAY_VIDEO_KEY", false)
        requireContext().sendBroadcast(intent)
    }

    override fun onFragmentResume() {
        TrackEvents.reportPageEvent(
            getPageType(), null, null, null, "2", "0",
            null, null, null, "FilePreview")
    }

    override fun onStop() {
        // Reported before super.onStop, with whether a preview was shown and the elapsed time.
        TrackEvents.reportPageEvent(
            getPageType(), null, if (previewAvailable) "1" else "0",
            null, "3", getElapsedTime(), null, null, null,
            "FilePreview"
        )
        super.onStop()
    }

    /**
     * Inflates one button per entry in iconResIds into the option row. The download button starts
     * hidden and, in the code shown, becomes visible only in PreviewWebViewClient after a
     * non-preview-host HTTP error. Buttons that don't apply to the space are hidden: a private
     * file hides share, while a normal file hides move and move out, leaving delete, share and
     * details visible at first.
     */
    private fun setupOptionButtons(root: View) {
        val container = root.findViewById<LinearLayoutCompat>(R.id.doc_preview_option_layout)

        iconResIds.indices.forEach { i ->
            val buttonRoot = layoutInflater
                .inflate(R.layout.zui_view_item_doc_option, container, false)

            // The first button's child views are kept so that progress updates can change its
            // label, icon and ring later.
            if (i == 0) {
                iconView = buttonRoot.findViewById(R.id.zui_view_item_doc_option_icon)
                titleView = buttonRoot.findViewById(R.id.zui_view_item_doc_option_title)
                progressView = buttonRoot.findViewById(R.id.zui_view_item_doc_option_progress)
                buttonRoot.visibility = View.GONE
                downloadView = buttonRoot
            }

            buttonRoot.findViewById<ImageView>(R.id.zui_view_item_doc_option_icon).setImageResource(iconResIds[i])
            buttonRoot.findViewById<TextView>(R.id.zui_view_item_doc_option_title).text = activity?.getString(textResIds[i])

            // Captures the loop index so that handleOption knows which action was tapped.
            buttonRoot.setOnClickListener { handleOption(buttonRoot, i) }

            // A zero width with weight 1 gives every visible button an equal share of the row.
            val params = LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                weight = 1.0f
            }

            container.addView(buttonRoot, params)

            // Visibility is set after addView, so hidden buttons stay in the layout as GONE.
            if (isPrivate) {
                if (i == 3) buttonRoot.visibility = View.GONE
            } else {
                if (i == 2 || i == 5) buttonRoot.visibility = View.GONE
            }
        }

        activity?.let { SystemUiUtils.setNavbarColor(it, it.getResources().getColor(R.color.zui_color_view_item_doc_option_background)) }
    }

    /**
     * Maps a button index to its action in the same order as iconResIds; an index outside 0 to 5
     * throws.
     */
    private fun handleOption(v: View, index: Int) {
        when (index) {
            0 -> {
                if (isPrivate) {
                    TrackEvents.reportFileEvent(
                        null, null, null, null, null, null,
                        "Privacy_Space_File_Option", null, "download"
                    )
                } else {
                    TrackEvents.reportFileEvent(
                        getPageType(), "FilePreviewOpenL", null,
                        null, null, null, "FilePreviewOpenL",
                        FileCategoryStats.getTypeName(currentFile!!.path)
                    )
                }

                // The title text decides the action: "download" starts a single-file download and
                // "open" opens the local copy; any other label, such as the downloading one, does
                // nothing.
                if (titleView?.text == activity?.getString(R.string.download_button_text)) {
                    TrackEvents.reportDownloadFile("single", "detail", "")
                    startDownLoad(arrayListOf(currentFile!!), -1, isPrivate)
                } else if (titleView?.text == activity?.getString(R.string.title_open)) {
                    openFile()
                }
                return
            }

            1 -> {
                if (currentFile != null) {
                    if (isPrivate) {
                        TrackEvents.reportFileEvent(
                            null, null, null, null, null, null,
                            "Privacy_Space_File_Option", null, "delete"
                        )

                        // In the private space, delete is carried out by moving the file out of
                        // the safe box rather than by deleteFilesAndCheck.
                        moveOutOfSafeBox(null, arrayListOf(currentFile!!))
                    } else {
                        deleteFilesAndCheck(
                            null,
                            arrayListOf(currentFile!!),
                            null,
                            javaClass.simpleName
                        )
                    }

                    TrackEvents.reportFileEvent(
                        getPageType(), "FilePreviewDelete", null,
                        null, null, null, "FilePreviewDelete",
                        FileCategoryStats.getTypeName(currentFile!!.path)
                    )
                } else {
                    AppLogger.error("PreviewDoc",
                        "delete currentLcgFile is null")
                }
                return
            }

            2 -> {
                TrackEvents.reportFileEvent(
                    null, null, null, null, null, null,
                    "Privacy_Space_File_Option", null, "move"
                )

                // Puts the current file on the cut list before the safe-box folder picker is
                // opened with the current file's id.
                val fileList = arrayListOf<LcgFile>()
                currentFile?.let(fileList::add)
                getFileOperations().cut(fileList)

                startSafeBoxPathSelect(1, currentFileId)
                return
            }

            3 -> {
                if (currentFile != null) {
                    showShareDialog(currentFile!!)
                    TrackEvents.reportFileEvent(
                        getPageType(), "FilePreviewShare", null,
                        null, null, null, "FilePreviewShare",
                        FileCategoryStats.getTypeName(currentFile!!.path)
                    )
                } else {
                    AppLogger.error("PreviewDoc",
                        "showDetails currentLcgFile is null")
                }
                return
            }

            4 -> {
                if (currentFile != null) {
                    showDetails(currentFile!!, isPrivate)
                    TrackEvents.reportFileEvent(
                        getPageType(), "FilePreviewDetail", null,
                        null, null, null, "FilePreviewDetail",
                        FileCategoryStats.getTypeName(currentFile!!.path)
                    )
                } else {
                    AppLogger.error("PreviewDoc",
                        "showDetails currentLcgFile is null")
                }
                return
            }

            5 -> {
                TrackEvents.reportFileEvent(
                    null, null, null, null, null, null,
                    "Privacy_Space_File_Option", null, "move_out"
                )

                // The actual transfer happens later in dealMoveOutCloud, when an event tagged with
                // TAG_MOVE_OUT arrives.
                startSelectModeActivity()
                return
            }

            else -> throw IllegalArgumentException("$v position $index do not define")
        }
    }

    /**
     * Mirrors the index-0 button and also checks titleView, not statusView, so both controls act
     * the same for a given download state.
     */
    private fun onProgressBarClick(view: View) {
        TrackEvents.reportFileEvent(
            getPageType(), "FilePreviewOpenL", null, null,
            null, null, "FilePreviewOpenL", FileCategoryStats.getTypeName(currentFile!!.path)
        )
        when {
            titleView?.text == activity?.getString(R.string.download_button_text) -> {
                TrackEvents.reportDownloadFile("single", "detail", "")
                startDownLoad(arrayListOf(currentFile!!), -1, isPrivate)
            }

            titleView?.text == activity?.getString(R.string.title_open) -> {
                openFile()
            }

            else -> {}
        }
    }

    /**
     * Opens ShareFragment as a dialog whose arguments carry a ShareEntry for this single file,
     * with OK and cancel buttons.
     */
    private fun showShareDialog(file: LcgFile) {
        val task = ShareFragment()
        var builder = TipDialogHost.Builder()
        builder = builder.setTitle(activity?.getString(R.string.share_button_text))
        builder = builder.setNegativeBtn(activity?.getString(R.string.cancel))
        builder.setPositiveBtn(activity?.getString(R.string.chat_offline_ok))
            .setParcelable(
                ShareEntry(
                    arrayListOf(file),
                    false,
                    7L,
                    type = "detail"
                )
            )
            .build().also { showDialogFragment(task, it) }
    }

    @SuppressLint("ResourceAsColor")
    private fun resetProgressView() {
        activity?.getResources()?.getColor(R.color.doc_preview_delete_button_text_color)?.let { statusView?.setTextColor(it) }
        statusView?.text = activity?.getString(R.string.title_open)
        progressBar?.progress = 0
        progressBar?.progressDrawable = activity?.getResources()?.getDrawable(R.drawable.doc_preview_unopen_refresh_background)
    }

    @SuppressLint("ResourceAsColor")
    private fun showCompleteView() {
        statusView?.text = activity?.getString(R.string.title_open)
        activity?.getResources()?.getColor(R.color.doc_preview_open_button_text_color)?.let { statusView?.setTextColor(it) }
        progressBar?.progressDrawable = activity?.getResources()?.getDrawable(R.drawable.doc_preview_refresh_background)
    }

    /**
     * State 1 means running in both update methods: example progress 35 gives a "35%" label and a
     * ring at 35.
     */
    private fun onRestoreProgress(evt: ProgressEvent) {
        updateIconProgress(1, evt.progress)
        updateProgressBar(1, evt.progress)
    }

    private fun onRestorePaused(evt: ProgressEvent) {
        // State 2 shows the paused drawable and the wait label on the bar, while the button's icon
        // is treated like running.
        updateIconProgress(2, evt.progress)
        updateProgressBar(2, evt.progress)
    }

    private fun onRestoreFinished(evt: ProgressEvent) {
        evt.status

        // State 0 with progress 100 switches both controls to "open".
        updateIconProgress(0, 100)
        updateProgressBar(0, 100)

        // The toast and the automatic open only happen while the fragment is resumed; otherwise
        // only the views are updated.
        if (isResumed) {
            ToastUtil.showToastMessage(context, activity?.getString(R.string.safebox_download_success_message, currentFile?.name))
            openFile()
        }
    }

    /**
     * Only acts while the title is visible. State 0 with progress 100 or more shows "open" with
     * the open icon; state 0 below 100 shows "download"; any other state hides the icon, shows the
     * ring and sets it to the progress, so state 1 at 40 gives a 40 ring.
     */
    private fun updateIconProgress(state: Int, progress: Int) {
        if (titleView?.visibility == View.VISIBLE) {
            if (state == 0) {
                if (progress >= 100) {
                    titleView?.text = activity?.getString(R.string.title_open)
                    iconView?.visibility = View.VISIBLE
                    progressView?.visibility = View.GONE
                    iconView?.setImageResource(R.drawable.zui_view_item_ic_open)
                } else {
                    titleView?.text = activity?.getString(R.string.download_button_text)
                    iconView?.setImageResource(R.drawable.zui_view_item_ic_download)
                    iconView?.visibility = View.VISIBLE
                    progressView?.visibility = View.GONE
                }
            } else {
                titleView?.text = activity?.getString(R.string.doc_preview_progress_downloading_tv)
                iconView?.visibility = View.GONE
                progressView?.visibility = View.VISIBLE
                progressView?.setProgress(progress.toDouble())
            }
        }
    }

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    private fun updateProgressBar(state: Int, progress: Int) {
        if (progressBar?.visibility == View.VISIBLE) {
            when (state) {
                0 -> {
                    if (progress >= 100) {
                        showCompleteView()
                    } else {
                        resetProgressView()
                    }
                }

                2 -> {
                    progressBar?.progressDrawable = activity?.getResources()?.getDrawable(R.drawable.doc_preview_pausing_background)
                    progressBar?.progress = progress
                    activity?.getResources()?.getColor(R.color.doc_preview_download_text_color)?.let { statusView?.setTextColor(it) }
                    statusView?.text = activity?.getString(R.string.doc_preview_progress_wait_tv)
                }

                else -> {
                    activity?.getResources()?.getColor(R.color.doc_preview_normal_progress_text_color)?.let { statusView?.setTextColor(it) }

                    // Shows the raw integer with a percent sign, for example 35 becomes "35%".
                    statusView?.text = "$progress%"
                    progressBar?.progressDrawable = activity?.getResources()?.getDrawable(R.drawable.doc_preview_unopen_refresh_background)
                    progressBar?.progress = progress
                }
            }
        }
    }

    /**
     * Resolves the file's local path through the view model and opens it with fallbacks; a video
     * path passes the file name to the opener and any other passes an empty string.
     */
    private fun openFile() {
        if (currentFile != null) {
            val destFilePath = cloudViewModel.getFilePath(currentFile!!)
            val openCallback = if (FileUtils.isVideoFile(destFilePath)) {
                currentFile!!.name
            } else {
                ""
            }
            val ret = FileOpener.getInstance().openFileWithFallbacks(activity, destFilePath, openCallback) { onOpenCancelled(destFilePath) }
            // The playing broadcast is only sent if the opener reported success for a video.
            if (ret && FileUtils.isVideoFile(destFilePath)) {
                val intent = Intent("PLAY_VIDEO")
                intent.putExtra("IS_PLAY_VIDEO_KEY", true)
                requireContext().sendBroadcast(intent)
            }
            LogUtil.d("PreviewDoc", "open $destFilePath ret $ret")
        } else {
            AppLogger.error("PreviewDoc",
                "openFile currentLcgFile is null")
        }
    }

    private fun onOpenCancelled(destFilePath: String) {
        LogUtil.d("PreviewDoc", "open $destFilePath cancel")
    }

    /**
     * Makes fileList[index] current and derives both controls' states from it: a running task
     * gives state 1, otherwise 0, and the progress is 100 when the view model calls it a cloud
     * file, else 0. Example: a cloud file with no task gives state 0 and progress 100, so the
     * button reads "open".
     */
    private fun selectFile(index: Int) {
        currentFile = fileList[index]
        activity?.title = currentFile?.name
        updateIconProgress(if (isTaskRunning(currentFile!!)) 1 else 0, if (cloudViewModel.isCloudFile(currentFile!!)) 100 else 0)

        updateProgressBar(if (isTaskRunning(currentFile!!)) 1 else 0,  if (cloudViewModel.isCloudFile(currentFile!!)) 100 else 0)

        LogUtil.d("PreviewDoc", "selectedFile $index ${currentFile?.name}")
    }

    fun goBack() {
        // Pops synchronously, so the fragment is off the stack when this returns.
        parentFragmentManager.popBackStackImmediate()
    }

    /**
     * Handles the user-id result. On success it stores the id that buildPreviewUrl needs,
     * configures the WebView before anything is loaded, and selects the first file.
     */
    private fun onPreviewReady(result: Resource<String>) {
        when (result) {
            is Resource.Success -> {
                userId = result.data
                val webView = getCachedView(R.id.doc_preview_webview) as WebView
                configureWebView(webView, viewHolder)
                selectFile(0)

                // A private file gets its preview address through refreshInfo and pathLiveData
                // instead of a URL built here.
                if (isPrivate) {
                    cloudViewModel.refreshInfo(currentFile!!, true)
                } else {
                    (getCachedView(R.id.doc_preview_webview) as WebView).loadUrl(buildPreviewUrl(currentFile!!))
                    cloudViewModel.queryPreviewChildFiles(currentFile!!, needRefresh)
                }
            }

            else -> {
                // Any non-success result is only logged.
                AppLogger.error("PermissionActivity", "userid $result")
            }
        }
    }

    /**
     * On success, loads the URL it carries, if any, and then queries child files. On failure, the
     * empty view replaces the WebView, the download button is hidden and the preview is marked
     * unavailable for the stop report.
     */
    private fun onPreviewResult(result: Resource<String>) {
        if (result is Resource.Success) {
            val previewUrl = result.data
            previewUrl?.let {
                (getCachedView(R.id.doc_preview_webview) as WebView).loadUrl(it)
            }
            cloudViewModel.queryPreviewChildFiles(currentFile!!, needRefresh)
        } else {
            viewHolder?.getEmptyView()?.setVisibility(View.VISIBLE)
            viewHolder?.getWebView()?.setVisibility(View.GONE)
            downloadView.visibility = View.GONE
            previewAvailable = false
        }
    }

    private fun updateChildFiles(result: Resource<List<LcgFile>>) {
        if (result is Resource.Success) {
            // Replaces the list in place only when data is non-null; a success without data keeps
            // the previous list.
            result.data?.let { fileList.apply { clear(); addAll(it) } }

            // Reset even when data was null, so the next query does not force a refresh.
            needRefresh = false
        } else {
            AppLogger.error("PermissionActivity", "queryChildFiles $result")
        }
    }

    /**
     * Sets up the WebView for the preview page. JavaScript, DOM storage and file access are on,
     * caching is off, zoom support is disabled and multiple windows are refused, and a
     * PreviewWebViewClient is attached to report load failures back to this fragment.
     */
    private fun configureWebView(webView: WebView, holder: ViewHolder?) {
        with(webView) {
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
            settings.apply {
                javaScriptEnabled = true
                allowFileAccess = true
                savePassword = false
                useWideViewPort = true
                loadWithOverviewMode = true
                saveFormData = true
                builtInZoomControls = true
                domStorageEnabled = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportMultipleWindows(false)
                setSupportZoom(false)
            }
            isVerticalScrollBarEnabled = true
            // The client holds a reference to this fragment so that it can hide the download
            // button and update previewAvailable.
            webViewClient = PreviewWebViewClient(holder, this@DocPreviewFragment)
        }
    }

    /**
     * Builds the preview request URL: a private file is identified by its id alone plus a privacy
     * source parameter, while other files combine the stored userId with the fileId.
     */
    private fun buildPreviewUrl(lcgFile: LcgFile): String {
        if (isPrivate)
            return "https://docs-api.example/clouddiskapi/v1/queryDocPreviewUrl?id=${lcgFile.fileId}&x-app-from=clouddisk-privacy"

        return "https://docs-api.example/clouddiskapi/v1/docPreview?userId=$userId&fileId=${lcgFile.fileId}"
    }

    /**
     * Called from onCreateView, so it needs an attached activity.
     */
    private fun createProgressDialog() {
        progressDialog = ProgressDialogX(activity).apply {
            setCanceledOnTouchOutside(false)
            create()
        }
    }

    /**
     * Watches the preview page load; HTTP errors switch between showing the empty view and
     * exposing the download button, based on which host failed.
     */
    private class PreviewWebViewClient(private val holder: ViewHolder?, private val fragment: DocPreviewFragment) : WebViewClient() {

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)

            AppLogger.error("PreviewDoc", "onReceivedHttpError ${view?.url} ${errorResponse?.statusCode}")
            // An error from the preview service means the document cannot be previewed
            if (view?.url?.startsWith("https://docs-api.example") == true) {
                holder?.getEmptyView()?.visibility = View.VISIBLE
                holder?.getWebView()?.visibility = View.GONE
                fragment.downloadView.visibility = View.GONE
                fragment.previewAvailable = false
            } else {
                fragment.downloadView.visibility = View.VISIBLE
                fragment.previewAvailable = true
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            AppLogger.error("PreviewDoc", "onPageFinished $url")
            holder?.getEmptyView()?.visibility

            // With LOAD_NO_CACHE already set, clearing the cache after each page keeps preview
            // content from being kept between loads.
            view?.clearCache(true)
        }

        /**
         * Only logs the URL; the default handling is kept.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            LogUtil.i("PreviewDoc", "shouldOverrideUrlLoading url:$url")
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            AppLogger.error("PreviewDoc", "onPageStarted $url")
        }
    }

    /**
     * Wraps the content layout only to reach the WebView and its empty-state view; it is never
     * bound to a RecyclerView here.
     */
    class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        private val webView: WebView = root.findViewById(R.id.doc_preview_webview)
        private val emptyView: View = root.findViewById(R.id.doc_preview_empty)

        fun getEmptyView(): View {
            return emptyView
        }

        fun getWebView(): WebView {
            return webView
        }
    }

    companion object {
        /**
         * Substrings matched against event-bus tags in dealMoveOutCloud: a move-out request, and a
         * success message carrying the moved ids.
         */
        private const val TAG_MOVE_OUT = "safebox_move_out_cloud"
        private const val TAG_MOVE_OUT_SUS = "safebox_move_sus"
    }

    /**
     * Null only when there is no current file; passed to the safe-box path picker.
     */
    private val currentFileId: String?
        get() = currentFile?.fileId

    /**
     * Backing map for getCachedView, keyed by view id; emptied whenever the view is destroyed.
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()
}
