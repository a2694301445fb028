/*
 * Shows the contents of one cloud folder in a list or grid and lets the user open, sort, share,
 * download, delete, cut or copy items, or, in select mode, pick a destination folder for an
 * upload. Folder data flows from loadSubFolder to cloudViewModel, comes back through
 * subFolderLiveData into onFilesLoaded, then goes into the adapter and on to scrollToFocusedItem.
 * Progress events and task callbacks update item progress and the running-task badge, and schedule
 * folder reloads through handler runnables that are debounced or throttled. The mode flags
 * (select, upload immediately, safe-box move-out, outer launch) come from the arguments read in
 * onCreate, and onCreateView and the menu code depend on them. Clipboard contents in
 * LcgFilesClipboard decide whether the paste bar shows on resume and after a cut or copy.
 */
package com.syteza.filemanager.cloud

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.DocPreviewActivity
import com.syteza.filemanager.Resource
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.ShareEntry
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.cloud.view.CloudBottomToolBarController
import com.syteza.filemanager.cloud.view.EditModeController
import com.syteza.filemanager.cloud.view.LcgFilesAdapter
import com.syteza.filemanager.cloud.view.SelectFileView
import com.syteza.filemanager.common.BadgeActionProvider
import com.syteza.filemanager.common.ItemDialogFragment
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.controller.ShareFragment
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.SortHelper
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.FmSearchView
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Implements the edit-mode, bottom-toolbar and folder-picker callback interfaces, so
 * EditModeController, CloudBottomToolBarController and SelectFileView all call back into this one
 * fragment and share the fields declared at the end of the class.
 */
open class CloudScanFragment : NStorageDetailFragment(), EditModeController.EditModeCallbacks, CloudBottomToolBarController.Presenter, SelectFileView.SelectFileCallbacks {

    override fun getTitleResId(): Int {
        return R.string.cloud_space
    }

    /**
     * In select mode the title describes the operation: safe-box move-out takes precedence, then
     * sEnableFlag chooses between the saved-to and backup-to wording. Outside select mode the
     * title is empty until beginFile is known, the root title at the root, and the folder name
     * anywhere else.
     */
    override fun getActionBarTitle(): String {
        if (isSelectMode()) {
            if (safeBoxMoveOut) {
                return getString(R.string.safebox_move_to_cloud)
            }
            return if (sEnableFlag) getString(R.string.cloud_saved_to) else getString(
                R.string.cloud_backup_to
            )
        }
        return if (beginFile == null) ""
        else if (beginFile!!.isRoot) getString(R.string.cloud_root_title)
        else beginFile!!.name
    }

    /**
     * This value and getExtraValue feed every TrackEvents call in this class, so page statistics
     * are split between select mode and normal browsing.
     */
    override fun getCurrentPath(): String {
        return if (isSelectMode()) "Operation" else "Cloud_Contents"
    }

    /**
     * Also passed to openFile when an item is opened, alongside the tracking calls.
     */
    override fun getExtraValue(): String {
        return if (isSelectMode()) "13" else "12"
    }

    /**
     * Reached through onFileSelected. When uploadImmediately is set, the pending files are backed
     * up into destFile from here. Otherwise destFile goes back to the caller under the begin_path
     * key, or RESULT_CANCELED is returned for null, and the activity finishes. If the activity is
     * no longer alive, nothing is returned and nothing is finished.
     */
    override fun setSelectedFile(destFile: LcgFile?) {
        if (!isActivityAlive()) {
            LogUtil.e(TAG, "setResult when ${activity?.title} background")
            return
        }
        if (uploadImmediately) {
            if (destFile == null) {
                LogUtil.e(TAG, "destFile is null")
                requireActivity().finish()
                return
            }
            // With no URIs in the arguments, they are built from FileUtils.fileInfos on the IO
            // dispatcher by checkFiles while the loading view shows. If the list is still empty
            // afterwards, the activity finishes rather than starting a backup with nothing in it.
            if (uriList.isNullOrEmpty()) {
                showLoading(null)
                lifecycleScope.launch(Dispatchers.Main) {
                    checkFiles()
                    dismissLoading()
                    if (uriList.isNullOrEmpty()) {
                        LogUtil.e(TAG, "no files to backup")
                        requireActivity().finish()
                        return@launch
                    }
                    // checkFiles has returned, so uriList is checked again on the main thread
                    // before being passed on.
                    startBackupWithSpaceCheck(destFile, uriList!!)
                }
            } else {
                // URIs supplied through EXTRA_STREAM skip checkFiles and go straight to the space
                // check.
                startBackupWithSpaceCheck(destFile, uriList!!)
            }
        } else {
            if (destFile != null) {
                val data = Intent()
                data.putExtra("com.syteza.filemanager.begin_path", destFile)
                requireActivity().setResult(Activity.RESULT_OK, data)
            } else {
                requireActivity().setResult(Activity.RESULT_CANCELED)
            }
            requireActivity().finish()
        }
    }

    /**
     * Receives the row chosen in the dialog from showSortDialog, matched through the SORT_DIALOG
     * anchor. showSortDialog places rows at SortBy ordinals, so comparing which with each ordinal
     * maps a row back to its key. For example, the row at Size.ordinal applies a size sort with
     * ascending true. A which that matches no ordinal only dismisses the dialog.
     */
    @DialogEvent(anchor = SORT_DIALOG)
    fun onSort(fragment: DialogFragment, which: Int) {
        fragment.dismiss()

        // Name and Type are applied with ascending false, and Size and Time with ascending true.
        val EC = SortHelper.SortBy.Name
        if (which == EC.ordinal) {
            TrackEvents.trackEvent(getCurrentPath(), "Sort", EC.name, null, null, getExtraValue())
            applySort(EC, false)
            return
        }

        val ES = SortHelper.SortBy.Size
        if (which == ES.ordinal) {
            TrackEvents.trackEvent(getCurrentPath(), "Sort", ES.name, null, null, getExtraValue())
            applySort(ES, true)
            return
        }

        val ET = SortHelper.SortBy.Time
        if (which == ET.ordinal) {
            TrackEvents.trackEvent(getCurrentPath(), "Sort", ET.name, null, null, getExtraValue())
            applySort(ET, true)
            return
        }

        val EY = SortHelper.SortBy.Type
        if (which == EY.ordinal) {
            TrackEvents.trackEvent(getCurrentPath(), "Sort", EY.name, null, null, getExtraValue())
            applySort(EY, false)
            return
        }
    }

    /**
     * Arguments are read only here. retainInstance keeps this instance, and with it beginFile,
     * uriList and the mode flags, across configuration changes. uploadImmediately defaults to true
     * when the argument is missing, and the other flags default to false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        retainInstance = true
        LogUtil.d(TAG, "onCreate $this")

        arguments?.run {
            beginFile = getParcelable("com.syteza.filemanager.begin_path")
            focusItem = getParcelable("com.syteza.filemanager.focus_item")
            isSelectMode = getBoolean("com.syteza.filemanager.select_mode", false)
            uploadImmediately = getBoolean("com.syteza.filemanager.upload_immediately", true)
            uriList = getParcelableArrayList(Intent.EXTRA_STREAM)

            safeBoxMoveOut = getBoolean("com.syteza.filemanager.safebox_move_out", false)
        }
    }

    /**
     * Views are built in dependency order: the list and its edit controller first, then the
     * toolbar controller, then the adapter that applySort and the view-style code use. Loading
     * starts only when the common header calls back.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_cloud_backup, container, false) ?: return null

        // In safe-box move-out the up arrow becomes a close icon, matching the cancel and finish
        // flow of onBottomTabSelected.
        if (safeBoxMoveOut && activity is NStorageDetailActivity) {
            (activity as NStorageDetailActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.safebox_ic_close_24px)
        }

        titleView = view.findViewById(R.id.title)

        uploadIcon = view.findViewById(R.id.ivUpload)
        uploadIcon.setOnClickListener {
            onUploadClick()
        }
        // Only an outer launch shows the upload icon. onActionModeCreated hides it and
        // onDestroyActionMode restores this same rule.
        uploadIcon.visibility = if (isOuterLaunch) View.VISIBLE else View.GONE

        headerIcon = view.findViewById(R.id.iv_header)

        // The picker bar is told the starting folder so it shows beginFile before any load
        // completes.
        toolBarHelper = SelectFileView(this, this, view, 1).apply {
            beginFile?.let { updateSelectedDir(it) }
        }

        listView = view.findViewById(R.id.fragment_cloud_scan_gv)

        loadingBar = view.findViewById(R.id.loading_bar)
        emptyView = view.findViewById(R.id.empty_view)

        listView.run {
            setOnItemClickListener { _, _, position, _ ->
                openItem(position)
            }

            // Select mode turns off multi-choice so taps only navigate. Otherwise a long press
            // starts a modal action mode run by EditModeController, which calls
            // onActionModeCreated and onDestroyActionMode here.
            choiceMode = if (isSelectMode) AbsListView.CHOICE_MODE_NONE else AbsListView.CHOICE_MODE_MULTIPLE_MODAL
            editModeController = EditModeController(this@run, this@CloudScanFragment)
            setMultiChoiceModeListener(editModeController)
        }

        actionModeHelper = CloudBottomToolBarController.create(listView, view, this).apply {
            setUploadImmediately(this@CloudScanFragment.uploadImmediately)
        }

        // The adapter must exist before applySort below, because applySort sorts through adapter?.
        // With a null adapter the order would only be stored and saved.
        adapter = LcgFilesAdapter(listView, cloudViewModel.thumbnailCache)

        if (isSelectMode) {
            titleView?.setText(R.string.select_folder)
            headerIcon?.setImageResource(R.drawable.repo_menu_icon_select)
            toolBarHelper?.showDefaultState()
            toolBarHelper?.showForSelection()
        } else {
            titleView?.setText(R.string.lcg_title)
        }

        // sortBy and sortAscending start as Time ascending. A dialog choice or onSortChanged on
        // this retained instance can change them before a view is recreated.
        applySort(sortBy, sortAscending)

        // The stored option is true for list. Grid is used only outside select mode when the
        // option is false, so select mode is always a compact list.
        val isList = SettingUtils.getListViewOption(IStorage.Name.CLOUD.name)
        val styledAdapter = adapter!!.applyViewStyle(
            if (!isSelectMode && !isList) LcgFilesAdapter.ViewStyle.GRID_VIEW
            else LcgFilesAdapter.ViewStyle.LIST_VIEW
        )
        styledAdapter.setCompactMode(isSelectMode)
        listView.adapter = styledAdapter

        // The header callback loads the folder on the UI thread with forceRefresh set. The loading
        // indicator shows at once only when hasSavedState() is false.
        addCommonHeader {
            this@CloudScanFragment.activity?.runOnUiThread {
                this@CloudScanFragment.loadSubFolder(!hasSavedState(), true, true)
            }
        }

        // Safe-box move-out hides both toolbars and uses the bottom bar set up by setupUploadBar
        // instead.
        if (safeBoxMoveOut) {
            actionModeHelper?.hideToolBar()
            toolBarHelper?.hide()
            setupUploadBar(view)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The task view model reports running-task counts per type, and these drive the download
        // badge through onRunningTaskCountChanged.
        taskViewModel = getViewModel(TaskViewModel::class, null, null) as TaskViewModel?
        taskViewModel?.taskTypeCountLiveData?.observe(viewLifecycleOwner) { taskStats: Map<TaskHolder.TaskType, Int> ->
            onRunningTaskCountChanged(taskStats)
        }

        // Bound to viewLifecycleOwner, so the observer stops with the view and is registered again
        // on the next onCreateView/onViewCreated pass of this retained fragment.
        cloudViewModel.subFolderLiveData.observe(viewLifecycleOwner) {
            onFilesLoaded(it)
        }

        // For an outer launch the badge count is queried only on first creation. Later updates
        // come from the task callbacks and onHiddenChanged.
        if (savedInstanceState == null) {
            if (isOuterLaunch) {
                taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
            }
        }
    }

    /**
     * A focusItem saved in onSaveInstanceState replaces the argument value, so after recreation
     * the list scrolls back to that item in scrollToFocusedItem.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            focusItem = savedInstanceState.getParcelable("com.syteza.filemanager.focus_item")
        }
    }

    /**
     * Restores the query that onSaveInstanceState stored under "SearchKey".
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            searchKey = savedInstanceState.getString("SearchKey")
        }
    }

    /**
     * Shows the paste bar again when the clipboard still holds files, for example after returning
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        refreshPasteState()
    }

    /**
     * Safe-box move-out adds no items. The item added under the action_create_folder id carries a
     * search icon. An outer launch removes it and inflates menu_cloud with the badge. Other
     * non-select cases keep it in the overflow and inflate the refresh menu. Select mode always
     * shows it and hides the view toggle.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (safeBoxMoveOut) return

        val newFolderItem = menu.add(Menu.NONE, R.id.action_create_folder, Menu.NONE, R.string.search_settings)
        newFolderItem?.setIcon(R.drawable.menu_search_icon_selector)
        if (!isSelectMode) {
            val isList = SettingUtils.getListViewOption(IStorage.Name.CLOUD.name)
            if (isOuterLaunch) {
                menu.removeItem(R.id.action_create_folder)
                inflater.inflate(R.menu.menu_cloud, menu)
                val download = menu.findItem(R.id.action_download)
                download?.run {
                    val provider = MenuItemCompat.getActionProvider(this)
                    if (provider is BadgeActionProvider) {
                        // runningTaskCount comes from onRunningTaskCountChanged, which invalidates
                        // the menu so this code runs again with the new count.
                        provider.updateBadge(this, runningTaskCount)
                    }
                }
                val lcgView = menu.findItem(R.id.view_options)
                // The title names the style the toggle switches to, so a list shows the grid
                // wording.
                lcgView?.setTitle(if (isList) R.string.grid_view else R.string.list_view)
            } else {
                newFolderItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                inflater.inflate(R.menu.menu_lcg_refresh, menu)
                val lcgView = menu.findItem(R.id.view_options)
                lcgView?.setTitle(if (isList) R.string.grid_view else R.string.list_view)
            }
        } else {
            newFolderItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            val lcgView = menu.findItem(R.id.view_options)
            lcgView?.isVisible = false
        }

        menu.findItem(R.id.search_lcg)?.isVisible = isOuterLaunch
        // Sorting is disabled while the adapter is empty or absent. onFilesLoaded invalidates the
        // menu after every load, so this is checked again.
        menu.findItem(R.id.action_sort)?.isEnabled = !isEmptyList()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns true for every handled id and for anything in safe-box mode, which consumes the
     * item. A network type of -1 stops network actions without any message.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (safeBoxMoveOut) return true
        when (item.itemId) {
            R.id.action_create_folder -> {
                if (-1 == getNetworkType()) return true
                TrackEvents.trackEvent(getCurrentPath(), "NewFolder", if (isEmptyList()) "0" else "1", null, null, getExtraValue())
                TrackEvents.trackEvent("cloud", null, null, null, null, null, "create_folder")
                // Creates the folder inside the current folder. Nothing happens when beginFile is
                // null.
                beginFile?.run { newFolder(this) }
            }

            // This id opens the recycle-bin page.
            R.id.search_lcg -> {
                if (-1 == getNetworkType()) return true
                TrackEvents.trackEvent(null, null, null, null, null, null, "Recycle")
                NSimpleActivity.startRecycleBin(requireActivity())
            }

            R.id.action_search -> {
                startSearch(item)
            }

            R.id.action_sort -> {
                showSortDialog()
            }

            R.id.action_download -> {
                openSimpleActivity()
            }

            R.id.action_upload -> {
                openFile(beginFile)
            }

            // Toggles the stored style. For example, a stored true (list) switches the adapter to
            // grid and saves false, and the next press reverses this. Select mode refuses the
            // toggle because it always uses a compact list.
            R.id.view_options -> {
                if (isSelectMode) {
                    LogUtil.w(TAG, "onOptionsItemSelected changeViewStyle when selectMode is $isSelectMode")
                    return true
                }
                val type = IStorage.Name.CLOUD
                val isGrid = SettingUtils.getListViewOption(type.name)
                val style = if (isGrid) LcgFilesAdapter.ViewStyle.GRID_VIEW else LcgFilesAdapter.ViewStyle.LIST_VIEW
                adapter?.switchViewStyle(style)
                SettingUtils.saveListViewOption(type.name, !isGrid)
                // Invalidating runs onCreateOptionsMenu again, so the toggle title flips to match
                // the new style.
                if (isActivityAlive()) requireActivity().invalidateOptionsMenu()

                // The layout sent to tracking is read back from the adapter after the switch.
                TrackEvents.trackEvent(getCurrentPath(), "Layout", if (adapter?.getViewStyle() == LcgFilesAdapter.ViewStyle.GRID_VIEW) "Grid" else "List", null, null, getExtraValue())
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        LogUtil.i(TAG, "onPause :: ")
        // The list's touch position is reset before super.onPause runs.
        listView.resetTouchPosition()
        super.onPause()
    }

    override fun onSaveInstanceState(outstate: Bundle) {
        LogUtil.d(TAG, "onSaveInstanceState")
        super.onSaveInstanceState(outstate)
        // focusItem and the current search query are saved here and read back in onActivityCreated
        // and onViewStateRestored.
        outstate.putParcelable("com.syteza.filemanager.focus_item", focusItem)
        outstate.putString("SearchKey", searchView?.query?.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the adapter's resources once the view is gone. onCreateView builds a new
        // adapter for the next view.
        adapter?.release()
        LogUtil.w(TAG, " onDestroyView userVisibleHint : $userVisibleHint")
    }

    /**
     * Events are ignored entirely, including the superclass handling, once the activity is no
     * longer alive.
     */
    override fun onEvent(event: ProgressEvent) {
        if (!isActivityAlive()) {
            return
        }
        super.onEvent(event)
        LogUtil.d(TAG, " onEvent : $event")
        if (event.taskType == TaskHolder.TaskType.RESTORE) {
            // A restore that is no longer running is reported as 100, so the item shows as
            // complete. Redraws go through the throttle, so the list is notified at most about
            // once per TASK_COMPLETED_REFRESH_DELAY no matter how many events arrive.
            adapter?.updateProgress(event.uuid, event.isRunning(), if (event.isRunning()) event.progress.toDouble() else 100.0)
            notifyDataChangedThrottled()
        } else if (event.taskType == TaskHolder.TaskType.BACK && event.destUUID != null) {
            // Only a finished backup whose destination is the folder on screen causes a reload,
            // and scheduleRefresh debounces it.
            if (event.destUUID == beginFile?.fileId && !event.isRunning()) {
                LogUtil.d(TAG, "need refresh content")
                scheduleRefresh()
            }
        }
    }

    /**
     * Entering action mode hides the upload icon, puts the host into edit mode, shows the bottom
     * toolbar and tints the navigation bar to match. onDestroyActionMode undoes each of these
     * steps.
     */
    override fun onActionModeCreated(mode: ActionMode?) {
        uploadIcon.visibility = View.GONE
        getEditModeHost()?.setEditMode(true)
        actionModeHelper?.showToolBar()
        activity?.let {
            SystemUiUtils.setNavbarColor(
                it,
                it.resources.getColor(R.color.action_bar_state_list_bg)
            )
        }
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        uploadIcon.visibility = if (isOuterLaunch) View.VISIBLE else View.GONE
        getEditModeHost()?.setEditMode(false)
        actionModeHelper?.hideToolBar()
        activity?.let { SystemUiUtils.applyThemeNavbar(it) }
    }

    /**
     * Ends any action mode, then shows the paste bar again if the clipboard still holds files.
     */
    override fun refreshList() {
        editModeController?.finishActionMode()
        refreshPasteState()
    }

    override fun onMoveToPrivacySpace() {
        TrackEvents.trackEvent(null, null, null, null, "out", "cloud", "Move_To_Privacy_Space")
        PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())
    }

    override fun onItemRenamed(lcgFile: LcgFile) {
        focusItem = lcgFile
    }

    /**
     * selectedItems is cast to a List before being handed to deleteFilesAndCheck. The selection
     * ends through refreshList, and the list reloads later in onDeleteFinished.
     */
    override fun deleteFiles(selectedItems: Collection<LcgFile>) {
        @Suppress("UNCHECKED_CAST")
        deleteFilesAndCheck(
            clouds = selectedItems as List<LcgFile>?,
            className = javaClass.simpleName
        )
        refreshList()
    }

    /**
     * A null selection does nothing. The ShareEntry holds a copy of the selection made with
     * toList.
     */
    override fun shareFiles(selectedItems: Collection<LcgFile>?) {
        selectedItems?.let {
            val builder = TipDialogHost.Builder()
                .setTitle(getString(R.string.dialog_msg_share))
                .setNegativeBtn(getString(R.string.cancel))
                .setPositiveBtn(getString(R.string.share))
                .setParcelable(ShareEntry(it.toList(), false, 7L, type = "list"))
                .build()
            // The share dialog uses the TipDialogHost arguments built above.
            showDialogFragment(ShareFragment(), builder)
        }
    }

    override fun onSelectionUpdated() {
        actionModeHelper?.updateToolBar()
    }

    /**
     * Reloads the folder without showing the loading indicator at once.
     */
    override fun onDeleteFinished() {
        super.onDeleteFinished()
        LogUtil.d(TAG, "onContentDataChanged")
        loadSubFolder(false)
    }

    override fun onFileSelected(destFile: LcgFile) {
        setSelectedFile(destFile)
    }

    override fun getListView2(): FmGridView {
        return listView
    }

    override fun isSelectMode(): Boolean {
        return isSelectMode
    }

    override fun getCurrentFile2(): LcgFile? {
        return beginFile
    }

    override fun getCurrentFolder(): LcgFile? {
        return beginFile
    }

    override fun paste() {
        // The current folder is always the paste destination.
        getFileOperations().tryPaste(beginFile)
    }

    override fun getSelectedItems(flag: Int): List<Any>? {
        // Only flag 2 returns the checked files, and every other flag yields null.
        return if (flag == 2) actionModeHelper?.getCheckedFiles() else null
    }

    /**
     * When the screen came from outside, cancelling only clears the paste state and restores
     * multi-choice selection.
     */
    override fun cancelPaste() {
        if (NStorageDetailActivity.isFromOutside()) {
            clearPasteState()
            listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
            editModeController = EditModeController(listView, this)
            listView.setMultiChoiceModeListener(editModeController)
            return
        }

        // Otherwise, if the cloud clipboard still holds files, cancelling clears it and closes the
        // activity instead of staying on the list.
        if (isActivityAlive()) {
            val cut = LcgFilesClipboard.getIfNotEmpty()
            if (cut != null && cut.hasFiles()) {
                clearPasteState()
                requireActivity().finish()
                return
            }
        }
        // A new EditModeController is set up for the list before the paste state is cleared.
        listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
        editModeController = EditModeController(listView, this)
        listView.setMultiChoiceModeListener(editModeController)
        clearPasteState()
    }

    override fun cutFiles(files: Collection<LcgFile>?) {
        // After super.cutFiles stores the files, the paste bar is shown for them.
        super.cutFiles(files)
        refreshPasteState()
    }

    override fun copyFiles(files: Collection<LcgFile>?) {
        super.copyFiles(files)
        refreshPasteState()
    }

    override fun isEmptyList(): Boolean {
        // A missing adapter counts as empty, which also disables sorting in the menu.
        return adapter?.isEmpty ?: true
    }

    override fun shouldRefresh(): Boolean {
        return false
    }

    /**
     * A backup result clears FileUtils.fileInfos, so the next checkFiles starts with no pending
     * files. A picker opened for an immediate upload then finishes with RESULT_OK.
     */
    override fun showTaskResult(type: TaskHolder.TaskType) {
        super.showTaskResult(type)
        when (type) {
            TaskHolder.TaskType.BACK -> {
                FileUtils.fileInfos.clear()

                if (isSelectMode() && uploadImmediately && isActivityAlive()) {
                    LogUtil.d(TAG, "onActionDone finish $type")
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
            }
            else -> {
                LogUtil.d(TAG, "onActionDone $type")
            }
        }
    }

    override fun onFragmentPause() {
        // The root flag is "2" in select mode, "T" at the cloud root and "F" in any other folder.
        // The pause record also carries the stay duration.
        val rootFlag = if (isSelectMode()) "2" else if (beginFile?.isRoot == true) "T" else "F"
        TrackEvents.trackPage(getCurrentPath(), null, rootFlag, beginFile?.path, "3", getStayDuration())
    }

    override fun onFragmentResume() {
        val rootFlag = if (isSelectMode()) "2" else if (beginFile?.isRoot == true) "T" else "F"
        TrackEvents.trackPage(getCurrentPath(), null, rootFlag, beginFile?.path, "2")
    }

    /**
     * The callback may arrive off the UI thread, so the footer change is posted to it.
     * updateSelectMode only acts in select mode.
     */
    override fun onSelectFileVisibility(visible: Boolean) {
        requireActivity().runOnUiThread {
            updateSelectMode(visible)
        }
    }

    override fun onConfirmRequested() {}

    override fun isCloudPage(): Boolean {
        return true
    }

    /**
     * Resets the stored order to time ascending without re-sorting the adapter. The next
     * applySort(sortBy, sortAscending) in onCreateView uses these values.
     */
    override fun onSortChanged(sort: Sort.SortType, sortInTitle: Sort.OrderType) {
        sortBy = SortHelper.SortBy.Time
        sortAscending = true
    }

    /**
     * Removes copy and cut from the bottom toolbar and disables paste.
     */
    override fun attachToolBar(tabBar: FmBottomToolBar) {
        tabBar.removeItemById(R.id.action_copy)
        tabBar.removeItemById(R.id.action_cut)
        val paseItem = tabBar.getItemById(R.id.action_paste)
        paseItem?.isEnabled = false
    }

    /**
     * Only results for the "CLOUD" category refresh the list, and the refresh runs on the UI
     * thread.
     */
    override fun onAutoBackupResult(category: String, total: Int, names: ArrayList<String>?) {
        if (category == "CLOUD") {
            activity?.runOnUiThread {
                handleTaskRefresh(total)
            }
        }
    }

    /**
     * Each task callback below queries the running count again for an outer launch. The answer
     * comes through taskTypeCountLiveData into onRunningTaskCountChanged.
     */
    override fun onTaskRunning(holderType: MessageCenter.HolderType?, type: TaskHolder.TaskType?, left: Int) {
        if (isOuterLaunch)
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onTaskDone(holderType: MessageCenter.HolderType?, type: TaskHolder.TaskType?) {
        if (isOuterLaunch)
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onTaskStopped(holderType: MessageCenter.HolderType?, type: TaskHolder.TaskType?, reason: Int) {
        if (isOuterLaunch)
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onTaskFailed(holderType: MessageCenter.HolderType?, type: TaskHolder.TaskType?) {
        if (isOuterLaunch)
            taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Becoming visible again refreshes the badge count, because task callbacks may have
        // arrived while the fragment was hidden.
        if (!hidden) {
            if (isOuterLaunch) {
                taskViewModel?.queryRunningTaskCount(MessageCenter.HolderType.FILE)
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Drops the view model cache and the adapter's image cache. Thumbnails are loaded again as
        // needed.
        cloudViewModel.clearCache()
        adapter?.clearImageCache()
    }

    override fun onParseResult(type: Int, result: String?) {
        super.onParseResult(type, result)
        // For type 14 or 21, multi-choice selection is restored with a new controller and the
        // paste bar is hidden.
        if (type == 14 || type == 21) {
            listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
            editModeController = EditModeController(listView, this)
            listView.setMultiChoiceModeListener(editModeController)
            exitSelectionMode()
        }
        // Type 14 also shows a cut or copy failure toast, chosen by the clipboard type. When not
        // launched from outside, it then returns the main activity home or finishes any other host
        // activity.
        if (type == 14) {
            LcgFilesClipboard.getIfNotEmpty()?.let {
                if (it.getType() == LcgFilesClipboard.Type.CUT) {
                    ToastUtil.showToast(
                        ContextUtil.getContext(),
                        com.lenovo.leos.cloud.lcp.R.string.cut_failed
                    )
                } else {
                    ToastUtil.showToast(
                        ContextUtil.getContext(),
                        com.lenovo.leos.cloud.lcp.R.string.copy_failed
                    )
                }
            }
            if (!isOuterLaunch) {
                if (activity is MainActivity) {
                    (activity as MainActivity).backToHome()
                } else {
                    requireActivity().finish()
                }
            }
        }
    }

    override fun updateUI(type: Int, success: Boolean, data: Collection<LcgFile>?) {
        // In select mode, type 15 opens focusItem and skips the rest of this method. When
        // focusItem is null, the method falls through to the checks below.
        if (isSelectMode() && type == 15) {
            LogUtil.d(TAG, "auto scan new folder")
            val item = focusItem
            if (item != null) {
                openFile(item, getExtraValue(), isOuterLaunch, adapter?.getCurrentFiles())
                return
            }
            LogUtil.d(
                TAG,
                "auto scan new folder no new folder"
            )
        }
        // Type 14 hides the paste bar, shows a cut or copy success toast by clipboard type and,
        // when not launched from outside, leaves the screen.
        if (type == 14) {
            exitSelectionMode()
            LcgFilesClipboard.getIfNotEmpty()?.let {
                if (it.getType() == LcgFilesClipboard.Type.CUT) {
                    ToastUtil.showToast(
                        ContextUtil.getContext(),
                        com.lenovo.leos.cloud.lcp.R.string.cut_success
                    )
                } else {
                    ToastUtil.showToast(
                        ContextUtil.getContext(),
                        com.lenovo.leos.cloud.lcp.R.string.copy_success
                    )
                }
            }
            if (!isOuterLaunch) {
                if (activity !is MainActivity) {
                    requireActivity().finish()
                    return
                }
                (activity as MainActivity).backToHome()
            }
        }
        // Any successful update reloads the folder without showing the loading indicator at once.
        if (success) {
            loadSubFolder(false)
        }
    }

    override fun onOperationCompleted(operationType: Int, files: Collection<LcgFile>?, isCloudSource: Boolean) {
        super.onOperationCompleted(operationType, files, isCloudSource)
        // After operation 14, an EventBus event asks other screens to reload their data.
        if (operationType == 14) {
            org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("paste_complete_refresh_data", ""))
        }
    }

    override fun downloadFiles(files: Collection<LcgFile>) {
        // Tracking records "multi" for more than one file and "single" otherwise.
        TrackEvents.trackDownload(
            if (files.size > 1) "multi" else "single",
            "cloud", ""
        )
        startDownLoad(files)
    }

    override fun openDocumentFile(lcgFile: LcgFile, extra: String?, isCloudSource: Boolean) {
        // The preview receives the file under "DOC" and the tracking page name under "SOURCE".
        val extras = Bundle()
        extras.putString("SOURCE", getCurrentPath())
        extras.putParcelable("DOC", lcgFile)
        openDocPreview(extras)
    }

    /**
     * Scrolls so the focused file sits one row below the top. For example, a match at index 5
     * calls setSelection(4), and a match at 0 stays at 0. The loop keeps scanning, so the last
     * match wins, and focusItem is cleared whether or not a match was found.
     */
    open fun scrollToFocusedItem() {
        val item = focusItem ?: return
        val count = adapter?.count ?: 0
        var position = 0
        for (i in 0 until count) {
            val file = adapter?.getItem(i) as? LcgFile ?: continue
            if (item.fileId == file.fileId) {
                position = if (i > 0) i - 1 else 0
                listView.setSelection(position)
            }
        }
        LogUtil.d(TAG, "scrollToPositionSpecified :: mItemFocused: ${item.name}, position: $position")
        focusItem = null
    }

    /**
     * Shows or hides the loading bar and starts or stops its animation to match.
     */
    open fun setLoadingVisible(showLoading: Boolean) {
        loadingBar.visibility = if (showLoading) View.VISIBLE else View.GONE
        if (showLoading) {
            loadingBar.startLoading()
        } else {
            loadingBar.stopLoading()
        }
    }

    /**
     * Hides the paste bar and updates the navigation bar color to fit the bars still showing.
     */
    private fun exitSelectionMode() {
        actionModeHelper?.hideSecondaryBar()
        updateStatusBarColor()
    }

    /**
     * Searching is inferred only from searchView being set.
     */
    private val isSearching: Boolean get() = searchView != null
    /**
     * Read from the arguments on each access, and false when they are missing.
     */
    private val isOuterLaunch: Boolean get() = arguments?.getBoolean("com.syteza.filemanager.outer", false) == true

    /**
     * Nothing is returned here. The result arrives later in onFilesLoaded, which hides the loading
     * bar again. Error and empty views are cleared first so they do not show over the spinner.
     * autoScan is accepted but not passed on.
     */
    private fun loadSubFolder(showLoadingImmediately: Boolean = true, autoScan: Boolean = false, forceRefresh: Boolean = false) {
        cloudViewModel.loadSubFolder(beginFile, forceRefresh, isSelectMode, false)
        setNetErrorVisible(false)
        setEmptyViewVisible(false)
        setLoadingVisible(showLoadingImmediately)
    }

    private fun onUploadClick() {
        openFile(beginFile)
    }

    /**
     * Clears sEnableFlag before opening the upload screen, which changes the select-mode title
     * wording in getActionBarTitle. A null destFile is passed through unchanged.
     */
    private fun openFile(destFile: LcgFile?) {
        if (-1 == getNetworkType()) return
        if (isActivityAlive()) {
            sEnableFlag = false
            NSimpleActivity.startUpload(requireActivity(), false, destFile)
        }
    }

    /**
     * Positions that are not LcgFile items only log an error. Item clicks during a search are also
     * recorded as search results.
     */
    private fun openItem(position: Int) {
        if (-1 == getNetworkType()) return
        (adapter?.getItem(position) as? LcgFile)?.let { item ->
            LogUtil.d(TAG, "onItemClick position $position  ${item.path}}")
            if (isSearching) TrackEvents.trackEvent("Search", "LeDrive_Result", null, null, null, "7")
            openFile(item, getExtraValue(), isOuterLaunch, adapter?.getCurrentFiles())
        } ?: LogUtil.e(TAG, "onItemClick position $position")
    }

    /**
     * Only Success and Error are expected here; any other Resource throws.
     */
    private fun onFilesLoaded(result: Resource<CloudViewModel.SubFolderResult>) {
        when (result) {
            is Resource.Success -> {
                // Success always carries data here. currentFiles keeps the list so
                // handleTaskRefresh can re-show it without reloading.
                result.data!!.run {
                    currentFiles = files
                    adapter?.setFiles(files?.toTypedArray())
                    if (adapter?.isEmpty == true) {
                        setEmptyViewVisible(true)
                    }

                    // Runs after setFiles so the positions it scans belong to the new list.
                    scrollToFocusedItem()

                    // Asks for task progress to be pushed again, so progress on the new items is
                    // redrawn.
                    if (needRefreshTasks) {
                        ProgressEventHelper.notifyTaskEventImmediately()
                    }
                }
            }

            is Resource.Failure -> setNetErrorVisible(true)
            else -> throw IllegalArgumentException("loadSubFolder do not support progress")
        }
        // Runs for success and failure alike, so the sort item's enabled state follows the new
        // contents.
        invalidateMenu()
        setLoadingVisible(false)
    }

    private fun onRunningTaskCountChanged(taskStats: Map<TaskHolder.TaskType, Int>) {
        // Counts every local task type except PRIVATE_BACK and adds the remote tasks still
        // pending. For example, RESTORE 2 and PRIVATE_BACK 3 give 2. Downloads with total 5,
        // canceled 1, failed 1 and success 2 give 1, and uploads with total 0 give 0, so the badge
        // shows 3.
        val taskTypeCount = taskStats.entries.sumBy {
            if (it.key != TaskHolder.TaskType.PRIVATE_BACK) {
                it.value
            } else {
                0
            }
        }
        val remoteTaskCount = (MirrorTaskCount.getDownloadCount().total - MirrorTaskCount.getDownloadCount().canceled -
                MirrorTaskCount.getDownloadCount().failed - MirrorTaskCount.getDownloadCount().success) +
                (MirrorTaskCount.getUploadCount().total - MirrorTaskCount.getUploadCount().canceled -
                        MirrorTaskCount.getUploadCount().failed - MirrorTaskCount.getUploadCount().success)
        val totalRunningCount = taskTypeCount + remoteTaskCount
        LogUtil.d(
            "CloudMainFragment", "onRunningTaskCountChanged  total running $totalRunningCount" +
                    " remoteTotal:${MirrorTaskCount.getDownloadCount().total + MirrorTaskCount.getUploadCount().total}" +
                    " remoteCanceled:${MirrorTaskCount.getDownloadCount().canceled + MirrorTaskCount.getUploadCount().canceled}" +
                    " remoteFailed:${MirrorTaskCount.getDownloadCount().failed + MirrorTaskCount.getUploadCount().failed}" +
                    " remoteSuccess:${MirrorTaskCount.getDownloadCount().success + MirrorTaskCount.getUploadCount().success}"
        )
        // Stored for onCreateOptionsMenu, which the invalidation below triggers.
        runningTaskCount = totalRunningCount
        activity?.invalidateOptionsMenu()
    }

    private fun scheduleRefresh() {
        // Removing the pending runnable first makes several finished backups within one second
        // produce a single reload, one TASK_COMPLETED_REFRESH_DELAY after the last of them.
        getHandlerForTraffic().removeCallbacks(delayedRefreshRunnable)
        getHandlerForTraffic().postDelayed(delayedRefreshRunnable, TASK_COMPLETED_REFRESH_DELAY)
    }

    // Notifies the adapter at most once per delay window; later calls are postponed
    private fun notifyDataChangedThrottled() {
        // For example, with lastNotifyTime at 0, a call at 1500 ms notifies at once and sets
        // lastNotifyTime to 1500. A call at 1900 is postponed to 2900, and another at 2200 pushes
        // it to 3200. A postponed run does not update lastNotifyTime.
        if (System.currentTimeMillis() - lastNotifyTime > TASK_COMPLETED_REFRESH_DELAY) {
            getHandlerForTraffic().removeCallbacks(pendingNotifyRunnable)
            pendingNotifyRunnable.run()
            lastNotifyTime = System.currentTimeMillis()
        } else {
            getHandlerForTraffic().removeCallbacks(pendingNotifyRunnable)
            getHandlerForTraffic().postDelayed(pendingNotifyRunnable, TASK_COMPLETED_REFRESH_DELAY)
        }
    }

    private fun postPendingNotify() {
        LogUtil.d(TAG, " pendingNotifyRunnable start----------->")
        // The notification is posted to the UI thread, and nothing happens once the activity is
        // gone.
        activity?.runOnUiThread { notifyAdapterChanged() }
    }

    private fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    private fun updateSelectMode(enable: Boolean) {
        if (isSelectMode) {
            // The footer is toggled only in select mode.
            adapter?.setShowFooter(enable)
        }
    }

    private fun setEmptyViewVisible(visible: Boolean) {
        emptyView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showSortDialog() {
        // Each label is placed at its SortBy ordinal, so the row index that onSort receives equals
        // the key's ordinal. The current sortBy is preselected.
        val sortItems = arrayOfNulls<String>(4).apply {
            set(SortHelper.SortBy.Name.ordinal, getString(R.string.action_sort_by_name))
            set(SortHelper.SortBy.Size.ordinal, getString(R.string.action_sort_by_size))
            set(SortHelper.SortBy.Time.ordinal, getString(R.string.action_sort_by_time))
            set(SortHelper.SortBy.Type.ordinal, getString(R.string.action_sort_by_type))
        }

        val dialogFrag = ItemDialogFragment()
        val buildArgs = TipDialogHost.Builder()
            .setTitle(getString(R.string.sort_by))
            .setItems(sortItems)
            .setDefaultItem(sortBy.ordinal)
            .setNegativeBtn(getString(android.R.string.cancel))
            .setTitleKey(SORT_DIALOG)
            .build()
        showDialogFragment(dialogFrag, buildArgs)
    }

    private fun refreshPasteState() {
        // The paste bar shows only when the cloud clipboard exists and holds files. Otherwise the
        // bars are left as they are.
        LcgFilesClipboard.getIfNotEmpty()?.takeIf { it.hasFiles() }?.let {
            actionModeHelper?.showSecondaryBarMode()
            updateStatusBarColor()
        }
    }

    /**
     * Stores the order for the next onCreateView, sorts the adapter's current files and persists
     * the choice with saveSortOrder.
     */
    private fun applySort(by: SortHelper.SortBy, asc: Boolean) {
        sortBy = by
        sortAscending = asc
        adapter?.sortFiles(by, asc)
        saveSortOrder(by, asc)
    }

    private fun startSearch(item: MenuItem?) {
        // The search is always tracked, but it opens only when the item is non-null and the
        // fragment is added, resumed and attached to a live activity.
        TrackEvents.trackEvent(getCurrentPath(), "Search")
        if (item != null && isAdded && isResumed && isActivityAlive()) {
            LogUtil.d(TAG, "startSearch")
            NSimpleActivity.startSearch(
                requireActivity(),
                "3", getCurrentPath(), "cloud"
            )
        }
    }

    private fun handleTaskRefresh(totalTask: Int) {
        refreshList()
        // A total of 20027 re-shows the cached currentFiles without a network load. Any other
        // total reloads the folder without an immediate loading indicator.
        if (totalTask == 20027) {
            adapter?.setFiles(currentFiles?.toTypedArray())
        } else {
            loadSubFolder(false, false, false)
        }
    }

    // Collects the URIs of the pending local files, expanding Android/data document folders
    private suspend fun checkFiles(): ArrayList<FileInfo>? = withContext(Dispatchers.IO) {
        // A null fileInfos returns null and leaves uriList untouched. Otherwise uriList is
        // replaced by a fresh list built on the IO dispatcher.
        val fileInfos = FileUtils.fileInfos ?: return@withContext null
        uriList = arrayListOf<Uri>()
        fileInfos.forEach { info: FileInfo ->
            val path: String = info.filePath
            // Paths under Android/data are expanded into every file of their DocumentFile tree,
            // and an entry without a documentFile adds nothing. Other paths add a single file URI.
            if (AndroidDataAccess.isAndroidDataPath(path)) {
                info.documentFile?.let { documentFile ->
                    val files: List<DocumentFile> = AndroidDataAccess.listTreeFiles(documentFile)
                    if (!files.isNullOrEmpty()) {
                        files.forEach { file ->
                            LogUtil.d(TAG, "get documentFile: ${info.filePath}")
                            uriList!!.add(file.uri)
                        }
                    }
                }
            } else {
                val file = File(info.filePath)
                uriList!!.add(Uri.fromFile(file))
            }
        }
        // Returns the same list it read, not a filtered copy.
        fileInfos
    }

    private fun onBottomTabSelected(tab: FmBottomTabBar, which: Int) {
        val clipboard = FilesClipboard.getIfNotEmpty()
        when (which) {
            // Cancel discards the local clipboard and closes the activity.
            R.id.action_cancel -> {
                clipboard?.clear()
                requireActivity().finish()
            }

            R.id.action_move_out_cloud -> {
                // Without a current folder, the move-out target falls back to the root of the
                // cloud disk. The chosen folder is posted through EventBus before the activity
                // finishes.
                beginFile = beginFile ?: SyncHolder.lcgDisk?.fetchRoot()
                org.greenrobot.eventbus.EventBus.getDefault().post(EventBusTag.create("safebox_move_out_cloud", beginFile!!))
                requireActivity().finish()
            }
        }
    }

    private fun updateStatusBarColor() {
        // The navigation bar takes the action-bar color while the paste bar, the folder picker or
        // the move-out bar is visible, and the theme color otherwise.
        val selectBarShow = actionModeHelper?.getSecondaryBarView()?.run { visibility == View.VISIBLE } == true
        val fileViewModeShow = toolBarHelper?.isVisible == true
        val sendFileShow = bottomBarView?.run { visibility == View.VISIBLE } ?: run { false }
        if (selectBarShow || fileViewModeShow || sendFileShow) {
            activity?.let {
                SystemUiUtils.setNavbarColor(
                    it,
                    it.resources.getColor(R.color.action_bar_state_list_bg)
                )
            }
        } else {
            activity?.let { SystemUiUtils.applyThemeNavbar(it) }
        }
    }

    private fun invalidateMenu() {
        // Rebuilds the options menu only while the activity is alive.
        if (isActivityAlive()) requireActivity().invalidateOptionsMenu()
    }

    private fun openDocPreview(extras: Bundle) {
        // Starts the preview only while the fragment is added, because requireContext would throw
        // otherwise. The result comes back under request code 1079.
        if (isAdded) {
            val intent = Intent(requireContext(), DocPreviewActivity::class.java)
            intent.putExtras(extras)
            startActivityForResult(intent, 1079)
        } else {
            LogUtil.w(TAG, "gotoDocPreviewFragment: context is null")
        }
    }

    private fun openSimpleActivity() {
        NSimpleActivity.startTaskList(requireActivity())
    }

    /**
     * The bottom bar is visible only in safe-box move-out, and only then is the tab listener
     * attached. The navigation bar color is updated either way.
     */
    open fun setupUploadBar(root: View) {
        bottomBarView = root.findViewById(R.id.bottom_tool_bar_layout)
        bottomBarView?.visibility = if (safeBoxMoveOut) View.VISIBLE else View.GONE
        updateStatusBarColor()

        if (!safeBoxMoveOut) return

        root.findViewById<FmBottomToolBar>(R.id.bottom_tool_bar).run {
            // Keeps the move-out tab item, and tab selections are sent to onBottomTabSelected.
            cloudTabItem = getItemById(R.id.action_move_out_cloud)
            setOnSelectoinChangeListener { tab: FmBottomTabBar, which: Int -> onBottomTabSelected(tab, which) }
        }
    }

    companion object {
        private const val TAG = "CloudScanFragment"
        /**
         * One second serves both as the debounce for reloads and as the throttle window for
         * adapter notifications.
         */
        private const val TASK_COMPLETED_REFRESH_DELAY = 1000L
        private const val SORT_DIALOG = "SortDialog"
    }

    /**
     * The runnables are held in fields because Handler.removeCallbacks matches by instance, so
     * each call to scheduleRefresh or notifyDataChangedThrottled can cancel the earlier post.
     */
    private val pendingNotifyRunnable = Runnable { postPendingNotify() }
    private val delayedRefreshRunnable = Runnable { loadSubFolder(false, false, false) }

    /**
     * The folder being shown, taken from the arguments. Null means no title and no folder actions
     * until it is set.
     */
    private var beginFile: LcgFile? = null
    /**
     * The item to scroll to after the next load. It is set by arguments, restore or rename, and
     * cleared by scrollToFocusedItem.
     */
    private var focusItem: LcgFile? = null

    private var adapter: LcgFilesAdapter? = null
    /**
     * The files from the last successful load, kept for handleTaskRefresh.
     */
    private var currentFiles: List<LcgFile>? = null
    private var isSelectMode = false
    private var titleView: TextView? = null
    private var headerIcon: ImageView? = null

    private var sortBy = SortHelper.SortBy.Time
    private var sortAscending = true
    private var searchKey: String? = null

    private var cloudTabItem: FmBottomBarItem? = null
    private var bottomBarView: View? = null

    private lateinit var uploadIcon: ImageView
    private lateinit var listView: FmGridView
    private lateinit var loadingBar: LoadingView

    private var editModeController: EditModeController? = null
    private var actionModeHelper: CloudBottomToolBarController? = null
    private var toolBarHelper: SelectFileView? = null
    private var searchView: FmSearchView? = null

    private var emptyView: View? = null // 空页面
    /**
     * The time of the last immediate adapter notification, used by notifyDataChangedThrottled.
     */
    private var lastNotifyTime = 0L
    /**
     * The number of running tasks shown on the download badge.
     */
    private var runningTaskCount = 0
    private var taskViewModel: TaskViewModel? = null

    private var uploadImmediately: Boolean = true

    /**
     * The URIs to back up, taken from EXTRA_STREAM or rebuilt by checkFiles.
     */
    private var uriList: ArrayList<Uri>? = null
    /**
     * The safe-box move-out mode, set from the arguments. It hides the menu and toolbars and shows
     * the move-out bottom bar.
     */
    private var safeBoxMoveOut: Boolean = false
}
