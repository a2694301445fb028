/*
 * Shows the device's local recycle bin as a selectable list and lets the user restore, delete for
 * good or empty its files. Loading and actions go through globalViewModel: loadFiles and
 * restoreSelected start the work, and the results come back on two LiveData streams handled by
 * onFilesLoaded and onActionResult. Each handler resets and re-registers its own observer after
 * every result. Deletes go through the base class helper deleteFilesAndCheckWithDlgContent, and
 * onDeleteFinished or updateUI with type 11 reloads the list. The adapter holds the selection;
 * refreshActionBar passes changes to the parent SelectionHost and the bottom bar, and a saved
 * selection is applied after the next non-empty load.
 */
package com.syteza.filemanager

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.base.SelectionHost
import com.syteza.filemanager.base.ActionModeCallbacks
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.view.LocalRecycleFilesAdapter
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import com.syteza.filemanager.cloud.view.CloudBottomToolBarController
import com.syteza.filemanager.utils.net.Networks
class LocalRecycleFragment: NStorageDetailFragment(),
    LocalRecycleFilesAdapter.OnCheckNumberChangeListener,
    CloudBottomToolBarController.Presenter,
    ActionModeCallbacks {

    /**
     * Empty-state views are looked up in onCreateView and stay null until then, so every use goes
     * through a safe call.
     */
    private var emptyIcon: ImageView? = null
    private var emptyText: TextView? = null
    private var emptyView: View? = null
    private lateinit var loadingBar: LoadingView
    private var bottomToolbar: CloudBottomToolBarController? = null
    private lateinit var listView: FmGridView
    /**
     * Built on first access and needs listView to be assigned already; touching adapter before
     * onCreateView has set listView throws an uninitialized-property error.
     */
    private val adapter by lazy { LocalRecycleFilesAdapter(listView, cloudViewModel.thumbnailCache) }
    /**
     * Selection read back from saved state; fillAdapter applies it once after a successful
     * non-empty load and then clears it.
     */
    private var restoredSelection: ArrayList<RecycleFile>? = null

    override fun getTitleResId(): Int = R.string.recycle_bin
    override fun getCurrentFolder(): LcgFile? = null
    override fun getCurrentPath(): String? = "Recybin_local"

    /**
     * True while the spinner is shown; onBackPressedIntercepted swallows back presses while it is
     * set.
     */
    private var loading: Boolean = false


    /**
     * Handles each result of globalViewModel.loadRecycleFiles. On success it swaps in the new list
     * and toggles between the list and the empty view. Any other result only clears the selection
     * and shows the network error when offline.
     */
    private fun onFilesLoaded(result: Resource<List<RecycleFile>>) {
        try {
            when (result) {
                is Resource.Success -> {
                    val files = result.data
                    // A success carrying null data keeps the adapter's previous files, so the
                    // empty check below applies to the old list.
                    if (files != null) {
                        adapter.setFiles(files.toTypedArray())
                    }
                    updateListLayout()
                    if (!adapter.isEmpty()) {
                        emptyView?.visibility = View.GONE
                        listView.visibility = View.VISIBLE
                        listView.smoothScrollToPosition(0)
                        // The saved selection is applied only here, so it is only restored when
                        // the bin has files.
                        fillAdapter(adapter)
                    } else {
                        listView.visibility = View.GONE
                        emptyView?.visibility = View.VISIBLE
                        adapter.resetSelection()
                        refreshActionBar()
                    }
                }

                else -> {
                    refreshList()
                    if (!Networks.isNetworkAvailable(context)) {
                        setNetErrorVisible(true)
                    }
                    AppLogger.error(TAG, "loadSubFolder onError $result")
                }
            }
        } finally {
            (parentFragment as? SelectionHost)?.setSelectionMode(!adapter.isEmpty())
            setLoading(false)
            // Re-register the observer for the next result
            globalViewModel.getRecycleFilesLiveData().resetLiveData(viewLifecycleOwner)
            globalViewModel.getRecycleFilesLiveData().observe(viewLifecycleOwner, Observer { onFilesLoaded(it) })
        }
    }

    /**
     * Handles the outcome of restore. Both success and failure clear the selection and reload
     * silently (loadFiles(false)). Only success sets RESULT_OK on the host activity, and its toast
     * depends on whether the data flag is true.
     */
    private fun onActionResult(actionResult: Resource<Boolean>) {
        try {
            if (actionResult is Resource.Success) {
                adapter.resetSelection()
                loadFiles(false)
                ToastUtils.showToast(activity, if (actionResult.data == true) R.string.partSuccessDelete else R.string.unSuccessDelete)
                requireActivity().setResult(Activity.RESULT_OK)
            } else if (actionResult is Resource.Failure) {
                adapter.resetSelection()
                loadFiles(false)
                ToastUtils.showToast(activity, R.string.unSuccessDelete)
                LogUtil.w(TAG, "error $actionResult")
            }
        } finally {
            // Pairs with setLoadingState(true) in restoreSelected; it is a separate loading state
            // from the spinner driven by setLoading.
            setLoadingState(false)
            globalViewModel.getActionResultLiveData().resetLiveData(viewLifecycleOwner)
            globalViewModel.getActionResultLiveData().observe(viewLifecycleOwner, Observer { onActionResult(it) })
        }
    }

    /** 恢复选中的文件, 将其恢复到原位置
     */
    private fun restoreSelected() {
        val files: ArrayList<RecycleFile> = adapter.getSelectedFiles()
        if (files.isEmpty()) {
            ToastUtils.showToast(activity, R.string.nothing_selected)
            return
        }
        // Works on a copy so that filtering does not change the adapter's selection list.
        val targetFiles: MutableList<RecycleFile> = ArrayList<RecycleFile>(files)
        // Inaccessible files under the Android data path are left out
        val removeFiles: MutableList<RecycleFile> = ArrayList<RecycleFile>()
        for (file in targetFiles) {
            // A file is dropped only when both hold: its trashed path is under the Android data
            // path, and canAccess returns false for it. Files outside that path are never dropped.
            if (file.trashedFilePath.startsWith(AndroidDataAccess.getAndroidDataPath())
                && !AndroidDataAccess.canAccess(ContextUtil.getContext(), file.trashedFilePath)
            ) {
                removeFiles.add(file)
            }
        }
        if (!removeFiles.isEmpty()) {
            // One toast for all dropped files, however many there are.
            ToastUtils.showToast(this.activity, R.string.android_data_breakpoint_non_restore)
            targetFiles.removeAll(removeFiles)
        }
        // If every selected file was dropped, nothing is sent and the loading state is never
        // turned on, so onActionResult will not come to clear it.
        if (targetFiles.isEmpty()) return
        setLoadingState(true)
        globalViewModel.restore(targetFiles)
    }

    /** 彻底删除选中的文件.
     */
    private fun deleteSelected() {
        val files: ArrayList<RecycleFile> = adapter.getSelectedFiles()
        if (files.isEmpty()) {
            ToastUtils.showToast(activity, R.string.nothing_selected)
            return
        }
        // Converts to FileInfo so the filter and the delete dialog work on filePath; unlike
        // restore, it checks filePath, not trashedFilePath.
        val recycleFiles = FileUtils.convertRecycleFiles(files)
        // Inaccessible files under the Android data path are left out
        val removeFiles: MutableList<FileInfo> = ArrayList<FileInfo>()
        for (file in recycleFiles) {
            if (file.filePath.startsWith(AndroidDataAccess.getAndroidDataPath())
                && !AndroidDataAccess.canAccess(
                    ContextUtil.getContext(),
                    file.filePath
                )
            ) {
                removeFiles.add(file)
            }
        }
        if (!removeFiles.isEmpty()) {
            ToastUtils.showToast(
                this.activity,
                R.string.android_data_breakpoint_non_delete
            )
            recycleFiles.removeAll(removeFiles)
        }
        if (recycleFiles.size > 0) {
            deleteFilesAndCheckWithDlgContent(
                recycleFiles, null, null,
                javaClass.simpleName, null, true,
                dlgTitle = if (adapter.isAllSelected()) getString(R.string.clear_recycle_all_title) else "",
                dlgContent = getString(
                    if (adapter.isAllSelected()) R.string.clear_recycle_bin_warning else R.string.recycle_delete_selected_warning
                )
            )
        }
    }

    /**
     * Clears the whole bin regardless of the selection, using the adapter's current list rather
     * than the selected files. It applies the same Android data path filter as deleteSelected and
     * always uses the clear-all dialog.
     */
    private fun emptyRecycleBin() {
        if (adapter.isEmpty()) {
            ToastUtils.showToast(activity, R.string.nothing_to_delete)
            return
        }
        val recycleFiles = FileUtils.convertRecycleFiles(adapter.getCurrentFileList())
        // Inaccessible files under the Android data path are left out
        val removeFiles: MutableList<FileInfo> = ArrayList<FileInfo>()
        for (file in recycleFiles) {
            if (file.filePath.startsWith(AndroidDataAccess.getAndroidDataPath())
                && !AndroidDataAccess.canAccess(
                    ContextUtil.getContext(),
                    file.filePath
                )
            ) {
                removeFiles.add(file)
            }
        }
        if (!removeFiles.isEmpty()) {
            ToastUtils.showToast(activity, R.string.android_data_breakpoint_non_delete)
            recycleFiles.removeAll(removeFiles)
        }
        if (recycleFiles.size > 0) {
            deleteFilesAndCheckWithDlgContent(
                recycleFiles, null, null,
                javaClass.simpleName, null, true,
                dlgTitle = getString(R.string.clear_recycle_all_title),
                dlgContent = getString(R.string.clear_recycle_bin_warning)
            )
        }
    }

    /**
     * Selects or clears every item, then lets refreshActionBar update the title and bottom bar.
     */
    private fun setAllChecked(select: Boolean) {
        adapter.setSelectAll(select)
        refreshActionBar()
    }

    override fun refresh() {
        adapter.resetSelection()
        refreshActionBar()
    }

    private fun updateListLayout() {
        SystemUiUtils.hideSoftKeyboard(requireActivity(), listView)
    }

    private fun clearSelection() {
        adapter.resetSelection()
    }

    private fun setSelectionMode(isSelectionMode: Boolean) {
        if (isSelectionMode) {
            bottomToolbar?.showSecondaryBarMode()
            activity?.let {
                SystemUiUtils.setNavbarColor(
                    it,
                    it.resources.getColor(R.color.nav_bar_color_bg)
                )
            }
        } else {
            bottomToolbar?.hideSecondaryBar()
            activity?.let { SystemUiUtils.applyThemeNavbar(it) }
        }
    }

    /**
     * Picks the title from the selection count. For example, 1 gives item_checked, 5 gives
     * items_checked formatted with 5, and 0 falls back to the recycle bin title. The title goes to
     * the parent together with the any-selected and all-selected flags.
     */
    private fun updateActionBar() {
        val checkedItemCount = adapter.getSelectedCount()
        AppLogger.info(TAG, "updateActionBar local :: checkedItemCount:$checkedItemCount ")
        val title: String
        if (checkedItemCount == 1) {
            title = requireActivity().getString(R.string.item_checked)
        } else if (checkedItemCount > 1) {
            title = requireActivity().getString(R.string.items_checked, checkedItemCount)
        } else {
            title = requireActivity().getString(R.string.recycle_bin)
        }
        (parentFragment as? SelectionHost)?.updateSelection(
            checkedItemCount > 0, title, adapter.isAllSelected()
        )
    }

    /**
     * Updates only when the parent SelectionHost reports zero selected. If the parent is not a
     * SelectionHost, the safe call yields null, null == 0 is false, and nothing is updated.
     */
    private fun refreshActionBar() {
        val selectionHost = parentFragment as? SelectionHost
        if (selectionHost?.getSelectedCount() == 0) {
            updateActionBar()
            updateToolbarVisibility()
        }
    }

    /**
     * Any selection switches the bottom bar to its secondary mode and recolours the navigation
     * bar; no selection restores the themed bar.
     */
    private fun updateToolbarVisibility() {
        setSelectionMode(adapter.getSelectedCount() > 0)
    }

    /**
     * isRefresh only decides whether the spinner shows; onFilesLoaded always hides it. Reloads
     * after actions pass false, so the list updates without a spinner.
     */
    private fun loadFiles(isRefresh: Boolean = true) {
        setLoading(isRefresh)
        globalViewModel.loadRecycleFiles()
    }

    override fun onPayFinish(opType: Int, operation: String?, extra: Any?) {
        // Only opType 0 leads to a restore; other values are ignored.
        if (opType == 0) {
            restoreSelected()
        }
    }

    override fun setSelectedFile(file: LcgFile?) {
        // Not supported in the recycle bin; calling it throws.
        throw UnsupportedOperationException("setResult")
    }

    override fun downloadFiles(lcgFiles: Collection<LcgFile>) {
        throw UnsupportedOperationException("startRestore")
    }
    override fun shareFiles(files: Collection<LcgFile>?) {
        throw UnsupportedOperationException("share")
    }

    override fun paste() {
        throw UnsupportedOperationException("paste")
    }

    /**
     * Toggles select-all: if everything is already selected it clears the selection, otherwise it
     * selects every file.
     */
    override fun onEnterActionMode() {
        setAllChecked(!adapter.isAllSelected())
    }

    /**
     * Logs the empty event and empties the whole bin instead of leaving a mode.
     */
    override fun onExitActionMode() {
        TrackEvents.trackEvent(
            getCurrentPath(),
            "",
            null,
            null,
            null,
            type5 = "Recycle_Option",
            item = "empty",
        )
        emptyRecycleBin()
    }

    override fun onCheckNumberChanged(count: Int) {
        refreshActionBar()
    }

    override fun updateUI(type: Int, param: Boolean, fileList: Collection<LcgFile>?) {
        // Only type 11 is handled; it reloads silently and reports a successful clear.
        if (type == 11) {
            loadFiles(false)
            ToastUtils.showToast(context, R.string.clear_recycle_success)
        }
    }

    override fun deleteFiles(files: Collection<LcgFile>) {
        //ignore
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.w(TAG, " onActivityCreated userVisibleHint : $userVisibleHint")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters here: listView must be assigned before the adapter is first used, because
        // the lazy adapter reads it.
        val view = inflater.inflate(R.layout.recycle_files_recover_fragment_layout, container, false)
        if (null != view){
            emptyView = view.findViewById(R.id.main)
            emptyText = view.findViewById(R.id.mEmptyTextView)
            emptyIcon = view.findViewById(R.id.mEmptyImageView)
            emptyIcon?.setImageResource(R.drawable.image_no_marker)
            emptyText?.setText(R.string.no_content)
            loadingBar = view.findViewById(R.id.loading_bar)
            listView = view.findViewById(R.id.fragment_cloud_recyclebin_gridview)
            adapter.initViewStyle(LocalRecycleFilesAdapter.ViewStyle.LIST_VIEW)
            listView.setAdapter(adapter)
            adapter.clearSelection()
            // The adapter's lock state is seeded from the base class's collectDeleteIds before any
            // files are loaded.
            adapter.notifyLockState(collectDeleteIds())
            val toolbarController = object : CloudBottomToolBarController(listView, this@LocalRecycleFragment) {
                override fun onMenuItemSelected(itemId: Int): Boolean {
                    // Always returns true, so the controller treats every item id as consumed,
                    // including ids that match neither branch.
                    when (itemId) {
                        // the secondary bar's items, bound below as delete and restore, act as these
                        R.id.bottom_bar_item_restore, R.id.cancel -> {
                            TrackEvents.trackEvent(
                                this@LocalRecycleFragment.getCurrentPath(),
                                "",
                                null,
                                null,
                                null,
                                type5 = "Recycle_Option",
                                item = "reduction",
                            )
                            restoreSelected()
                        }

                        R.id.bottom_bar_item_delete, R.id.item_select -> {
                            TrackEvents.trackEvent(
                                this@LocalRecycleFragment.getCurrentPath(),
                                "",
                                null,
                                null,
                                null,
                                type5 = "Recycle_Option",
                                item = "delete",
                            )
                            deleteSelected()
                        }
                    }
                    return true
                }

                override fun onSecondaryItemsBound(
                    firstItem: FmBottomBarItem?,
                    secondItem: FmBottomBarItem?
                ) {
                    // The second slot is set up as restore and the first as delete.
                    secondItem?.setImageResource(view.resources.getDrawable(R.drawable.bottom_bar_icon_restore))
                    secondItem?.setTextSize(view.resources.getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size))
                    secondItem?.setText(R.string.recycle_bar_restore_and_move)
                    firstItem?.setImageResource(view.resources.getDrawable(R.drawable.bottom_bar_icon_delete))
                    firstItem?.setTextSize(view.resources.getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size))
                    firstItem?.setText(R.string.recycle_bar_delete)
                }
            }
            bottomToolbar = toolbarController
            toolbarController.initViews(view)
            adapter.setOnCheckNumberChangeListener(this)
            // Starts the first load with the spinner; its result arrives in onFilesLoaded, which
            // is observed from onViewCreated.
            this@LocalRecycleFragment.loadFiles()
        }
        return view
    }

    override fun onDestroyView() {
        clearSelection()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        adapter.clearImageCache()
    }

    override fun onPause() {
        AppLogger.info(TAG, "onPause :: ")
        listView.notifyTouchDown()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.w(TAG, " onSaveInstanceState userVisibleHint : $userVisibleHint")
        // The adapter must not be touched before listView exists, so nothing is saved when the
        // view was never created.
        if (hasListView()) {
            outState.putParcelableArrayList(restoredFile, adapter.getSelectedFiles())
        }
    }

    /**
     * Reflection check on the lateinit field, used to avoid the uninitialized-property error.
     */
    private fun hasListView() = ::listView.isInitialized

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to the view lifecycle, so results stop arriving after onDestroyView
        // and begin again with the next view.
        globalViewModel.getRecycleFilesLiveData().observe(viewLifecycleOwner, Observer {
            onFilesLoaded(it)
        })
        globalViewModel.getActionResultLiveData().observe(viewLifecycleOwner, Observer { onActionResult(it) })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Held in restoredSelection rather than applied now, because the files are not loaded
            // yet.
            restoredSelection = savedInstanceState.getParcelableArrayList(restoredFile)
        }
    }


    fun closeFragment() {
        clearSelection()
        // The selection is cleared first so that the parent's selection state does not outlive the
        // popped fragment.
        parentFragmentManager.popBackStackImmediate()
    }


    fun setLoading(loading: Boolean) {
        this.loading = loading
        loadingBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) loadingBar.startLoading() else loadingBar.stopLoading()
    }

    override fun onBackPressedIntercepted(): Boolean {
        // Back presses are swallowed while loading. Otherwise the fragment pops itself inside
        // MainActivity or finishes any other host. It always returns true, so the press never
        // reaches default handling.
        if (loading) return true
        if (activity is MainActivity) closeFragment() else activity?.finish()
        return true
    }

    fun fillAdapter(adapter: LocalRecycleFilesAdapter?) {
        // Applies the saved selection once and then nulls it, so later reloads do not select the
        // files again.
        if (restoredSelection != null && adapter != null) {
            updateListLayout()
            restoredSelection?.forEach { adapter.selectFile(it) }
            restoredSelection = null
        }
        refreshActionBar()
    }

    override fun getListView2(): FmGridView? {
        // Returns null before onCreateView has assigned the list, instead of throwing.
        return if (::listView.isInitialized) listView else null
    }

    override fun collectSelectedPaths(
        paths: List<FileInfo>?,
        lcgfiles: List<LcgFile>?,
        remotePaths: List<RemoteFileTaskInfo>?,
        sourceType:Int
    ) {
        // The base class runs first, and the deletePaths and movePaths read below are its fields.
        super.collectSelectedPaths(paths, lcgfiles,remotePaths,sourceType)
        adapter.resetSelection()
        refreshActionBar()
        when (sourceType) {
            // Codes 101 and 103 mark the delete paths as locked; 102 removes moved files from the
            // list. Any other code only clears the selection.
            101, 103 -> adapter.notifyLockState(deletePaths, true)
            102 -> {
                adapter.removeFilesByPath(movePaths)
                // Removing items by path does not go through onFilesLoaded, so the empty view is
                // shown here.
                if (adapter.isEmpty()) {
                    emptyView?.visibility = View.VISIBLE
                    listView.visibility = View.GONE
                }
            }

            else -> {}
        }
    }

    override fun isSelectMode(): Boolean {
        return false
    }

    override fun attachToolBar(toolbar: FmBottomToolBar) {
        // Paste, data move and data backup do not apply to recycle bin entries, so they are taken
        // off the shared toolbar.
        toolbar.removeItemById(R.id.bottom_bar_item_paste)
        toolbar.removeItemById(R.id.bottom_bar_item_datamove)
        toolbar.removeItemById(R.id.bottom_bar_item_databackup)
    }

    override fun refreshList() {
        clearSelection()
    }

    /** A delete for good has finished: the bin is listed again. */
    override fun onDeleteFinished() {
        loadFiles(false)
    }

    companion object {
        private const val TAG = "LocalRecycleFragment"

        /**
         * Bundle key that links onSaveInstanceState to onViewStateRestored for the selected
         * RecycleFile list.
         */
        private const val restoredFile = "RECYCLE_LOCAL_ITEM_SELECT_FILEPATH"
    }
}
