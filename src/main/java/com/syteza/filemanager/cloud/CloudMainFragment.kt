/*
 * Shows the cloud drive's folders in a grid or list, together with the login, network-error and
 * loading states, path navigation, sorting and a multi-select edit mode. navigateTo makes a folder
 * current, records it in the filesLink ancestor chain and asks cloudViewModel for its children
 * through loadFiles. The observers registered in onViewCreated then route listings to
 * onLoadSubFoldersResult and folders found by path to onLoadFileResult, which navigates again.
 * Back presses and path-bar taps reuse entries of filesLink or fall back to loading the parent by
 * path. Edit mode is the grid's multiple choice mode: a long click enters it, the checked rows
 * drive the action bar title and the bottom toolbar controller, and exitEditMode leaves it. Task
 * callbacks and progress events trigger a running-task recount shown as a menu badge, throttled
 * adapter refreshes and a debounced reload, while the static flag read by isFlagOne makes the next
 * resume or visibility change reload.
 */
package com.syteza.filemanager.cloud

import analytics.Analytics
import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.DialogFragment
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DocPreviewActivity
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import feature.FeatureFlags
import com.syteza.filemanager.Resource
import com.syteza.filemanager.ResourceFormatter
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.ShareEntry
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.cloud.view.CloudBottomToolBarController
import com.syteza.filemanager.cloud.view.LcgFilesAdapter
import com.syteza.filemanager.common.BadgeActionProvider
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.controller.ShareFragment
import com.syteza.filemanager.latest.util.LatestPrefs
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.SortPopMenu
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncAdapter
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.SortHelper
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.resetLiveDataVersion
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomMoreMenu
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import com.syteza.filemanager.widget.fmBottomToolBar.ItemModel
import com.syteza.filemanager.utils.net.Networks
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.LinkedList

class CloudMainFragment : NStorageDetailFragment(),
    CloudBottomToolBarController.Presenter, LcgFilesAdapter.FileUpdateListener,
    ImagePreviewTransitionDelegate {

    companion object {
        private const val TAG = "CloudMainFragment"
        /**
         * Bundle keys written by onSaveInstanceState. onCreate reads the edit-mode and scroll keys
         * back, and onCreateView reads the sort and folder keys.
         */
        private const val SortType = "SortType"
        private const val SortDesc = "SortDesc"
        private const val IN_ACTION_MODE = "IN_ACTION_MODE"
        private const val Begin_path = "com.syteza.filemanager.begin_path"
        private const val Scroll_To_Top = "Scroll_To_Top"
    }

    /**
     * Action-mode header views, found in onCreateView. They stay null until then, so they are only
     * ever used through safe calls.
     */
    private var actionModeBar: View? = null
    private var actionModeTitle: TextView? = null
    private var selectAllButton: TextView? = null
    /**
     * These views are assigned in onCreateView. Methods that can run without a view, such as
     * showNetError, showOfflineView, refreshList and getListView2, test isInitialized before
     * touching them.
     */
    private lateinit var mGvContent: FmGridView
    private lateinit var mLoadingBar: LoadingView
    private lateinit var mIvUpload: ImageView
    private lateinit var mOfflineView: View
    private lateinit var mNetErrorView: View
    private lateinit var emptyViewMain: View
    private lateinit var emptyViewSub: View
    private var menu: Menu? = null
    private var menuInflater: MenuInflater? = null
    /**
     * Mutable copy of the last loaded listing. updateUI removes entries from it, and
     * onAutoBackupResult hands it back to the adapter without reloading.
     */
    private var fileList: MutableList<LcgFile>? = null
    private var editModeController: CloudBottomToolBarController? = null
    private var pathNaviBar: PathNaviBar? = null
    /**
     * True while the grid is in multi-select edit mode. Only enterEditMode and exitEditMode change
     * it.
     */
    private var editMode = false
    /**
     * Folder whose children are shown. It is null until onCreateView navigates to the saved folder
     * or to the root.
     */
    private var mCurLcgFile: LcgFile? = null
    private var adapter: LcgFilesAdapter? = null
    /**
     * Whether every row counts as checked. toggleSelectAll flips it, refreshSelectionState
     * recomputes it, and the select-all button label follows it.
     */
    private var allSelected = false
    /**
     * Raised while selectAll checks rows in a loop, so that onItemCheckChanged does not refresh
     * once per row.
     */
    private var suppressSelectionUpdate = false
    /**
     * Read from saved state in onCreate. restoreEditModeIfNeeded turns edit mode back on when the
     * first listing arrives, then clears the flag.
     */
    private var restoreEditMode = false
    private var taskViewModel: TaskViewModel? = null
    /**
     * Sum shown in the task menu title and badge. It is written only by onRunningTaskCountChanged.
     */
    private var runningTaskCount: Int = 0
    /**
     * Shown only in edit mode, and only on non-pad devices.
     */
    private var dummyView: View? = null
    private var sortBar: View? = null
    private var sortTextView: TextView? = null
    private var sortIconView: ImageView? = null
    /**
     * Mirrors the loading bar. When it is true, onBackPressed cancels the load before doing
     * anything else.
     */
    private var loading = false
    /**
     * Time of the last immediate adapter refresh made by throttledNotify. Delayed refreshes do not
     * update it.
     */
    private var lastNotifyTime: Long = 0
    /**
     * Adapter index of the item an image preview started from, set by onImageTransitionStart.
     */
    private var pendingScrollPosition = 0
    /**
     * Visited folders, kept as one ancestor chain with each parent before its children. The root
     * is never added. backToParent and popBackStack look up entries by index next to the current
     * folder.
     */
    private val filesLink = LinkedList<LcgFile>()
    private var mSortBy = SortHelper.SortBy.Time
    /**
     * Stores the ordinal of Sort.OrderType rather than the enum. DESCEND is the default.
     */
    private var sortOrder = Sort.OrderType.DESCEND.ordinal
    /**
     * Makes reportPageShow report only once per fragment instance.
     */
    private var mIsFirstLoad = true
    /**
     * When true, updateEmptyViews scrolls the grid to the top the next time it becomes visible,
     * then clears this flag. loadFiles sets it to its isRefresh argument.
     */
    private var scrollToTop = true
    /**
     * Ids of files whose download was started here. onFileUpdated shows one completion toast per
     * id and removes it.
     */
    private val downloadingFileIds = HashSet<String>()
    /**
     * The notify is sent through runOnUiThread, because this runnable is either run directly from
     * throttledNotify or posted on the traffic handler.
     */
    private val notifyRunnable = Runnable {
        AppLogger.d(TAG, " pendingNotifyRunnable start----------->")
        activity?.runOnUiThread { adapter?.notifyDataSetChanged() }
    }
    /**
     * Reloads the current folder without a spinner and with fromTrigger set. It does nothing once
     * the activity is gone.
     */
    private val loadSubFolderRunnable = Runnable {
        AppLogger.d(TAG, "need refresh content pendingLoadSubFolder start----------->")
        if (isActivityAlive()) {
            loadFiles(false, fromTrigger = true, deepEncryption = false)
        }
    }

    /**
     * Returns the drive's root, not mCurLcgFile. The result is null when SyncHolder has no disk.
     */
    override fun getCurrentFolder(): LcgFile? {
        val syncManager = SyncHolder.lcgDisk ?: return null
        return syncManager.fetchRoot()
    }

    /**
     * Each task callback only asks for a recount of FILE tasks, whatever holderType was given. The
     * answer comes back through taskTypeCountLiveData to onRunningTaskCountChanged.
     */
    override fun onTaskStopped(
        holderType: MessageCenter.HolderType?,
        taskType: TaskHolder.TaskType?,
        id: Int
    ) {
        taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onTaskRunning(
        holderType: MessageCenter.HolderType?,
        taskType: TaskHolder.TaskType?,
        id: Int
    ) {
        taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    /**
     * Sums every task type except PRIVATE_BACK. For example, {BACK: 2, RESTORE: 1, PRIVATE_BACK:
     * 4} gives 3.
     */
    private fun onRunningTaskCountChanged(taskMap: Map<TaskHolder.TaskType, Int>) {
        var runningTaskCount = 0
        for (entry in taskMap) {
            if (entry.key != TaskHolder.TaskType.PRIVATE_BACK) {
                runningTaskCount += entry.value
            }
        }
        // Compute total: include remote (mirror) counters
        val remoteTotal =
            (MirrorTaskCount.getDownloadCount().total - MirrorTaskCount.getDownloadCount().canceled - MirrorTaskCount.getDownloadCount().failed - MirrorTaskCount.getDownloadCount().success) + (
                    MirrorTaskCount.getUploadCount().total - MirrorTaskCount.getUploadCount().canceled - MirrorTaskCount.getUploadCount().failed - MirrorTaskCount.getUploadCount().success)
        // Remote pending is total minus canceled, failed and success, taken per direction. A
        // download count of total 5, success 3, failed 1 adds 1; an upload count of total 2,
        // canceled 2 adds 0. With the 3 above, the total is 4.
        val total = runningTaskCount + remoteTotal
        LogUtil.d(
            TAG,
            "onRunningTaskCountChanged " +
                    " total running " + total +
                    " remoteTotal:" + (MirrorTaskCount.getDownloadCount().total + MirrorTaskCount.getUploadCount().total) +
                    " remoteCanceled:" + (MirrorTaskCount.getDownloadCount().canceled + MirrorTaskCount.getUploadCount().canceled) +
                    " remoteFailed:" + (MirrorTaskCount.getDownloadCount().failed + MirrorTaskCount.getUploadCount().failed) +
                    " remoteSuccess:" + (MirrorTaskCount.getDownloadCount().success + MirrorTaskCount.getUploadCount().success)
        )

        this.runningTaskCount = total

        // The menu is rebuilt so that onCreateOptionsMenu writes the new count into the title and
        // the badge.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Handles the answer to loadPath. A folder found there becomes current through navigateTo,
     * which starts its own listing load.
     */
    private fun onLoadFileResult(result: Resource<LcgFile>) {
        if (result is Resource.Success) {
            val file = result.data
            // A success without data keeps the current folder, opens nothing and only stops the
            // spinner.
            mCurLcgFile = file ?: mCurLcgFile

            if (file != null) {
                navigateTo(file)
            } else {
                setLoading(false)
            }
        } else if (result is Resource.Failure) {
            setLoading(false)
            if (!Networks.isNetworkAvailable(ContextUtil.getContext()))
                this.showNetError(true)
        } else {
            setLoading(false)
            if (!Networks.isNetworkAvailable(ContextUtil.getContext()))
                showNetError(true)
            AppLogger.e(TAG, "LoadLcgFileByPathResult error")
        }
    }

    /**
     * Handles the answer to loadFiles. A success must carry data, because the !! throws on null. A
     * null files list leaves fileList null and gives the adapter a null array.
     */
    private fun onLoadSubFoldersResult(result: Resource<CloudViewModel.SubFolderResult>) {
        if (result is Resource.Success) {
            val data = result.data!!
            fileList = data.files?.toMutableList()
            this.adapter?.setFiles(data.files?.toTypedArray())
            // When the view model flags it, progress events are sent right away, so rows of
            // running tasks get their progress through onEvent.
            if (data.needRefreshTasks) {
                ProgressEventHelper.notifyTaskEventImmediately()
            }
            this.updateEmptyViews()
            // Runs after setFiles, so the rows exist when restoreEditModeIfNeeded re-checks them.
            this.restoreEditModeIfNeeded()
        } else if (result is Resource.Failure) {
            if (!Networks.isNetworkAvailable(ContextUtil.getContext()))
                this.showNetError(true)
        } else {
            AppLogger.e(TAG, "onLoadSubFoldersResult do not support progress")
        }
        // Runs for every kind of result, so the spinner never stays on after an answer arrives.
        setLoading(false)
    }

    /**
     * Callers may use any thread, so the check and the toast are moved to the main thread.
     */
    override fun onFileUpdated(lcgFile: LcgFile) {
        ThreadUtils.runOnMainThread {
            // The toast appears only while the fragment is really shown, and only for files
            // started through onDownloadStarted. Removing the id afterwards keeps it to one toast
            // per download.
            if (activity != null && isAdded && this.isRealVisible() && isVisible
                && downloadingFileIds.contains(lcgFile.fileId)
            ) {
                downloadingFileIds.remove(lcgFile.fileId)
                AppLogger.d(TAG, "downloadComplete lcgFile.fileId ${lcgFile.fileId} ")
                ToastUtils.showToastMessage(
                    ContextUtil.getContext(),
                    getString(R.string.cloud_file_download_complete, lcgFile.name)
                )
            }
        }
    }

    /**
     * Home-button handler. It drops the Boolean that onBackPressed returns.
     */
    fun onBackClick() {
        onBackPressed()
    }

    // Number of path separators in the current path when it lies below the given path, else -1.
    private fun computeBackDelta(path: String): Int {
        // mCurLcgFile must be set; popBackStack checks this before calling.
        val currentFilePath = this.mCurLcgFile!!.path
        // The path is given a leading slash so it can be compared with path. The result
        // counts every slash in the current path, not the depth below the target: "/a/b/c" under
        // "/a" gives 3.
        val target = if (!path.startsWith("/")) "/$path" else path
        var delta: Int

        // This is a plain string prefix test, so "/ab" also counts as lying under "/a".
        if (currentFilePath.startsWith(target)) {
            delta = 0
            for (i in 0..<currentFilePath.length) {
                if (currentFilePath[i] == '/') {
                    delta++
                }
            }
            AppLogger.d(TAG, "parseIndex $delta")
        } else {
            delta = -1
        }

        return delta
    }

    /**
     * Skips null input, plain files, the root and entries already cached (contains compares with
     * equals). Otherwise it places the folder inside the single ancestor chain.
     */
    private fun addToFileStack(file: LcgFile?) {
        if (file == null) {
            return
        }

        if (!file.isDirectory) {
            return
        }

        if (file.isRoot) {
            return
        }

        if (this.filesLink.contains(file)) {
            AppLogger.d(TAG, "cacheFileLink cached")
            return
        }

        var index = -1
        // forEachIndexed is inline, so the returns inside this lambda leave addToFileStack itself
        // and nothing is inserted.
        this.filesLink.forEachIndexed { i, it ->
            if (it.isDirectory) {
                // A cached ancestor moves the insert point just past it, and the deepest ancestor
                // wins. For [/a, /a/b], adding /a/b/c gives index 1 and then 2, so the result is
                // [/a, /a/b, /a/b/c].
                if (file.path.startsWith(it.path)) {
                    index = i + 1
                } else {
                    // A cached folder that is neither ancestor nor descendant ends the call. For
                    // example, /x is never added next to [/a].
                    if (!it.path.startsWith(file.path)) {
                        if (it.path == file.path) {
                            AppLogger.d(TAG, "cacheFileLink same path ")
                            return
                        }
                        AppLogger.d(TAG, "cacheFileLink do not find index ")
                        return
                    }
                    // The first cached descendant places the new folder before it. Adding /a to
                    // [/a/b] sets index to -1, which becomes position 0, giving [/a, /a/b].
                    if (index == -1) {
                        index = i - 1
                    }
                }
            }
        }

        val size = this.filesLink.size
        // Clamps the insert point to 0..size, so add() cannot go out of range.
        val insertAt = if (index >= 0) {
            if (index > size) size else index
        } else {
            0
        }

        this.filesLink.add(insertAt, file)
    }

    private fun navigateTo(file: LcgFile, fromFile: Boolean = false) {
        // Releases the adapter's work for the old listing before the folder changes.
        adapter?.release()
        mCurLcgFile = file
        addToFileStack(file)

        updatePathNaviBar()
        updateTitle()
        // The grid stays hidden until updateEmptyViews shows it again for the new listing.
        mGvContent.visibility = View.GONE

        loadFiles(true, fromFile)
    }

    override fun getCurrentFile2(): LcgFile? {
        return mCurLcgFile
    }

    /**
     * The answer arrives in onLoadFileResult, which navigates to the folder found.
     */
    private fun loadPath(path: String) {
        setLoading(true)
        cloudViewModel.loadLcgFileByPath(path)
    }

    /**
     * isRefresh decides both the spinner and the later scroll to the top.
     */
    private fun loadFiles(
        isRefresh: Boolean = true,
        fromFile: Boolean = false,
        fromTrigger: Boolean = false,
        deepEncryption: Boolean = true
    ) {
        // The network is checked before login, so with no network the net-error view appears even
        // when logged out.
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            showNetError(true)
            return
        }
        showNetError(false)
        // With network but no login, the login view replaces the list and nothing is loaded.
        if (!LsfWrapper.isLoggedIn()) {
            showOfflineView(true)
            return
        }
        showOfflineView(false)
        setLoading(isRefresh)
        this.scrollToTop = isRefresh
        // the cloud drive itself; the view model's fourth flag picks the privacy space's drive
        cloudViewModel.loadSubFolder(mCurLcgFile, fromTrigger)
    }

    /**
     * Constant page name used in analytics reports and as the document preview's source.
     */
    override fun getCurrentPath(): String {
        return "LeDrive"
    }

    /**
     * Constant extra value attached to click reports.
     */
    override fun getExtraValue(): String {
        return "11"
    }

    /**
     * After the base clears the paste state, the host's edit mode goes back to this fragment's own
     * flag.
     */
    override fun clearPasteState() {
        super.clearPasteState()
        this.getEditModeHost()?.setEditMode(this.editMode)
    }

    /**
     * Switches the bottom toolbar, navigation bar colour, upload button and action-mode bar
     * together, so none of them is left in the other mode.
     */
    private fun setEditModeUi(editMode: Boolean) {
        this.editModeController?.setToolBarVisible(editMode)
        if (editMode) {
            activity?.let {
                SystemUiUtils.setNavbarColor(
                    it,
                    it.resources.getColor(R.color.action_mode_background)
                )
            }
        } else {
            activity?.let { SystemUiUtils.setDefaultNavbarColor(it) }
        }

        mIvUpload.visibility = if (!editMode) View.VISIBLE else View.GONE
        actionModeBar?.visibility = if (editMode) View.VISIBLE else View.GONE

        // The dummy view is toggled only on devices that are not pads.
        if (!DeviceDisplayUtils.isPadDevice(activity)) {
            this.dummyView?.visibility = if (!editMode) View.GONE else View.VISIBLE
        }
    }

    override fun onSortChanged(sortType: Sort.SortType, orderType: Sort.OrderType) {
        this.setSortByInternal(SortHelper.SortBy.Time)
        this.sortOrder = orderType.ordinal
    }

    /**
     * Reports "multi" for more than one file and "single" otherwise. onDownloadStarted later
     * records the ids for the completion toast.
     */
    override fun downloadFiles(lcgFiles: Collection<LcgFile>) {
        TrackEvents.reportDownload(if (lcgFiles.size > 1) "multi" else "single", "cloud", "")
        startDownLoad(lcgFiles)
    }

    private fun onUploadClick() {
        // A network type of -1 (offline) blocks the upload before the upload screen opens.
        if (getNetworkType() == -1) {
            return
        }

        if (isActivityAlive()) {
            NStorageDetailFragment.setFlagTwo(false)
            NSimpleActivity.startUpload(requireActivity(), targetDir = mCurLcgFile)
        }

        // The third value reports "1" when the listing has items and "0" when it has none or there
        // is no adapter.
        if (Analytics.isEnabled()) {
            TrackEvents.reportClick(
                getCurrentPath(),
                "Upload_Button",
                if ((adapter?.count ?: 0) > 0) "1" else "0"
            )
        }
    }

    // Goes to the parent folder, reusing a cached entry of filesLink when it matches.
    private fun backToParent(): Boolean {
        // Returns false only when there is no folder or it is the root, which lets onBackPressed
        // go home instead.
        if (mCurLcgFile == null) {
            return false
        }
        if (mCurLcgFile!!.isRoot) {
            return false
        }
        // Only a folder cached after some earlier entry can reuse that entry as its parent.
        val currentIndex = this.filesLink.indexOf(this.mCurLcgFile!!)
        if (currentIndex > 0) {
            val index = currentIndex - 1
            val tempFile = filesLink[index]

            // The parent path is the current path cut at its last slash: "/a/b" gives "/a", and
            // "/a" gives the empty string, which stands for the root.
            var index2 = mCurLcgFile!!.path.lastIndexOf("/")
            if (index2 < 0) {
                index2 = mCurLcgFile!!.path.length
            }
            val filePathNew = mCurLcgFile!!.path.substring(0, index2)

            if (tempFile.path == filePathNew) {
                AppLogger.d(TAG, "backupToParentFolder parent maybe exit ")
                navigateTo(this.filesLink[index])
                return true
            } else if (filePathNew.isEmpty()) {
                AppLogger.d(TAG, "backupToParentFolder rootfile1 ")
                navigateTo(SyncHolder.lcgDisk!!.fetchRoot())
                return true
            }
        }
        // When no cached parent matches, the parent is asked for by path, and onLoadFileResult
        // navigates to it.
        var index2 = mCurLcgFile!!.path.lastIndexOf("/")
        if (index2 < 0) {
            index2 = mCurLcgFile!!.path.length
        }
        val filePathNew = mCurLcgFile!!.path.substring(0, index2)

        if (filePathNew.isEmpty()) {
            AppLogger.d(TAG, "backupToParentFolder rootfile ")
            navigateTo(SyncHolder.lcgDisk!!.fetchRoot())
        }
        loadPath(filePathNew)

        return true
    }

    /**
     * Acts only when the request included GET_ACCOUNTS. Any denied permission stops it; otherwise
     * login is checked, as requestLogin would have done without the prompt.
     */
    override fun onPermissionResult(array: Array<String>, granted: Array<Boolean>) {
        super.onPermissionResult(array, granted)
        if (array.contains(Manifest.permission.GET_ACCOUNTS)) {
            for (isGrant in granted) {
                if (!isGrant) return
            }
            taskViewModel?.checkAccountLoginDefault()
        }
    }

    /**
     * Edit mode and the scroll flag are restored here. The sort settings and the folder are
     * restored in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        if (savedInstanceState != null) {
            this.restoreEditMode = savedInstanceState.getBoolean(IN_ACTION_MODE, false)
            scrollToTop = savedInstanceState.getBoolean(Scroll_To_Top, true)
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu, so the title, badge and visibility always
     * reflect runningTaskCount and the current login state.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        this.menu = menu
        menuInflater = inflater
        inflater.inflate(R.menu.cloud_menu, menu)

        // Routes item clicks back to onOptionsItemSelected.
        menu.setItemClickListener { this.onOptionsItemSelected(it) }

        // The title includes the count only while tasks are running. At 0 it keeps the title from
        // the menu resource.
        if (this.runningTaskCount > 0) {
            menu.findItem(R.id.action_cloud_tasks)?.setTitle(
                ResourceFormatter.format(R.string.cloud_tasks_running_title, this.runningTaskCount)
            )
        }

        // The task, add, attribute and upload items are shown only while online.
        val isLogin = LsfWrapper.isOnline(activity)

        this.menu?.findItem(R.id.action_cloud_tasks)?.isVisible = isLogin
        this.menu?.findItem(R.id.action_add)?.isVisible = isLogin
        val item: MenuItem? = menu.findItem(R.id.action_cloud_tasks)
        if (item != null) {
            // The badge is updated only when the item's action provider is a BadgeActionProvider.
            val pro: Any? = MenuItemCompat.getActionProvider(item)
            if (pro is BadgeActionProvider) {
                pro.updateBadge(item, this.runningTaskCount)
            }
        }
        this.menu?.findItem(R.id.action_attribute)?.isVisible = isLogin

        menu.findItem(R.id.action_upload)?.isVisible = isLogin
    }

    /**
     * Builds the views, restores the sort and the folder, and finally navigates. navigateTo comes
     * last because it uses the grid, the loading bar and the path bar.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.layout_cloud_main, container, false)
        if (view != null) {
            dummyView = view.findViewById(R.id.dummy_view)
            // A click listener, even an empty one, makes the view clickable, so taps on it are
            // consumed.
            dummyView?.setOnClickListener { }
            actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar)
            actionModeTitle = view.findViewById(R.id.action_mode_title)
            actionModeTitle?.text = ResourceFormatter.string(R.string.selected_none)
            selectAllButton = view.findViewById(R.id.action_mode_select_all)
            selectAllButton?.setOnClickListener { this.toggleSelectAll() }
            view.findViewById<View>(R.id.action_mode_exit).setOnClickListener { exitEditMode() }

            mLoadingBar = view.findViewById(R.id.loading_bar)
            mOfflineView = view.findViewById(R.id.cloud_file_offline)
            mNetErrorView = view.findViewById(R.id.cloud_file_net_error)
            mGvContent = view.findViewById(R.id.cloud_main_gv)
            emptyViewMain = view.findViewById(R.id.cloud_main_file_empty)
            emptyViewSub = view.findViewById(R.id.cloud_sub_file_empty)

            // Compact mode follows isSelectMode, and the adapter shares the view model's thumbnail
            // cache.
            adapter = LcgFilesAdapter(mGvContent, cloudViewModel.thumbnailCache).apply {
                setCompactMode(isSelectMode())
            }
            adapter!!.setFileUpdateListener(this)
            // The list or grid style is read from the saved setting for cloud storage.
            val isListView = SettingUtils.getListViewOption(IStorage.Name.CLOUD.name)
            mGvContent.setAdapter(adapter!!.applyViewStyle(if (isListView) LcgFilesAdapter.ViewStyle.LIST_VIEW else LcgFilesAdapter.ViewStyle.GRID_VIEW))

            // valueOf throws if the saved name is not a SortBy constant. Without saved state the
            // current field is used.
            val sortType = savedInstanceState?.getString(SortType, mSortBy.name) ?: mSortBy.name
            this.setSortByInternal(SortHelper.SortBy.valueOf(sortType))
            sortOrder =
                if (savedInstanceState != null) savedInstanceState.getInt(
                    SortDesc,
                    Sort.OrderType.DESCEND.ordinal
                ) else Sort.OrderType.DESCEND.ordinal

            // 从保存状态恢复 currentFile，如果没有保存状态，使用默认的根文件
            val lcgFile = savedInstanceState?.getParcelable<LcgFile>(Begin_path)
                ?: SyncHolder.lcgDisk!!.fetchRoot()

            // setSortByInternal ran while sortTextView was still null, so initHeader, called next,
            // writes the sort label through updateSort.
            applySort(this.mSortBy, this.sortOrder)
            initHeader(view)

            // onItemLongClick enters edit mode only in this choice mode.
            mGvContent.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE)
            mIvUpload = view.findViewById<ImageView>(R.id.ic_cloud_upload).apply {
                setOnClickListener { onUploadClick() }
            }

            mGvContent.setOnItemClickListener { _, _, position, id ->
                onItemClick(position, id)
            }
            mGvContent.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
            mGvContent.setOnItemLongClickListener { _, _, position, id ->
                onItemLongClick(position, id)
            }
            mGvContent.setFmMultiChoiceModeListener { position, id, checked ->
                onItemCheckChanged(position, id, checked)
            }
            this.editModeController =
                CloudBottomToolBarController.create(mGvContent, view, this, false, true)
            editModeController?.updateToolBar()

            pathNaviBar = view.findViewById(R.id.nnPathNaviBar)

            pathNaviBar?.setHome(ResourceFormatter.string(R.string.cloud_disk))

            // Tapping a path segment returns to that path, and the home entry returns to "/".
            pathNaviBar?.setNavPathChangeListener { path, _ ->
                popBackStack(path)
            }
            pathNaviBar?.setHomeClickCallBack { popBackStack("/") }
            pathNaviBar?.setPinRoot(false)
            // This first load starts before onViewCreated registers the result observers. LiveData
            // hands its latest value to an observer when it attaches, so the result still reaches
            // onLoadSubFoldersResult.
            navigateTo(lcgFile, true)
        }

        return view
    }

    private val reportKeyword: String
        get() = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        AppLogger.i(TAG, " onActivityCreated userVisibleHint : $userVisibleHint")
    }

    /**
     * Does nothing while the fragment is not visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        AppLogger.i(
            TAG,
            " setUserVisibleHint userVisibleHint : $userVisibleHint, isVisibleToUser : $isVisibleToUser, isAdded : $isAdded" + " sDataChanged : " + NStorageDetailFragment.isFlagOne()
        )
        if (!this.userVisibleHint) {
            return
        }
        var lpsustIsChange = false
        if (this.isActivityAlive()) {
            lpsustIsChange = LatestPrefs.getBoolean2(
                activity,
                "preferences_key_lpsust_is_change",
                false
            )
        }
        AppLogger.i(TAG, " setUserVisibleHint lpsustIsChange : $lpsustIsChange")
        // Offline shows the login view. Online, a pending paste keeps its bar, and otherwise the
        // edit UI is reset.
        if (!LsfWrapper.isOnline(activity)) {
            this.showOfflineView(true)
        } else {
            if (!this.restoreClipboardEditMode()) this.resetEditUi()
            // Reloads without a spinner and clears the flag when the flag or the stored preference
            // is set. Otherwise it reloads with a spinner if the login view is still showing after
            // login.
            if (NStorageDetailFragment.isFlagOne() || lpsustIsChange) {
                // 当数据发生变更时候，需要同步数据
                loadFiles(false)
                NStorageDetailFragment.setFlagOne(false)
            } else if (::mOfflineView.isInitialized && this.mOfflineView.visibility == View.VISIBLE) {
                loadFiles(true)
            }
        }
        this.updateMenuState()
    }

    /**
     * Back navigation is turned off on a MainActivity host.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = this.activity as? MainActivity
        if (mainActivity != null) {
            mainActivity.setBackEnabled(false)
        }
        AppLogger.i(
            TAG,
            " onResume userVisibleHint : $userVisibleHint, isAdded : $isAdded, sDataChanged : " + NStorageDetailFragment.isFlagOne() + ", isLogin : " + LsfWrapper.isOnline(
                activity
            )
        )
        // Reloads when the flag is set, when the network is back while the net-error view shows,
        // or when the network and login are back while the login view shows.
        if (this.userVisibleHint && isAdded && (NStorageDetailFragment.isFlagOne()
                    || Networks.isNetworkAvailable(ContextUtil.getContext()) && ::mNetErrorView.isInitialized && mNetErrorView.visibility == View.VISIBLE
                    || Networks.isNetworkAvailable(ContextUtil.getContext()) && mOfflineView.visibility == View.VISIBLE && LsfWrapper.isOnline(
                activity
            ))
        ) {
            // The account is checked first, and the reload runs on the UI thread from its
            // callback.
            checkAccount {
                activity?.runOnUiThread {
                    adapter?.release()
                    showNetError(false)
                    loadFiles()
                }
            }

            // The flag is cleared right away, not when the load finishes.
            NStorageDetailFragment.setFlagOne(false)
        }
        if (this.userVisibleHint) {
            if (!LsfWrapper.isOnline(activity)) {
                this.showOfflineView(true)
            } else if (!this.restoreClipboardEditMode()) {
                this.resetEditUi()
            }
        }

        this.updateMenuState()
        reportPageShow()
    }

    /**
     * New folder is enabled only while online and not loading, and it is hidden while offline.
     */
    private fun updateMenuState() {
        val item = menu?.findItem(R.id.action_add)
        if (item != null) {
            item.isEnabled = LsfWrapper.isOnline(activity) && mLoadingBar.visibility != View.VISIBLE
        }
        item?.isVisible = LsfWrapper.isOnline(activity)
    }

    /**
     * Debounces reloads: each call cancels the pending one and schedules it again 1 s later. A
     * burst of finished backups therefore reloads once, 1 s after the last event.
     */
    private fun scheduleLoadSubFolder() {
        getHandlerForTraffic().removeCallbacks(loadSubFolderRunnable)
        getHandlerForTraffic().postDelayed(loadSubFolderRunnable, 1000L)
    }

    // Limits adapter refreshes caused by progress events to one per second.
    private fun throttledNotify() {
        // If more than 1 s has passed since the last immediate refresh, it refreshes now;
        // otherwise any pending refresh is replaced by one 1 s later. For example, events at 5000,
        // 5300 and 5600 ms refresh at once, then schedule for 6300 ms, then move that to 6600 ms.
        if (System.currentTimeMillis() - lastNotifyTime > 1000L) {
            getHandlerForTraffic().removeCallbacks(notifyRunnable)
            notifyRunnable.run()
            lastNotifyTime = System.currentTimeMillis()
        } else {
            getHandlerForTraffic().removeCallbacks(notifyRunnable)
            getHandlerForTraffic().postDelayed(notifyRunnable, 1000L)
        }
    }

    /**
     * Returns true only when the target is already current or is found in filesLink. Otherwise the
     * target is loaded through loadPath and the call returns false.
     */
    private fun popBackStack(path: String): Boolean {
        var path = path
        if (!path.startsWith("/")) {
            path = "/$path"
        }
        AppLogger.d(TAG, "popBackStack path $path")

        if (mCurLcgFile == null) {
            AppLogger.e(
                TAG,
                "popBackStack currentFile null"
            )
            return false
        }

        if (path == mCurLcgFile?.path) {
            AppLogger.d(TAG, "popBackStack current")
            return true
        }

        // The cached entry at the current index minus computeBackDelta is used only when its path
        // equals the target. For example, with [/a, /a/b] and current /a/b, going to /a gives 1 -
        // 2 = -1, so /a is loaded by path.
        val index = this.filesLink.indexOf(this.mCurLcgFile!!)

        val parseIndex = computeBackDelta(path)
        AppLogger.d(TAG, "popBackStack index = $index, delta = $parseIndex")
        val delta = index - parseIndex
        if (parseIndex >= 0 && delta >= 0) {
            AppLogger.d(TAG, "popBackStack parent maybe exit $path")
            val file = this.filesLink[delta]
            if (file.path == path) {
                AppLogger.d(TAG, "popBackStack parent exit")
                navigateTo(file)
                return true
            } else if (file == this.mCurLcgFile) {
                AppLogger.d(TAG, "popBackStack do not need pop back")
                return false
            }
        }

        if (!path.startsWith("/")) {
            path = "/$path"
        }

        loadPath(path)

        return false
    }

    /**
     * Dismisses the sort dialog, whatever type was picked.
     */
    @DialogEvent(anchor = "SortDialog")
    fun onSort(dialogFragment: DialogFragment, type: Int) {
        dialogFragment.dismiss()
        if (type == SortHelper.SortBy.Name.ordinal) {
        } else if (type == SortHelper.SortBy.Size.ordinal) {
        } else if (type == SortHelper.SortBy.Time.ordinal) {
        } else if (type == SortHelper.SortBy.Type.ordinal) {
        }
    }

    /**
     * The activity title is changed only while this fragment is visible.
     */
    private fun updateTitle() {
        refreshActionBar(false)
        if (isVisible) {
            activity?.title = getPageTitle()
        }
    }

    override fun getTitleResId(): Int {
        return R.string.cloud_disk
    }

    /**
     * Uses the drive's name at the root or when no folder is set, and the folder's name elsewhere.
     */
    override fun getPageTitle(): String {
        return if (mCurLcgFile == null) {
            getString(R.string.cloud_disk)
        } else {
            if (mCurLcgFile!!.isRoot) getString(R.string.cloud_disk) else mCurLcgFile!!.name
        }
    }

    private fun trackLoginResult(success: Boolean) {
        TrackEvents.reportLogin(if (success) "T" else "F")
    }

    private fun openSearch() {
        if (Analytics.isEnabled()) {
            TrackEvents.reportClick(event = "Cloud_Search")
        }

        activity?.let { NSimpleActivity.startSearch(it, "1", entrance = "cloud") }
    }

    private fun openTaskList() {
        NSimpleActivity.startTaskList(requireActivity())
    }

    private fun trackRename() {
        Tracker.trackEvent("C", "rename_file", mapOf("tab" to "cloud"))
    }

    private fun trackAttribute() {
        Tracker.trackEvent("C", "attribute_file", mapOf("tab" to "cloud"))
    }

    private fun trackCopy(objects: Collection<LcgFile>?) {
        if (objects != null) {
            val size = objects.size
            Tracker.trackEvent("C", "copy_file", mapOf("tab" to "cloud", "num" to size.toString()))
        }
    }

    private fun trackCut(objects: Collection<LcgFile>?) {
        if (objects != null) {
            val size = objects.size
            Tracker.trackEvent("C", "cut_file", mapOf("tab" to "cloud", "num" to size.toString()))
        }
    }

    private fun trackShare(objects: Collection<LcgFile>?) {
        if (objects != null) {
            val size = objects.size
            Tracker.trackEvent("C", "share_file", mapOf("tab" to "cloud", "num" to size.toString()))
        }
    }

    /**
     * Folders report "file". Other files report their name's extension, which is the text after
     * the last dot: "notes.txt" gives "txt", and a name with no dot gives an empty string.
     */
    private fun trackOpen(file: LcgFile) {
        val format = if (file.isDirectory) "file" else File(file.name).extension
        Tracker.trackEvent("C", "open_file", mapOf("tab" to "cloud", "format" to format))
    }

    /**
     * Asks for GET_ACCOUNTS first when needed. onPermissionResult then runs the same login check
     * once the permission is granted.
     */
    private fun requestLogin() {
        updateMenuState()
        if (PermissionHelper.needRequestAccounts(activity)) {
            this.requestPermissions(
                arrayOf(
                    Manifest.permission.GET_ACCOUNTS,
                ), false
            )
        } else {
            taskViewModel?.checkAccountLoginDefault()
        }
    }

    /**
     * The status is chosen in this order: no network, then logged in with items, then logged in
     * but empty, then logged out. A keyword is sent only when items are listed.
     */
    private fun reportPageLeave() {
        AppLogger.i(TAG, "")
        val networkAvailable = Networks.isNetworkAvailable(ContextUtil.getContext())
        var keyword: String? = null
        val status: String
        if (!networkAvailable) {
            status = "2"
        } else if (LsfWrapper.isLoggedIn()) {
            if ((adapter?.count ?: 0) > 0) {
                keyword = reportKeyword
                status = "1"
            } else {
                status = "0"
            }
        } else {
            status = "3"
        }
        if (Analytics.isEnabled()) {
            TrackEvents.reportPage(
                page = getCurrentPath(),
                keyword = keyword,
                status = status,
                action = "3",
                from = getFromPage()
            )
        }
    }

    /**
     * Reports only on the first call. mIsFirstLoad is cleared even when analytics is off, so later
     * resumes never report.
     */
    private fun reportPageShow() {
        AppLogger.i(TAG, " mIsFirstLoad : $mIsFirstLoad")
        if (mIsFirstLoad) {
            val networkAvailable = Networks.isNetworkAvailable(ContextUtil.getContext())
            var keyword: String? = null
            val status: String
            if (!networkAvailable) {
                status = "2"
            } else if (!LsfWrapper.isLoggedIn()) {
                status = "3"
            } else {
                if ((adapter?.count ?: 0) > 0) {
                    keyword = reportKeyword
                    status = "1"
                } else {
                    status = "0"
                }
            }
            if (Analytics.isEnabled()) {
                TrackEvents.reportPage(
                    page = getCurrentPath(),
                    keyword = keyword,
                    status = status,
                    action = "2"
                )
            }
            // The start time is reset only after the first report.
            resetStartTime()
        }
        mIsFirstLoad = false
    }

    /**
     * sortTextView is null before initHeader. The label is then written later by updateSort.
     */
    private fun setSortByInternal(`val`: SortHelper.SortBy) {
        this.mSortBy = `val`
        this.sortTextView?.text = this.getSortLabel(`val`)
    }

    private fun getSortLabel(sortType: SortHelper.SortBy): String {
        when (sortType) {
            SortHelper.SortBy.Name -> return ResourceFormatter.string(R.string.sort_name)
            SortHelper.SortBy.Size -> return ResourceFormatter.string(R.string.sort_size)
            SortHelper.SortBy.Time -> return ResourceFormatter.string(R.string.sort_time)
            SortHelper.SortBy.Type -> return ResourceFormatter.string(R.string.sort_type)
            else -> return ""
        }
    }

    private fun setMenuItemsVisible(visible: Boolean) {
        menu?.findItem(R.id.action_settings)?.isVisible = visible
        menu?.findItem(R.id.action_attribute)?.isVisible = visible
        menu?.findItem(R.id.action_cloud_tasks)?.isVisible = visible
        menu?.findItem(R.id.action_add)?.isVisible = visible
    }

    /**
     * The icon shows the other style, the one a tap switches to: the list style shows the grid
     * icon.
     */
    private fun updateViewStyle() {
        val isListView = SettingUtils.getListViewOption(IStorage.Name.CLOUD.name)
        val icIconRes: Int
        val newViewStyle: LcgFilesAdapter.ViewStyle
        if (isListView) {
            newViewStyle = LcgFilesAdapter.ViewStyle.LIST_VIEW
            icIconRes = R.drawable.cat_ic_title_sort_as_grid_32dp
        } else {
            newViewStyle = LcgFilesAdapter.ViewStyle.GRID_VIEW
            icIconRes = R.drawable.cat_ic_title_sort_as_list_32dp
        }
        this.sortIconView?.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources,
                icIconRes,
                null
            )
        )
        adapter?.switchViewStyle(newViewStyle)
    }

    /**
     * Tapping the icon or the sort text does nothing while logged out.
     */
    private fun initHeader(view: View) {
        sortBar = view.findViewById(R.id.sortView)
        sortTextView = view.findViewById(R.id.sortTextView)
        sortIconView = view.findViewById(R.id.change_btn)
        updateViewStyle()
        updateSortIcon(sortOrder)
        updateSort()
        sortIconView?.setOnClickListener {
            if (!LsfWrapper.isLoggedIn()) {
                return@setOnClickListener
            }
            val name = IStorage.Name.CLOUD
            val isListView = SettingUtils.getListViewOption(name.name)
            // The saved setting is flipped first, and updateViewStyle then applies it to the
            // adapter and the icon.
            SettingUtils.saveListViewOption(name.name, !isListView)
            updateViewStyle()
            if (isActivityAlive()) {
                requireActivity().invalidateOptionsMenu()
            }
            ToastUtils.showToast(ContextUtil.getContext(), if (isListView) R.string.switched_to_list_view_toast else R.string.switched_to_grid_view_toast)
            // The report reads the adapter after the switch, so it names the new style.
            TrackEvents.reportClick(
                getCurrentPath(),
                "Layout",
                if (adapter?.getViewStyle() == LcgFilesAdapter.ViewStyle.GRID_VIEW) "Grid" else "List",
                extra = getExtraValue()
            )
        }
        sortTextView?.setOnClickListener {
            if (!LsfWrapper.isLoggedIn()) {
                return@setOnClickListener
            }
            showSortPopWindow()
        }
    }

    /**
     * The DESCEND ordinal sorts descending, and any other ordinal sorts ascending.
     */
    private fun applySort(sortBy: SortHelper.SortBy, order: Int) {
        if (order == Sort.OrderType.DESCEND.ordinal) {
            adapter?.sortFiles(sortBy, true)
        } else {
            adapter?.sortFiles(sortBy, false)
        }
    }

    override fun onOperationItemChecked(position: Int, baseFileInfo: BaseFileInfo) {}

    /**
     * Ignores files the adapter does not hold, and scrolls the item into view when it is off
     * screen.
     */
    override fun onImageTransitionStart(position: Int, baseFileInfo: BaseFileInfo) {
        val index = adapter!!.indexOfFile(baseFileInfo)
        if (index == -1) {
            return
        }
        // Remembers the preview source for getTransitionInfo and onImageTransitionEnd; -1 means no preview
        // item is hidden.
        pendingScrollPosition = index
        if (index < mGvContent.firstVisiblePosition) {
            mGvContent.setSelection(index)
        } else if (index > mGvContent.lastVisiblePosition) {
            mGvContent.setSelection(index)
        }
        // The delay gives the row a view after setSelection, and no box is hidden if the row still
        // has no view. The child index is the adapter index minus the first visible position:
        // index 12 with 10 first gives child 2.
        mGvContent.postDelayed({
            val childAt = mGvContent.getChildAt(index - mGvContent.firstVisiblePosition)
                ?: return@postDelayed
            adapter!!.hideSelectionBox(childAt)
        }, 50L)
    }

    /**
     * Shows the box hidden at the start again and clears the pending index, unless the row has
     * scrolled out of view.
     */
    override fun onImageTransitionEnd(position: Int, baseFileInfo: BaseFileInfo) {
        if (this.pendingScrollPosition == -1) {
            return
        }

        val firstPos = mGvContent.firstVisiblePosition
        val view = mGvContent.getChildAt(pendingScrollPosition - firstPos) ?: return
        adapter!!.showSelectionBox(view)
        pendingScrollPosition = -1
    }

    /**
     * The preview animation uses this row's image bounds. The result is null when nothing is
     * pending or the row is off screen.
     */
    override fun getTransitionInfo(position: Int, baseFileInfo: BaseFileInfo): ImagePreviewTransitionDelegate.ImageTransition? {
        if (pendingScrollPosition == -1) {
            return null
        }
        val firstPos = mGvContent.firstVisiblePosition
        val view = mGvContent.getChildAt(pendingScrollPosition - firstPos) ?: return null
        return adapter!!.getImagePreviewBounds(view)
    }

    private fun onItemClick(position: Int, id: Long) {
        // Taps on items the adapter reports as selected are ignored. The !! throws if there is no
        // adapter.
        if (adapter?.isSelected(adapter?.getItem(position) as LcgFile)!!) {
            return
        }
        if (!this.editMode) {
            openItem(position)
        } else {
            this.selectionPositionChecked(position, id)
        }
    }

    /**
     * A network type of -1 ignores the tap.
     */
    private fun openItem(position: Int) {
        if (getNetworkType() == -1) {
            return
        }
        val file = adapter?.getItem(position) as? LcgFile
        if (file != null) {
            AppLogger.d(TAG, "onItemClick position $position  ${file.path}}")
            trackOpen(file)
            if (file.isDirectory) {
                navigateTo(file)
            } else {
                // The adapter's current files are passed along with the tapped file.
                openFile(file, "11", false, adapter?.getCurrentFiles())
            }
            return
        }
        AppLogger.d(TAG, "onItemClick position $position")
    }

    /**
     * Always returns true, so a long click never also counts as a click.
     */
    private fun onItemLongClick(position: Int, id: Long): Boolean {
        if (adapter?.isSelected(adapter?.getItem(position) as LcgFile)!!) {
            return true
        }
        // Enters edit mode only when it is not already on, then checks just the pressed row.
        if (mGvContent.choiceMode == AbsListView.CHOICE_MODE_MULTIPLE && !editMode) {
            enterEditMode()
            mGvContent.clearChoices()
            mGvContent.setItemChecked(position, true)
            this.onItemCheckChanged(position, id, true)
        }
        return true
    }

    private fun toggleSelectAll() {
        allSelected = !allSelected
        selectAll(allSelected, false)
    }

    /**
     * The keyboard is hidden first. The select-all state starts cleared, and the adapter is
     * redrawn so the rows show edit-mode state.
     */
    private fun enterEditMode() {
        hideKeyboard(requireActivity(), mGvContent)
        editMode = true
        mGvContent.setInEditMode(true)
        getEditModeHost()?.setEditMode(true)
        val base: BaseActivity? = this.activity as BaseActivity?
        if (base != null) {
            base.setCustomActionModeView(true)
        }
        this.allSelected = false
        adapter?.notifyDataSetChanged()
        setEditModeUi(true)
        this.updatePathNaviEnabled()
    }

    /**
     * Also lowers suppressSelectionUpdate, so a selectAll that was cut short cannot keep blocking
     * check updates.
     */
    private fun exitEditMode() {
        editMode = false
        mGvContent.setInEditMode(false)
        getEditModeHost()?.setEditMode(false)
        val base: BaseActivity? = this.activity as BaseActivity?
        if (base != null) {
            base.setCustomActionModeView(false)
        }
        this.suppressSelectionUpdate = false
        this.allSelected = false
        adapter?.notifyDataSetChanged()
        setEditModeUi(false)
        this.updatePathNaviEnabled()
    }

    private fun hideKeyboard(context: Context, view: View?) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun refreshSelectionState() {
        val listAdapter = mGvContent.adapter
        // True when the checked count equals the adapter's count. For example, 5 of 5 gives true,
        // an empty adapter with 0 checked also gives true, and no adapter gives false.
        allSelected = listAdapter != null && mGvContent.checkedItemCount == listAdapter.count
        updateActionBar()
        this.notifyEditorChanged()

        (mGvContent.adapter as? BaseAdapter)?.notifyDataSetChanged()
    }

    /**
     * clearFirst drops all checks before the loop. Rows the adapter reports as disabled are
     * skipped.
     */
    private fun selectAll(select: Boolean, clearFirst: Boolean) {
        val adapter = mGvContent.adapter as BaseAdapter
        val count = adapter.count
        this.suppressSelectionUpdate = true

        if (clearFirst) {
            mGvContent.clearChoices()
        }

        // Each setItemChecked may call onItemCheckChanged, which returns early while the flag is
        // up. The title and toolbar are then refreshed once at the end.
        for (i in 0..<count) {
            if (adapter.isEnabled(i)) {
                mGvContent.setItemChecked(i, select)
            }
        }

        suppressSelectionUpdate = false
        updateActionBar()
        this.notifyEditorChanged()
    }

    protected fun onItemCheckChanged(position: Int, id: Long, checked: Boolean) {
        if (this.suppressSelectionUpdate) {
            return
        }
        refreshSelectionState()
    }

    /**
     * The title reads none, one, or the count for 2 or more, and the button offers the opposite of
     * allSelected.
     */
    private fun updateActionBar() {
        AppLogger.d("EditModeView", "updateActionBar :: ")
        val count = mGvContent.checkedItemCount
        val title = if (count == 1) ResourceFormatter.string(R.string.edit_mode_one_selected)
        else if (count > 1) ResourceFormatter.format(R.string.edit_mode_count_selected, count)
        else ResourceFormatter.string(R.string.selected_none)
        this.actionModeTitle?.text = title
        this.selectAllButton?.setText(if (this.allSelected) R.string.mirror_action_mode_select_none else R.string.mirror_action_mode_select_all)
    }

    /**
     * Applies the grid's current checked state for the row again, then refreshes the selection
     * views.
     */
    private fun selectionPositionChecked(position: Int, id: Long) {
        val checked = mGvContent.isItemChecked(position)
        mGvContent.setItemChecked(position, checked)
        this.onItemCheckChanged(position, id, checked)
    }

    /**
     * With no live activity, status 4 sets the flag that onResume and setUserVisibleHint test, so
     * the listing reloads later.
     */
    override fun onEvent(event: ProgressEvent) {
        if (!this.isActivityAlive()) {
            AppLogger.d(TAG, "onEvent $event ignored")
            if (event.status == 4) {
                NStorageDetailFragment.setFlagOne(true)
            }
            return
        }
        super.onEvent(event)

        AppLogger.d(TAG, "onEvent : $event , isRunning : ${event.isRunning()}")
        // Restore progress is redrawn through throttledNotify. A stopped event is shown as 100.
        if (event.taskType == TaskHolder.TaskType.RESTORE) {
            adapter?.updateProgress(event.uuid, event.isRunning(), if (event.isRunning()) event.progress.toDouble() else 100.0)
            throttledNotify()
        } else if (event.taskType == TaskHolder.TaskType.BACK && event.progress == 100 && !event.isRunning()) {
            AppLogger.d(TAG, "need refresh content")
            adapter?.updateProgress(event.destUUID, true, 100.0)
            scheduleLoadSubFolder()
        }
    }

    private fun updateSort() {
        sortTextView?.text = getSortLabel(mSortBy)
    }

    /**
     * Places the order arrow at the end of the sort text.
     */
    private fun updateSortIcon(sortOrder: Int) {
        val icon = if (sortOrder != Sort.OrderType.DESCEND.ordinal) ResourcesCompat.getDrawable(
            resources,
            R.drawable.cat_ic_title_sort_desc_24dp, null
        ) else ResourcesCompat.getDrawable(
            resources, R.drawable.cat_ic_title_sort_asc_24dp, null
        )

        sortTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    private fun showSortPopWindow() {
        if (!isAdded) {
            LogUtil.e(TAG, "showCloudSortPopWindow() is not add fragment")
            return
        }
        // Sort.OrderType.values()[sortOrder] needs sortOrder to be a valid ordinal; a bad value
        // saved in the bundle would throw here.
        val sortPopMenu =
            SortPopMenu(requireContext(), SortHelper.toSortType(mSortBy), Sort.OrderType.values()[sortOrder])
        // A pick stores the key and the order, re-sorts the adapter at once, and refreshes the
        // arrow and the label.
        sortPopMenu.setOnSortListener { sortType, orderType ->
            setSortByInternal(SortHelper.toSortBy(sortType))
            sortOrder = orderType.ordinal
            adapter?.sortFiles(SortHelper.toSortBy(sortType), orderType == Sort.OrderType.DESCEND)
            updateSortIcon(sortOrder)
            updateSort()
        }
        // Unselects the sort text when the popup closes.
        sortPopMenu.setOnDismissListener { this.sortTextView?.isSelected = false }
        sortPopMenu.showAsDropDown(sortTextView, 0, 0, Gravity.LEFT)
    }

    private fun openDocPreview(args: Bundle) {
        val activity = this.activity
        if (activity != null) {
            val intent = Intent(activity, DocPreviewActivity::class.java)
            intent.putExtras(args)
            // Started through the activity, so the result goes to the activity's onActivityResult,
            // not this fragment's.
            activity.startActivityForResult(intent, 1079)
        }
    }

    private fun notifyEditorChanged() {
        this.editModeController?.updateToolBar()
    }

    /**
     * Only type 2 returns the checked files, and every other type gets null.
     */
    override fun getSelectedItems(type: Int): List<Any?>? {
        return if (type != 2) {
            null
        } else {
            this.editModeController?.getCheckedFiles()
        }
    }

    /**
     * The path bar and the menu are refreshed here because both depend on the loading bar's
     * visibility.
     */
    fun setLoading(loading: Boolean) {
        mLoadingBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            mLoadingBar.startLoading()
        } else {
            mLoadingBar.stopLoading()
        }
        this.loading = loading
        // The sub-folder empty view is hidden while loading, so it cannot flash before the listing
        // arrives.
        if (loading) {
            emptyViewSub.visibility = View.GONE
        }

        updatePathNaviEnabled()
        updateMenuState()
    }

    private fun restoreEditModeIfNeeded() {
        if (this.restoreEditMode) {
            enterEditMode()
            // Checks are restored before the refresh, so the title counts them.
            restoreCheckedItems()
            refreshSelectionState()
            this.restoreEditMode = false
        }
    }

    /**
     * An empty sub-folder shows the sub empty view, while an empty root, or no folder at all,
     * shows the main one.
     */
    private fun updateEmptyViews() {
        if (adapter?.isEmpty == true) {
            if (mCurLcgFile != null && mCurLcgFile?.isRoot != true) {
                emptyViewMain.visibility = View.GONE
                emptyViewSub.visibility = View.VISIBLE
            } else {
                emptyViewMain.visibility = View.VISIBLE
                emptyViewSub.visibility = View.GONE
            }
        } else {
            emptyViewMain.visibility = View.GONE
            emptyViewSub.visibility = View.GONE
        }
        // The grid shows when there is no adapter or the adapter has items.
        mGvContent.visibility = if (adapter == null || !adapter!!.isEmpty) View.VISIBLE else View.GONE
        // Scrolls to the top once per refresh load, then clears the flag.
        if (mGvContent.visibility == View.VISIBLE && scrollToTop) {
            scrollToTop = false
            mGvContent.smoothScrollToPosition(0)
        }
    }

    private fun showNetError(show: Boolean) {
        if (show && ::mGvContent.isInitialized) {
            // When items are already listed, the error becomes a toast and the list stays. The
            // recursive call with false hides the error view.
            if (mGvContent.visibility == View.VISIBLE && mGvContent.count > 0) {
                showNetError(false)
                if (isActivityAlive()) {
                    ToastUtils.showToastMessage(ContextUtil.getContext(), ResourceFormatter.string(R.string.cloud_network_error_toast))
                }
                return
            }
            // Otherwise the error view replaces the list, both empty views and the login view.
            emptyViewMain.visibility = View.GONE
            emptyViewSub.visibility = View.GONE
            mGvContent.visibility = View.GONE
            mOfflineView.visibility = View.GONE
        }

        // The reload button loads with a spinner, and the settings button opens the system network
        // settings.
        if (::mNetErrorView.isInitialized) {
            mNetErrorView.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                mNetErrorView.findViewById<AppCompatButton>(R.id.btnReload).setOnClickListener {
                    loadFiles(true)
                }
                mNetErrorView.findViewById<AppCompatButton>(R.id.network_set).setOnClickListener {
                    activity?.let { Networks.opentNetworkSettingActivity(it) }
                }
            }
            mIvUpload.visibility = if (show || editMode) View.GONE else View.VISIBLE
            // The options menu is dropped while the error is shown.
            setHasOptionsMenu(!show)
        }
    }

    /**
     * Does nothing before onCreateView.
     */
    private fun showOfflineView(show: Boolean) {
        if (!::mOfflineView.isInitialized) {
            return
        }
        // Showing the login view hides the list, the empty views, the net-error view and the
        // upload button. Hiding it brings the upload button back unless edit mode is on.
        if (show) {
            emptyViewMain.visibility = View.GONE
            emptyViewSub.visibility = View.GONE
            mGvContent.visibility = View.GONE
            mNetErrorView.visibility = View.GONE
            mIvUpload.visibility = View.GONE
        } else {
            mIvUpload.visibility = if (editMode) View.GONE else View.VISIBLE
        }
        // The settings, attribute, tasks and add items follow the opposite of the view.
        setMenuItemsVisible(!show)

        mOfflineView.visibility = if (!show) View.GONE else View.VISIBLE
        if (show) {
            mOfflineView.findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener {
                requestLogin()
                TrackEvents.reportClick("Wel_Login", "Login")
            }
        }
    }

    /**
     * While the clipboard holds files, the secondary bar and the action-mode nav colour stay, and
     * the host stays in edit mode. Returning true tells callers to skip resetEditUi.
     */
    private fun restoreClipboardEditMode(): Boolean {
        val clipboard = LcgFilesClipboard.getInstance()
        if (clipboard != null && clipboard.hasFiles()) {
            editModeController?.showSecondaryBarMode()
            activity?.let {
                SystemUiUtils.setNavbarColor(
                    it,
                    it.resources.getColor(R.color.action_mode_background)
                )
            }
            getEditModeHost()?.setEditMode(true)
            return true
        }
        return false
    }

    /**
     * Hides the secondary bar, restores the default nav colour, and hands the host this fragment's
     * own edit flag.
     */
    private fun resetEditUi() {
        editModeController?.hideSecondaryBar()
        activity?.let { SystemUiUtils.setDefaultNavbarColor(it) }
        SystemUiUtils.setDefaultNavbarColor(requireActivity())
        getEditModeHost()?.setEditMode(editMode)
    }

    /**
     * The path bar is off at the root, in edit mode, and while loading. Nothing changes when no
     * folder is set.
     */
    private fun updatePathNaviEnabled() {
        val file = mCurLcgFile ?: return
        pathNaviBar?.isEnabled =
            !file.isRoot && !editMode && mLoadingBar.visibility != View.VISIBLE
    }

    /**
     * The bar is hidden at the root, and its path is updated only while it is visible.
     */
    private fun updatePathNaviBar() {
        pathNaviBar?.visibility = if (mCurLcgFile?.isRoot == true) View.GONE else View.VISIBLE
        if (pathNaviBar?.visibility != View.VISIBLE) {
            return
        }
        mCurLcgFile?.let { pathNaviBar?.setCurrentPath(it.path) }
        updatePathNaviEnabled()
    }

    override fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        try {
            super.onCheckAccountResult(state)
        } finally {
            taskViewModel?.loginStates?.resetLiveDataVersion()
            taskViewModel?.loginStates?.removeObservers(viewLifecycleOwner)
            taskViewModel?.loginStates?.observe(viewLifecycleOwner) { onCheckAccountResult(it) }
        }
    }

    override fun collectSelectedPaths(order: List<FileInfo>?, group: List<LcgFile>?, preview: List<RemoteFileTaskInfo>?, exception: Int) {
        super.collectSelectedPaths(order, group, preview, exception)
        // Codes 101 and 103 mark the delete paths as selected in the adapter, and 102 removes the
        // move paths from it.
        when (exception) {
            101, 103 -> adapter?.setSelectedIds(getDeletePaths(), true)
            102 -> adapter?.removeFiles(getMovePaths())
        }
    }

    override fun setSelectedFile(file: LcgFile?) {
        AppLogger.e(TAG, "setResult when ${activity?.title} background")
    }

    /**
     * Does nothing before the view exists or while logged out. Otherwise it reloads without a
     * spinner and clears the flag.
     */
    override fun refreshList() {
        if (!::mGvContent.isInitialized) {
            return
        }
        if (LsfWrapper.isLoggedIn()) {
            loadFiles(false)
            NStorageDetailFragment.setFlagOne(false)
        }
    }

    override fun onEmptySelection() {
        exitEditMode()
    }

    override fun onMoveToPrivacySpace() {
        TrackEvents.reportClick(type = "out", extra = "cloud", event = "Move_To_Privacy_Space")
        if (isActivityAlive()) {
            PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())
        }
    }

    /**
     * The steps are tried in order: cancel a running load, then leave edit mode, then go to the
     * parent, then go home. It returns false only when the host is finishing or destroyed.
     */
    override fun onBackPressed(): Boolean {
        if (loading) {
            cloudViewModel.cancelLoading()
            // During a load at the root, back goes straight home. Elsewhere the load is cancelled
            // and the checks below continue.
            if (mCurLcgFile == null || mCurLcgFile!!.isRoot) {
                Log.d(TAG, "onKeyUpBackPressed: ")
                val hostActivity = requireActivity()
                if (!hostActivity.isFinishing && !hostActivity.isDestroyed) {
                    (hostActivity as? MainActivity)?.backToHome()
                    return true
                }
            }
        }
        if (editMode) {
            onEmptySelection()
            return true
        }
        if (backToParent()) {
            return true
        }
        val hostActivity = requireActivity()
        if (!hostActivity.isFinishing && !hostActivity.isDestroyed) {
            (hostActivity as? MainActivity)?.backToHome()
            return true
        }
        return false
    }

    /**
     * Pastes into the folder on screen.
     */
    override fun paste() {
        getFileOperations().tryPaste(mCurLcgFile)
    }

    override fun onCheckAccountFailed(code: Int, message: String?) {
        if (!isActivityAlive()) {
            return
        }
        // Code 2 gets no toast. The failure is tracked either way.
        if (code != 2) {
            ToastUtils.showToast(ContextUtil.getContext(), R.string.cloud_login_failed_toast)
        }
        trackLoginResult(false)
    }

    override fun onAccountChecked(first: String?, second: String?) {
        if (!isActivityAlive()) {
            return
        }
        AppLogger.i(
            TAG,
            " checkLoginStatus loginCallback onSuccess ------------------>" + LsfWrapper.isOnline(activity)
        )
        // A check that finds no login starts the login flow. A successful one syncs in the
        // background, releases the adapter and reloads with a spinner.
        if (!LsfWrapper.isLoggedIn()) {
            requestLogin()
        } else {
            ThreadUtils.runOnBackground { SyncAdapter.sync(ContextUtil.getContext()) }
            adapter?.release()
            trackLoginResult(true)
            loadFiles(true)
        }
        updateMenuState()
    }

    /**
     * Acts only on CLOUD results, on the UI thread, and leaves edit mode first.
     */
    override fun onAutoBackupResult(dataType: String, code: Int, paths: ArrayList<String>?) {
        if (dataType == "CLOUD") {
            activity?.runOnUiThread {
                if (editMode) {
                    exitEditMode()
                }
                // Code 20027 puts the cached listing back without a reload, and any other code
                // reloads without a spinner.
                if (code == 20027) {
                    adapter?.setFiles(fileList?.toTypedArray())
                } else {
                    loadFiles(false, deepEncryption = false)
                }
            }
        }
    }

    /**
     * Reports empty when there is no adapter.
     */
    override fun isEmptyList(): Boolean {
        return adapter?.isEmpty ?: true
    }

    /**
     * Deletes with no extra arguments, then leaves edit mode.
     */
    override fun deleteFiles(collection: Collection<LcgFile>) {
        val list = collection as List<LcgFile>?
        val simpleName = javaClass.simpleName
        deleteFiles(list, null, null)
        exitEditMode()
    }

    /**
     * Drops the upfile and extra items from the bottom bar.
     */
    override fun attachToolBar(bar: FmBottomToolBar) {
        bar.removeItemById(R.id.upfile)
        bar.removeItemById(R.id.extra)
    }

    /** The bar's "more": the operations on the checked files that have no item of their own. */
    override fun openMoreMenu() {
        // A file is picked only when exactly one entry is checked and it is not a folder. "Open
        // with" is enabled only then, and the move item shows unless the feature flag hides it.
        val file = editModeController?.getCheckedFiles()?.singleOrNull()?.takeUnless { it.isDir }
        FmBottomMoreMenu(requireContext(), listOf(
            ItemModel(getString(R.string.move_to_safe_box), null, 0, 0, !FeatureFlags.isPrivacyItemHidden()),
            ItemModel(getString(R.string.layout_open_with), null, 1, 1, file != null)
        )).apply {
            // Index 0 moves the files; any other index opens the picked file.
            setOnItemClickListener { if (it.index == 0) onMoveToPrivacySpace() else openWith(file) }
            showUp(requireView().findViewById(R.id.toolbar_bottom))
        }
    }

    /**
     * A logout shows the same failure toast and tracking as a failed login check.
     */
    override fun onAccountLogout() {
        if (!isActivityAlive()) {
            return
        }
        ToastUtils.showToast(ContextUtil.getContext(), R.string.cloud_login_failed_toast)
        trackLoginResult(false)
    }

    override fun isCloudPage(): Boolean {
        return true
    }

    override fun showDetails(file: LcgFile?, isPrivate: Boolean) {
        super.showDetails(file, isPrivate)
        trackAttribute()
    }

    /**
     * Returns null before the view exists.
     */
    override fun getListView2(): FmGridView? {
        return if (::mGvContent.isInitialized) mGvContent else null
    }

    override fun copyFiles(collection: Collection<LcgFile>?) {
        super.copyFiles(collection)
        trackCopy(collection)
    }

    override fun onFragmentPause() {}

    override fun onFragmentResume() {
        if (Analytics.isEnabled()) {
            TrackEvents.reportPage(tab = "Cloud")
        }
    }

    /**
     * A successful operation 11 shows a toast and drops the files from the cached listing without
     * reloading, and other successful operations reload without a spinner.
     */
    override fun updateUI(operation: Int, success: Boolean, collection: Collection<LcgFile>?) {
        if (success) {
            if (operation == 11) {
                scrollToTop = false
                ToastUtils.showToast(ContextUtil.getContext(), R.string.cloud_operation_done_toast)
            }
            if (operation == 11 && collection != null && !collection.isEmpty()) {
                for (file in collection) {
                    fileList?.remove(file)
                }
                adapter?.setFiles(fileList?.toTypedArray())
                updateEmptyViews()
            } else {
                loadFiles(false, deepEncryption = false)
            }
        }
        // Operation 14 resets the edit UI whether or not it succeeded.
        if (operation == 14) {
            resetEditUi()
        }
    }

    /**
     * Records each source file id for the completion toast in onFileUpdated.
     */
    override fun onDownloadStarted(syncData: Collection<SyncData<LcgFile, String>>) {
        for (data in syncData) {
            downloadingFileIds.add(data.source.fileId)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.release()
        AppLogger.i(TAG, " onDestroyView userVisibleHint : $userVisibleHint")
    }

    /**
     * Becoming shown again refreshes the action bar and recounts running tasks.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshActionBar(false)
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
        }
    }

    /**
     * Frees both the view model's cache and the adapter's image cache.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        cloudViewModel.clearCache()
        adapter?.clearImageCache()
    }

    override fun onPause() {
        super.onPause()
        reportPageLeave()
    }

    /**
     * Observers are bound to the view lifecycle, so a new view gets new ones.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        taskViewModel = getViewModel<TaskViewModel>()
        taskViewModel?.taskTypeCountLiveData?.observe(viewLifecycleOwner) { onRunningTaskCountChanged(it) }
        taskViewModel?.loginStates?.observe(viewLifecycleOwner) { onCheckAccountResult(it) }

        // Old observers are removed before new ones are added, so one result cannot reach two
        // handlers.
        cloudViewModel.subFolderLiveData.removeObservers(viewLifecycleOwner)
        cloudViewModel.loadedFileLiveData.removeObservers(viewLifecycleOwner)
        cloudViewModel.subFolderLiveData.observe(viewLifecycleOwner) { onLoadSubFoldersResult(it) }
        cloudViewModel.loadedFileLiveData.observe(viewLifecycleOwner) { onLoadFileResult(it) }

        // A fresh start queries the task count right away. After recreation no query is made here.
        if (savedInstanceState == null) {
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
        }
        // Makes this fragment the source of image-preview transition info.
        ImageFileJumpManager.bindDelegate(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackClick()
                return true
            }

            R.id.action_upload -> {
                enterEditMode()
                return true
            }

            R.id.action_add -> {
                // A network type of -1 consumes the click without creating a folder.
                if (getNetworkType() == -1) {
                    return true
                }
                TrackEvents.reportClick(
                    getCurrentPath(),
                    "NewFolder",
                    if (isEmptyList()) "0" else "1",
                    extra = getExtraValue()
                )
                TrackEvents.reportClick("cloud", event = "create_folder")
                // The folder is created inside the current folder, and only when one is set.
                if (mCurLcgFile != null) {
                    newFolder(mCurLcgFile!!)
                }
                return true
            }

            R.id.action_attribute -> {
                openSearch()
                return true
            }

            R.id.action_cloud_tasks -> {
                openTaskList()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTaskFailed(source: MessageCenter.HolderType?, type: TaskHolder.TaskType?) {
        taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onTaskDone(source: MessageCenter.HolderType?, type: TaskHolder.TaskType?) {
        taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The name is null without an adapter. onCreateView then falls back to the current sort
        // key.
        outState.putString(SortType, adapter?.getSortBy()?.name)
        outState.putInt(SortDesc, sortOrder)
        outState.putBoolean(IN_ACTION_MODE, editMode)
        // Stored as false, so a recreated view keeps its position instead of scrolling to the top.
        outState.putBoolean(Scroll_To_Top, false)
        // The current folder is saved, so onCreateView reopens it instead of the root.
        outState.putParcelable(Begin_path, mCurLcgFile)
    }

    override fun openDocumentFile(lcgFile: LcgFile, initPrompt: String?, isPrivate: Boolean) {
        val args = Bundle()
        args.putString("SOURCE", this.getCurrentPath())
        args.putParcelable("DOC", lcgFile)
        this.openDocPreview(args)
    }

    override fun isSafeBoxPage(): Boolean {
        return false
    }

    override fun rename(lcgFile: LcgFile?, initPrompt: String?, isPrivate: Boolean?) {
        super.rename(lcgFile, initPrompt, isPrivate)

        this.trackRename()
    }

    override fun cutFiles(selected: Collection<LcgFile>?) {
        super.cutFiles(selected)

        this.trackCut(selected)
    }

    override fun cancelPaste() {
        this.clearPasteState()
    }

    /**
     * Sharing is tracked even for null, but the dialog opens only when there are files.
     */
    override fun shareFiles(files: Collection<LcgFile>?) {
        this.trackShare(files)

        if (files != null) {
            showDialogFragment(
                ShareFragment(),
                TipDialogHost.Builder()
                    .setTitle(ResourceFormatter.string(R.string.share_leDrive))
                    .setNegativeBtn(ResourceFormatter.string(R.string.change_user))
                    .setPositiveBtn(ResourceFormatter.string(R.string.comfirm_import))
                    .setParcelable(ShareEntry(files.toList(), false, 7L, type = "list"))
                    .build()
            )
        }
    }
}
