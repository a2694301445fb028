/*
 * Fragment page that lists the cloud drive's folders and files in a multi-select grid, so the user
 * can pick items to move into the privacy space. Navigation goes through openFolder, which records
 * the folder, updates the path bar and title, and calls loadContent. loadContent checks network
 * and online state, then asks cloudViewModel for the folder's children, and onSubFoldersResult
 * fills the adapter, refreshes the empty views and, on the first load, switches into edit mode.
 * Lookups by path string go through cloudViewModel.loadLcgFileByPath, whose result reaches
 * onLoadedFileResult and again ends in openFolder. backStack keeps visited folders ordered by
 * depth for back and path-bar navigation. Task-center progress events update item progress,
 * throttle adapter redraws and schedule delayed reloads, and the select bar's confirm gathers the
 * checked rows and launches the migration flow.
 */
package com.syteza.filemanager.cloud

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.cloud.view.LcgFilesAdapter
import com.syteza.filemanager.cloud.view.SelectFileView
import com.syteza.filemanager.latest.util.LatestPrefs
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceActivity
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncAdapter
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.SortHelper
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.resetLiveDataVersion
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.InterceptFrameLayout
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.utils.net.Networks
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedList
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 隐私空间 内云移动
 */
class PrivacyCLoudMoveFragment : NStorageDetailFragment(), SelectFileView.SelectFileCallbacks,
    ImagePreviewTransitionDelegate {
    /**
     * Page tag "in"; onMoveToPrivacySpace passes the same string as a tracking field.
     */
    override fun getFromPage(): String {
        return "in"

    }

    override fun needMediaScan(): Boolean {
        return true
    }

    private lateinit var contentGrid: FmGridView
    private var titleView: TextView? = null
    private var doneView: TextView? = null
    private var actionModeBar: View? = null
    private var contentAdapter: LcgFilesAdapter? = null
    private lateinit var netErrorView: View
    /**
     * Folder whose children are shown. It is null until onCreateView opens the saved folder or the
     * drive root. Root folders get no backStack entry, and the path bar is disabled for them.
     */
    private var currentFolder: LcgFile? = null
    private lateinit var loadingBar: LoadingView
    private lateinit var emptyViewMain: View
    private lateinit var emptyViewSub: View
    private lateinit var offlineView: View
    /**
     * Mutable copy of the last loaded child list. updateUI removes pasted entries from it and
     * pushes it back to the adapter without a network reload.
     */
    private var subFolders: MutableList<LcgFile>? = null
    private var taskViewModel: TaskViewModel? = null
    private var navPathBar: PathNaviBar? = null
    /**
     * Set by enterEditMode and never cleared in this class. While it is true, taps on files toggle
     * their checks instead of opening them, and updateSelectButton keeps the path bar disabled.
     */
    private var isEdit = false
    /**
     * Flips after the first successful load, so edit mode and restored checks happen only once;
     * every later load clears all checks instead.
     */
    private var initialized = false
    /**
     * Consumed by refreshEmptyState, which scrolls the grid to the top once and then clears the
     * flag. onCreate restores it from saved state, and loadContent overwrites it.
     */
    private var scrollToTop = true
    /**
     * Default sort handed to the adapter by applySort in onCreateView. onSortChanged resets these
     * two fields to time ascending.
     */
    private var sortBy = SortHelper.SortBy.Time
    private var sortAscending = true
    /**
     * Wall-clock time of the last immediate adapter redraw. notifyAdapterThrottled uses it so
     * immediate redraws are more than a second apart; events inside that window post one trailing
     * redraw instead.
     */
    private var lastNotifyTime: Long = 0
    /**
     * Source paths of downloads reported by onDownloadStarted; entries are only ever added to this
     * set.
     */
    private val syncedPaths: MutableSet<String> = HashSet()
    /**
     * Visited non-root directories, ordered from shallow to deep by cacheFileLink.
     * backupToParentFolder and popToPath look up a parent by index here before falling back to a
     * lookup by path.
     */
    private val backStack = LinkedList<LcgFile>()
    /**
     * Redraw run either directly or after a delay by notifyAdapterThrottled. It posts to the UI
     * thread through the activity, so it does nothing once the fragment has no activity.
     */
    private val pendingNotifyAdapterTask = Runnable {
        AppLogger.debug(TAG, " pendingNotifyRunnable start----------->")
        activity?.let {
            it.runOnUiThread { contentAdapter?.notifyDataSetChanged() }
        }
    }
    private var mSelectFileView: SelectFileView? = null
    private var loading = false
    /**
     * Delayed quiet reload scheduled by scheduleRefresh after a finished backup. The liveness
     * check covers an activity that died during the one-second delay.
     */
    private val pendingRefreshContentTask = Runnable {
        AppLogger.debug(TAG, "need refresh content pendingLoadSubFolder start----------->")
        if (isActivityAlive()) {
            loadContent(false, false, true, false)
        }
    }

    // 保存位置相关状态
    private var pendingScrollPosition = -1 // 记录待滚动的位置

    override fun onOperationItemChecked(position: Int, baseFileInfo: BaseFileInfo) {
    }

    @Override
    override fun onImageTransitionEnd(finishPosition: Int, baseFileInfo: BaseFileInfo) {
        // Nothing is restored unless onImageTransitionStart recorded a row. The grid only has
        // child views for visible rows, so the child index is the adapter position minus the first
        // visible position; for example, position 12 with first visible 10 is child 2.
        if (pendingScrollPosition == -1) return
        val firstVisible = contentGrid.getFirstVisiblePosition()
        val index = pendingScrollPosition - firstVisible
        var view: View? = null
        if (index >= 0) {
            view = contentGrid.getChildAt(index)
        }
        // If the row is off screen, the pending position stays set, so a later call can still
        // restore it.
        if (view == null) {
            return
        }
        // Shows the selection box again that scrollToItem hid at transition start, then clears the
        // pending position so the next transition starts fresh.
        contentAdapter!!.showSelectionBox(view)
        pendingScrollPosition = -1
    }

    @Override
    override fun getTransitionInfo(
        position: Int,
        baseFileInfo: BaseFileInfo
    ): ImagePreviewTransitionDelegate.ImageTransition? {
        // Same child lookup as onImageTransitionEnd. Null means no row is pending or its view is
        // not on screen; otherwise the adapter supplies the preview bounds for that view.
        if (pendingScrollPosition == -1) return null
        val firstVisible = contentGrid.getFirstVisiblePosition()
        val index = pendingScrollPosition - firstVisible
        var view: View? = null
        if (index >= 0) {
            view = contentGrid.getChildAt(index)
        }
        if (view == null) return null
        return contentAdapter!!.getImagePreviewBounds(view)
    }

    @Override
    override fun getCurrentPath(): String {
        return "PrivacyCLoudMove"
    }

    @Override
    override fun getCurrentFile2(): LcgFile? {
        // The reported current file is always the drive root, not currentFolder.
        return SyncHolder.lcgDisk?.fetchRoot()
    }

    @Override
    override fun getListView2(): FmGridView? {
        // Returns null before onCreateView has inflated the grid, since reading an uninitialized
        // lateinit would throw.
        return if (::contentGrid.isInitialized) contentGrid else null
    }

    @Override
    override fun getPageType(): String {
        // Page type "11" matches the source page that openItemAt passes to openFile.
        return "11"
    }

    @Override
    override fun onSelectFileVisibility(visibility: Boolean) {

    }

    @Override
    override fun updateUI(taskType: Int, isMove: Boolean, file: Collection<LcgFile>?) {
        // Only move results are handled here; other task results fall through with no effect.
        if (isMove) {
            if (taskType == 11) {
                // 粘贴
                scrollToTop = false
                ToastUtils.showToast(context, R.string.paste_succes)
            }
            // When task 11 reports files, the moved entries are removed from subFolders by LcgFile
            // equality and the adapter gets the shortened array directly. Any other move reloads
            // the current folder without a spinner.
            if (taskType == 11 && file != null && !file.isEmpty()) {
                // 刷新子目录
                for (entry in file) {
                    subFolders?.remove(entry)
                }
                if (contentAdapter != null) {
                    contentAdapter!!.setFiles(if (subFolders == null) null else subFolders!!.toTypedArray())
                }
                refreshEmptyState()
            } else {
                loadContent(false, false, false, false)
            }
        }
    }

    @Override
    override fun isSafeBoxPage(): Boolean {
        // True when there is no adapter yet or the adapter has no rows.
        return contentAdapter?.isEmpty ?: true
    }

    @Override
    override fun getSelectedItems(type: Int): List<Any>? {
        // Only selection type 2 is answered, with the files gathered by the last
        // onMoveToPrivacySpace call; the select bar on this page is built with mode 2.
        if (type == 2) {
            return selectedFiles
        } else {
            return null
        }

    }

    /**
     * Rebuilt from scratch on each confirm by onMoveToPrivacySpace and read back through
     * getSelectedItems(2). selectedPaths is filled in step with it.
     */
    private val selectedFiles = ArrayList<LcgFile>()

    private val selectedPaths = ArrayList<String>()

    @Override
    override fun onBackPressedIntercepted(): Boolean {
        // Back is swallowed while a load is running. Otherwise it first tries to go up one folder,
        // and only at the root does it return to PrivacySpaceActivity. CLEAR_TOP with SINGLE_TOP
        // brings an existing instance forward instead of stacking a new one.
        if (loading) return true
        val backupToParentFolder = backupToParentFolder()
        if (backupToParentFolder) {
            return true
        }
        val activity = requireActivity()
        // Returning false lets the default back handling run when the activity is already going
        // away.
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        val intent = Intent(
            getActivity(),
            PrivacySpaceActivity::class.java
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        return true
    }

    private fun backupToParentFolder(): Boolean {
        // At the root, or with no folder yet, this returns false so the caller leaves the page.
        if (currentFolder == null || currentFolder!!.isRoot)
            return false
        else {
            // Fast path: if the entry just before the current folder in backStack has exactly the
            // parent path, it is reopened without a lookup. For example, current "/a/b" with
            // backStack [/a, /a/b] finds "/a" at index 0.
            val backFolderIndex = backStack.indexOf(currentFolder!!)
            if (backFolderIndex > 0) {
                val parentFolder = backStack.get(backFolderIndex - 1)
                // The parent path is everything before the last slash. A path with no slash uses
                // its full length, which gives the path itself.
                var index = currentFolder!!.path.lastIndexOf("/")

                if (index < 0) {
                    index = currentFolder!!.path.length
                }
                val parentFolderPath = currentFolder!!.path.substring(0, index)

                if (parentFolder.path == parentFolderPath) {
                    AppLogger.debug(
                        TAG,
                        "backupToParentFolder parent maybe exit "
                    )

                    openFolder(backStack.get(backFolderIndex - 1))
                    return true

                } else if (parentFolderPath.length == 0) {
                    AppLogger.debug(
                        TAG,
                        "backupToParentFolder rootfile1 "
                    )

                    openFolder(SyncHolder.lcgDisk!!.fetchRoot())
                    return true
                }
            }

            // Slow path when backStack cannot supply the parent: the same parent path is computed
            // and resolved through cloudViewModel, and the result arrives in onLoadedFileResult.
            // An empty parent path opens the root before that lookup is requested.
            var index = currentFolder!!.path.lastIndexOf("/")

            if (index < 0) {
                index = currentFolder!!.path.length
            }
            val parentFolderPath = currentFolder!!.path.substring(0, index)

            if (parentFolderPath.isEmpty()) {
                AppLogger.debug(
                    TAG,
                    "backupToParentFolder rootfile "
                )

                openFolder(SyncHolder.lcgDisk!!.fetchRoot())
            }

            loadFolder(parentFolderPath)
            return true
        }
    }

    /**
     * Shows the spinner until onLoadedFileResult clears it. While it shows, back is blocked and
     * the path bar is disabled.
     */
    private fun loadFolder(parentFolderPath: String) {
        setLoadingState(true)
        cloudViewModel.loadLcgFileByPath(parentFolderPath)
    }

    @Override
    override fun onAccountLogout() {
        // Shows a toast and tracks the logout; the list is left as it is.
        if (!isActivityAlive()) {
            return
        }
        ToastUtils.showToast(context, R.string.privacy_error_status)
        reportLoginStatus(false)
    }

    @Override
    override fun getActionBarTitle(): String {
        // The drive name is shown both before any folder is open and at the root; deeper folders
        // show their own name.
        return if (currentFolder == null) {
            getString(R.string.cloud_space)
        } else {
            if (currentFolder!!.isRoot) getString(R.string.cloud_space) else currentFolder!!.name
        }
    }

    @Override
    override fun onDeleteFinished() {
        // This can arrive before the view exists, and the lateinit check avoids touching an
        // uninitialized grid. When logged in, it reloads quietly and clears the flag, so onResume
        // and setUserVisibleHint do not reload a second time.
        if (!::contentGrid.isInitialized) {
            return
        }
        if (LsfWrapper.isLoggedIn()) {
            loadContent(false, false, false, true)
            setFlagOne(false)
        }
    }

    override fun onCheckAccountFailed(
        delCommandId: Int,
        delErrorCause: String?
    ) {
        if (!isActivityAlive()) {
            return
        }
        // Command id 2 fails without a toast, but every failure is still tracked as logged out.
        if (delCommandId != 2) {
            ToastUtils.showToast(context, R.string.privacy_error_status)
        }
        reportLoginStatus(false)
    }

    @Override
    override fun refreshList() {
    }

    @Override
    override fun onImageTransitionStart(id: Int, baseFileInfo: BaseFileInfo) {
        // Records the position before scrolling so getTransitionInfo and onImageTransitionEnd can find
        // the row.
        val position = contentAdapter!!.indexOfFile((baseFileInfo))
        // A file that is not in the adapter's list leaves the pending position untouched and
        // scrolls nothing.
        if (position == -1) return
        pendingScrollPosition = position
        // 滚动到目标位置
        if (position < contentGrid.getFirstVisiblePosition()) {
            contentGrid.setSelection(position);
        } else if (position > contentGrid.getLastVisiblePosition()) {

            contentGrid.setSelection(position)
        }

        // The child lookup is posted 50 ms later, after the grid has had a layout pass for the new
        // selection; an immediate lookup could miss the child.
        contentGrid.postDelayed({
            scrollToItem(position)

        }, 50);


    }

    /**
     * Hides the row's selection box if its view is on screen; onImageTransitionEnd shows it again.
     */
    private fun scrollToItem(position: Int) {
        val view = contentGrid.getChildAt(position - contentGrid.getFirstVisiblePosition());
        if (view == null) return
        contentAdapter!!.hideSelectionBox(view);
    }

    @Override
    override fun onAutoBackupResult(dataType: String, errorCode: Int, results: ArrayList<String>?) {
        // Only "CLOUD" together with error code 20026 is acted on. It is handed to showTaskResult
        // as a private backup, which leaves for the privacy space.
        if (dataType == "CLOUD" && errorCode == 20026) {
            showTaskResult(TaskHolder.TaskType.PRIVATE_BACK)
        }
    }

    @Override
    override fun onSortChanged(sortType: Sort.SortType, orderType: Sort.OrderType) {
        // The fields are reset to time ascending whatever sort and order are passed. Nothing is
        // re-sorted here; only applySort sorts the adapter.
        sortBy = SortHelper.SortBy.Time
        sortAscending = true
    }

    @Override
    override fun onFileSelected(lcgFile: LcgFile) {

    }

    // The select bar's confirm (mode 2) is this page's move into the privacy space.
    override fun onConfirmRequested() {
        onMoveToPrivacySpace()
    }

    @Override
    override fun onAccountChecked(uuid: String?, taskName: String?) {
        if (!isActivityAlive()) {
            return
        }
        AppLogger.warnAgain(
            TAG,
            " checkLoginStatus loginCallback onSuccess ------------------>" + LsfWrapper.isOnline(activity)
        )
        if (!LsfWrapper.isOnline(activity)) {
            requestLogin()
        } else {
            ThreadUtils.runOnBackground { startSync() }
            contentAdapter?.release()
            reportLoginStatus(true)
            loadContent(true, false, false, true)
        }
    }

    /**
     * Only PRIVATE_BACK is handled. The privacy space activity is brought forward and this
     * activity finishes, so the move page does not stay behind it.
     */
    override fun showTaskResult(taskType: TaskHolder.TaskType) {
        if (!isActivityAlive()) {
            return
        }
        if (taskType == TaskHolder.TaskType.PRIVATE_BACK) {
            val intent = Intent(
                getActivity(),
                PrivacySpaceActivity::class.java
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            requireActivity().finish()
        }
    }

    @Override
    override fun onDownloadStarted(syncData: Collection<SyncData<LcgFile, String>>) {
        for (data in syncData) {
            syncedPaths.add(data.source.path)
        }
    }

    override fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        // The finally block runs even if the base handling throws. The login LiveData is reset for
        // this view owner and observed again, so the next state change comes back here.
        try {
            super.onCheckAccountResult(state)
        } finally {
            taskViewModel?.loginStates?.resetLiveData(viewLifecycleOwner)
            taskViewModel?.loginStates?.observe(
                getViewLifecycleOwner(),
                Observer<BaseViewModel.LoginState> { loginState ->
                    onCheckAccountResult(loginState)
                })
        }
    }

    private fun reportLoginStatus(status: Boolean) {
        TrackEvents.reportInfoU(if (status) "T" else "F")
    }

    override fun getTitleResId(): Int {
        return R.string.cloud_space
    }

    @Override
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the page is shown again, the count of running file tasks is queried afresh.
        if (!hidden) {
            setHomeAsUpEnabled(false)
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Only the scroll flag is restored here; the folder and sort are read back in
        // onCreateView.
        if (savedInstanceState != null) {
            scrollToTop = savedInstanceState.getBoolean(SCROLL_TO_TOP, true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Builds the whole page: an adapter over cloudViewModel's thumbnail cache, the
        // multi-choice grid with its handlers, the select bar and the path bar. It then opens the
        // saved folder or the drive root. The adapter's selected ids come from collectDeleteIds
        // and mark rows that ignore clicks and long clicks.
        val view = inflater.inflate(R.layout.fragment_lcg_file_grid, container, false)
        if (view != null) {
            actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar)
            titleView = view.findViewById(R.id.action_bar_title)
            titleView?.setText(requireActivity().getString(R.string.choose_cloud_space))
            doneView = view.findViewById(R.id.select_all)
            // Select all flips allChecked and sets every enabled row to match, without clearing
            // existing choices first.
            doneView?.setOnClickListener { v: View? ->
                allChecked = !allChecked
                setAllItemsChecked(allChecked, false)
            }
            // Cancel finishes the whole activity, not just this fragment.
            view.findViewById<View>(R.id.cancel_tv).setOnClickListener { v: View? ->
                requireActivity().finish()
            }
            loadingBar = view.findViewById<LoadingView>(R.id.loading_bar)
            offlineView = view.findViewById<View>(R.id.cloud_file_offline)
            netErrorView = view.findViewById<View>(R.id.cloud_file_net_error)
            contentGrid = view.findViewById<FmGridView>(R.id.cloud_main_gv)
            emptyViewMain = view.findViewById<View>(R.id.cloud_main_file_empty)
            emptyViewSub = view.findViewById<View>(R.id.cloud_sub_file_empty)
            contentAdapter = LcgFilesAdapter(
                contentGrid, cloudViewModel.thumbnailCache
            )
            contentAdapter!!.setSelectedIds(collectDeleteIds())
            contentGrid.setAdapter(contentAdapter?.applyViewStyle(LcgFilesAdapter.ViewStyle.LIST_VIEW))
            // The sort type is restored by enum name, and valueOf throws on a name the enum does
            // not have. The local sortBy shadows the field, so the field keeps its default.
            val sortTypeStr: String = savedInstanceState?.getString(SORT_TYPE, sortBy.name) ?: sortBy.name
            val sortBy = SortHelper.SortBy.valueOf(sortTypeStr)
            var folder: LcgFile? = null
            if (savedInstanceState != null) {
                folder = savedInstanceState.getParcelable<LcgFile>(BEGIN_PATH)
            }
            // Without saved state, or when no folder was saved, the drive root is opened;
            // SyncHolder.lcgDisk must already be set at this point.
            if (folder == null) {
                folder = SyncHolder.lcgDisk!!.fetchRoot()
            }
            applySort(sortBy, sortAscending)
            mSelectFileView =
                SelectFileView(this, this, view, 2)
            val selectedHint =
                view.getResources()
                    .getString(R.string.privacy_space_move_cloud_dir)
            mSelectFileView!!.setSelectedPath(selectedHint)
            contentGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE)
            // Rows whose files are in the adapter's selected set ignore taps. Outside edit mode, a
            // tap opens the item. In edit mode, a tap on a file toggles its check. A tap on a
            // folder toggles only when it starts in the row's click-start region; otherwise all
            // checks are cleared and the folder is opened.
            contentGrid.setOnItemClickListener { parent, itemView, position, id ->
                val locked = contentAdapter?.let { it.isSelected(it.getItem(position) as LcgFile) }
                if (locked!!) {
                    return@setOnItemClickListener
                }

                if (!isEdit) {
                    openItemAt(position)
                } else {
                    val lcgFile = contentAdapter?.getItem(position) as LcgFile
                    // 勾选目录
                    if (lcgFile.isDirectory) {
                        if (itemView is InterceptFrameLayout && itemView.isClickStartRegion()) {
                            toggleItemChecked(position, id)
                            return@setOnItemClickListener
                        }
                        // Choices are positional, so they are cleared before the next folder's
                        // list replaces the rows.
                        contentGrid.clearChoices()
                        updateCheckState()
                        openItemAt(position)
                        return@setOnItemClickListener
                    }
                    toggleItemChecked(position, id)
                }

            }
            contentGrid.setOnItemSelectedListener(ItemSelectedListener())
            // If not already editing, a long click enters edit mode with only the pressed row
            // checked. It consumes the event on every path.
            contentGrid.setOnItemLongClickListener { parent, itemView, position, id ->
                val locked = contentAdapter?.let { it.isSelected(it.getItem(position) as LcgFile) }
                if (locked!!) {
                    return@setOnItemLongClickListener true
                }
                if (contentGrid.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE && !isEdit) {
                    enterEditMode()
                    contentGrid.clearChoices()
                    contentGrid.setItemChecked(position, true)
                    onItemSelectionChanged(position, id, true)
                }
                true
            }
            // Per-row check changes from the grid's multi-choice mode are routed to
            // onItemSelectionChanged.
            contentGrid.setFmMultiChoiceModeListener { position, id, checked ->
                onItemSelectionChanged(
                    position, id, checked
                )
            }
            navPathBar = view.findViewById<PathNaviBar>(R.id.top_nav)
            navPathBar?.setHome(getString(R.string.prv_home_name))
            // Taps on a path segment go to popToPath with that segment's path, and a tap on home
            // goes there with "/".
            navPathBar?.setNavPathChangeListener { path, position ->
                popToPath(path)

            }
            navPathBar?.setHomeClickCallBack { popToPath("/") }
            navPathBar?.setPinRoot(false)
            // Opening the first folder triggers the first load; its result later switches the page
            // into edit mode through onContentLoaded.
            openFolder(folder, true)
        } else {
            return null
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each observer hands its results to a single handler: login states to
        // onCheckAccountResult, child lists to onSubFoldersResult and path lookups to
        // onLoadedFileResult. All three follow the view lifecycle. The fragment is also bound as
        // the image preview delegate.
        taskViewModel = getViewModel(TaskViewModel::class, null, null) as TaskViewModel?
        taskViewModel?.loginStates?.observe(
            getViewLifecycleOwner(),
            Observer<BaseViewModel.LoginState> { state ->
                onCheckAccountResult(state)
            })
        cloudViewModel.subFolderLiveData.resetLiveDataVersion()
        cloudViewModel.loadedFileLiveData.resetLiveDataVersion()
        cloudViewModel.subFolderLiveData.observe(
            getViewLifecycleOwner(),
            Observer<Resource<CloudViewModel.SubFolderResult>> { result ->
                onSubFoldersResult(result)
            })
        cloudViewModel.loadedFileLiveData.observe(
            getViewLifecycleOwner(),
            Observer<Resource<LcgFile>> { result ->
                onLoadedFileResult(result)
            })
        ImageFileJumpManager.bindDelegate(this)
    }

    private fun onSubFoldersResult(result: Resource<CloudViewModel.SubFolderResult>) {
        // On success the child list is kept twice: as a mutable copy in subFolders for local
        // edits, and as an array in the adapter. When the result asks for it, task progress events
        // are pushed at once. After that, the empty state and first-load handling run.
        if (result is Resource.Success) {
            val subFolderResult = result.data!!
            subFolders = subFolderResult.files?.toMutableList()
            if (contentAdapter != null) {
                contentAdapter!!.setFiles(subFolderResult.files?.toTypedArray())
            }
            if (subFolderResult.needRefreshTasks) {
                ProgressEventHelper.notifyTaskEventImmediately()
            }
            refreshEmptyState()
            onContentLoaded()
        } else if (result is Resource.Failure) {
            // A failure shows the error state only when there is no network; other failures leave
            // the current view as it is. The spinner is cleared for every kind of result.
            if (!Networks.isNetworkAvailable(getContext())) {
                showErrorState(true)
            }
        } else {
            AppLogger.error(
                TAG,
                "onLoadSubFoldersResult do not support progress"
            )
        }
        setLoadingState(false)
    }

    private fun onLoadedFileResult(result: Resource<LcgFile>) {
        if (result is Resource.Success) {
            val file = result.data
            // A null result keeps the current folder, opens nothing and only clears loading.
            currentFolder = file ?: currentFolder
            if (file != null) {
                openFolder(file)
            } else {
                setLoadingState(false)
            }
        } else if (result is Resource.Failure) {
            setLoadingState(false)
            if (!Networks.isNetworkAvailable(getContext())) {
                showErrorState(true)
            }
        } else {
            setLoadingState(false)
            if (!Networks.isNetworkAvailable(getContext())) {
                showErrorState(true)
            }
            AppLogger.error(TAG, "LoadLcgFileByPathResult error")
        }
    }

    private fun requestLogin() {
        // Where accounts are supported, GET_ACCOUNTS is requested first and onPermissionResult
        // continues with the account check; otherwise the check through cloudViewModel starts at
        // once.
        if (PermissionHelper.isAccountSupported(activity)) {
            requestPermissions(arrayOf("android.permission.GET_ACCOUNTS"), false)
        } else {
            cloudViewModel.checkAccountLoginState()
        }
    }

    override fun onPermissionResult(
        array: Array<String>,
        granted: Array<Boolean>
    ) {
        super.onPermissionResult(array, granted)
        // Any denied entry stops here; only an all-granted result moves on to the login check.
        if (array.contains("android.permission.GET_ACCOUNTS")) {
            for (result in granted) {
                if (!result) {
                    return
                }
            }
            taskViewModel?.checkAccountLoginState()
        }
    }

    private fun startSync() {
        // Uses the application context, so the sync does not hold a reference to the activity.
        SyncAdapter.performSync(requireActivity().getApplicationContext())
    }

    private fun loadContent(
        refreshList: Boolean,
        reLogin: Boolean,
        syncFirst: Boolean,
        scrollToTop: Boolean
    ) {
        // Checks run in order: no context or no network shows the error view; offline shows the
        // login prompt; only after both pass is the spinner set and the load requested.
        if (context == null || !Networks.isNetworkAvailable(getContext())) {
            showErrorState(true)
            return
        }
        showErrorState(false)
        if (!LsfWrapper.isOnline(activity)) {
            showOfflineState(true)
            return
        }
        showOfflineState(false)
        // refreshList decides whether the spinner shows. Quiet reloads keep the current list on
        // screen until the result replaces it.
        setLoadingState(refreshList)
        // The scroll flag follows refreshList, not the scrollToTop argument.
        this.scrollToTop = refreshList
        // the cloud drive's files (not the privacy space's), which the user picks to move in
        cloudViewModel.loadSubFolder(currentFolder)
    }

    private fun onContentLoaded() {
        // On the first load, edit mode is entered, saved checks are restored and allChecked and
        // the title are brought in line. Every later load clears all choices, because row
        // positions have changed.
        if (!initialized) {
            enterEditMode()
            restoreCheckedItems()
            updateCheckState()
            initialized = true
        } else {
            setAllItemsChecked(false, true)
        }
    }

    private fun enterEditMode() {
        // Hides the keyboard and marks edit mode on the grid, the host and the activity's action
        // bar. It then shows the custom action-mode bar, resets allChecked and redraws the rows.
        // Since isEdit is now true, updateSelectButton disables the path bar.
        hideSoftInput(requireActivity(), contentGrid)
        isEdit = true
        contentGrid.setInEditMode(true)
        getEditModeHost()?.setEditMode(true)
        // The cast requires the hosting activity to be a BaseActivity.
        activity?.let { (it as BaseActivity).setCustomActionModeView(true) }
        allChecked = false
        contentAdapter?.notifyDataSetChanged()
        setActionModeBarVisible(true)
        updateSelectButton()
    }

    private fun hideSoftInput(context: Context, view: View?) {
        // hideSoftInputFromWindow needs the view's window token, so a null view does nothing.
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun setActionModeBarVisible(visible: Boolean) {
        actionModeBar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun applySort(sortBy: SortHelper.SortBy, ascending: Boolean) {
        contentAdapter?.sortFiles(sortBy, ascending)
    }

    private fun setAllItemsChecked(checkedAll: Boolean, needClean: Boolean) {
        // batchSelecting mutes onItemSelectionChanged during the loop, so the title and select bar
        // update once in updateActionBar rather than once per row. Disabled rows are skipped, and
        // needClean clears all earlier choices first.
        val adapter = contentGrid.getAdapter() as BaseAdapter
        val itemCount = adapter.getCount()
        batchSelecting = true
        if (needClean) {
            contentGrid.clearChoices()
        }
        for (i in 0..<itemCount) {
            if (!adapter.isEnabled(i)) continue
            contentGrid.setItemChecked(i, checkedAll)
        }
        batchSelecting = false
        updateActionBar()
    }

    override fun setLoadingState(loadingNow: Boolean) {
        // Besides the spinner, the loading flag makes back presses a no-op, and updateSelectButton
        // disables the path bar while the spinner is visible. The sub-folder empty view is hidden
        // while loading.
        loadingBar.setVisibility(if (loadingNow) View.VISIBLE else View.GONE)
        if (loadingNow) loadingBar.startLoading()
        else loadingBar.stopLoading()
        loading = loadingNow
        if (loadingNow) {
            emptyViewSub.setVisibility(View.GONE)
        }
        updateSelectButton()
    }

    private fun refreshEmptyState() {
        // An empty root shows the main empty view and an empty subfolder shows the sub one; for
        // example, an empty "/a" shows emptyViewSub. The grid is hidden only when an adapter
        // exists and is empty. A pending scrollToTop is consumed only once the grid is visible.
        val isEmpty = contentAdapter != null && contentAdapter!!.isEmpty
        if (isEmpty) {
            val folder = currentFolder
            if (folder != null && !folder.isRoot) {
                emptyViewMain.setVisibility(View.GONE)
                emptyViewSub.setVisibility(View.VISIBLE)
            } else {
                emptyViewMain.setVisibility(View.VISIBLE)
                emptyViewSub.setVisibility(View.GONE)
            }
        } else {
            emptyViewMain.setVisibility(View.GONE)
            emptyViewSub.setVisibility(View.GONE)
        }
        val adapter = contentAdapter
        contentGrid.setVisibility(if (adapter == null || !adapter.isEmpty) View.VISIBLE else View.GONE)
        if (contentGrid.getVisibility() == View.VISIBLE && scrollToTop) {
            scrollToTop = false
            contentGrid.smoothScrollToPosition(0)
        }
    }

    private fun showErrorState(show: Boolean) {
        // If the grid still shows rows, no error view appears: the call becomes
        // showErrorState(false) plus a toast, and the cached list stays. Otherwise the content,
        // empty and offline views are hidden and the error view is shown.
        if (show && ::contentGrid.isInitialized) {
            val hasCache = contentGrid.getVisibility() == View.VISIBLE
                    && contentGrid.getCount() > 0
            if (hasCache) {
                showErrorState(false)
                if (isActivityAlive()) {
                    ToastUtils.showToastMessage(
                        getActivity(),
                        getActivity()?.getResources()?.getString(R.string.network_is_unavailable)
                    )
                }
                return
            }
            emptyViewMain.setVisibility(View.GONE)
            emptyViewSub.setVisibility(View.GONE)
            contentGrid.setVisibility(View.GONE)
            offlineView.setVisibility(View.GONE)
        }
        if (::netErrorView.isInitialized) {
            val errorView = netErrorView
            errorView.setVisibility(if (show) View.VISIBLE else View.GONE)
            if (show) {
                // Click listeners are set again each time the error view is shown. Refresh reloads
                // with a spinner, and the options menu stays hidden while the error view is up.
                errorView.findViewById<AppCompatButton>(R.id.net_error_refresh).setOnClickListener {
                    loadContent(
                        true,
                        false,
                        false, true
                    )
                }
                errorView.findViewById<AppCompatButton>(R.id.net_error_open_settings).setOnClickListener {
                    Networks.opentNetworkSettingActivity(
                        errorView.getContext()
                    )
                }
            }
            setHasOptionsMenu(!show)
        }
    }

    private fun showOfflineState(show: Boolean) {
        // Guarded because onResume and setUserVisibleHint may call this before onCreateView has
        // bound the views.
        if (!::offlineView.isInitialized) {
            return
        }
        if (show) {
            emptyViewMain.setVisibility(View.GONE)
            emptyViewSub.setVisibility(View.GONE)
            contentGrid.setVisibility(View.GONE)
            netErrorView.setVisibility(View.GONE)
        }
        offlineView.setVisibility(if (show) View.VISIBLE else View.GONE)
        if (show) {
            // Offline hides the content, empty and error views. The login button starts
            // requestLogin, whose outcome comes back through onPermissionResult or the account
            // check.
            offlineView.findViewById<AppCompatButton>(R.id.offline_dialog_goto_login).setOnClickListener {
                requestLogin()
                TrackEvents.logFourteenFields("Wel_Login", "Login")
            }
        }


    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Frees both the view model's thumbnail cache and the adapter's image cache.
        cloudViewModel.clearThumbnailCache()
        if (contentAdapter != null) {
            contentAdapter!!.clearImageCache()
        }
    }

    override fun onResume() {
        super.onResume()
        // A reload is forced in three cases: isFlagOne is set; the network is back while the error
        // view is up; or the network is up and the user is online while the offline view still
        // shows. The reload waits for checkAccount and runs on the UI thread, and the flag is
        // cleared right away rather than after the reload.
        val mainActivity = getActivity() as? MainActivity
        if (mainActivity != null) {
            mainActivity.setToolbarMode(false)
        }
        AppLogger.warnAgain(
            TAG, " onResume userVisibleHint : " + userVisibleHint
                    + ", isAdded : " + isAdded
                    + ", sDataChanged : " + isFlagOne()
                    + ", isLogin : " + LsfWrapper.isOnline(getActivity())
        )
        if (userVisibleHint && isAdded) {
            val showProgressBar = isFlagOne()
                    || (Networks.isNetworkAvailable(getContext())
                    && ::netErrorView.isInitialized && netErrorView.getVisibility() == View.VISIBLE)
                    || (Networks.isNetworkAvailable(getContext())
                    && offlineView.getVisibility() == View.VISIBLE && LsfWrapper.isOnline(getActivity()))
            if (showProgressBar) {
                checkAccount {
                    activity?.runOnUiThread {
                        contentAdapter?.release()
                        showErrorState(false)
                        loadContent(true, false, false, true)
                    }
                }
                setFlagOne(false)
            }
        }
        // Whenever the page is visible on resume and the user is offline, the login prompt is
        // shown.
        if (userVisibleHint && !LsfWrapper.isOnline(getActivity())) {
            showOfflineState(true)
        }
    }

    /**
     * SCROLL_TO_TOP is always saved as false, so onCreate restores scrollToTop as false. The
     * current folder is saved as a Parcelable and reopened by onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SORT_TYPE, (contentAdapter?.getSortBy()?.name))
        outState.putBoolean(SCROLL_TO_TOP, false)
        outState.putParcelable(BEGIN_PATH, currentFolder)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AppLogger.warnAgain(
            TAG, " setUserVisibleHint userVisibleHint : " + userVisibleHint
                    + ", isVisibleToUser : " + isVisibleToUser
                    + ", isAdded : " + isAdded
                    + " sDataChanged : " + isFlagOne()
        )

        // Runs only when the page becomes visible. Offline shows the login prompt. isFlagOne or
        // the stored "preferences_key_lpsust_is_change" preference causes a quiet reload. If the
        // offline view is still showing while the user is online, the folder reloads with a
        // spinner.
        if (!userVisibleHint) {
            return
        }
        val lpsustIsChange: Boolean
        if (isActivityAlive()) {
            lpsustIsChange = LatestPrefs.getBoolean2(
                activity,
                "preferences_key_lpsust_is_change", false
            )
        } else {
            lpsustIsChange = false
        }
        AppLogger.warnAgain(TAG, " setUserVisibleHint lpsustIsChange : " + lpsustIsChange)
        if (!LsfWrapper.isOnline(getActivity())) {
            showOfflineState(true)
        } else if (isFlagOne() || lpsustIsChange) {
            loadContent(false, false, false, true)
            setFlagOne(false)
        } else if (offlineView.getVisibility() == View.VISIBLE) {
            loadContent(true, false, false, true)
        }
    }

    private fun updateActionBar() {
        AppLogger.info("EditModeView", "updateActionBar :: ")
        // The title reads one, many or none checked; for example, 3 checked rows gives the
        // items_checked string with 3. Confirm is enabled and the select bar shown only with at
        // least one check, and the bar is hidden again at zero.
        val check_item_count = contentGrid.getCheckedItemCount()
        var title: String? = null
        if (check_item_count == 1) {
            title = requireActivity().getString(R.string.item_checked)
        } else if (check_item_count > 1) {
            title = requireActivity().getString(R.string.items_checked, check_item_count)
        } else {
            title = requireActivity().getString(R.string.choose_cloud_space)
        }
        if (titleView != null) {
            titleView!!.setText(title)
        }
        if (doneView != null) {
            doneView!!.setText(if (allChecked) R.string.lp_no_select_all else R.string.lp_select_all)
        }

        mSelectFileView?.setConfirmEnabled(check_item_count > 0)
        if (check_item_count > 0) {
            if (mSelectFileView?.isVisible != true) {
                mSelectFileView?.show()
            }
        } else {
            if (mSelectFileView?.isVisible == true) {
                mSelectFileView?.hide()
            }
        }
    }

    /**
     * Ignored while setAllItemsChecked runs; otherwise recomputes allChecked and the title.
     */
    fun onItemSelectionChanged(position: Int, id: Long, checked: Boolean) {
        if (batchSelecting) return
        updateCheckState()
    }

    private var batchSelecting = false
    private var allChecked = false
    private fun updateCheckState() {
        // allChecked is true only when every adapter row is checked, disabled rows included. An
        // empty adapter with no checks counts as all checked, since 0 equals 0. The adapter is
        // then redrawn.
        allChecked = contentGrid.getAdapter() != null && contentGrid.getCheckedItemCount() == contentGrid.getAdapter()
            .getCount()
        updateActionBar()
        val adapter = contentGrid.getAdapter()
        if (adapter is BaseAdapter) adapter.notifyDataSetChanged()
    }

    private fun openFolder(lcgFile: LcgFile, clearCache: Boolean = false) {
        // currentFolder must be set before cacheFileLink, the nav bar and the title read it, and
        // before loadContent loads its children. The grid stays hidden until refreshEmptyState
        // shows it after a non-empty result.
        contentAdapter?.release()
        currentFolder = lcgFile
        cacheFileLink(lcgFile)
        updateNavBar()
        updateTitle()
        contentGrid.setVisibility(View.GONE)
        loadContent(true, clearCache, false, true)
    }

    private fun cacheFileLink(lcgFile: LcgFile?) {
        // Null, files and the root are not stored, and a folder already in backStack is not added
        // twice.
        if (lcgFile == null || !lcgFile.isDirectory || lcgFile.isRoot) {
            return
        }
        if (backStack.contains(lcgFile)) {
            AppLogger.debug(TAG, "cacheFileLink cached")
            return
        }
        // Finds the insert position: after the last entry whose path is a prefix of the new path,
        // or just before the first deeper entry. A directory on an unrelated path stops without
        // inserting. For example, with backStack [/a, /a/b/c] and new /a/b, /a gives index 1,
        // /a/b/c keeps it, and /a/b goes in at 1.
        var index = -1
        for ((i, item) in backStack.withIndex()) {
            if (item.isDirectory) {
                if (lcgFile.path.startsWith(item.path)) {
                    index = i + 1

                } else if (item.path.startsWith(lcgFile.path)) {
                    if (index == -1) {
                        index = i - 1
                    }

                } else if (item.path == lcgFile.path) {
                    AppLogger.debug(TAG, "cacheFileLink same path ")
                    return
                } else {
                    AppLogger.debug(TAG, "cacheFileLink do not find index ")
                    return
                }
            }
        }
        var realIndex = index
        // A negative index (no match, or a deeper entry at position 0) inserts at the front; an
        // index past the end is clamped to the size.
        if (index >= 0) {
            realIndex = if (index > backStack.size) backStack.size else index
        } else {
            realIndex = 0
        }
        backStack.add(realIndex, lcgFile)
    }

    private fun updateTitle() {
        // The activity title changes only while the fragment is visible.
        setHomeAsUpEnabled(false)
        if (isVisible()) {
            val actionBar = getActivity()
            if (actionBar != null) {
                actionBar.title = getActionBarTitle()
            }
        }
    }

    private fun updateNavBar() {
        // The bar is forced visible and then shows the current folder's path; updateSelectButton
        // decides whether it is enabled.
        if (navPathBar != null) {
            navPathBar?.setVisibility(View.VISIBLE)
        }
        if (navPathBar == null || navPathBar?.getVisibility() != View.VISIBLE) {
            return
        }
        if (currentFolder != null) {
            navPathBar?.setCurrentPath(currentFolder!!.path)
        }
        updateSelectButton()
    }

    private fun updateSelectButton() {
        if (currentFolder != null && navPathBar != null) {
            // Enabled only for a non-root folder, outside edit mode, and while the spinner is
            // hidden.
            navPathBar!!.isEnabled = !currentFolder!!.isRoot && !isEdit && loadingBar.visibility != View.VISIBLE
        }
    }

    /**
     * When the tapped path is a prefix of the current path, this returns the count of slashes in
     * the current path; otherwise it returns -1. For example, current "/a/b/c" and tap "a" becomes
     * "/a", a prefix, which gives 3.
     */
    private fun parseIndex(path: String): Int {
        val currentPath = currentFolder!!.path
        val newPath = if (path.startsWith("/")) path else "/" + path
        if (currentPath.startsWith(newPath)) {
            var index = 0
            for (i in currentPath.indices) {
                val c = currentPath.get(i)
                if (c == '/') {
                    index++
                }
            }
            AppLogger.debug(TAG, "parseIndex " + index)

            return index
        }
        return -1
    }

    /**
     * Returns true when already at the target or when it reopens the target from backStack.
     * Otherwise it requests a lookup by path and returns false, and it returns false with no
     * lookup when there is no current folder.
     */
    private fun popToPath(path: String): Boolean {
        var path = path
        if (!path.startsWith("/")) path = "/" + path
        AppLogger.debug(TAG, "popBackStack path " + path)
        if (currentFolder == null) {
            AppLogger.error(TAG, "popBackStack currentFile null")
            return false
        }

        if (path == currentFolder!!.path) {
            AppLogger.debug(TAG, "popBackStack current")

            return true
        }

        // backStack is tried first; the candidate sits parseIndex entries before the current
        // folder. For example, currentIndex 3 and parseIndex 3 gives entry 0, which is reopened
        // only if its path equals the target. A candidate that is the current folder ends with no
        // action.
        val currentIndex = backStack.indexOf(currentFolder!!)
        var indexBack = parseIndex(path)
        AppLogger.debug(TAG, "popBackStack index = " + currentIndex + ", delta = " + indexBack)


        if (indexBack >= 0) {
            val index = currentIndex - indexBack
            if (index >= 0) {
                AppLogger.debug(
                    TAG,
                    "popBackStack parent maybe exit " + path
                )

                val exitPathFile = backStack.get(index)
                if (exitPathFile.path == path) {
                    AppLogger.debug(TAG, "popBackStack parent exit")

                    openFolder(exitPathFile)
                    return true
                }
                if (exitPathFile == currentFolder) {
                    AppLogger.debug(TAG, "popBackStack do not need pop back")

                    return false
                }
            }
        }
        // Fallback lookup by path; the result reaches onLoadedFileResult, which opens the folder.
        loadFolder(if (path.startsWith("/")) path else "/" + path)
        return false
    }

    private fun openItemAt(position: Int) {
        // Nothing opens while there is no network.
        if (getNetworkType() == -1) return
        // Missing or non-LcgFile items are logged and skipped. Folders open in place, and files go
        // to openFile together with the adapter's current list.
        val file = (contentAdapter?.getItem(position) as? LcgFile)
        if (file == null) {
            AppLogger.debug(TAG, "onItemClick position $position")
            return
        }
        AppLogger.debug(
            TAG,
            "onItemClick position " + position + "  " + file.path + "}"
        )
        if (file.isDirectory) {
            openFolder(file)
        } else {
            openFile(file, "11", false, contentAdapter?.getCurrentFiles())
        }
    }

    private fun toggleItemChecked(position: Int, id: Long) {
        // In multi-choice mode, the grid has already toggled the row before the click listener
        // runs. This re-applies that state, then refreshes allChecked, the title and the select
        // bar.
        val checked = contentGrid.isItemChecked(position)
        contentGrid.setItemChecked(position, checked)
        onItemSelectionChanged(position, id, checked)
    }

    override fun onDestroyView() {
        // The adapter is released together with the view; onCreateView builds a new one next time.
        super.onDestroyView()
        if (contentAdapter != null) {
            contentAdapter!!.release()
        }
        AppLogger.warnAgain(
            TAG,
            " onDestroyView userVisibleHint : " + userVisibleHint
        )
    }

    @Override
    override fun collectSelectedPaths(
        fs: List<FileInfo>?,
        cs: List<LcgFile>?,
        rs: List<RemoteFileTaskInfo>?,
        delCommandId: Int
    ) {
        // After the base class gathers paths, command 102 removes the move paths from the list,
        // and commands 101 and 103 add the delete paths to the adapter's selected set, which makes
        // those rows ignore clicks.
        super.collectSelectedPaths(fs, cs, rs, delCommandId)
        when (delCommandId) {
            102 -> {
                contentAdapter?.removeFiles(getMovePaths())
            }

            101, 103 -> {
                contentAdapter?.setSelectedIds(getDeletePaths(), true)
            }
        }
    }

    override fun onEvent(event: ProgressEvent) {
        // When the activity is gone, only a status-4 event leaves a trace, through
        // setFlagOne(true), so onResume or setUserVisibleHint reload later.
        if (!isActivityAlive()) {
            AppLogger.debug(TAG, "onEvent " + event + " ignored")
            if (event.status == 4) {
                setFlagOne(true)
            }
            return
        }
        super.onEvent(event)
        AppLogger.debug(
            TAG,
            "onEvent : " + event + " , isRunning : " + event.isRunning()
        )
        // Restore events update per-item progress, forced to 100 once no longer running, and
        // redraw with throttling. A finished backup marks the destination item with pending text
        // and schedules a reload.
        if (event.taskType === TaskHolder.TaskType.RESTORE) {
            contentAdapter?.updateProgress(
                event.uuid,
                event.isRunning(),
                if (event.isRunning()) event.progress.toDouble() else 100.0
            )
            notifyAdapterThrottled()
        } else if (event.taskType === TaskHolder.TaskType.BACK && event.progress == 100 && !event.isRunning()) {
            AppLogger.debug(TAG, "need refresh content")
            contentAdapter?.setPendingText(event.destUUID)
            scheduleRefresh()
        }
    }

    private fun scheduleRefresh() {
        // Removing before posting debounces the reload: only the last call within a second runs
        // it.
        getHandlerForTraffic().removeCallbacks(pendingRefreshContentTask)
        getHandlerForTraffic().postDelayed(pendingRefreshContentTask, 1000)
    }

    /**
     * For example, with events at 0, 400 and 900 ms, the first redraws at once and the next two
     * each repost, so one trailing redraw runs at 1900 ms.
     */
    private fun notifyAdapterThrottled() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastNotifyTime > 1000) {
            getHandlerForTraffic().removeCallbacks(pendingNotifyAdapterTask)
            pendingNotifyAdapterTask.run()
            lastNotifyTime = System.currentTimeMillis()
        } else {
            getHandlerForTraffic().removeCallbacks(pendingNotifyAdapterTask)
            getHandlerForTraffic().postDelayed(pendingNotifyAdapterTask, 1000)
        }
    }

    @Override
    override fun onMoveToPrivacySpace() {
        // Both lists are rebuilt from the grid's checked positions on each confirm. Each position
        // is read through the adapter, so the list must not have changed since the checks were
        // made. With nothing checked, it logs and returns without launching.
        selectedFiles.clear()
        selectedPaths.clear()

        val checkedItems =
            contentGrid.checkedItemPositions

        val adapter = contentGrid.adapter
        val count = adapter.count

        for (i in 0..<count) {
            if (checkedItems[i]) {
                val file = adapter.getItem(i) as LcgFile

                AppLogger.info(
                    TAG,
                    "movePrivacy.filePath: " + file.path
                )

                selectedFiles.add(file)

                selectedPaths.add(file.path)
            }
        }

        if (selectedFiles.size <= 0) {
            AppLogger.error(
                TAG,
                "movePrivacy nothing"
            )
            return
        }

        TrackEvents.logFourteenFields(
            null, null, null, null,
            "in",
            "cloud",
            "Move_To_Privacy_Space"
        )



        val activity = requireActivity()
        // selectedFiles stays filled afterwards, so getSelectedItems(2) can return it once the
        // migration flow has been launched.
        PrivacySpaceAccessHelper.launchMigrationFile(activity, getActivityLauncher())

    }

    /**
     * Log tag and the keys used for saved instance state.
     */
    companion object {
        private const val TAG = "PrivacyCLoudMoveFragment"
        private const val SORT_TYPE = "SortType"
        private const val SCROLL_TO_TOP = "Scroll_To_Top"
        private const val BEGIN_PATH = "com.syteza.filemanager.begin_path"
    }
}
