/*
 * Provides the shared base for file-category screens that show items in a GridListView, with a
 * sort bar, a selection action bar and a bottom tool bar, while subclasses supply the data,
 * selection bookkeeping and tab handling through abstract hooks. onCreateView inflates the layout
 * and wires the views. The sort bar writes sort, order and the grid/list choice back to storage
 * under sortKey. Selection changes flow through refreshItem into the action bar count and tool bar
 * enablement. File operations run through a FileOperations instance made in onViewCreated, and
 * their results come back through onOperationEnd and collectSelectedPaths, which switch lock mode
 * and report chosen paths.
 */
package com.syteza.filemanager.fileCategory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.privacySpace.StatusPageFragment
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.getOrderType
import com.syteza.filemanager.sort.getSortType
import com.syteza.filemanager.sort.isFoldersFirst
import com.syteza.filemanager.sort.setFoldersFirst
import com.syteza.filemanager.sort.setSortAndOrder
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.GridListAdapterDefaultDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForDefault
import com.syteza.filemanager.widget.GridVerticalSpacingItemDecoration
import com.syteza.filemanager.widget.SortView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar

/**
 * Subclasses supply the data and selection logic; this class owns the views and keeps them in step
 * with selection, sort and lock state.
 */
abstract class GridListFragment :
    NStorageDetailFragment(),
    GridListAdapterDefaultDelegate,
    FileActionView {
    /**
     * Looked up by the tag "statusFragment" among child fragments in initViews, so that child must
     * already be attached when onCreateView runs.
     */
    lateinit var statusPageFragment: StatusPageFragment
    private lateinit var sortView: SortView

    lateinit var gridListView: GridListView

    /**
     * Returns the view bound in initViews; calling it before onCreateView throws, because the
     * lateinit field is still unset.
     */
    override fun getListView(): GridListView = gridListView

    private lateinit var actionBar: FmActionBar
    private lateinit var bottomToolBarContent: FrameLayout
    lateinit var bottomToolBar: FmBottomToolBar

    private lateinit var mFileOperations: FileOperations
    private lateinit var mOpFragmentResultDelegate: OpFragmentResultDelegate

    /**
     * The JVM getter and setter are renamed so they do not clash with the isSelectionMode()
     * override below, which has the same JVM signature; isLockMode and lockIdList are renamed for
     * the same reason.
     */
    @get:JvmName("selectionModeFlag") @set:JvmName("selectionModeFlag")
    var isSelectionMode: Boolean = false

    override fun isSelectionMode(): Boolean = isSelectionMode

    @get:JvmName("lockModeFlag") @set:JvmName("lockModeFlag")
    var isLockMode: Boolean = false

    override fun isLockMode(): Boolean = isLockMode

    @get:JvmName("lockIds") @set:JvmName("lockIds")
    var lockIdList: List<String> = emptyList()

    /**
     * Hands out a new mutable copy on each call, so callers that edit it do not change lockIdList.
     */
    override fun getLockIdList(): MutableList<String> = lockIdList.toMutableList()

    @LayoutRes
    abstract fun getBottomToolBarLayoutRes(): Int

    /**
     * Key under which the sort type, the order and the grid/list choice are read and stored.
     */
    abstract val sortKey: String
    abstract fun getSelectedCount(): Int

    abstract fun isInlineActionBar(): Boolean
    abstract fun isSelectAll(): Boolean
    abstract fun prepareSelection()
    abstract fun clearSelection()
    abstract fun onTabChanged(tabBar: FmBottomTabBar, index: Int)
    abstract fun onSortChanged2(sortType: Sort.SortType, orderType: Sort.OrderType)
    abstract fun exitSelectMode()
    abstract fun onPathsSelected(pathList: List<String>)
    abstract fun onDeleteRequested()

    /**
     * Binds every lateinit view field, so it must run before any listener, refreshItem or
     * edit-mode call touches them. The action bar comes from the layout when isInlineActionBar()
     * is true; otherwise it comes from the owner registered through ActionBarRegistrar, which must
     * be set before this runs.
     */
    private fun initViews(view: View, inflater: LayoutInflater) {
        val fragment =
            childFragmentManager.findFragmentByTag("statusFragment") as StatusPageFragment
        statusPageFragment = fragment
        actionBar =
            if (isInlineActionBar()) {
                view.findViewById<FmActionBar>(R.id.actionBar)
            } else {
                // ActionBarProvider 获取外部 ActionBar
                ActionBarProvider.current()!!.getActionBar()
            }
        sortView = view.findViewById<SortView>(R.id.sortView)
        gridListView = view.findViewById<GridListView>(R.id.gridListView)
        bottomToolBarContent = view.findViewById<FrameLayout>(R.id.bottomToolBarContent)
        // A root is passed, so the tool bar layout is attached to bottomToolBarContent and inflate
        // returns that container; findViewById then searches it for clean_bottom_tool_bar.
        bottomToolBar =
            inflater.inflate(this.getBottomToolBarLayoutRes(), bottomToolBarContent).findViewById<FmBottomToolBar>(R.id.clean_bottom_tool_bar)
        // Stays hidden until enterEditMode shows it.
        bottomToolBar.setVisibility(View.GONE)
        configSortView()
        configGridView()
        bindActionBarListeners()
        bindTabBarListener()
    }

    private fun refreshList2() {
        gridListView.refreshAdapter()
    }

    private fun configGridView() {
        // The stored folders-first flag for sortKey picks the starting style: true gives GRID and
        // false gives LIST. configSortView reads the same flag, so the list and the sort bar start
        // out agreeing.
        val initialStyle = if (isFoldersFirst(sortKey)) {
            GridListView.Style.GRID
        } else {
            GridListView.Style.LIST
        }
        gridListView.setDefaultAdapterDelegate(this, initialStyle)
        val spacing = requireContext().getResources().getDimensionPixelSize(R.dimen.grid_default_spacing)
        gridListView.addItemDecoration(GridSpacingItemDecorationForDefault(spacing))
        gridListView.addItemDecoration(
            GridVerticalSpacingItemDecoration(
                requireContext(),
                R.dimen.grid_category_header_spacing,
                false
            )
        )
    }


    private fun configSortView() {
        val sortType = getSortType(sortKey)
        val orderType = getOrderType(sortKey)
        sortView.applySort(sortType, orderType)

        val initialArrangeType = if (isFoldersFirst(sortKey)) {
            SortView.ArrangeType.GRID
        } else {
            SortView.ArrangeType.LIST
        }
        sortView.arrangeType = initialArrangeType

        // The list toggles its style rather than setting it, so this relies on the sort bar and
        // the list already agreeing. The new choice is then saved as the folders-first flag for
        // sortKey.
        sortView.setOnArrangeItemClickListener { arrangeType ->
            gridListView.toggleStyle()

            val showGrid = arrangeType === SortView.ArrangeType.GRID
            setFoldersFirst(sortKey, showGrid)
        }

        // The new choice is stored before subclasses are told, so onSortChanged2 and getSortType()
        // see the same values.
        sortView.setOnSortItemClickListener { newSortType, newOrderType ->
            setSortAndOrder(sortKey, newSortType, newOrderType)
            onSortChanged2( newSortType, newOrderType)
        }
    }


    /**
     * A count of 0 disables every tool bar item, and any other count enables all of them; for
     * example, 3 selected files show 3 in the action bar and an active tool bar.
     */
    private fun updateSelectionState() {
        val count = this.getSelectedCount()
        actionBar.setSelectCount(count)
        actionBar.setIsSelectAll(isSelectAll())
        bottomToolBar.setEnableForAllItems(count != 0)
    }

    private fun bindActionBarListeners() {
        // When the action bar is shared, the tap clears the selection on the fragment the provider
        // currently holds, which may be a different GridListFragment than this one.
        actionBar.setCancelListener(View.OnClickListener { view: View? ->
            if (this.isInlineActionBar()) {
                this.clearSelection()
            } else {
                ActionBarProvider.current()?.getGridFragment()?.clearSelection()
            }
        })
        // Leaves select mode, then refreshItem(-1) resyncs the count and select-all state before
        // the adapter redraws. The shared case does the same on the provider's fragment, and does
        // nothing if there is none.
        actionBar.setSelectListener(View.OnClickListener { view: View? ->
            if (this.isInlineActionBar()) {
                this.exitSelectMode()
                this.refreshItem(-1)
                this.gridListView.refreshAdapter()
            } else {
                val fragment = ActionBarProvider.current()?.getGridFragment()
                if (fragment != null) {
                    fragment.exitSelectMode()
                    fragment.refreshItem(-1)
                    fragment.gridListView.refreshAdapter()
                }
            }
        })
    }

    private fun bindTabBarListener() {
        bottomToolBar.setOnSelectoinChangeListener { tabBar, index ->
            this.onTabChanged(
                tabBar,
                index
            )
        }
    }

    /**
     * A value of 0 means no title resource.
     */
    override fun getTitleResId(): Int {
        return 0
    }

    override fun getFragment(): BaseFragment {
        return this
    }

    /**
     * A tap starts selection through the subclass and records the tapped position as the list's
     * start select position.
     */
    override fun onItemClick(position: Int) {
        this.prepareSelection()
        gridListView.setStartSelectPosition(position)
    }

    override fun onItemSelected(position: Int) {
        gridListView.setStartSelectPosition(position)
    }

    /**
     * Hides the activity's support action bar, recolors the navigation bar and shows the
     * fragment's own selection bars; the final refreshItem(-1) fills in the count and select-all
     * state.
     */
    open fun enterEditMode() {
        // 隐藏toolbar
        LogUtil.d("jdoe","handleEnterEditMode")
        isSelectionMode = true
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.getSupportActionBar()?.hide()
        activity?.let { SystemUiUtils.setNavbarColor(it, it.getResources().getColor(R.color.clean_assistant_activity_color)) }

        actionBar.visibility = View.VISIBLE
        bottomToolBar.visibility = View.VISIBLE
        gridListView.refreshAdapter()
        this.refreshItem(-1)
    }

    /**
     * Reverses enterEditMode, but leaves the action bar count as it was, since the bar is hidden.
     */
    open fun exitEditMode() {
        isSelectionMode = false
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.getSupportActionBar()?.show()
        activity?.let { SystemUiUtils.applyThemeNavbar(it) }
        actionBar.visibility = View.GONE
        bottomToolBar.visibility = View.GONE
        gridListView.refreshAdapter()
    }

    /** Back with a selection first clears it and keeps the page. */
    override fun onBackPressedIntercepted(): Boolean {
        if (!isSelectionMode) return false
        clearSelection()
        return true
    }

    fun hideSortView() {
        // INVISIBLE keeps the sort bar's space in the layout, so the list below does not shift.
        sortView.setVisibility(View.INVISIBLE)
    }

    fun showSortView() {
        sortView.setVisibility(View.VISIBLE)
    }


    /**
     * The position is ignored; every call recomputes the whole selection state from
     * getSelectedCount() and isSelectAll().
     */
    override fun refreshItem(position: Int) {
        this.updateSelectionState()
    }

    fun getSortType(): Sort.SortType {
        return getSortType(sortKey)
    }

    fun getSortOrder(): Sort.OrderType {
        return getOrderType(
            sortKey
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_scan_clean_normal, container, false)
        initViews(rootView, inflater)
        return rootView
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        mOpFragmentResultDelegate.onFragmentResult(requestKey, result)
    }

    /**
     * The FileOperations instance is created here on EMMC storage, after onCreateView has run, and
     * the result delegate is given an empty callback.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFileOperations = FileOperations(this, IStorage.Name.EMMC);
        mOpFragmentResultDelegate = OpFragmentResultDelegate(mFileOperations) {
        }
    }

    override fun onOperationStart(
        operation: Int,
        paths: Collection<String?>?,
        targetPath: String?,
        isMove: Boolean
    ) {
    }

    /**
     * Any finished operation clears the selection, whatever its outcome; operation code 23 also
     * calls onDeleteRequested.
     */
    override fun onOperationEnd(
        operation: Int,
        paths: Collection<String?>?,
        success: Boolean
    ) {
        clearSelection()
        if (operation == 23) {
            onDeleteRequested()
        }
    }

    override fun getFileController(): FileOperations {
        return mFileOperations

    }

    /**
     * Runs the inherited handling first and then branches on type; any other type value does
     * nothing here.
     */
    override fun collectSelectedPaths(
        paths: List<FileInfo>?,
        packagePaths: List<LcgFile>?,
        xshareFiles: List<RemoteFileTaskInfo>?,
        type: Int
    ) {
        super.collectSelectedPaths(paths, packagePaths, xshareFiles, type)
        when (type) {
            // With a non-empty inherited deletePaths, type 101 switches to lock mode, stores those
            // paths as lockIdList and redraws; a null or empty list leaves the state unchanged.
            101 -> {
                val deletePaths = this.deletePaths
                if (deletePaths != null && deletePaths.isNotEmpty()) {
                    lockIdList = deletePaths
                    isLockMode = true
                    refreshList2()
                }
            }

            // Type 102 leaves lock mode but keeps lockIdList. A non-empty list reports each
            // FileInfo.filePath in order through onPathsSelected, so two files give a two-path
            // list; otherwise the list is only redrawn.
            102 -> {
                // 切换回普通select
                isLockMode = false
                if (paths != null && !paths.isEmpty()) {
                    val pathList = mutableListOf<String>()
                    for (info  in paths) {
                        pathList.add(info.filePath)
                    }
                    onPathsSelected(pathList)
                } else {
                    this.gridListView.refreshAdapter()
                }
            }

            // Type 103 leaves lock mode and redraws without reporting any paths.
            103 -> {
                isLockMode = false
                this.gridListView.refreshAdapter()
            }
        }
    }
    /**
     * Stores the owner in ActionBarProvider, which non-inline fragments read to get their action
     * bar and the fragment their cancel and select taps act on.
     */
    companion object ActionBarRegistrar {

        fun register(actionBarOwner: ActionBarOwner) {
            ActionBarProvider.set(actionBarOwner)
        }
    }


}
