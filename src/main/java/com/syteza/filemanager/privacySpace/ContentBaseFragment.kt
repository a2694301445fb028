/*
 * Abstract base fragment for the privacy space screens. It builds a RecyclerView on one
 * GridLayoutManager whose items span one column in grid mode or the whole row in list mode, and it
 * wires the sort view, the path bar, the bottom toolbar and drag selection. Adapter callbacks
 * report selection changes to the activity-scoped PrivacySpaceViewModel, and observers registered
 * in onViewCreated react to them by showing the toolbar, switching the adapter and navigation bar
 * colour, and enabling toolbar items. Subclasses supply the home path, toolbar layout, loading,
 * navigation and click handling, and push their results back through showResult, showPath and
 * submitList. onCreateView must run before onViewCreated, because the observers use the lateinit
 * views that initViews assigns.
 */
package com.syteza.filemanager.privacySpace

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.getOrderType
import com.syteza.filemanager.sort.getSortTypeOrDefault
import com.syteza.filemanager.sort.isFoldersFirst
import com.syteza.filemanager.sort.setFoldersFirst
import com.syteza.filemanager.sort.setSortAndOrder
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.widget.DragSelectTouchListener
import com.syteza.filemanager.widget.GridVerticalSpacingItemDecoration
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.widget.SortView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar

abstract class ContentBaseFragment : NStorageDetailFragment(), FileOperations.OperationCallback,
    ImagePreviewTransitionDelegate {
    enum class ShowType {
        GRID,
        LIST
    }

    /**
     * Obtained through Koin from the hosting activity, so fragments in that activity share this
     * instance; the lazy call needs the fragment to be attached on first access.
     */
    val privacySpaceViewModel by lazy {
        requireActivity().getViewModel<PrivacySpaceViewModel>()
    }

    private lateinit var pathNaviBarContainer: View
    private lateinit var pathNaviBar: PathNaviBar
    lateinit var recyclerView: RecyclerView
    private lateinit var bottomToolBarContent: FrameLayout
    private lateinit var sortView: SortView
    private lateinit var bottomToolBar: FmBottomToolBar
    private lateinit var adapter: PrivacySpaceListAdapter
    private lateinit var layoutManager: GridLayoutManager
    /**
     * The default is overwritten by calculateSpanCount before the views are built. The layout
     * manager, adapter and spacing decoration all capture this value when they are created, so a
     * new count only takes effect when the view is created again.
     */
    private var spanCount: Int = 4
    private lateinit var statusPageFragment: StatusPageFragment
    private lateinit var touchListener: DragSelectTouchListener
    /**
     * Bound to the EMMC storage name; it is created on first access and reports back to this
     * fragment as its OperationCallback.
     */
    val fileOperations: FileOperations by lazy {
        FileOperations(this, IStorage.Name.EMMC)
    }

    override fun getTitleResId(): Int {
        return 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_privacy_space_secret, container, false)
        // This must run before initViews, because configRecyclerView hands spanCount to the layout
        // manager, the adapter and the decoration.
        calculateSpanCount()
        initViews(root, layoutInflater)
        return root
    }

    /**
     * Phones always get 4 columns whatever the orientation; pads get 8 in landscape and 6 in
     * portrait.
     */
    private fun calculateSpanCount() {
        spanCount = if (DeviceDisplayUtils.isPadDevice(requireContext())) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 8 else 6
        } else {
            4
        }
    }

    private fun initViews(fragmentView: View, layoutInflater: LayoutInflater) {
        fragmentView.also {
            // The cast is to a non-null type, so the inflated layout must already hold a child
            // fragment with this tag when this runs.
            statusPageFragment =
                childFragmentManager.findFragmentByTag("statusFragment") as StatusPageFragment
            pathNaviBarContainer = it.findViewById(R.id.pathNaviBarContainer)
            pathNaviBar = it.findViewById(R.id.pathNaviBar)
            recyclerView = it.findViewById(R.id.recyclerView)
            // Created here, before configRecyclerView, because the adapter setup block registers
            // its range-select listener on this instance.
            touchListener = DragSelectTouchListener()
            recyclerView.addOnItemTouchListener(touchListener)

            sortView = it.findViewById(R.id.sortTextView)
            bottomToolBarContent = it.findViewById(R.id.bottomToolBarContent)
        }
        pathNaviBar.setHome(getHomePath())
        // Inflating with a root attaches the toolbar layout to bottomToolBarContent and returns
        // that container, so the toolbar is then looked up inside it.
        val view =
            layoutInflater.inflate(getBottomToolBarLayoutRes(), bottomToolBarContent)
        bottomToolBar =
            view.findViewById(R.id.fm_bottom_toolbar)
        // Hidden until selection mode starts; observeSelectionMode toggles it afterwards.
        bottomToolBar.visibility = View.GONE
        bottomToolBar.setOnSelectoinChangeListener { bar, position ->
            onBottomTabSelected(bar, position)
        }
        configSortView()
        configRecyclerView()
        SafeBoxFileUtil.createPlaceHolderInDir()
    }

    /**
     * Grid and list modes share one GridLayoutManager, and the span lookup below sets the row
     * width of each item. With spanCount 4, grid mode puts four items on a row (span 1 each),
     * while list mode gives each item all 4 spans, so each row holds one item.
     */
    private fun configRecyclerView() {
        // 设置 RecyclerView 的布局管理器为网格布局，列数为 spanCount
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        
        // 设置 SpanSizeLookup，用于动态调整某个 item 占据的列数
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 如果当前显示类型为 LIST 模式，则每个 item 占据全部列（spanCount 列）
                return if (adapter.getShowType() == ShowType.LIST) spanCount else 1
            }
        }
        
        // 设置 GridLayoutManager 的方向为垂直方向（默认是垂直方向）
        layoutManager.orientation = GridLayoutManager.VERTICAL
        
        // 将布局管理器应用到 RecyclerView
        recyclerView.layoutManager = layoutManager
        // The local variable shadows the field, so it is copied here; the image transition code
        // reads the visible range and scrolls through the field.
        this.layoutManager = layoutManager

        // 创建适配器，spanCount 控制网格布局的列数
        adapter = PrivacySpaceListAdapter(
            spanCount,
            isFoldersFirst(javaClass.getSimpleName())
        ).apply {
            // Directories and files are routed to different subclass hooks; only files get the
            // adapter position.
            setModelClickListener { privacyFileModel, position ->
                if (privacyFileModel.isDir) {
                    onFolderClicked(privacyFileModel)
                } else {
                    onFileClicked(privacyFileModel, position)
                }
            }
            
            // 设置范围选择监听器，当用户拖动选择多个 item 时触发
            touchListener.setSelectListener { start, end, allSelected ->
                selectRange(start, end, allSelected)
                // notifyRefresh makes observeRefreshSignal recheck hasSelection and refresh the
                // menu after a drag selects a range.
                privacySpaceViewModel.notifyRefresh()
            }
            
            // 进入选择模式时的回调
            setEnterSelectionListener { itemPosition ->
                touchListener.setStartPosition(itemPosition)
                // Entering selection mode is signalled through the view model instead of directly;
                // the loadingLiveData observer in observeSelectionMode shows the toolbar and puts
                // the adapter into selection mode.
                privacySpaceViewModel.beginLoading()
                privacySpaceViewModel.notifyRefresh()
            }
            
            // 长按进入选择模式后的回调
            setSelectModeLongClickListener { itemPosition ->
                touchListener.setStartPosition(itemPosition)
                privacySpaceViewModel.notifyRefresh()
            }
            
            // 选择项变化时的回调
            setSelectionChangedListener {
                privacySpaceViewModel.notifyRefresh()
            }
        }
        
        // 将适配器绑定到 RecyclerView
        recyclerView.adapter = adapter

        // 获取间距值（来自资源文件）
        val spacing = requireContext().resources.getDimensionPixelSize(R.dimen.in_mini_spacing)
        
        // 添加网格间距装饰器，控制 items 之间的间距
        recyclerView.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing))
        
        // 添加垂直间距装饰器
        recyclerView.addItemDecoration(
            GridVerticalSpacingItemDecoration(
                requireContext(),
                R.dimen.recycler_item_header_divider
            )
        )
    }

    /**
     * Sort, order and arrange preferences are keyed by javaClass.simpleName, so each concrete
     * subclass keeps its own settings.
     */
    private fun configSortView() {
        val sortType = getSortTypeOrDefault(javaClass.simpleName)
        val orderType = getOrderType(javaClass.simpleName)
        sortView.applySort(sortType, orderType)
        val arrangeType =
            if (isFoldersFirst(javaClass.simpleName)) SortView.ArrangeType.GRID else SortView.ArrangeType.LIST
        sortView.arrangeType = arrangeType
        sortView.setOnArrangeItemClickListener {
            toggleAdapterShowType()
            // The adapter flips its show type without reading the clicked arrange type, and the
            // preference stores true only when the chosen type is GRID.
            setFoldersFirst(javaClass.simpleName, it == SortView.ArrangeType.GRID)
            trackShowTypeOption()
        }
        sortView.setOnSortItemClickListener { st, ot ->
            setSortAndOrder(javaClass.simpleName, st, ot)
            onSortChanged(st, ot)
        }
    }

    /**
     * Sends a "switch" option event whose pn value is "local" when the view model shows local
     * content and "cloud" otherwise.
     */
    private fun trackShowTypeOption() {
        val options = hashMapOf("option" to "switch")
        if (privacySpaceViewModel.showType == PrivacySpaceViewModel.ShowType.LOCAL) {
            options["pn"] = "local"
        } else {
            options["pn"] = "cloud"
        }
        Tracker.trackMapEvent("C", "Privacy_Space_Option", options)
    }

    private fun setupErrorRefresh() {
        statusPageFragment.setErrorActionListener {
            onRetry()
        }
    }

    private fun observeSelectionMode() {
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed. True
        // shows the toolbar, enters selection mode and tints the navigation bar; false hides the
        // toolbar, clears the selection and restores the theme colour. The activity?.let calls
        // skip the tint while detached.
        privacySpaceViewModel.loadingLiveData.observe(viewLifecycleOwner) {
            if (it) {
                bottomToolBar.visibility = View.VISIBLE
                adapter.enterSelectionMode()
                activity?.let { it1 ->
                    SystemUiUtils.setNavbarColor(
                        it1,
                        it1.resources.getColor(R.color.rename_btn_special_color)
                    )
                }
            } else {
                bottomToolBar.visibility = View.GONE
                adapter.clearSelection()
                activity?.let {
                    SystemUiUtils.applyThemeNavbar(it)
                }
            }
        }
    }

    private fun observeRefreshSignal() {
        privacySpaceViewModel.refreshLiveData.observe(viewLifecycleOwner) {
            // Every toolbar item is enabled or disabled together, based only on whether anything
            // is selected.
            bottomToolBar.setEnableForAllItems(privacySpaceViewModel.hasSelection())
            refreshMenu()
        }
    }

    private fun setupPathNaviBar() {
        // The home entry navigates with a null path and position 0, which subclasses handle in
        // navigateTo.
        pathNaviBar.setHomeClickCallBack {
            navigateTo(null, 0)
        }
        pathNaviBar.setNavPathChangeListener { path, position ->
            navigateTo(path, position)
            true
        }
    }

    abstract override fun onSortChanged(sortType: Sort.SortType, orderType: Sort.OrderType)

    fun toggleAdapterShowType() {
        adapter.toggleShowType()
    }

    /**
     * Counterpart of the beginLoading call made when selection starts; subclasses call it to leave
     * selection mode.
     */
    fun finishLoading() {
        privacySpaceViewModel.endLoading()
    }

    abstract fun refreshMenu()

    abstract fun onBottomTabSelected(
        bottomTabBar: FmBottomTabBar, position: Int
    )

    /**
     * The superclass collects the paths first. Codes 101 and 103 pass the paths from
     * getDeletePaths to the adapter's file name filter with true. Code 102 hands the move paths to
     * the subclass and skips them when they are null. Any other code does nothing beyond the super
     * call.
     */
    override fun collectSelectedPaths(
        fileInfos: List<FileInfo>?,
        lcgFiles: List<LcgFile>?,
        privateCloudFiles: List<RemoteFileTaskInfo>?,
        switchPan: Int
    ) {
        super.collectSelectedPaths(fileInfos, lcgFiles, privateCloudFiles, switchPan)
        when (switchPan) {
            101, 103 -> {
                adapter.setFileNameFilter(getDeletePaths(), true)
            }
            102 -> {
                val movePaths = getMovePaths()
                if (movePaths != null) {
                    handleMovePaths(movePaths)
                }
            }
        }
    }

    abstract fun handleMovePaths(moveFilePaths: List<String>)

    @LayoutRes
    abstract fun getBottomToolBarLayoutRes(): Int

    abstract fun getHomePath(): String

    /**
     * The list is loaded only on a fresh start; when savedInstanceState is present this method
     * starts no load. The observers and listeners are attached after the views exist, and the
     * fragment then registers as the image preview transition delegate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            loadList()
        }
        setupViews()
        observeSelectionMode()
        observeRefreshSignal()
        setupPathNaviBar()
        setupErrorRefresh()
        trackPrivacySpaceData()
        ImageFileJumpManager.bindDelegate(this)
    }

    abstract fun navigateTo(path: String?, position: Int)

    abstract fun setupViews()

    abstract fun loadList(privacyFileItem: PrivacyFileItem? = null)

    fun showPath(path: String) {
        // An empty path hides the whole breadcrumb container, but the bar still receives the path.
        pathNaviBarContainer.visibility = if (path.isEmpty()) View.GONE else View.VISIBLE
        pathNaviBar.setCurrentPath(path)
    }

    fun submitList(list: List<PrivacyFileItem>) {
        adapter.setItems(list)
    }

    abstract fun onFileClicked(privacyFileModel: PrivacyFileItem, position: Int)

    abstract fun onFolderClicked(privacyFileModel: PrivacyFileItem)

    open fun isEditable(): Boolean = true

    /**
     * Failure hides both the sort view and the list and shows the error page. Loading hides only
     * the list and leaves the sort view as it was. Success with null or empty data shows the empty
     * page, optionally with detail text, and hides the sort view. INVISIBLE keeps the list's
     * layout space, while GONE removes the sort view from the layout.
     */
    fun showResult(result: Resource<List<PrivacyFileItem>>, emptyDetail: Boolean) {
        when (result) {
            is Resource.Failure -> {
                sortView.visibility = View.GONE
                recyclerView.visibility = View.INVISIBLE
                statusPageFragment.setStatus(Status.ERROR)
            }

            is Resource.Loading -> {
                recyclerView.visibility = View.INVISIBLE
                statusPageFragment.setStatus(Status.LOADING)
            }

            is Resource.Success -> {
                val safeData = result.data

                if (safeData.isNullOrEmpty()) {
                    recyclerView.visibility = View.INVISIBLE
                    if (emptyDetail) {
                        statusPageFragment.setEmptyDetail(getString(R.string.privcy_space_list_empty_detail))
                    } else {
                        // Clearing the detail text explicitly stops text set by an earlier empty
                        // result from staying on screen.
                        statusPageFragment.setEmptyDetail("")
                    }
                    statusPageFragment.setStatus(Status.EMPTY)
                } else {
                    recyclerView.visibility = View.VISIBLE
                    statusPageFragment.setStatus(Status.NONE)
                }

                sortView.visibility = if (safeData.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Null data is submitted as an empty list, so the adapter drops any previous
                // items.
                submitList(safeData ?: emptyList())
            }
        }
    }

    open fun onRetry() = refreshList()

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {

    }

    /**
     * Only secret or LcgFile entries found in the adapter are handled. An item above the visible
     * range is scrolled to 38dp below the top; one below the range is scrolled to half the list
     * height. For example, index 25 with a last visible index of 20 and a 1000px list puts item 25
     * at 500px. An item already in range does not scroll.
     */
    override fun onImageTransitionStart(position: Int, baseFileInfo: BaseFileInfo) {
        if (baseFileInfo.file is SecretFileInfo || baseFileInfo.file is LcgFile) {
            val fileIndex = adapter.indexOfModel(baseFileInfo.file)
            if (fileIndex != -1) {
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                if (fileIndex < firstVisible) {
                    val toolbarVisibleOffset = DataFormatUtils.dpToPx(context, 38f)
                    layoutManager.scrollToPositionWithOffset(fileIndex, toolbarVisibleOffset)
                } else if (fileIndex > lastVisible) {
                    layoutManager.scrollToPositionWithOffset(
                        fileIndex, recyclerView.height / 2
                    )
                }
                // The 50ms delay lets the scroll lay out and bind the target holder. If that
                // holder is still not bound, showMaskAt finds no holder and changes nothing.
                recyclerView.postDelayed({ showMaskAt(fileIndex) }, 50)
            }
        }
    }

    /**
     * Returns the window position and size of the item's icon for either holder type. It returns
     * null when the file type does not match, the model is not in the adapter, or the row has no
     * bound holder, for example when it is scrolled off screen.
     */
    override fun getTransitionInfo(
        position: Int,
        baseFileInfo: BaseFileInfo
    ): ImagePreviewTransitionDelegate.ImageTransition? {
        if (baseFileInfo.file is SecretFileInfo || baseFileInfo.file is LcgFile) {
            val fileIndex = adapter.indexOfModel(baseFileInfo.file)
            if (fileIndex != -1) {
                val holder = recyclerView.findViewHolderForAdapterPosition(fileIndex)
                if (holder is PrivacySpaceListAdapter.GridItemViewHolder) {
                    val locations = IntArray(2)
                    holder.fileIcon.getLocationInWindow(locations)
                    return ImagePreviewTransitionDelegate.ImageTransition(
                        locations[0],
                        locations[1],
                        holder.fileIcon.width,
                        holder.fileIcon.height
                    )
                } else if (holder is PrivacySpaceListAdapter.ListItemViewHolder) {
                    val locations = IntArray(2)
                    holder.fileIcon.getLocationInWindow(locations)
                    return ImagePreviewTransitionDelegate.ImageTransition(
                        locations[0],
                        locations[1],
                        holder.fileIcon.width,
                        holder.fileIcon.height
                    )
                }
            }
        }
        return null
    }

    override fun onFileChanged(position: Int, baseFileInfo: BaseFileInfo) {

    }

    override fun onImageTransitionEnd(position: Int, baseFileInfo: BaseFileInfo) {
        if (baseFileInfo.file is SecretFileInfo || baseFileInfo.file is LcgFile) {
            val fileIndex = adapter.indexOfModel(baseFileInfo.file)
            if (fileIndex != -1) {
                hideMaskAt(fileIndex)
            }
        }
    }

    /**
     * Both holder types expose maskView. A null holder or any other holder type is ignored, and
     * showMaskAt below follows the same rule.
     */
    private fun hideMaskAt(index: Int) {
        val holder = recyclerView.findViewHolderForAdapterPosition(index)
        if (holder is PrivacySpaceListAdapter.GridItemViewHolder) {
            holder.maskView.visibility = View.GONE
        } else if (holder is PrivacySpaceListAdapter.ListItemViewHolder) {
            holder.maskView.visibility = View.GONE
        }
    }

    private fun showMaskAt(index: Int) {
        val holder = recyclerView.findViewHolderForAdapterPosition(index)
        if (holder is PrivacySpaceListAdapter.GridItemViewHolder) {
            holder.maskView.visibility = View.VISIBLE
        } else if (holder is PrivacySpaceListAdapter.ListItemViewHolder) {
            holder.maskView.visibility = View.VISIBLE
        }
    }
}
