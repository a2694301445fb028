/*
 * Shows the cloud recycle bin as an expandable list of file groups and lets the user select
 * entries to restore or permanently delete. onCreateView wires the views and asks
 * cloudViewModel.fetchRecycleFiles for data. The groups come back through fileGroupsLiveData into
 * handleListResult, which fills the adapter, expands every group, enters edit mode and reapplies
 * any selection saved across recreation. Restores go through cloudViewModel.recover and return
 * through recoverLiveData to handleQuotaResult, while deletes return through updateUI. Selection
 * state is split between inEditMode, the adapter's own selection and the fields on SelectionBar,
 * and every view-touching method needs onCreateView to have run first.
 */
package com.syteza.filemanager

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lenovo.leos.cloud.lcp.R as UiR
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.LcgFileGroup
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.view.CloudBottomToolBarController
import com.syteza.filemanager.cloud.view.RecycleLcgFileAdapter
import com.syteza.filemanager.latest.util.LastExpandListView
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import com.syteza.filemanager.utils.net.Networks
import v6.OperationResult

/**
 * Acts as the adapter's check-count listener and as the presenter for the bottom toolbar
 * controller, which calls back into onSecondaryItemsBound and onMenuItemSelected.
 */
class RecycleFragment : NStorageDetailFragment(), RecycleLcgFileAdapter.OnCheckNumberChangeListener,
    CloudBottomToolBarController.Presenter {
    /**
     * Selection keys from adapter.getSelectedNames, saved in onSaveInstanceState and restored in
     * onViewStateRestored; while non-null, applySelection reapplies them after each list load.
     */
    private var selectedFilePaths: ArrayList<String>? = null
    /**
     * Mirrors whether the list and adapter are in selection mode; setEditMode only acts when the
     * requested value differs from it.
     */
    private var inEditMode = false
    private var bottomBarHelper: CloudBottomToolBarController? = null
    private var emptyText: TextView? = null
    private var emptyImage: ImageView? = null
    private var emptyView: View? = null
    /**
     * Assigned in onCreateView; isListReady checks it before state saving touches list-dependent
     * data.
     */
    private lateinit var mLcgExpandListView: LastExpandListView
    /**
     * True while the loading bar is shown; onBackPressedIntercepted swallows back presses while it
     * is set.
     */
    private var loading = false
    private lateinit var loadingBar: LoadingView

    /**
     * Only logs; all view setup happens in onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.w(TAG, " onActivityCreated userVisibleHint : " + this.userVisibleHint)
    }

    /**
     * Built on first access with the context from ContextUtil and the view model's thumbnail
     * cache; registerCheckListener in onCreateView is normally that first access.
     */
    private val adapter: RecycleLcgFileAdapter by lazy {
        RecycleLcgFileAdapter(
            ContextUtil.getContext(),
            cloudViewModel.thumbnailCache
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.action_bar_mode_layout, container, false)
        // All wiring below runs only when inflation returned a view, and the lateinit fields stay
        // unset otherwise.
        if (view != null) {
            // These SelectionBar fields are read later by updateTitle, setActionBarVisible and
            // handleListResult, so they must be set before any data arrives.
            SelectionBar.actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar)
            SelectionBar.titleView = view.findViewById(R.id.title)
            SelectionBar.selectButton = view.findViewById(R.id.select_button)
            SelectionBar.selectButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The flipped flag is what onSaveInstanceState stores, and applySelection
                    // later uses it as the base all-selected state.
                    SelectionBar.selectMode = !SelectionBar.selectMode
                    this@RecycleFragment.toggleSelectAll(SelectionBar.selectMode)
                    this@RecycleFragment.updateBottomBarState()
                }
            })
            view.findViewById<View>(R.id.cancelbtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // On a pad with MainActivity as host the recycle bin sits on the back stack,
                    // so edit mode is cleared before popping it; any other host activity is
                    // finished outright.
                    if (DeviceDisplayUtils.isPadDevice(this@RecycleFragment.activity) && this@RecycleFragment.getActivity() is MainActivity) {
                        this@RecycleFragment.exitEditMode()
                        this@RecycleFragment.parentFragmentManager.popBackStackImmediate()
                    } else this@RecycleFragment.activity?.finish()
                }
            })
            emptyView = view.findViewById(R.id.empty_view)
            emptyText = view.findViewById(R.id.empty_text)
            emptyImage = view.findViewById(R.id.empty_img)
            emptyImage?.setImageResource(R.drawable.emptylist_img_nodata)
            emptyText?.setText(R.string.oc_recyclebin_empty)
            loadingBar = view.findViewById(R.id.loading_bar)
            mLcgExpandListView = view.findViewById(R.id.expand_listview)
            // Runs after the current message queue work, by which time the activity may be gone,
            // so the guard returns early instead of reading resources.
            view.post {
                if (!isActivityAlive()) {
                    return@post
                }
                // Spread the spare width of each grid column over the list's start and end padding
                val containerWidth =
                    requireActivity().resources.displayMetrics.widthPixels - MainActivity.leftPaneWidth
                val outValue = TypedValue()
                view.context.theme.resolveAttribute(android.R.attr.listPreferredItemPaddingStart, outValue, true)
                val anchorPaddingLeft = view.resources.getDimension(outValue.resourceId).toInt()
                view.context.theme.resolveAttribute(android.R.attr.listPreferredItemPaddingEnd, outValue, true)
                val anchorPaddingRight = view.resources.getDimension(outValue.resourceId).toInt()
                val originItemWidth = view.context.resources.getDimension(R.dimen.grid_item_layout_width).toInt()
                val colNum = view.resources.getInteger(R.integer.cloud_fragment_column_count)
                // Integer math: with containerWidth 1000, colNum 4 and originItemWidth 200 this
                // gives (250 - 200) / 2 = 25, so an anchor start padding of 40 becomes 15.
                val gridItemChildPadding = (containerWidth / colNum - originItemWidth) / 2
                val paddingLeft = anchorPaddingLeft - gridItemChildPadding
                val paddingRight = anchorPaddingRight - gridItemChildPadding
                LogUtil.d(
                    TAG,
                    "flexible padding->paddingLeft:" + paddingLeft + " paddingRight:" + paddingRight +
                            " gridItemChildPadding:" + gridItemChildPadding +
                            " anchorPaddingLeft:" + anchorPaddingLeft + " anchorPaddingRight:" + anchorPaddingRight +
                            " containerWidth:" + containerWidth + " originItemWidth:" + originItemWidth
                )
                // Called on the adapter class rather than this adapter instance; negative results,
                // where a column's spare half-width exceeds the theme padding, are clamped to 0.
                RecycleLcgFileAdapter.setPadding(
                    Math.max(paddingLeft, 0),
                    0,
                    Math.max(paddingRight, 0),
                    0
                )
            }
            // Anonymous controller subclass that styles the secondary bar's two items and routes
            // their clicks to restore or delete.
            bottomBarHelper = object : CloudBottomToolBarController(mLcgExpandListView,
                this@RecycleFragment) {
                // Either item may be null, so each setter is guarded; both share the same text
                // size dimension.
                override fun onSecondaryItemsBound(restoreItem: FmBottomBarItem?, deleteItem: FmBottomBarItem?) {
                    restoreItem?.setImageResource(view.resources.getDrawable(R.drawable.ic_bar_restore))
                    restoreItem?.setTextSize(
                        view.resources.getDimensionPixelSize(UiR.dimen.bottom_bar_item_text_size)
                    )
                    restoreItem?.setText(R.string.oc_lenovo_send_restore)
                    deleteItem?.setImageResource(view.resources.getDrawable(R.drawable.ic_bar_delete))
                    deleteItem?.setTextSize(
                        view.resources.getDimensionPixelSize(UiR.dimen.bottom_bar_item_text_size)
                    )
                    deleteItem?.setText(R.string.oc_cloud_delete)
                }

                // Returns true for every id, including ids matching neither branch, so the
                // controller treats every click as handled.
                override fun onMenuItemSelected(itemId: Int): Boolean {
                    when (itemId) {
                        // the secondary bar's items, bound above as restore and delete, act as these
                        R.id.menu_delete_new, R.id.cancel -> {
                            TrackEvents.trackClick(
                                this@RecycleFragment.getCurrentPath(),
                                "RecybinDelete",
                                null,
                                null,
                                null,
                                null,
                                "RecybinDelete",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                            confirmDelete()
                        }

                        R.id.menu_restore_new, R.id.item_select -> {
                            TrackEvents.trackClick(
                                this@RecycleFragment.getCurrentPath(),
                                "RecybinRestore",
                                null,
                                null,
                                null,
                                null,
                                "RecybinRestore",
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                            restoreSelected()
                        }
                    }
                    return true
                }
            }
            bottomBarHelper?.initViews(view)
            // A long press on any row enters edit mode; returning true keeps the click from being
            // processed further.
            mLcgExpandListView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
                override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
                    this@RecycleFragment.enterEditMode()
                    return true
                }
            })
            // Consuming group clicks keeps users from collapsing groups, which handleListResult
            // expands on every load.
            mLcgExpandListView.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
                override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean {
                    return true
                }
            })


            // The listener is attached before the first load so check changes update the title and
            // toolbar as soon as data appears.
            registerCheckListener()
            loadData()
        }
        return view
    }

    /**
     * The recycle bin has no current folder file; the fixed path is used as the tracking page and
     * as the space dialog's origin.
     */
    override fun getCurrentFile2(): LcgFile? = null
    override fun getCurrentPath(): String? = "Recybin"

    override fun getTitleResId(): Int = R.string.nstorage_recycle


    /**
     * Only request code 11 is handled: it reloads without the loading bar and without forcing a
     * refresh, then shows a toast; the success flag and files are not read.
     */
    override fun updateUI(requestCode: Int, success: Boolean, files: Collection<LcgFile>?) {
        if (requestCode == 11) {
            loadData(false, false)
            ToastUtils.showToast(this.context, R.string.oc_recycle_delete)
        }
    }


    /**
     * Edit mode is cleared before the view is destroyed so the host's edit flag and support action
     * bar are restored while views still exist.
     */
    override fun onDestroyView() {
        exitEditMode()
        super.onDestroyView()
    }

    /**
     * Host listener first, then the action bars, the secondary toolbar and finally the list and
     * adapter selection state.
     */
    private fun exitEditMode() {
        getInteractionListener()?.setEditMode(false)
        setActionBarVisible(false)
        resetBottomBar()
        setEditMode(false)
    }

    private fun reloadContent() {
        loadData()
    }

    /**
     * With nothing selected it only shows a toast; otherwise it sends the selection to recover and
     * marks loading, which handleQuotaResult clears when the result arrives.
     */
    private fun restoreSelected() {
        val list: List<LcgFile> = adapter.getSelectedFiles()
        if (list.isEmpty()) {
            ToastUtils.showToast(this.activity, R.string.fm_recycle_none_selected)
            return
        }
        cloudViewModel.recover(list as ArrayList<LcgFile>, getCurrentPath())
        setLoadingState(true)
    }

    /**
     * Empty selection shows the same toast as restore; otherwise the selection is passed with a
     * title and batch-confirm message to the three-argument deleteFiles.
     */
    private fun confirmDelete() {
        val selected: List<LcgFile> = adapter.getSelectedFiles()
        if (selected.isEmpty()) {
            ToastUtils.showToast(this.activity, R.string.fm_recycle_none_selected)
            return
        }
        this.deleteFiles(selected, requireActivity().getString(R.string.oc_recyle_delete),
            requireActivity().getString(R.string.fm_delete_batch_confirm))
    }

    /**
     * In edit mode the flag is ignored and the adapter's all-selected state is inverted; outside
     * edit mode it only enters edit mode, and only when the flag is true.
     */
    private fun toggleSelectAll(selectAll: Boolean) {
        if (adapter == null) {
            return
        }
        if (inEditMode) {
            val allSelected: Boolean = adapter.isAllSelected()
            adapter.setAllSelected(!allSelected)
            updateTitle()
        } else if (selectAll) {
            setEditMode(true)
        }
    }

    /**
     * Hides the secondary restore/delete bar.
     */
    private fun resetBottomBar() {
        bottomBarHelper?.hideSecondaryBar()
    }

    /**
     * Shows the secondary restore/delete bar; enterEditMode calls this.
     */
    private fun dismissBottomBar() {
        bottomBarHelper?.showSecondaryBarMode()
    }

    /**
     * Restore and delete are enabled only when at least one entry is checked.
     */
    private fun updateBottomBarState() {
        bottomBarHelper?.setSecondaryItemsEnabled(adapter.getSelectedCount() > 0)
    }

    /**
     * Defaults show the loading bar and force a refresh. Offline, or with no context, it only
     * shows the network error and leaves the loading state unchanged. The result arrives through
     * fileGroupsLiveData.
     */
    private fun loadData(showLoading: Boolean = true, forceRefresh: Boolean = true) {
        if (this.context != null && Networks.isNetworkAvailable(this.context)) {
            this.setNetErrorVisible(false)
            setLoading(showLoading)
            cloudViewModel.fetchRecycleFiles(forceRefresh)
            return
        }
        this.setNetErrorVisible(true)
    }

    /**
     * Keeps the loading flag and the bar's visibility and animation in step.
     */
    fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
        loadingBar.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
        if (isLoading) loadingBar.startLoading() else loadingBar.stopLoading()
    }

    /**
     * Returns true on every path, so back is always consumed here; while loading nothing else
     * happens.
     */
    override fun onBackPressedIntercepted(): Boolean {
        if (loading) {
            return true
        }
        if (this.getActivity() is MainActivity) {
            exitToParent()
        } else {
            this.activity?.finish()
        }
        return true
    }

    /**
     * Clears edit mode before popping so the host's action bar and edit flag are restored first.
     */
    fun exitToParent() {
        exitEditMode()
        parentFragmentManager.popBackStackImmediate()
    }

    /**
     * Paste, share, download and setting a selected file throw for this screen; attachToolBar
     * removes the paste items from the bottom bar.
     */
    override fun paste() {
        throw UnsupportedOperationException("paste")
    }

    override fun shareFiles(files: Collection<LcgFile>?) {
        throw UnsupportedOperationException("share")
    }

    override fun downloadFiles(files: Collection<LcgFile>) {
        throw UnsupportedOperationException("startRestore")
    }

    /**
     * The collection is cast to a List for deleteFilesAndCheck; edit mode ends at once, without
     * waiting for the result, which comes back through updateUI.
     */
    override fun deleteFiles(files: Collection<LcgFile>) {
        deleteFilesAndCheck(
            null,
            files as List<LcgFile>?,
            null,
            RecycleFragment::class.java.getSimpleName()
        )
        exitEditMode()
    }

    /**
     * Always false for this fragment, regardless of inEditMode.
     */
    override fun isSelectMode(): Boolean {
        return false
    }

    /**
     * For example, 1 checked uses item_checked, 3 checked formats the multi-count string with 3,
     * and 0 falls back to the recycle bin title; the button then offers deselect or select all.
     */
    private fun updateTitle() {
        AppLogger.i("EditModeView", "updateActionBar :: ")
        val selectedCount = adapter.getSelectedCount()
        var titleString: String?
        if (selectedCount == 1) {
            titleString = requireActivity().getString(R.string.item_checked)
        } else if (selectedCount > 1) {
            titleString = requireActivity().getString(R.string.fm_cloud_selected_multi_count, selectedCount)
        } else {
            titleString = requireActivity().getString(R.string.recycle_bin)
        }
        SelectionBar.titleView?.setText(titleString)
        SelectionBar.selectButton?.setText(
            if (adapter.isAllSelected()) R.string.oc_lenovo_deselect_item else R.string.select_all
        )
    }

    /**
     * Hides the keyboard, tells the host, swaps in the selection action bar, shows the secondary
     * bar and switches the list and adapter to selection.
     */
    protected fun enterEditMode() {
        val activity: FragmentActivity = requireActivity()
        SystemUiUtils.hideSoftKeyboard(activity, mLcgExpandListView)
        getInteractionListener()?.setEditMode(true)

        setActionBarVisible(true)

        dismissBottomBar()

        setEditMode(true)
    }

    /**
     * Only leaves edit mode; it does not reload the list.
     */
    override fun refreshList() {
        exitEditMode()
    }

    override fun setSelectedFile(file: LcgFile?) {
        throw UnsupportedOperationException("setResult")
    }

    /**
     * Casts the host to BaseActivity and swaps the support action bar with
     * SelectionBar.actionModeBar so only one is shown.
     */
    private fun setActionBarVisible(visible: Boolean) {
        if (visible) {
            (this.getActivity() as BaseActivity).supportActionBar?.hide()
            SelectionBar.actionModeBar?.setVisibility(View.VISIBLE)
        } else {
            SelectionBar.actionModeBar?.setVisibility(View.GONE)
            (this.getActivity() as BaseActivity).supportActionBar?.show()
        }
    }

    /**
     * A no-op when unchanged, so the enterEditMode call on every list load does not clear the
     * selection a second time. Entering also clears userVisibleHint.
     */
    private fun setEditMode(editMode: Boolean) {
        if (inEditMode != editMode) {
            inEditMode = editMode
            if (editMode) {
                this.userVisibleHint = false
            }
            mLcgExpandListView.setSelected(inEditMode)
            mLcgExpandListView.setmInEditMode(inEditMode)
            if (adapter != null) {
                adapter.clearSelectionCache()
                adapter.setSelectionMode(inEditMode)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Both observers are tied to the view lifecycle, so they stop with the view and are re-added
     * when the view is created again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cloudViewModel.fileGroupsLiveData.observe(viewLifecycleOwner) { handleListResult(it) }
        cloudViewModel.recoverLiveData.observe(viewLifecycleOwner) { handleQuotaResult(it) }
    }

    /**
     * State can be saved before onCreateView has assigned the list, and this check covers that
     * case.
     */
    private fun isListReady(): Boolean {
        return ::mLcgExpandListView.isInitialized
    }

    /**
     * Adapter access is wrapped so a failure is logged and the select-mode flag is still written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.w(TAG, " onSaveInstanceState userVisibleHint : " + this.userVisibleHint)
        if (isListReady()) {
            try {
                outState.putStringArrayList(
                    RECYCLE_ITEM_SELECT_FILEPATH,
                    adapter.getSelectedNames()
                )
            } catch (e: Exception) {
                AppLogger.e(
                    TAG,
                    "access adapter.selected Exception:" + e.stackTraceToString()
                )
            }
            outState.putBoolean(RECYCLE_ITEM_SELECT_MODE, SelectionBar.selectMode)
        }
    }

    /**
     * The restored values are not applied here; applySelection uses them after the next list load.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            selectedFilePaths = savedInstanceState.getStringArrayList(RECYCLE_ITEM_SELECT_FILEPATH)
            SelectionBar.selectMode = savedInstanceState.getBoolean(RECYCLE_ITEM_SELECT_MODE)
        }
    }

    /**
     * Reports a visit event for the recycle bin with fixed path and event values; onFragmentPause
     * sends the matching event with the elapsed time.
     */
    override fun onFragmentResume() {
        TrackEvents.trackEvent(
            getCurrentPath(),
            null,
            null,
            null,
            "2",
            "0",
            null,
            null,
            null,
            "Recybin",
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }

    /**
     * Invoked by the adapter whenever the checked count changes.
     */
    override fun onCheckNumberChanged() {
        updateTitle()
        updateBottomBarState()
    }

    override fun onFragmentPause() {
        TrackEvents.trackEvent(
            getCurrentPath(),
            null,
            null,
            null,
            "3",
            getElapsedTime(),
            null,
            null,
            null,
            "Recybin",
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        )
    }

    /**
     * Type 0 retries the restore with the current selection; other types are ignored.
     */
    override fun onPayFinish(type: Int, key: String?, data: Any?) {
        if (type == 0) {
            restoreSelected()
        }
    }

    override fun cancelPaste() {
        super.cancelPaste()
    }

    override fun openMoreMenu() {
        super.openMoreMenu()
    }

    /**
     * Removes the more-menu and paste entries that this screen does not support.
     */
    override fun attachToolBar(bottomBar: FmBottomToolBar) {
        bottomBar.removeItemById(R.id.menu_show_more)
        bottomBar.removeItemById(R.id.paste_cancel)
        bottomBar.removeItemById(R.id.paste_botton)
    }

    /**
     * Starts from the saved select-all flag, then adds each saved key through selectMatching; for
     * example, a flag of false with keys [a, b] leaves only entries matching a and b checked.
     */
    fun applySelection(adapter: RecycleLcgFileAdapter?) {
        if (selectedFilePaths != null && adapter != null) {
            enterEditMode()
            adapter.setAllSelected(SelectionBar.selectMode)
            val paths = selectedFilePaths
            if (paths != null) {
                for (filePath in paths) {
                    adapter.selectMatching(filePath)
                }
                updateTitle()
                updateBottomBarState()
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun registerCheckListener() {
        adapter.setOnCheckNumberChangeListener(this)
    }

    /**
     * On success the adapter is attached again, every group expanded and edit mode entered before
     * the empty check. Any other result leaves edit mode, shows the network error when offline and
     * logs. The loading bar is hidden in both cases.
     */
    private fun handleListResult(result: Resource<List<LcgFileGroup>>) {
        if (result is Resource.Success<*>) {
            val groups = (result as Resource.Success<List<LcgFileGroup>>).data
            adapter.setGroups(groups)
            mLcgExpandListView.setAdapter(adapter)
            for (i in groups!!.indices) {
                mLcgExpandListView.expandGroup(i)
            }
            adapter.notifyDataSetChanged()
            enterEditMode()
            updateTitle()
            updateBottomBarState()
            if (!adapter.isEmpty()) {
                emptyView?.setVisibility(View.GONE)
                mLcgExpandListView.setVisibility(View.VISIBLE)
                SelectionBar.selectButton?.setVisibility(View.VISIBLE)
                // Scrolls back to the first row after each successful load.
                mLcgExpandListView.setSelectionFromTop(0, 0)
            } else {
                mLcgExpandListView.setVisibility(View.GONE)
                emptyView?.setVisibility(View.VISIBLE)
                // INVISIBLE keeps the button's space in the bar while hiding it on an empty list.
                SelectionBar.selectButton?.setVisibility(View.INVISIBLE)
                resetBottomBar()
            }
            applySelection(adapter)
        } else {
            this@RecycleFragment.refreshList()
            if (!Networks.isNetworkAvailable(context)) setNetErrorVisible(true)
            AppLogger.e(
                TAG,
                "loadSubFolder onError $result"
            )
        }
        setLoading(false)
    }

    /**
     * A successful operation clears the selection and reloads with the loading bar and a forced
     * refresh. Any Success shows the success or generic error toast, based on isSuccess. On
     * Failure, USERSPACE_NOT_ENOUGH opens the space dialog and other errors toast. The finally
     * block always clears the loading state and re-arms the observer.
     */
    private fun handleQuotaResult(result: Resource<OperationResult>) {
        try {
            if (result is Resource.Success<*>) {
                val operation = (result as Resource.Success<OperationResult>).data
                if (operation != null && operation.isSuccess) {
                    adapter?.clearSelectionCache()
                    reloadContent()
                }

                val activity: FragmentActivity? = this@RecycleFragment.activity
                val successOp = (result as Resource.Success<*>).data as OperationResult?
                val messageRes =
                    if (successOp != null && successOp.isSuccess) R.string.fmLREStore_generic_success else R.string.fileop_error_generic_format
                ToastUtils.showToast(activity, messageRes)
            } else if (result is Resource.Failure<*>) {
                if ((result as Resource.Failure<OperationResult>).data?.errorCode == "USERSPACE_NOT_ENOUGH") {
                    this@RecycleFragment.showSpaceDialog()
                } else {
                    ToastUtils.showToast(this@RecycleFragment.activity, R.string.fileop_error_generic_format)
                }
                LogUtil.w(TAG, "error " + result)
            }
        } finally {
            setLoadingState(false)
            // Drop the consumed result, then listen for the next one
            val liveData = cloudViewModel.recoverLiveData
            liveData.resetLiveData(viewLifecycleOwner)
            cloudViewModel.recoverLiveData.observe(viewLifecycleOwner) { handleQuotaResult(it) }
        }
    }

    /**
     * With no disk info the needed size falls back to 0 and available space to -1; event type 2
     * and the current path are passed to the dialog.
     */
    private fun showSpaceDialog() {
        val dialog = SpaceWebViewDialogFragment()
            .setSpaceInfo(
                SyncHolder.lcgDisk?.needSize ?: 0L,
                SyncHolder.lcgDisk?.available() ?: -1L,
                SyncHolder.getTotalSize(),
                SyncHolder.getUsedSize()
            )
            .setEventType(2)
        dialog
            .setPageFrom(getCurrentPath() ?: "")
            .show(
                childFragmentManager,
                SpaceWebViewDialogFragment::class.java.getSimpleName()
            )
    }

    /**
     * Frees the adapter's image cache when the system reports low memory.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        adapter.evictImageCache()
    }

    /**
     * Bundle keys for the saved selection keys and the select-all flag.
     */
    companion object {
        private const val TAG = "RecycleFragment"
        private const val RECYCLE_ITEM_SELECT_FILEPATH = "RECYCLE_ITEM_SELECT_FILEPATH"
        private const val RECYCLE_ITEM_SELECT_MODE = "RECYCLE_ITEM_SELECT_MODE"
    }
}
