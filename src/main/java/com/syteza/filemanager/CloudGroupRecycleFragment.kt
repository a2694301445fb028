/*
 * Shows the cloud recycle bin as an expandable list of file groups and lets the user select
 * entries, then restore or permanently delete them. onCreateView inflates the layout, builds a
 * bottom toolbar controller whose restore and delete items call restoreSelectedFiles and
 * confirmDeleteSelected, and starts a fetch through the cloud view model. onViewCreated observes
 * fileGroupsLiveData and recoverLiveData, whose results arrive in onGroupsChanged and
 * onRecycleResult. The adapter holds the selection. The flags inEditMode and selectMode, together
 * with a list of saved paths, steer it across state restore. updateActionBar and
 * refreshSelectionBar copy the selected count to the parent SelectionHost and to the bottom bar.
 */
package com.syteza.filemanager

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import v6.OperationResult
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.LcgFileGroup
import com.syteza.filemanager.base.ActionModeCallbacks
import com.syteza.filemanager.base.SelectionHost
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.view.CloudBottomToolBarController
import com.syteza.filemanager.cloud.view.RecycleLcgFileAdapter
import com.syteza.filemanager.latest.util.LastExpandListView
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import com.syteza.filemanager.utils.net.Networks
import kotlin.math.max

/**
 * Acts as the toolbar presenter, the adapter's check-count listener and the action-mode callback
 * target, so selection changes from any of these feed the same update path.
 */
class CloudGroupRecycleFragment : NStorageDetailFragment(),
    CloudBottomToolBarController.Presenter,
    RecycleLcgFileAdapter.OnCheckNumberChangeListener,
    ActionModeCallbacks {

    /**
     * Assigned only in onCreateView. hasListView checks whether it is initialized, because
     * onSaveInstanceState can run when no view was ever created.
     */
    private lateinit var mLcgExpandListView: LastExpandListView
    private var emptyView: View? = null
    private var emptyText: TextView? = null
    private var emptyImage: ImageView? = null
    private lateinit var loadingBar: LoadingView

    /**
     * Created lazily on first use and kept as a fragment field, so the same adapter and its
     * selection outlive a view recreation. It uses the view model's thumbnail cache.
     */
    private val adapter: RecycleLcgFileAdapter by lazy {
        RecycleLcgFileAdapter(ContextUtil.getContext(), getCloudViewModel().thumbnailCache)
    }

    /**
     * setEditMode returns early when this already matches, so repeated enter calls neither clear
     * the selection cache nor notify the adapter again.
     */
    private var inEditMode = false
    /**
     * Filled from the saved bundle and consumed once by restoreAdapterSelection, which sets it
     * back to null.
     */
    private var selectedFilePaths: ArrayList<String>? = null

    /**
     * Toggled by onEnterActionMode and saved with the instance state. On restore it is the base
     * value passed to setAllSelected before the saved paths are reselected.
     */
    private var selectMode = false

    private var editModeBar: CloudBottomToolBarController? = null

    /**
     * True while a fetch with refresh=true is running. onBackPressedIntercepted swallows back
     * presses while it is set.
     */
    private var loading = false

    /**
     * Removes the settings, new-folder and operation items from the shared bottom bar, so this
     * screen shows none of them.
     */
    override fun attachToolBar(bar: FmBottomToolBar) {
        bar.removeItemById(R.id.action_setting)
        bar.removeItemById(R.id.action_new_folder)
        bar.removeItemById(R.id.action_operation)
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
        val view = inflater.inflate(R.layout.local_recycle_detail_layout, container, false)
        if (view != null) {
            emptyView = view.findViewById(R.id.recycle_empty_list_linear)
            emptyText = view.findViewById(R.id.recycle_empty_list_text)
            emptyImage = view.findViewById(R.id.recycle_empty_list_image)
            emptyImage?.setImageResource(R.drawable.cloud_recycle_bin_empty)
            emptyText?.setText(R.string.cloud_recycle_bin_empty)
            loadingBar = view.findViewById(R.id.loading_bar)
            mLcgExpandListView = view.findViewById(R.id.fragment_cloud_recyclebin_gridview)
            // Deferred with post so the padding is computed after the view is queued on the UI
            // thread. adjustGridPadding also returns early once the activity is gone.
            view.post { adjustGridPadding(view) }
            // Any id other than delete or restore still returns true, so every menu selection
            // counts as consumed.
            editModeBar = object : CloudBottomToolBarController(mLcgExpandListView, this@CloudGroupRecycleFragment) {
                override fun onMenuItemSelected(selectedId: Int): Boolean {
                    return when (selectedId) {
                        R.id.action_delete -> {
                            TrackEvents.trackClick(
                                this@CloudGroupRecycleFragment.getCurrentPath(),
                                TAG_RECYCLE_EDIT_DEL,
                                null,
                                null,
                                null,
                                trackPageName = TAG_RECYCLE_EDIT_DEL
                            )
                            // The delete path goes through confirmation strings. The restore path
                            // below calls the view model directly without confirmation.
                            confirmDeleteSelected()
                            true
                        }

                        R.id.action_restore -> {
                            TrackEvents.trackClick(
                                this@CloudGroupRecycleFragment.getCurrentPath(),
                                TAG_RECYCLE_EDIT_RESTORE,
                                null,
                                null,
                                null,
                                trackPageName = TAG_RECYCLE_EDIT_RESTORE
                            )
                            restoreSelectedFiles()
                            true
                        }

                        else -> true
                    }
                }

                // The left secondary item is set up as restore and the right one as delete. Both
                // use the same text-size dimension.
                override fun onSecondaryItemsBound(
                    leftItem: FmBottomBarItem?,
                    rightItem: FmBottomBarItem?
                ) {
                    leftItem?.setImageResource(view.resources.getDrawable(R.drawable.cloud_restore))
                    leftItem?.setTextSize(view.resources.getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size))
                    leftItem?.setText(R.string.cloud_restore)
                    rightItem?.setImageResource(view.resources.getDrawable(R.drawable.cloud_delete))
                    rightItem?.setTextSize(view.resources.getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size))
                    rightItem?.setText(R.string.cloud_delete)
                }
            }
            editModeBar?.initViews(view)
            mLcgExpandListView.setOnGroupClickListener { parent, v, groupPosition, id ->
                onGroupClick(
                    parent,
                    v,
                    groupPosition,
                    id
                )
            }
            bindCheckListener()
            // The initial load uses refresh=true, so the loading bar shows until onGroupsChanged
            // calls setLoading(false).
            loadRecycleFiles(refresh = true, updateKey = true)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner, so they are dropped with the view and
        // registered again on each view creation. The fetch started in onCreateView reports here.
        getCloudViewModel().fileGroupsLiveData.observe(viewLifecycleOwner) {
            onGroupsChanged(it)
        }
        getCloudViewModel().recoverLiveData.observe(viewLifecycleOwner) {
            onRecycleResult(it)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The bundle is null on first creation. The keys exist only if onSaveInstanceState wrote
        // them while a list view existed.
        if (savedInstanceState != null) {
            selectedFilePaths = savedInstanceState.getStringArrayList(RECYCLE_ITEM_SELECT_FILEPATH)
            selectMode = savedInstanceState.getBoolean(RECYCLE_ITEM_SELECT_MODE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.w(TAG, " onSaveInstanceState userVisibleHint : $userVisibleHint")
        // Skips saving when no view was created, so a later restore sees null paths and
        // restoreAdapterSelection does nothing.
        if (hasListView()) {
            outState.putStringArrayList(RECYCLE_ITEM_SELECT_FILEPATH, adapter.getSelectedNames())
            outState.putBoolean(RECYCLE_ITEM_SELECT_MODE, selectMode)
        }
    }

    /**
     * Reports elapsed time on pause. The resume call below reports "0".
     */
    override fun onFragmentPause() {
        TrackEvents.trackPage(
            getCurrentPath(),
            null,
            null,
            null,
            "3",
            getElapsedTime(),
            trackPageName = TAG_RECYCLE_MODE
        )
    }

    override fun onFragmentResume() {
        TrackEvents.trackPage(
            getCurrentPath(),
            null,
            null,
            null,
            "2",
            "0",
            trackPageName = TAG_RECYCLE_MODE
        )
    }

    /**
     * Deletes without hint or confirm text, then leaves edit mode. This clears the adapter's
     * selection cache through setEditMode.
     */
    override fun deleteFiles(files: Collection<LcgFile>) {
        deleteFiles(files, null, null)
        exitEditMode()
    }

    /**
     * Downloading, pasting, sharing and setSelectedFile are not supported here. Each call throws
     * UnsupportedOperationException.
     */
    override fun downloadFiles(lcgFiles: Collection<LcgFile>) {
        throw UnsupportedOperationException("startRestore")
    }

    /**
     * Always returns false, whatever the selectMode field holds.
     */
    override fun isSelectMode() = false

    override fun paste() {
        throw UnsupportedOperationException("paste")
    }

    /**
     * Only leaves edit mode and does not fetch. onGroupsChanged also calls it on a failed load.
     */
    override fun refreshList() {
        exitEditMode()
    }

    override fun shareFiles(files: Collection<LcgFile>?) {
        throw UnsupportedOperationException("share")
    }

    /**
     * Only action value 11 is handled. It reloads with refresh=false, so no loading bar appears,
     * and it shows a toast. Every other action is ignored.
     */
    override fun updateUI(action: Int, isSelectMode: Boolean, files: Collection<LcgFile>?) {
        if (action == 11) {
            loadRecycleFiles(refresh = false, updateKey = false)
            ToastUtils.showToast(context, R.string.cloud_recycle_refresh)
        }
    }

    override fun onDestroyView() {
        // Leaves edit mode before super tears the view down, while the list view is still usable.
        exitEditMode()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        adapter.evictImageCache()
    }

    /** Aligns the grid items with the list item paddings of the theme. */
    private fun adjustGridPadding(root: View) {
        if (!isActivityAlive()) return
        val requireActivity = requireActivity()
        // Example: widthPixels 1080, leftPaneWidth 0, 4 columns and an item width of 200 give
        // (1080 / 4 - 200) / 2 = 35 per side. A theme padding of 48 then yields a grid padding of
        // 13.
        val containerWidth =
            requireActivity.resources.displayMetrics.widthPixels - MainActivity.leftPaneWidth
        // A single TypedValue is reused. Each resolveAttribute overwrites resourceId before the
        // dimension is read.
        val typedValue = TypedValue()
        root.context.theme
            .resolveAttribute(android.R.attr.listPreferredItemPaddingStart, typedValue, true)
        val anchorPaddingLeft = root.resources.getDimension(typedValue.resourceId).toInt()
        root.context.theme
            .resolveAttribute(android.R.attr.listPreferredItemPaddingEnd, typedValue, true)
        val anchorPaddingRight = root.resources.getDimension(typedValue.resourceId).toInt()
        val originItemWidth = root.context.resources
            .getDimension(R.dimen.grid_item_icon_padding_left)
            .toInt()
        val columns = root.resources.getInteger(R.integer.grid_column_no)
        val gridItemChildPadding = (containerWidth / columns - originItemWidth) / 2
        val paddingLeft = anchorPaddingLeft - gridItemChildPadding
        val paddingRight = anchorPaddingRight - gridItemChildPadding
        LogUtil.d(
            "RecycleFragment",
            StringBuilder("flexible padding->")
                .append("paddingLeft:$paddingLeft")
                .append(" paddingRight:$paddingRight")
                .append(" gridItemChildPadding:$gridItemChildPadding")
                .append(" anchorPaddingLeft:$anchorPaddingLeft")
                .append(" anchorPaddingRight:$anchorPaddingRight")
                .append(" containerWidth:$containerWidth")
                .append(" originItemWidth:$originItemWidth")
                .toString()
        )
        // A negative padding happens when the item spacing is wider than the theme padding. It is
        // clamped to 0. The setting lives on the adapter class, so it applies to every
        // RecycleLcgFileAdapter.
        RecycleLcgFileAdapter.setPadding(max(paddingLeft, 0), 0, max(paddingRight, 0), 0)
    }

    private fun bindCheckListener() {
        adapter.setOnCheckNumberChangeListener(this)
    }

    /**
     * An empty selection only shows a toast. Otherwise the base deleteFiles receives the hint and
     * confirm strings.
     */
    private fun confirmDeleteSelected() {
        val files = adapter.getSelectedFiles()
        if (files.isEmpty()) {
            ToastUtils.showToast(activity, R.string.cloud_select_empty)
            return
        }
        deleteFiles(
            files,
            requireActivity().getString(R.string.cloud_recycle_delete_hint),
            requireActivity().getString(R.string.cloud_recycle_delete_confirm)
        )
    }

    override fun onCheckNumberChanged() {
        updateActionBar()
        refreshSelectionBar()
    }

    /**
     * Every real change clears the selection cache. Entering or leaving edit mode therefore always
     * starts with nothing selected. Entering also sets userVisibleHint to false.
     */
    private fun setEditMode(editMode: Boolean) {
        if (inEditMode == editMode) return
        inEditMode = editMode
        if (editMode) {
            userVisibleHint = false
        }
        mLcgExpandListView.isSelected = inEditMode
        mLcgExpandListView.setmInEditMode(inEditMode)
        adapter.clearSelectionCache()
        adapter.setSelectionMode(inEditMode)
        adapter.notifyDataSetChanged()
    }

    /**
     * Flips selectMode. In edit mode this toggles select-all. Outside edit mode it enters edit
     * mode only when selectMode became true.
     */
    override fun onEnterActionMode() {
        selectMode = !selectMode
        handleSelectAll(selectMode)
        refreshSelectionBar()
    }

    override fun onExitActionMode() {
        TODO("Not yet implemented")
    }

    /**
     * Always reports the press as handled. While loading it does nothing. Otherwise it pops inside
     * MainActivity or finishes any other host activity.
     */
    override fun onBackPressedIntercepted(): Boolean {
        if (loading) {
            return true
        }
        if (activity is MainActivity) {
            popToParent()
        } else {
            activity?.finish()
        }
        return true
    }

    /**
     * Only resultCode 0 retries restoring the current selection.
     */
    override fun onPayFinish(resultCode: Int, path: String?, data: Any?) {
        if (resultCode == 0) {
            restoreSelectedFiles()
        }
    }

    /**
     * Returns the tracking page name. That name is passed as the path to tracking events, the
     * recover call and the space dialog.
     */
    override fun getCurrentPath() = TAG_RECYCLE_MODE

    override fun getCurrentFile2(): LcgFile? {
        return null
    }

    override fun setSelectedFile(file: LcgFile?) {
        throw UnsupportedOperationException("setResult")
    }

    override fun getTitleResId() = R.string.recycle_bin

    private fun setBottomBarVisible(visible: Boolean) {
        if (visible) {
            editModeBar?.showSecondaryBarMode()
        } else {
            editModeBar?.hideSecondaryBar()
        }
    }

    /**
     * Requires onCreateView to have assigned loadingBar, because the lateinit field is read here.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        loadingBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            loadingBar.startLoading()
        } else {
            loadingBar.stopLoading()
        }
    }

    /**
     * Hides the soft keyboard before switching the list into selection mode.
     */
    private fun startEditMode() {
        val activity = requireActivity()
        SystemUiUtils.hideSoftKeyboard(activity, mLcgExpandListView)
        setEditMode(true)
    }

    private fun exitEditMode() {
        setEditMode(false)
    }

    /**
     * Deselects everything and resets selectMode but stays in edit mode. The title and bottom bar
     * then reflect zero selected.
     */
    override fun refresh() {
        selectMode = false
        adapter.setAllSelected(false)
        updateActionBar()
        refreshSelectionBar()
    }

    /**
     * Uses the defaults refresh=true and updateKey=true, so the loading bar shows during the
     * reload.
     */
    private fun reloadRecycleFiles() {
        loadRecycleFiles()
    }

    /**
     * Without an lcgDisk it passes a needed size of 0 and an available size of -1 to the dialog.
     */
    private fun showSpaceFullDialog() {
        SpaceWebViewDialogFragment()
            .setSpaceInfo(
                SyncHolder.lcgDisk?.needSize ?: 0L,
                SyncHolder.lcgDisk?.available() ?: -1L,
                SyncHolder.getTotalSize(),
                SyncHolder.getUsedSize()
            )
            .setEventType(2)
            .setPageFrom(getCurrentPath() ?: "")
            .show(childFragmentManager, SpaceWebViewDialogFragment::class.java.simpleName)
    }

    /**
     * Leaves edit mode before popping, so the selection state is reset before the back stack
     * changes.
     */
    fun popToParent() {
        exitEditMode()
        parentFragmentManager.popBackStackImmediate()
    }

    /**
     * Returning true marks the click as handled, so ExpandableListView does not collapse or expand
     * groups on tap.
     */
    private fun onGroupClick(
        parent: ExpandableListView?,
        v: View?,
        groupPosition: Int,
        id: Long
    ): Boolean {
        return true
    }

    /**
     * The result arrives later through recoverLiveData in onRecycleResult, which also dismisses
     * the loading shown here.
     */
    private fun restoreSelectedFiles() {
        val selectedFiles = adapter.getSelectedFiles()
        if (selectedFiles.isEmpty()) {
            ToastUtils.showToast(activity, R.string.cloud_select_empty)
            return
        }
        val viewModel = getCloudViewModel()
        viewModel.recover(selectedFiles as ArrayList<LcgFile>, getCurrentPath())
        showLoading(null)
    }

    /**
     * In edit mode the selectAll argument is ignored: the adapter's current all-selected state is
     * inverted. Outside edit mode only true has an effect.
     */
    private fun handleSelectAll(selectAll: Boolean) {
        when {
            inEditMode -> {
                val nextMode = !adapter.isAllSelected()
                adapter.setAllSelected(nextMode)
                updateActionBar()
            }

            selectAll -> setEditMode(true)
        }
    }

    /**
     * A Success with isSuccess() true clears the selection and reloads. Any other Success shows
     * the error toast. A Failure with error code USERSPACE_NOT_ENOUGH opens the space dialog
     * instead of a toast.
     */
    private fun onRecycleResult(result: Resource<OperationResult>) {
        try {
            if (result is Resource.Success) {
                if (result.data?.isSuccess() == true) {
                    adapter.clearSelectionCache()
                    reloadRecycleFiles()
                }
                val toastResId = if (result.data?.isSuccess() == true) {
                    R.string.cloud_recycle_back_success
                } else {
                    R.string.cloud_recycle_bar_toast_err
                }
                ToastUtils.showToast(activity, toastResId)
            } else if (result is Resource.Failure) {
                when {
                    result.data?.errorCode == "USERSPACE_NOT_ENOUGH" -> showSpaceFullDialog()
                    else -> ToastUtils.showToast(activity, R.string.cloud_recycle_bar_toast_err)
                }
                LogUtil.w(TAG, "error $result")
            }
        } finally {
            // Runs for every outcome, including Resource types that match neither branch. Loading
            // is always dismissed, and the observer is registered again after resetLiveData.
            dismissLoading()
            getCloudViewModel().recoverLiveData.resetLiveData(viewLifecycleOwner)
            getCloudViewModel().recoverLiveData.observe(viewLifecycleOwner) {
                onRecycleResult(it)
            }
        }
    }

    /**
     * On success the adapter is attached again, every group is expanded and edit mode is entered.
     * The empty view or the list is shown, and any saved selection is reapplied. On any other
     * result edit mode is left and the network error shows when offline. Both paths end with
     * setLoading(false).
     */
    private fun onGroupsChanged(result: Resource<List<LcgFileGroup>>) {
        when (result) {
            is Resource.Success -> {
                val data = result.data
                adapter.setGroups(data)
                mLcgExpandListView.setAdapter(adapter)
                for (i in data!!.indices) {
                    mLcgExpandListView.expandGroup(i)
                }
                adapter.notifyDataSetChanged()
                // Puts the list into selection mode once data arrives. On later reloads
                // setEditMode returns early, so the selection cache is not cleared a second time.
                startEditMode()
                updateActionBar()
                refreshSelectionBar()
                if (adapter.isEmpty()) {
                    mLcgExpandListView.visibility = View.GONE
                    emptyView?.visibility = View.VISIBLE
                } else {
                    emptyView?.visibility = View.GONE
                    mLcgExpandListView.visibility = View.VISIBLE
                    // Scrolls back to the first group whenever a non-empty result arrives.
                    mLcgExpandListView.setSelectionFromTop(0, 0)
                }
                // Runs after the groups are set, so the saved paths can be matched against the
                // loaded files.
                restoreAdapterSelection(adapter)
            }

            else -> {
                refreshList()
                if (!Networks.isNetworkAvailable(context)) {
                    setNetErrorVisible(true)
                }
                AppLogger.error(TAG, "loadSubFolder onError $result")
            }
        }
        setLoading(false)
    }

    /**
     * The title depends on the count. Count 1 uses item_checked, count 3 formats items_checked
     * with 3, and 0 shows recycle_bin. The update only takes effect when the parent fragment is a
     * SelectionHost.
     */
    private fun updateActionBar() {
        AppLogger.info("EditModeView", "updateActionBar :: ")
        val selectCount = adapter.getSelectedCount()
        var title = ""
        when {
            selectCount == 1 -> title =
                requireActivity().getString(R.string.item_checked)

            selectCount > 1 -> title =
                requireActivity().getString(R.string.items_checked, selectCount)

            else -> title =
                requireActivity().getString(R.string.recycle_bin)
        }
        val selectionHost = parentFragment as? SelectionHost
        selectionHost?.updateSelection(selectCount > 0, title, adapter.isAllSelected())
    }

    /**
     * Returns when there are no saved paths or no adapter. It nulls the field first so the restore
     * happens once. It then sets every item to selectMode and selects each path that matches.
     */
    fun restoreAdapterSelection(adapter: RecycleLcgFileAdapter?) {
        val paths = selectedFilePaths ?: return
        if (adapter == null) return
        selectedFilePaths = null
        startEditMode()
        adapter.setAllSelected(selectMode)
        paths.forEach { path ->
            adapter.selectMatching(path)
        }
        updateActionBar()
        refreshSelectionBar()
        adapter.notifyDataSetChanged()
    }


    /**
     * The secondary bar is visible only while at least one item is selected.
     */
    private fun refreshSelectionBar() {
        val selectedCount = adapter.getSelectedCount()
        setBottomBarVisible(selectedCount > 0)
    }

    /**
     * Without a context or a network it only shows the network error. No fetch is made and the
     * loading state is left unchanged. refresh controls the loading bar, and updateKey is passed
     * on to the view model.
     */
    private fun loadRecycleFiles(refresh: Boolean = true, updateKey: Boolean = true) {
        if (context == null || !Networks.isNetworkAvailable(context)) {
            setNetErrorVisible(true)
        } else {
            setNetErrorVisible(false)
            setLoading(refresh)
            getCloudViewModel().fetchRecycleFiles(updateKey)
        }
    }


    private fun hasListView(): Boolean {
        return ::mLcgExpandListView.isInitialized
    }

    /**
     * Holds the bundle keys shared by onSaveInstanceState and onViewStateRestored, and the page
     * names used in tracking calls.
     */
    companion object {
        private const val TAG = "LocalRecycleFragment"
        private const val RECYCLE_ITEM_SELECT_FILEPATH = "RECYCLE_ITEM_SELECT_FILEPATH"
        private const val RECYCLE_ITEM_SELECT_MODE = "RECYCLE_ITEM_SELECT_MODE"
        private const val TAG_RECYCLE_MODE = "Recybin"
        private const val TAG_RECYCLE_EDIT_DEL = "RecybinDelete"
        private const val TAG_RECYCLE_EDIT_RESTORE = "RecybinRestore"
    }
}
