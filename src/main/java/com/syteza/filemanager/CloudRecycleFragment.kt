/*
 * Shows the cloud recycle bin as a list, lets the user select entries, and restores, deletes or
 * empties them through cloudViewModel. loadRecycleFiles checks network and login before asking the
 * view model for the list. Results come back through recycleListLiveData into
 * handleFileListResult, which fills the adapter and switches between list and empty views. Restore
 * requests go out through recover and come back through recoverLiveData into handleQuotaResult.
 * Each handler resets its LiveData and subscribes itself again, so it handles the next result too.
 * The selection is saved with the instance state, held in savedSelectedFiles, and applied after
 * the next successful list load; onCreateView must build the adapter before any of this runs.
 */
package com.syteza.filemanager

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.base.ActionModeCallbacks
import com.syteza.filemanager.base.SelectionHost
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.view.CloudBottomToolBarController
import com.syteza.filemanager.cloud.view.CloudRecycleFilesAdapter
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import com.syteza.filemanager.utils.net.Networks
import v6.OperationResult

/**
 * A fragment to management cloud recycle file
 */
open class CloudRecycleFragment : NStorageDetailFragment(),
    CloudRecycleFilesAdapter.OnCheckNumberChangeListener,
    CloudBottomToolBarController.Presenter, ActionModeCallbacks {

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private const val TAG = "CloudRecycleFragment"

        /**
         * Bundle key written in onSaveInstanceState and read back in onViewStateRestored; the two
         * must stay equal.
         */
        private const val KEY_CHECKED_FILEPAT_4RECYCLE = "RECYCLE_CLOUD_ITEM_SELECT_FILEPATH"
    }

    /**
     * Set only through setLoading; while true, onBackPressed swallows the back press.
     */
    private var isLoading = false

    /**
     * Assigned in onCreateView; hasListView guards the calls that can come before or after the
     * view exists.
     */
    private lateinit var listView: FmGridView
    private lateinit var loadingBar: LoadingView

    private var emptyView: View? = null
    private var emptyIcon: ImageView? = null
    private var emptyText: TextView? = null

    private var errorView: View? = null
    /**
     * Assigned in onCreateView; setOfflineViewVisible checks isInitialized before touching it.
     */
    private lateinit var offlineView: View

    private var selectionBar: CloudBottomToolBarController? = null

    /**
     * Selection read from saved state, kept until the first non-empty successful list load applies
     * it, then set back to null.
     */
    private var savedSelectedFiles: ArrayList<LcgFile>? = null

    /**
     * Built in onCreateView around listView; nearly every handler and callback reads it, so they
     * must not run before the view is created.
     */
    private lateinit var adapter: CloudRecycleFilesAdapter

    /**
     * Loading a file list.
     */
    private fun handleFileListResult(result: Resource<List<LcgFile>>) {
        // The finally block makes sure the loading bar is cleared and the observer is registered
        // again even if updating the views throws.
        try {
            // Any result that is not a Success takes the error branch, not only a Failure.
            if (result is Resource.Success) {
                // A Success with null data keeps the list the adapter already holds, but the empty
                // and list views are still switched by that list.
                result.data?.let {
                    adapter.updateFiles(it.toTypedArray());
                }
                prepareListView()
                if (!adapter.isEmpty) {
                    emptyView?.visibility = View.GONE
                    listView.visibility = View.VISIBLE
                    // Only a non-empty list gets the saved selection; an empty list drops any
                    // selection instead.
                    applyRestoredSelection(adapter)
                } else {
                    emptyView?.visibility = View.VISIBLE
                    listView.visibility = View.GONE
                    adapter.resetSelection()
                    refreshSelectionState()
                }
            } else {
                // refreshList only clears the selection, so the old entries stay on screen after
                // an error.
                refreshList()

                // The error page is shown only when the network is down; other failures are only
                // logged.
                if (!Networks.isNetworkAvailable(context)) {
                    setErrorViewVisible(true)
                }

                AppLogger.error(TAG, "loadSubFolder onError " + result)
            }
        }finally {
            (parentFragment as? SelectionHost)?.setSelectionMode(!adapter.isEmpty)
            setLoading(false)
            // Resets the LiveData with the resetLiveData helper and subscribes this handler again,
            // so the next list result from the view model comes back here.
            cloudViewModel.recycleListLiveData.resetLiveData(viewLifecycleOwner)
            cloudViewModel.recycleListLiveData.observe(viewLifecycleOwner) {
                handleFileListResult(it)
            }
        }
    }

    /**
     * Handles the result of cloudViewModel.recover, started by restoreSelected.
     */
    private fun handleQuotaResult(result: Resource<out OperationResult>) {
        try {
            if (result is Resource.Success) {
                // Only a Success whose OperationResult reports success clears the selection and
                // reloads the list, without the loading bar and with refresh on.
                if (result.data?.isSuccess == true) {
                    adapter.resetSelection()
                    loadRecycleFiles(false)
                }
                ToastUtils.showToast(
                    activity,
                    if (result.data?.isSuccess == true) R.string.cloud_restore_cloud_filted_successfully
                    else R.string.cloud_restore_cloud_filted_error
                )
            } else if (result is Resource.Failure) {
                // A null errorCode compares unequal through Kotlin's nullable equals, so it gets
                // the error toast.
                if (result.data?.errorCode.equals("USERSPACE_NOT_ENOUGH")){
                    showSpaceWebViewDialog()
                }else{
                    ToastUtils.showToast(activity, R.string.cloud_restore_cloud_filted_error)
                }
                LogUtil.w(TAG, "error $result")
            }
            // Closes the dialog opened by showLoading in restoreSelected. It also runs for results
            // that are neither Success nor Failure.
            dismissLoading()
        }finally {
            // Same reset-and-resubscribe step as for the list, so later restore results are
            // handled too.
            cloudViewModel.recoverLiveData.resetLiveData(viewLifecycleOwner)
            cloudViewModel.recoverLiveData.observe(viewLifecycleOwner) {
                handleQuotaResult(it)
            }
        }
    }

    /**
     * Reached from the restore item on the bottom bar and from onPayFinish with event id 0.
     */
    private fun restoreSelected() {

        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            ToastUtils.showToast(ContextUtil.getContext(), R.string.network_not_available)
            return
        }
        val files: Collection<LcgFile> = adapter.getSelectedFiles()

        // With nothing selected, only a toast is shown and no request is sent.
        if (files.isEmpty()) {
            ToastUtils.showToast(activity, R.string.no_valid_selected_files)
            return
        }

        // The answer arrives in handleQuotaResult, which closes the loading dialog opened on the
        // next line.
        cloudViewModel.recover(files, getCurrentPath())
        this.showLoading("")
    }

    /**
     * Selects or clears every entry, then updates the title and bottom bar.
     */
    private fun setAllSelected(selected: Boolean) {
        adapter.setSelectAll(selected)
        refreshSelectionState()
    }

    /**
     * In selection mode the navigation bar takes the bottom bar's background colour; otherwise the
     * theme colour comes back.
     */
    private fun setBottomBarSelectionMode(selectedMode: Boolean) {
        if (selectedMode) {
            selectionBar?.showSecondaryBarMode()
            activity?.let {
                SystemUiUtils.setNavbarColor(it, it.resources.getColor(R.color.bottom_bar_bg))
            }
        }else {
            selectionBar?.hideSecondaryBar()
            activity?.let {
                SystemUiUtils.applyThemeNavbar(it)
            }
        }

    }

    /**
     * Both showing the loading bar and starting its animation follow the flag, so it is never
     * visible without animating.
     */
    open fun setLoading(loading: Boolean) {
        isLoading = loading
        loadingBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (isLoading) {
            loadingBar.startLoading()
        } else {
            loadingBar.stopLoading()
        }
    }

    /**
     * Nothing happens when errorView is null. Showing it hides the offline view and binds retry to
     * a full reload with the loading bar.
     */
    private fun setErrorViewVisible(visible: Boolean) {
        errorView?.let {
            if (visible) {
                offlineView.visibility = View.GONE
                it.visibility = View.VISIBLE

                    // The listeners are bound again each time the view is shown, which replaces
                    // the earlier ones.
                    it.findViewById<AppCompatButton>(R.id.bt_retry).setOnClickListener {
                        loadRecycleFiles(true)
                    }
                    // Naming the click parameter `_` keeps `it` pointing at errorView, whose
                    // context opens the settings screen.
                    it.findViewById<AppCompatButton>(R.id.bt_set).setOnClickListener { _ ->
                        Networks.opentNetworkSettingActivity(it.context)
                    }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * This can be reached before onCreateView, from onResume or loadRecycleFiles, so it does
     * nothing until the view exists.
     */
    private fun setOfflineViewVisible(visible: Boolean) {
        if (!this::offlineView.isInitialized) {
            return
        }
        if (visible) {
            // The offline view replaces both the list and the error page.
            listView.visibility = View.GONE
            errorView?.visibility = View.GONE
            offlineView.visibility = View.VISIBLE

            offlineView.findViewById<AppCompatButton>(R.id.offline_login_bt).setOnClickListener {
                requestLogin()
                TrackEvents.trackEvent("Wel_Login", "Login")
            }
        } else {
            // Hiding the offline view always shows the list, even when it is empty, until the next
            // list result sets the views again.
            listView.visibility = View.VISIBLE
            offlineView.visibility = View.GONE
        }
    }

    /**
     * Opens the storage-space dialog used when a restore fails for lack of space.
     */
    private fun showSpaceWebViewDialog() {
        // When lcgDisk is null, the needed size falls back to 0 and the available size to -1.
        SpaceWebViewDialogFragment().setSpaceInfo(
            SyncHolder.lcgDisk?.needSize ?: 0L,
            SyncHolder.lcgDisk?.available() ?: -1L,
            SyncHolder.getTotalSize(),
            SyncHolder.getUsedSize()
        ).setEventType(2).let {
            // The page source is getCurrentPath, which here is always "Recybin_cloud", so the ""
            // fallback is never used.
            it.setPageFrom(getCurrentPath() ?: "")
                .show(childFragmentManager, SpaceWebViewDialogFragment::class.java.simpleName)
        }
    }

    private fun updateActionBarTitle() {
        val checkedItemCount = adapter.getSelectedCount()
        AppLogger.info(TAG, "updateActionBar cloud :: checkedItemCount:" + checkedItemCount + " ")
        // Title by count: 1 gives item_checked, 3 gives items_checked with 3 filled in, and 0
        // gives the recycle bin title.
        val title = when {
            checkedItemCount == 1 -> requireActivity().getString(R.string.item_checked)
            checkedItemCount > 1 -> requireActivity().getString(R.string.items_checked, checkedItemCount)
            else -> requireActivity().getString(R.string.recycle_bin)
        }

        // Without a SelectionHost parent, the count is computed but nothing is shown.
        val selectionHost = parentFragment as? SelectionHost
        selectionHost?.updateSelection(
                checkedItemCount > 0,
                title,
                adapter.hasSelectedFiles()
            )
    }

    private fun refreshSelectionState() {
        val selectionHost = parentFragment as? SelectionHost
        // Title and bottom bar are refreshed only when the parent reports exactly one selected
        // count. Any other value, or a parent that is not a SelectionHost, leaves them as they
        // are.
        if (selectionHost != null && selectionHost.getSelectedCount() == 1) {
            updateActionBarTitle()
            refreshBottomBar()
        }
    }

    /**
     * Delete the selected files.
     */
    private fun confirmDeleteSelected() {

        // The network check comes first, so offline users get a toast and never see the confirm
        // dialog.
        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            ToastUtils.showToast(ContextUtil.getContext(), R.string.network_unavailable_checked)
            return
        }

        val files = adapter.getSelectedFiles()

        if (files.isEmpty()) {
            ToastUtils.showToast(activity, R.string.no_valid_selected_files)
            return
        }

        // The extra reminder line is added only when the adapter reports selected files; otherwise
        // it is an empty string.
        val reminder: String = if (adapter.hasSelectedFiles()) {
            getString(R.string.recycle_all_title)
        } else ""

        // Calls the inherited three-argument deleteFiles, which shows the confirmation, not the
        // empty one-argument override below.
        deleteFiles(
            files,
            getString(R.string.recycle_cloud_action_confirm_title),
            reminder
        )
    }

    /**
     * Empty the cloud recycle bin.
     */
    private fun confirmEmptyBin() {

        if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
            ToastUtils.showToast(ContextUtil.getContext(), R.string.network_unavailable_checked)
            return
        }

        // An empty bin gets a toast instead of a confirmation.
        if (adapter.isEmpty) {
            ToastUtils.showToast(activity, R.string.cloud_recycle_empty_plz_check)
            return
        }

        // The ArrayList constructor copies the list, so later changes to the adapter do not change
        // the collection being deleted.
        val files = ArrayList(adapter.getFileList())

        deleteFiles(
            files,
            getString(R.string.recycle_cloud_action_confirm_title),
            getString(R.string.recycle_all_title)
        )
    }

    /**
     * Asks for GET_ACCOUNTS when account login is supported; otherwise the view model runs its
     * default login check.
     */
    private fun requestLogin() {
        if (PermissionHelper.isAccountSupported(activity)) {
            requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), false)
        } else {
            cloudViewModel.checkAccountLoginDefault()
        }
    }

    private fun prepareListView() {
        SystemUiUtils.hideSoftKeyboard(requireActivity(), listView)
    }

    private fun clearSelection() {
        adapter.resetSelection()
    }

    private fun hasListView() = this::listView.isInitialized

    /**
     * Order of checks: no context or no network shows the error page; not logged in shows the
     * offline view; only then the loading bar follows `loading` and the fetch follows `refresh`.
     * For example, updateUI passes (false, false) for a quiet reload.
     */
    private fun loadRecycleFiles(loading: Boolean = true, refresh: Boolean = true) {
        if (context == null || !Networks.isNetworkAvailable(context)) {
            setErrorViewVisible(true)
            return
        }

        setErrorViewVisible(false)

        if (!LsfWrapper.isOnline(activity)) {
            setOfflineViewVisible(true)
            return
        } else {
            setOfflineViewVisible(false)
        }

        setLoading(loading)
        cloudViewModel.fetchRecycleFileList(refresh)
    }

    //try to draw selection bar
    private fun refreshBottomBar() {
        // Selection mode is on while at least one entry is selected.
        setBottomBarSelectionMode(adapter.getSelectedCount() > 0)
    }

    /**
     * Clears the selection before popping, so the adapter does not keep stale checks.
     */
    open fun exitFragment() {
        clearSelection()
        parentFragmentManager.popBackStackImmediate()
    }

    override fun getTitleResId() = R.string.recycle_bin

    //try to set selected file, callback from outside
    override fun setSelectedFile(selectedFile: LcgFile?) { throw UnsupportedOperationException("setResult"); }

    /**
     * Clears the selection only; the list is not reloaded.
     */
    override fun refreshList() {
        clearSelection()
    }

    override fun deleteFiles(files: Collection<LcgFile>) {}

    // hide the bottom bar items not supported in the recycle bin
    override fun attachToolBar(bar: FmBottomToolBar) {
        // Move, copy and share have no meaning for recycled cloud files, so those items are
        // removed.
        bar.removeItemById(R.id.fm_ic_bt_bar_move)
        bar.removeItemById(R.id.fm_ic_bt_bar_copy)
        bar.removeItemById(R.id.fm_ic_bt_bar_share)
    }

    //response on multiple checkbox, these file items listview and checkbox selected counter will change
    override fun onCheckNumberChanged() { refreshSelectionState() }

    //not support yet
    override fun downloadFiles(lcgFiles: Collection<LcgFile>) { throw UnsupportedOperationException("startRestore"); }

    override fun shareFiles(files: Collection<LcgFile>?) { throw UnsupportedOperationException("share"); }

    //refresh self page
    override fun refresh() {
        adapter.resetSelection()
        refreshSelectionState()
    }

    /**
     * Returns null before onCreateView has assigned listView.
     */
    override fun getListView2() = if(hasListView()) listView else null

    override fun updateUI(operationId: Int, confirm: Boolean, files: Collection<LcgFile>?) {
        // Only operation id 11 is handled: a reload without the loading bar or refresh, then a
        // "done" toast. Other ids are ignored.
        if (operationId == 11) {
            loadRecycleFiles(false, false) //fresh list
            ToastUtils.showToast(context, R.string.operate_file_done)
        }
    }

    override fun onPayFinish(eventId: Int, evt: String?, obj: Any?) {
        when {
            // Event id 0 starts the restore again; all other ids are ignored.
            eventId == 0 -> restoreSelected()
        }
    }

    /**
     * Works as a toggle: if anything is selected, everything is cleared; if nothing is, everything
     * is selected.
     */
    override fun onEnterActionMode() { setAllSelected(!adapter.hasSelectedFiles()) }

    /**
     * Starts the empty-bin flow and records the "empty" event.
     */
    override fun onExitActionMode() {
        TrackEvents.trackEvent(getCurrentPath(), "", null, null, null, category = "Recycle_Option", label = "empty")
        confirmEmptyBin()
    }

    override fun getCurrentPath(): String? = "Recybin_cloud"

    override fun getCurrentFolder(): LcgFile? = null

    /**
     * Always reports the press as handled. While loading it does nothing, so the user cannot leave
     * during a fetch.
     */
    override fun onBackPressed(): Boolean {
        if (isLoading) {
            return true
        }
        // Inside MainActivity only this fragment is popped; in any other host the whole activity
        // finishes.
        if (activity is MainActivity) {
            exitFragment()
        } else {
            activity?.finish()
        }
        return true
    }

    ///////////////////////////////////////////////////////////////////////////
    //  Android lifecycle related
    ///////////////////////////////////////////////////////////////////////////

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.w(TAG, " onActivityCreated userVisibleHint : $userVisibleHint")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View?{
        // Every view reference and the adapter are set here before the first load starts at the
        // end of this block.
        val root = inflater.inflate(R.layout.cloud_recycle_page_layout, container, false)

        root?.let {
            emptyView = root.findViewById(R.id.nstorage_emptypage_root)
            emptyText = root.findViewById(R.id.nstorage_emptypage_text)
            emptyIcon = root.findViewById(R.id.nstorage_emptypage_icon)

            emptyIcon?.setImageResource(R.drawable.filemgr_empty_page_img)
            emptyText?.setText(R.string.recycle_cloud_empty_view_text)

            loadingBar = root.findViewById(R.id.loading_bar)
            listView = root.findViewById(R.id.fragment_cloud_recyclebin_gridview)
            errorView = root.findViewById(R.id.laout_error_page)
            offlineView = root.findViewById(R.id.cloud_file_offline)

            // The adapter shares the view model's thumbnail cache.
            adapter = CloudRecycleFilesAdapter(listView, cloudViewModel.thumbnailCache)

            // set view style, for list style
            adapter.applyStyle(CloudRecycleFilesAdapter.ViewStyle.LIST_VIEW)
            listView.setAdapter(adapter)

            // Starts from a cleared selection, then marks the ids that collectDeleteIds returns.
            adapter.clearSelection()
            adapter.setCheckedFileIds(collectDeleteIds())

            selectionBar = object : CloudBottomToolBarController(listView, this@CloudRecycleFragment) {
                override fun onMenuItemSelected(itemId: Int): Boolean {
                    when (itemId) {
                        // the secondary bar's items, bound below as delete and restore, act as these
                        R.id.fm_ic_bt_bar_delete, R.id.item_select -> {
                            TrackEvents.trackEvent(getCurrentPath(), "", null, null, null, category = "Recycle_Option", label = "delete")
                            confirmDeleteSelected()
                        }
                        // Both restore ids lead to the same restore flow, tracked as "reduction".
                        R.id.fm_ic_bt_bar_recovery, R.id.cancel -> {
                            TrackEvents.trackEvent(getCurrentPath(), "", null, null, null, category = "Recycle_Option", label = "reduction")
                            restoreSelected()
                        }
                    }
                    // Every menu id is reported as handled, including ids neither branch matches.
                    return true
                }

                // The cancel slot becomes Restore and the commit slot becomes Delete; the menu
                // handler above maps them to the matching actions.
                override fun onSecondaryItemsBound(commitItem: FmBottomBarItem?, cancelItem: FmBottomBarItem?) {
                    cancelItem?.setImageResource(root.resources.getDrawable(R.drawable.filemgr_bottom_restore))
                    cancelItem?.setTextSize(root.resources.getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size))
                    cancelItem?.setText(R.string.filemgr_app_bar_restore)

                    commitItem?.setImageResource(root.resources.getDrawable(R.drawable.filemgr_bottom_delete))
                    commitItem?.setTextSize(root.resources.getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size))
                    commitItem?.setText(R.string.cloud_app_bar_delete)
                }
            }

            selectionBar?.initViews(root)
            adapter.setOnCheckNumberChangeListener(this)
            // Runs after the listener is set, so a result that arrives quickly still updates the
            // selection UI.
            loadRecycleFiles()  // load all recycle files
        }
        return root
    }

    override fun onDestroyView() {
        clearSelection()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) { super.onHiddenChanged(hidden) }

    override fun onLowMemory() {
        super.onLowMemory()
        // The adapter's image cache is dropped on low memory; this needs the view to have been
        // created.
        adapter.clearImageCache()
    }

    override fun onPause() {
        AppLogger.info(TAG, "onPause :: ")
        listView.notifyTouchDown()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        (activity as? MainActivity)?.setToolbarMode(false)

        AppLogger.warnAgain(TAG, " onResume userVisibleHint : $userVisibleHint, isAdded : $isAdded, isLogin : ${LsfWrapper.isOnline(activity)}")

        // Reloads only when the page is visible and added, the network is up, and either the error
        // page is showing or the offline view is showing although the user is now logged in.
        if (userVisibleHint && isAdded) {
            if (Networks.isNetworkAvailable(context) && errorView?.visibility == View.VISIBLE // network error view
                || Networks.isNetworkAvailable(context) && offlineView.visibility == View.VISIBLE && LsfWrapper.isOnline(activity) // not login and online
            ) {
                // The reload runs on the UI thread inside the addCommonHeader callback, since it
                // touches views.
                addCommonHeader {
                    activity?.runOnUiThread {
                       // The loading bar is shown when either the error or the offline view is
                       // visible at that moment.
                       loadRecycleFiles(errorView?.visibility == View.VISIBLE || offlineView.visibility == View.VISIBLE)
                    }
                }
            }
        }
        // Not logged in while the network is up shows the offline view.
        if (userVisibleHint && !LsfWrapper.isOnline(activity) && Networks.isNetworkAvailable(context)) {
            setOfflineViewVisible(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        LogUtil.w(TAG, " onSaveInstanceState userVisibleHint : $userVisibleHint")

        // Selection is saved only after the view has been created, because the adapter is
        // created with the list view.
        if (hasListView()) {
            outState.putParcelableArrayList(KEY_CHECKED_FILEPAT_4RECYCLE, adapter.getSelectedFiles())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered once here; after that each handler registers itself again after every result.
        cloudViewModel.recycleListLiveData.observe(viewLifecycleOwner) {
            handleFileListResult(it)
        }

        // Restore results go to handleQuotaResult.
        cloudViewModel.recoverLiveData.observe(viewLifecycleOwner) {
            handleQuotaResult(it)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        savedInstanceState?.let {
            // Only stored here; the list views are not ready yet, so applyRestoredSelection
            // applies it after the next list load.
            savedSelectedFiles = savedInstanceState.getParcelableArrayList(KEY_CHECKED_FILEPAT_4RECYCLE)
        }
    }

    override fun isSelectMode() = false

    /**
     * restore the saved selection state after the file list has been updated.
     * @param dataAdapter
     */
    open fun applyRestoredSelection(dataAdapter: CloudRecycleFilesAdapter?) {
        dataAdapter?.let {
            // The saved selection is applied once and then set to null, so later reloads keep the
            // user's current checks.
            if (savedSelectedFiles != null) {
                prepareListView()
                savedSelectedFiles?.let {
                    // An empty saved list is not applied but is still cleared.
                    if (it.size > 0) {
                        dataAdapter.setLcgFiles(it)
                    }
                }
                savedSelectedFiles = null
            }
        }
        // Runs even when there was nothing to restore, so the title and bottom bar match the
        // adapter after each load.
        refreshSelectionState()
    }

    override fun paste() { throw UnsupportedOperationException("paste") }

    override fun collectSelectedPaths(selectedFiles: List<FileInfo>?, selectedCloudFiles: List<LcgFile>?, selectedMirrorFiles: List<RemoteFileTaskInfo>?, resultID: Int) {
        super.collectSelectedPaths(selectedFiles, selectedCloudFiles, selectedMirrorFiles, resultID)

        // Any earlier selection is cleared before the ids in the result are applied.
        adapter.resetSelection()
        refreshSelectionState()

        when (resultID) {
            101,
            103 -> {
                // For result ids 101 and 103, the inherited deletePaths are marked as checked.
                adapter.setCheckedFileIds(deletePaths, true)
            }
            102 -> {
                // For result id 102, the inherited movePaths are removed from the list, and the
                // empty view appears if nothing is left.
                adapter.removeByIds(movePaths)

                // if empty text displays
                if (adapter.isEmpty) {
                    emptyView?.visibility = View.VISIBLE
                    listView.visibility = View.GONE
                }
            }
        }
    }
}
