/*
 * Hosts the document browser: a tabbed screen whose six tabs each show one document category, with
 * search, sort and swipe-mode options. Loading goes through a StorageViewModel for the DOC
 * storage, which groups files with DocCategoryResolver and orders them by sortBy and descOrder.
 * Refresh events from that view model trigger a reload. Search mode lives in isSearching:
 * hideSectionView enters it, handleBackPress leaves it, and both rebuild the options menu. Typed
 * queries are queued on a handler and applied to the current tab's filter, and search state
 * survives recreation through the saved instance state.
 */
package com.syteza.filemanager.controller

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.ItemDialogFragment
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.common.TabFragment
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.SortHelper
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.FmSearchView
import com.syteza.filemanager.widget.SpinnerContainer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class DocFragment : TabFragment() {

    /**
     * Set in onViewCreated; showLoading and applySort read it, so neither may run before that
     * assignment.
     */
    private lateinit var  storageViewModel: StorageViewModel

    /**
     * Current sort field and direction start as Time, descending, and change in this class only
     * through applySort.
     */
    private var sortBy = SortHelper.SortBy.Time
    private var descOrder = true

    private var searchView: FmSearchView? = null

    /**
     * True while the search view is open; it selects the search menu and lets query changes filter
     * the tab.
     */
    private var isSearching: Boolean = false
    /**
     * Query restored from saved state; it is applied once in onCreateOptionsMenu and then cleared.
     */
    private var searchKey: String? = null
    /**
     * The queued filter task that has not yet run, kept so a newer query or teardown can remove it
     * from the handler.
     */
    private var pendingSearch: Runnable? = null

    override fun getSortPrefKey(): String {
        return "SETTING_DOC_SORT_BY"
    }

    override fun getTitleResId(): Int {
        return R.string.storage_document
    }

    /**
     * Tab order must match the indices in createTabFragment: 0 All, 1 Word, 2 Excel, 3 PPT, 4 PDF,
     * 5 Other.
     */
    override fun initTabs(array: ArrayList<String>) {
        with(array) {
            add(getString(R.string.tab_category_all))
            add(getString(R.string.category_word))
            add(getString(R.string.category_excel))
            add(getString(R.string.category_ppt))
            add(getString(R.string.category_pdf))
            add(getString(R.string.category_other))
        }
    }


    override fun createTabFragment(tab: String, category: Int): Fragment {
        val transaction = DocContentFragment()
        // Maps by tab position rather than enum ordinal, because the tabs put WORD before EXCEL
        // while DocCategory lists EXCEL first; any index past 5 also becomes OTHER.
        val title = when (category) {
            0 -> DocCategory.All.name
            1 -> DocCategory.WORD.name
            2 -> DocCategory.EXCEL.name
            3 -> DocCategory.PPT.name
            4 -> DocCategory.PDF.name
            5 -> DocCategory.OTHER.name
            else -> DocCategory.OTHER.name
        }
        val args = Bundle().apply {
            // The tab receives the enum name under the "Category" key, e.g. index 2 gives "EXCEL".
            putString("Category", title)
        }
        transaction.arguments = args
        return transaction
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards results to the visible tab before the default handling.
        getCurrentFragment()?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun createFilterCallback(): StorageViewModel.GroupBy {
        return DocCategoryResolver()
    }

    /**
     * Assigns every file to one DocCategory by its extension; getKey supplies All as the key for
     * the whole set.
     */
    class DocCategoryResolver : StorageViewModel.GroupBy {

        override fun getKey(): String {
            return DocCategory.All.name
        }

        override fun getGroupName(fileInfo: FileInfo): String {
            // For "report.xlsx" the extension "xlsx" gives EXCEL; an extension in none of these
            // lists, such as a text file's, falls through to OTHER.
            when (FileUtils.getFileExtensionByFileName(fileInfo.fileName)) {
                "doc", "dot", "docx" -> return DocCategory.WORD.name
                "csv", "xla", "xlc", "xlm", "xls", "xlt", "xlw", "xlsx" -> return DocCategory.EXCEL.name
                "ppt", "pptx", "pps" -> return DocCategory.PPT.name
                "pdf" -> return DocCategory.PDF.name
                else -> {}
            }
            return DocCategory.OTHER.name
        }
    }

    fun getStorageName(): IStorage.Name {
        return IStorage.Name.DOC
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Reads the keys written by onSaveInstanceState; with no saved state the fragment starts
        // outside search mode with no query.
        isSearching = savedInstanceState?.getBoolean("IS_SEARCH") ?: false
        searchKey = savedInstanceState?.getString("SEARCH_KEY")

        // 禁用在TabFragment中的自动数据观察, 需要在onViewCreated中对其进行初始化
        liveDataEnabled = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (isSearching) {
            inflater.inflate(R.menu.menu_doc_search, menu)
        } else {
            inflater.inflate(R.menu.menu_doc, menu)
            // Sorting is offered only when the list holds at least one item.
            with(menu.findItem(R.id.action_sort)) { isEnabled = getItemCount() > 0 }
        }

        menu.findItem(R.id.action_setting_swipe)?.run {
            // Rebuilt on each menu creation: a stored true shows swipe_editable and false shows
            // swipe_only_delete.
            title = if (SettingUtils.getListViewOption(getStorageName().name)) {
                getString(R.string.swipe_editable)
            } else {
                getString(R.string.swipe_only_delete)
            }
        }

        val item = with(menu.findItem(R.id.action_search)) {
            actionView as? FmSearchView
        }
        if (null != item) {
            updateSearchHint()
            item.setCancelText(item.resources.getString(android.R.string.cancel))
            // After recreation in search mode, the view is reopened with the saved query and the
            // filter is applied again. searchKey is then cleared so that later menu rebuilds do
            // not apply it again.
            if (isSearching) {
                item.setIconified(false)
                item.setQuery(searchKey, false)
                setHomeAsUpEnabled(false)
                searchInTab(searchKey)
                searchKey = null
            }
            item.setOnQueryTextListener(object : FmSearchView.SearchQueryListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Changes are ignored outside search mode; inside it, each change queues a
                    // filter and is reported as handled.
                    return if (!isSearching) {
                        false
                    } else {
                        postSearch(newText)
                        true
                    }
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
            })
            // Closing the search view leaves search mode through the same path as Back.
            item.setOnCloseListener {
                AppLogger.info(TAG, "setOnCloseListener ::\u3000onClose :: ")
                handleBackPress()
                false
            }
            // Opening the search view enters search mode.
            item.setOnSearchClickListener {
                AppLogger.info(TAG, "setOnSearchClickListener :: onClick :: ")
                hideSectionView()
            }

        }

        // Null when the menu has no search item; onSaveInstanceState then saves a null query.
        searchView = item
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes any queued filter so it is not run after the view is gone.
        cancelPendingSearch()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_global_search -> {
                val fragment = getCurrentFragment()
                TrackEvents.logFourteenFields(fragment?.getCurrentPath(), "Search")
                NSimpleActivity.startSearch(
                    requireActivity(),
                    "2",
                    getCurrentFragment()?.getCurrentPath()
                )
                true
            }
            R.id.action_sort -> {
                // Each label sits at its SortBy ordinal, so the index the dialog returns maps
                // straight back to a SortBy in onSort.
                val list = Array(4) { "" }
                list[SortHelper.SortBy.Name.ordinal] = getString(R.string.action_sort_by_name)
                list[SortHelper.SortBy.Size.ordinal] = getString(R.string.action_sort_by_size)
                list[SortHelper.SortBy.Time.ordinal] = getString(R.string.action_sort_by_time)
                list[SortHelper.SortBy.Type.ordinal] = getString(R.string.action_sort_by_type)
                // The "SortDialog" title key matches the @DialogEvent anchor on onSort, which
                // receives the chosen index.
                showDialogFragment(
                    ItemDialogFragment(),
                    TipDialogHost.Builder()
                        .setTitle(getString(R.string.action_sort_by))
                        .setItems(list)
                        .setDefaultItem(sortBy.ordinal)
                        .setNegativeBtn(getString(android.R.string.cancel))
                        .setTitleKey("SortDialog")
                        .build()
                )

                true
            }
            R.id.action_setting_swipe -> {
                // Flips the stored option, then reloads so the list uses it; the toast text
                // follows the old value.
                val type = SettingUtils.getListViewOption(getStorageName().name)
                SettingUtils.saveListViewOption(getStorageName().name, !type)
                showLoading(false)
                ToastUtils.showToast(activity, if (type) R.string.setting_swipe_delete_toast else R.string.setting_swipe_delete_toast_if)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        (activity as? MainActivity)
            ?.setToolbarMode(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_SEARCH", isSearching)
        // Saves the live query text rather than searchKey, which has already been cleared after
        // being applied.
        outState.putString("SEARCH_KEY", searchView?.query?.toString())
    }

    @DialogEvent(anchor = "SortDialog")
    fun onSort(dialogFragment: DialogFragment, which: Int) {
        dialogFragment.dismiss()
        // Name and Type sort ascending, Size and Time descending; an index outside these four only
        // dismisses the dialog.
        when (which) {
            SortHelper.SortBy.Name.ordinal -> {
                applySort(SortHelper.SortBy.Name, false)
            }
            SortHelper.SortBy.Size.ordinal -> {
                applySort(SortHelper.SortBy.Size, true)
            }
            SortHelper.SortBy.Time.ordinal -> {
                applySort(SortHelper.SortBy.Time, true)
            }
            SortHelper.SortBy.Type.ordinal -> {
                applySort(SortHelper.SortBy.Type, false)
            }
        }
    }

    override fun onBackPressedIntercepted(): Boolean {
        // Leaving search comes first and leaving edit mode by refreshing the list second. Only
        // when neither applies is this fragment popped and the main activity reset.
        if (isSearching) {
            return handleBackPress()
        } else if (isEditMode) {
            refreshList()
            return true
        }
        parentFragmentManager.popBackStack()
        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).resetState()
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before super.onViewCreated because the lateinit field is read by showLoading.
        storageViewModel = getViewModel { parametersOf(IStorage.Name.DOC) }
        // With liveDataEnabled off, this fragment observes the data itself; a new grouped result
        // only ends the loading state.
        storageViewModel.fileGroupMapLiveData.observe(viewLifecycleOwner) {
            setLoading(false)
        }
        storageViewModel.refreshLiveData.observe(viewLifecycleOwner) {
            onContentChanged(it)
        }
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SpinnerContainer>(R.id.div_tab)?.setPinable(false)
    }

    override fun handleBackPress(): Boolean {
        // Outside search mode the press is reported as unhandled so the caller can fall back.
        if (!isSearching) {
            return false
        }
        // Drops any queued filter before the base class resets, then restores paging, the normal
        // menu and the current tab's view.
        cancelPendingSearch()
        super.handleBackPress()
        setPagingEnabled(true)
        isSearching = false
        setHomeAsUpEnabled(false)
        activity?.invalidateOptionsMenu()
        getCurrentFragment()?.resetView()
        return true
    }

    override fun hideSectionView() {
        super.hideSectionView()
        // Paging between tabs is turned off while searching, so the filter stays on one tab.
        setPagingEnabled(false)
        isSearching = true
        setHomeAsUpEnabled(false)
        activity?.invalidateOptionsMenu()
        // On entering search, the current tab switches to its empty view.
        getCurrentFragment()?.showEmptyView()
    }

    /**
     * Every reload queries the grouped documents with the current sortBy and the order held in
     * descOrder.
     */
    override fun showLoading(delay: Boolean) {
        super.showLoading(delay)
        val sortType = SortHelper.toSortType(sortBy)
        // A fresh DocCategoryResolver is used on each load, and the direction comes from
        // descOrder, so the initial state requests Time in DESCEND order.
        storageViewModel.queryCategoryWithGroup(
            createFilterCallback(),
            sortType,
            if (descOrder) Sort.OrderType.DESCEND else Sort.OrderType.ASCEND,
            true
        )
    }

    private fun cancelPendingSearch() {
        // Nothing happens when no search is queued.
        pendingSearch?.let {
            getHandlerForTraffic().removeCallbacks(it)
            pendingSearch = null
        }
    }

    private fun searchInTab(key: String?) {
        // No-op when there is no current tab; a null key is passed on to applyFilter as is.
        with(getCurrentFragment()) { this?.applyFilter(key) }
    }

    private fun onContentChanged(info: Boolean) {
        LogUtil.d(TAG, "onContentChanged " + info)
        // Each refresh event reloads the data; the LiveData is then reset and observed again with
        // this same handler.
        showLoading(false)
        storageViewModel.refreshLiveData.resetLiveData(viewLifecycleOwner)
        storageViewModel.refreshLiveData.observe(viewLifecycleOwner) {
            onContentChanged(it)
        }
    }

    private fun postSearch(query: String?) {
        // Only the latest query survives: one still waiting on the handler is removed before the
        // new one is posted, with no delay.
        cancelPendingSearch()
        pendingSearch = Runnable { searchInTab(query) }
        getHandlerForTraffic().post(pendingSearch!!)
    }

    private fun updateSearchHint() {
        searchView?.setQueryHint(getText(R.string.search_document_hint_text))
    }

    private fun applySort(sortBy: SortHelper.SortBy, descOder: Boolean) {
        // Logs the values held before this call, since the fields are assigned below.
        AppLogger.debug(TAG, "sort :: SortBy: ${this.sortBy} | DescOrder: $descOrder")
        this.sortBy = sortBy
        this.descOrder = descOder
        saveSortOrder(sortBy, descOder)
        // Converts from the field just updated; choosing Size, for example, stores descOder true
        // and leads to a DESCEND request.
        val sortType = SortHelper.toSortType(this.sortBy)
        // The saved order flag is persisted and passed on to the view model.
        storageViewModel.sortCategory(sortType, if (descOrder) Sort.OrderType.DESCEND else Sort.OrderType.ASCEND)
    }

    companion object {
        private const val TAG = "DocFragment"
    }
}
