/*
 * Shows a browsable file tree and lets the user pick either the current folder (PATH mode) or
 * individual files (FILE mode). Listing and sorting live in a PathBrowserViewModel scoped to the
 * parent fragment. Navigation calls loadPath, which clears the list and asks the view model to
 * load. The fileList observer then fills `items`, updates the status page and sort bar, and
 * restores scroll or focus. Every path change goes through notifyPathChanged, which updates the
 * selection listener and the breadcrumb bar. Paths under Android/data go through handlePathOpen,
 * which may need a permission dialog and a document picker whose result reloads the remembered
 * folder. The fragment is also the GridListAdapterDelegate, so list and grid rows are bound
 * straight from `items`.
 */
package com.syteza.filemanager.selectPathAndFile

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogBuilderProxy
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.controller.FolderNames
import com.syteza.filemanager.controller.KeyRegistry
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.pathBrowser.FileAdditionUtil
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.pathBrowser.PathBrowserViewModel
import com.syteza.filemanager.pathBrowser.shouldUseDocumentsUi
import com.syteza.filemanager.privacySpace.Status
import com.syteza.filemanager.privacySpace.StatusPageFragment
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.sort.getOrderType
import com.syteza.filemanager.sort.getSortTypeOrDefault
import com.syteza.filemanager.sort.isFoldersFirst
import com.syteza.filemanager.sort.setFoldersFirst
import com.syteza.filemanager.sort.setSortAndOrder
import com.syteza.filemanager.storageimpl.RecycleFileScanner
import com.syteza.filemanager.utils.ApkIconModel
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.PathGlideModel
import com.syteza.filemanager.utils.RecyclerViewRecoverPositionManager
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.getDimenPixelSize
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.GridListAdapterDefaultDelegate
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForDefault
import com.syteza.filemanager.widget.GridVerticalSpacingItemDecoration
import com.syteza.filemanager.widget.ImageViewWithBorder
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.widget.SortView
import com.syteza.filemanager.search.request.RequestModel
import loader.TextTagLoader
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import java.io.File

/**
 * Acts as its own adapter delegate: getItemCount and both bind methods read `items`, so `items`
 * must be replaced before refreshAdapter is called.
 */
class SelectFromPathBrowserFragment : BaseFragment(), GridListAdapterDelegate {

    private lateinit var statusPageFragment: StatusPageFragment
    private lateinit var pathNaviBar: PathNaviBar
    private lateinit var sortView: SortView
    private lateinit var gridListView: GridListView
    /**
     * Overwritten in onCreateView before the adapter is set up: 8 on a landscape pad, 6 on a
     * portrait pad, 4 elsewhere. getSpanCount returns it.
     */
    private var spanCount = 4
    /**
     * Both arguments must be set through createInstance before the fragment is created, because
     * mViewModel, the breadcrumb home label and the selection mode read them.
     */
    var type: PathBrowserType by requiredArgument()
    var selectType: SelectType by requiredArgument()
    /**
     * Created in onViewCreated before the observer is registered, so the first Success can already
     * call restorePosition. Positions are keyed by a FileInfo that holds only a directory path.
     */
    private lateinit var focusManager: RecyclerViewRecoverPositionManager<FileInfo>
    /**
     * Set by navigateTo and cleared by the first Success after it, so focus is restored once per
     * back or breadcrumb navigation and never after opening a child folder.
     */
    private var focusPending = false
    /**
     * notifySelection passes whether the new path equals the root as the first argument, together
     * with the path's FileInfo.
     */
    private var selectionListener: ((selected: Boolean, fileInfo: FileInfo) -> Unit)? = null
    /**
     * Resolved through Koin in the parent fragment's scope, so it is shared with the parent. It is
     * built on first access, so the showHidden value at that moment goes into its parameters.
     */
    private val mViewModel by lazy {
        requireParentFragment().getViewModel<PathBrowserViewModel> {
            parametersOf(type, showHidden, "SelectFromPathBrowserFragment")
        }
    }

    /**
     * Snapshot of the last successful load. It is emptied by loadPath so the list stays blank
     * until the next Success arrives.
     */
    private var items = emptyList<FileInfo>()
    private var showHidden = false
    /**
     * True only for SelectType.FILE; list rows then hide the folder arrow.
     */
    private var fileSelectMode = false

    /**
     * Called after each selection toggle (row click, checkbox or updateItemSelection) so the host
     * can recount.
     */
    private var selectionChangedListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_from_path_browser, container, false)
        // Example: a pad in landscape gives 8 columns, a pad in portrait gives 6, and any other
        // device gives 4.
        spanCount = if (Devices.isPadDevice(requireContext())) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 8 else 6
        } else {
            4
        }
        initViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mViewModel is first read in observeViewModel below, so the restored flag is in place
        // before the view model factory receives it.
        if (savedInstanceState != null) {
            showHidden = savedInstanceState.getBoolean("showHidden", false)
        }
        // Must exist before observeViewModel, because the observer may call restorePosition when
        // the first result arrives.
        focusManager = RecyclerViewRecoverPositionManager(gridListView)
        if (selectType == SelectType.FILE) {
            fileSelectMode = true
        }
        // The observer comes first so results of any navigation started from the back handler or
        // breadcrumb bar are received.
        observeViewModel()
        registerBackHandler()
        setupNaviBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated under the same key.
        outState.putBoolean("showHidden", isShowHidden())
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    private fun initViews(view: View) {
        activity?.let {
            SystemUiUtils.setNavbarColor(it, resources.getColor(R.color.fragment_background_color))
        }
        // The layout must hold a child fragment tagged "statusFragment". A null result fails the
        // non-null cast.
        statusPageFragment = childFragmentManager.findFragmentByTag("statusFragment") as StatusPageFragment
        pathNaviBar = view.findViewById(R.id.pathNaviBar)
        sortView = view.findViewById(R.id.sortView)
        gridListView = view.findViewById(R.id.gridListView)

        // Starts hidden because browsing begins at the root, where updatePathNavi also hides it.
        // The EXTERNAL type shows the device model name as home, other types show their own title.
        pathNaviBar.isVisible = false
        pathNaviBar.setHome(if (type is PathBrowserType.EXTERNAL) DeviceInfoUtils.getMarketModelName() else type.title(ContextUtil.getContext()))

        setupRecyclerView()
        setupSortView()
    }

    private fun setupRecyclerView() {
        // The folders-first preference stored under TAG doubles as the grid/list choice:
        // setupSortView writes true when GRID is picked. Here it defaults to false, which means
        // LIST.
        val layoutStyle = if (isFoldersFirst(TAG, false)) {
            GridListView.Style.GRID
        } else {
            GridListView.Style.LIST
        }
        gridListView.setAdapterDelegate(this, layoutStyle)
        // Two decorations are added: horizontal spacing of m16 and vertical spacing of
        // grid_vertical_spacing.
        gridListView.addItemDecoration(GridSpacingItemDecorationForDefault(ContextUtil.getContext().resources.getDimensionPixelSize(R.dimen.m16)))
        gridListView.addItemDecoration(GridVerticalSpacingItemDecoration(ContextUtil.getContext(), R.dimen.grid_vertical_spacing))
    }

    private fun setupSortView() {
        sortView.applySort(getSortTypeOrDefault(TAG), getOrderType(TAG))
        // Reads the same folders-first flag as setupRecyclerView, so the arrange icon matches the
        // style the list was opened with.
        sortView.arrangeType = if (isFoldersFirst(TAG)) SortView.ArrangeType.GRID else SortView.ArrangeType.LIST
        sortView.setOnArrangeItemClickListener {
            // The view style is flipped first, then the new choice is persisted for the next
            // opening.
            gridListView.toggleStyle()
            setFoldersFirst(TAG, it == SortView.ArrangeType.GRID)
        }
        // The choice is saved under TAG before the view model re-sorts, so the next fragment
        // instance opens with the same sort.
        sortView.setOnSortItemClickListener { sortType, orderType ->
            setSortAndOrder(TAG, sortType, orderType)
            mViewModel.sort(sortType, orderType)
        }
    }

    private fun registerBackHandler() {
        // Tied to the view lifecycle, so it is removed with the view. At the root getParentPath
        // returns null and the host activity finishes; otherwise the parent folder is opened.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (getParentPath() == null) {
                requireActivity().finish()
            } else {
                navigateTo(getParentPath() ?: "")
            }
        }
    }

    private fun setupNaviBar() {
        // A null rootPath becomes an empty path.
        pathNaviBar.setHomeClickCallBack { navigateTo(type.rootPath ?: "") }
        // Returning false tells the bar that no navigation happened. That is the case when the
        // last crumb, the current folder, is tapped: with 3 items, index 2 returns false. Other
        // crumbs are appended after a slash to rootPath and opened.
        pathNaviBar.setNavPathChangeListener { path, index ->
            val length = pathNaviBar.items.size
            if (length > 0 && index == length - 1) {
                false
            } else {
                LogUtil.d("jdoe", "path1: ${pathNaviBar.items.size}  $index")
                val completePath = "${type.rootPath ?: ""}/$path"
                LogUtil.d("jdoe", "path: $path completePath: $completePath")
                navigateTo(completePath)
                true
            }
        }
    }

    private fun observeViewModel() {
        // Failure and an empty Success both show the empty page and hide the sort bar. Loading
        // shows only the loading state.
        mViewModel.fileList.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Failure -> {
                    statusPageFragment.setStatus(Status.EMPTY)
                    hideSortView()
                    showNoFileStatus()
                }
                is Resource.Loading -> statusPageFragment.setStatus(Status.LOADING)
                is Resource.Success -> {
                    // A null payload is treated as an empty listing.
                    items = resource.data ?: emptyList()
                    gridListView.refreshAdapter()
                    if (items.isEmpty()) {
                        statusPageFragment.setStatus(Status.EMPTY)
                        hideSortView()
                    } else {
                        statusPageFragment.setStatus(Status.NONE)
                        showSortView()
                    }

                    // Marked true after each successful load; refresh() clears it before
                    // reloading.
                    mViewModel.firstLoad = true
                    // Scrolling to the first registered key happens first, so a pending focus
                    // restore, applied next, decides the final position.
                    scrollToFirstItem()
                    if (focusPending) {
                        focusManager.restorePosition(FileInfo().apply { filePath = mViewModel.currentPath })
                        focusPending = false
                    }

                    // Only configures the text of the empty page; it is visible only when the
                    // status is EMPTY. An empty Android/data root that needs the documents UI gets
                    // the limited-access text, any other case gets the no-file text.
                    if (items.isEmpty() && AndroidDataAccess.isAndroidDataRoot(mViewModel.currentPath) && AndroidDataAccess.shouldUseDocumentsUi()) {
                        showLimitedAccess()
                    } else {
                        showNoFileStatus()
                    }
                }
            }
        }
    }

    // Scrolls to the first registered path when the current list contains it
    private fun scrollToFirstItem() {
        // firstKey yields an optional value. The method stops when it is absent or when
        // indexOfFile returns -1 because the path is not in the current listing.
        val firstItem = KeyRegistry.firstKey()
        if (!firstItem.isPresent) return
        val position = mViewModel.indexOfFile(firstItem.get())
        if (position == -1) return
        gridListView.layoutManager?.scrollToPosition(position)
    }

    private fun openDirectory(fileInfo: FileInfo) {
        // 打开子目录前保存当前位置
        focusManager.savePosition(FileInfo().apply {
            filePath = mViewModel.currentPath
        })
        // handlePathOpen returns true when it has dealt with an Android/data path itself.
        // Otherwise the document file is cleared so the view model lists the plain file path.
        if (handlePathOpen(fileInfo)) return
        mViewModel.documentFile = null
        loadPath(fileInfo, true)
        notifyPathChanged(fileInfo)
    }

    private fun navigateTo(path: String) {
        // 标记待恢复焦点
        focusPending = true

        // Runs before loadPath so the view model's document file already points at the target
        // folder when it loads.
        updateParentDirectory(path)
        loadPath(FileInfo().apply { filePath = path }, true)
        // The name is the last segment of the path, for the listener and the breadcrumb bar.
        notifyPathChanged(FileInfo().apply {
            filePath = path
            fileName = File(path).name
        })
    }

    private fun loadPath(fileInfo: FileInfo, refresh: Boolean) {
        // Clears the old rows at once so stale entries are not shown or clicked while the new path
        // loads.
        items = emptyList()
        gridListView.refreshAdapter()
        mViewModel.loadPath(fileInfo.filePath, refresh)
    }

    /**
     * Returns null only when the current path equals rootPath. Otherwise it returns File.parent,
     * which can still be null for a top-level path. Example: root "/a" and current "/a/b" give
     * "/a".
     */
    private fun getParentPath() : String? = File(mViewModel.currentPath).let {
        if(mViewModel.currentPath == type.rootPath){
            null
        }else{
            it.parent
        }

    }

    /**
     * Sets the image, title and an empty detail of the no-file page.
     */
    private fun showNoFileStatus() {
        ResourcesCompat.getDrawable(resources, R.drawable.ic_no_file, null)?.let { statusPageFragment.setEmptyImage(it) }
        statusPageFragment.setEmptyTitle(getString(R.string.no_file))
        statusPageFragment.setEmptyDetail("")
    }

    private fun hideSortView() {
        // INVISIBLE keeps the bar's space in the layout, so the list does not move when it is
        // hidden.
        sortView.visibility = View.INVISIBLE
    }

    private fun showSortView() {
        sortView.visibility = View.VISIBLE
    }

    private fun notifyPathChanged(fileInfo: FileInfo) {
        // Exact string comparison: a path with a trailing slash does not count as the root.
        val isRoot = fileInfo.filePath == type.rootPath
        notifySelection(isRoot, fileInfo)
        updatePathNavi(isRoot, fileInfo)
    }

    /**
     * At the root the bar is hidden. Otherwise it shows the path with the root prefix removed.
     * Example: root "/r" and path "/r/x/y" display "/x/y". A null fileInfo leaves the bar
     * unchanged.
     */
    private fun updatePathNavi(isRoot: Boolean, fileInfo: FileInfo?) {
        if (isRoot) {
            pathNaviBar.isVisible = false
        } else {
            fileInfo ?: return
            pathNaviBar.isVisible = true
            val displayPath = fileInfo.filePath.removePrefix(type.rootPath ?: "")
            pathNaviBar.setCurrentPath(displayPath)
        }
    }

    /**
     * Forwards the root flag as the listener's first argument.
     */
    private fun notifySelection(isRoot: Boolean, fileInfo: FileInfo) {
        selectionListener?.invoke(isRoot, fileInfo)
    }

    /**
     * Returns false for paths outside Android/data. The Android/data root loads directly on
     * TIRAMISU and later. On R through S it loads only with permission, after scheduling an index
     * sync and, with AI search on, the no-media and vector loads. Without permission it asks
     * through the dialog. Package folders check their own permission by folder name. Deeper paths
     * are listed through the item's document file.
     */
    private fun handlePathOpen(fileInfo: FileInfo) : Boolean {
        if (!AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) {
            return false
        }
        mViewModel.documentFile = null
        if (fileInfo.filePath == AndroidDataAccess.getAndroidDataPath()) {
            trackAndroidDataAccess()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                loadPath(fileInfo, true)
                notifyPathChanged(fileInfo)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val context = ContextUtil.getContext()
                if (AndroidDataAccess.hasAndroidDataPermission(context)) {
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).scheduleAndroidDataSync()
                    if (RequestModel.isSearchAiEnable()) {
                        LocFileDBManager.getInstance().loadNoMediaFiles()
                        VectorFileDataManager.getInstance().scheduleAndroidDataLoad()
                    }
                    loadPath(fileInfo, true)
                    notifyPathChanged(fileInfo)
                } else {
                    // Remembered so the picker result callback knows which folder to load once
                    // access is granted.
                    mViewModel.currentFile = fileInfo
                    showAuthorizeDialog(null)
                }
            }
        } else if (AndroidDataAccess.isPackageDirectory(fileInfo.filePath)) {

            if (AndroidDataAccess.hasPackagePermission(ContextUtil.getContext(), fileInfo.fileName)) {
                loadPath(fileInfo, true)
                notifyPathChanged(fileInfo)
            } else {
                mViewModel.currentFile = fileInfo
                showAuthorizeDialog(fileInfo.fileName)
            }
        } else {
            mViewModel.documentFile = fileInfo.documentFile
            loadPath(fileInfo, true)
            notifyPathChanged(fileInfo)
        }
        return true
    }

    /**
     * Folders are always opened. Files only toggle in FILE mode, where isLocked serves as the
     * selection flag that the checkbox and listeners read.
     */
    private fun onItemClick(fileInfo: FileInfo, position: Int) {
        if (fileInfo.isDir) {
            openDirectory(fileInfo)
        } else {
            if(selectType == SelectType.FILE){
                fileInfo.isLocked = !fileInfo.isLocked
                gridListView.refreshItem(position)
                selectionChangedListener?.invoke()
            }
        }
    }

    /**
     * A null package asks for the whole Android/data tree, and the detail text gets an empty
     * suffix. Otherwise the detail gets "/<package>" and the picker targets that package's folder.
     * The flag 0 passed to fromHtml is legacy mode.
     */
    private fun showAuthorizeDialog(packageName: String?) {
        Tracker.trackMapEvent("P", "Android_Data_Authorize", null)
        DialogBuilderProxy(requireContext()).apply {
            setTitle(getString(R.string.android_data_permission))
            val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_android_data_authorize, null)
            layout.findViewById<TextView>(R.id.tv_text).text = Html.fromHtml(getString(R.string.android_data_permission_detail, if (packageName != null) "/$packageName" else ""), 0)
            setView(layout)
            setNeutralButton(R.string.not_allow_authorize_android_data) { di, _ ->
                di.dismiss()
            }
            setPositiveButton(getString(R.string.allow_authorize_android_data)) { di, _ ->
                if(packageName==null){
                    AndroidDataAccess.launchAndroidDataTreePicker(requireContext(), activityLauncher)
                }else{
                    AndroidDataAccess.launchPackageDocumentPicker(requireContext(), packageName, activityLauncher)
                }
                di.dismiss()
            }
            // show() returns the dialog, and its window is centred.
            val dlg = show()
            val window = dlg.window
            window?.setGravity(Gravity.CENTER)
        }
    }

    /**
     * Registered at construction, which the activity-result API requires before the fragment
     * starts. On RESULT_OK it persists the granted URI permission, schedules an index sync, shows
     * a toast only while attached, and reloads and announces the folder remembered in currentFile.
     * On TIRAMISU and later it also scans that package. The outcome is tracked for every result.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            AndroidDataAccess.persistPickedUriPermission(requireActivity(), result)
            FileIndexDBManager.getInstance(ContextUtil.getContext()).scheduleAndroidDataSync()
            if (isAdded) {
                ToastUtils.showToastMessage(requireContext(), getString(R.string.authorize_android_data_success))
            } else {
                LogUtil.w("selectFromPathBrowerFragment", "!add()")
            }
            mViewModel.currentFile?.let {
                mViewModel.loadPath(it.filePath)
                notifyPathChanged(it)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    RecycleFileScanner.scanPackage(it.filePath)
                }
            }
            if (RequestModel.isSearchAiEnable()) {
                LocFileDBManager.getInstance().loadNoMediaFiles()
                VectorFileDataManager.getInstance().scheduleAndroidDataLoad()
            }
        }
        trackAuthorizeResult(result.resultCode == Activity.RESULT_OK)
    }

    private fun updateParentDirectory(path: String) {
        // Applies only while the view model lists through a document file and the target is inside
        // Android/data.
        mViewModel.documentFile ?: return
        if (AndroidDataAccess.isAndroidDataPath(path)) {
            val documentFile = mViewModel.documentFile!!
            var parentDocumentFile = documentFile.parentFile
            parentDocumentFile ?: return
            // Walks up the document tree until a folder's name equals the target's last segment.
            // Example: current ".../pkg/files/cache" and target ".../pkg" start at "files" and
            // stop at "pkg". If either name is null, the direct parent is used. If the walk runs
            // past the top, nothing changes.
            val segment = Uri.parse(path).lastPathSegment
            var name = parentDocumentFile.name
            if (segment != null && name != null) {
                while (name != null && name != segment) {
                    parentDocumentFile = parentDocumentFile!!.parentFile
                    name = parentDocumentFile?.name
                }
            }
            parentDocumentFile ?: return
            if(parentDocumentFile!=mViewModel.documentFile) {
                mViewModel.documentFile = parentDocumentFile
            }
        }
    }


    /**
     * Sends "T" for an accepted grant and "F" otherwise.
     */
    private fun trackAuthorizeResult(allow: Boolean) {
        val map = HashMap<String, String>()
        if (allow) {
            map["result"] = "T"
        } else {
            map["result"] = "F"
        }
        Tracker.trackMapEvent("R", "Android_Data_Authorize",
            map
        )
    }

    private fun trackAndroidDataAccess() {
        Tracker.trackMapEvent("P", "Android_Data", null)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setSelectionListener(listener: (selected: Boolean, fileInfo: FileInfo) -> Unit) {
        this.selectionListener = listener
    }

    companion object FACTORY {
        private const val TAG = "SelectFromPathBrowserFragment"

        /**
         * selectType defaults to PATH, so files are not selectable unless FILE is passed.
         */
        fun createInstance(type: PathBrowserType,selectType:SelectType = SelectType.PATH) : SelectFromPathBrowserFragment{
            return SelectFromPathBrowserFragment().apply {
                this.type = type
                this.selectType = selectType
            }
        }
    }

    /**
     * Reloads the current path through the shared view model.
     */
    fun reload() {
        mViewModel.reload()
    }

    /**
     * The local copy drives bindSubtitle and the saved state. The view model applies the same flag
     * to its listing.
     */
    fun setShowHidden(showHidden: Boolean) {
        this.showHidden = showHidden
        mViewModel.setShowHidden(showHidden)
    }

    /**
     * Clearing firstLoad first lets the view model treat the reload as fresh; the next Success
     * sets it back to true.
     */
    fun refresh() {
        mViewModel.firstLoad = false
        reload()
    }

    /**
     * Pads and phones get different detail strings.
     */
    private fun showLimitedAccess() {
        ResourcesCompat.getDrawable(resources, R.drawable.ic_limited_access, null)?.let { statusPageFragment.setEmptyImage(it) }
        statusPageFragment.setEmptyTitle(getString(R.string.limited_access))
        statusPageFragment.setEmptyDetail(
            if(Devices.isPadDevice(requireContext())){
                getString(R.string.limited_access_pad_detail_for_select)
            }else
                getString(R.string.limited_access_detail_for_select))
    }

    /**
     * Delegate entry point; it flips the same isLocked flag as a row click, keyed by adapter
     * position.
     */
    override fun updateItemSelection(position: Int) {
        items[position].isLocked = !items[position].isLocked
        gridListView.refreshItem(position)
        selectionChangedListener?.invoke()
    }

    /**
     * Delegates to the view model's toggleSelectAll and then redraws every row so the checkboxes
     * match.
     */
    fun clearSelection(){
        mViewModel.toggleSelectAll()
        gridListView.refreshAdapter()
    }


    /**
     * The following accessors forward to the view model: selected files, current path, count of
     * selected files and whether none is selected.
     */
    fun getFileList(): List<FileInfo> = mViewModel.getSelectedFiles()

    fun getCurrentPath(): String = mViewModel.currentPath

    fun getSortMode(): Int = mViewModel.countSelected()

    fun isShowHidden() = showHidden

    fun isCustomSort() = mViewModel.isNoneSelected()

    /**
     * List rows show a folder arrow only when folders are browsed, not when files are being
     * selected. The click lambda captures this row's FileInfo and the position at bind time.
     */
    override fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as GridListAdapterDefaultDelegate.ListItemViewHolder
        val fileInfo = items[position]
        holder.fileName.text = fileInfo.fileName

        bindNameColor(holder.fileName,fileInfo)

        bindPreview(holder.fileIcon,holder.videoIcon,fileInfo)

        bindIcon(holder.appIcon,fileInfo)

        bindDescription(holder.commentView,fileInfo)

        holder.arrowIcon.isVisible = fileInfo.isDir && !fileSelectMode

        bindSubtitle(holder.fileInfoView,fileInfo)

        FileAdditionUtil.setFileModifiedTimeText(holder.fileIcon.context,fileInfo,holder.modifiedTimeView,false)

        bindCheckBox(holder.checkBox,fileInfo)

        holder.itemView.setOnClickListener { onItemClick(fileInfo, position) }
    }

    /**
     * Gives the list row layout, the same one createListViewHolder inflates.
     */
    override fun getListLayoutRes() = R.layout.item_path_list

    override fun getItemCount() = items.size

    override fun getSpanCount() = spanCount

    override fun createListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_path_list, parent, false)
        return GridListAdapterDefaultDelegate.ListItemViewHolder(view)
    }

    override fun getGridLayoutRes() = R.layout.item_file_grid

    /**
     * Every grid cell gets the fixed width grid_item_preview_width, whatever the parent measures.
     */
    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_path_grid, parent, false)
        val layoutParams = view.layoutParams
        layoutParams.width = parent.context.getDimenPixelSize(R.dimen.grid_item_preview_width)
        return GridListAdapterDefaultDelegate.GridItemViewHolder(view)
    }

    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as GridListAdapterDefaultDelegate.GridItemViewHolder
        val fileInfo = items[position]
        holder.fileName.text = fileInfo.fileName

        // Hidden first; bindCheckBox shows it again only in FILE mode.
        holder.checkBox.isVisible = false

        bindNameColor(holder.fileName,fileInfo)

        bindPreview(holder.fileIcon,holder.videoIcon,fileInfo)

        bindIcon(holder.appIcon,fileInfo)

        bindDescription(holder.commentView,fileInfo)

        bindSubtitle(holder.fileInfoView,fileInfo)

        FileAdditionUtil.setFileModifiedTimeText(holder.fileIcon.context,fileInfo,holder.modifiedTimeView,true)

        bindCheckBox(holder.checkBox,fileInfo)

        holder.itemView.setOnClickListener { onItemClick(fileInfo, position) }
    }

    /**
     * Sets a colour in every branch because rows are recycled. Paths held in KeyRegistry use the
     * clue colour, all others black.
     */
    private fun bindNameColor(tvName: TextView, fileInfo: FileInfo) {
        if (KeyRegistry.isEmpty()) {
            context?.resources?.let {
                tvName.setTextColor(it.getColor(R.color.text_black_color,null))
            }
            return
        }
        if(KeyRegistry.contains(fileInfo.filePath)){
            context?.resources?.let {
                tvName.setTextColor(it.getColor(R.color.text_clue_color,null))
            }
        }else{
            context?.resources?.let {
                tvName.setTextColor(it.getColor(R.color.text_black_color,null))
            }
        }
    }

    private fun bindCheckBox(checkBox: CheckBox, fileInfo: FileInfo) {
        // Outside FILE mode the checkbox is left as it is.
        if(selectType != SelectType.FILE) return
        checkBox.isVisible = selectType == SelectType.FILE

        checkBox.isChecked = fileInfo.isLocked
        // The listener is replaced on each bind, so it always toggles this row's FileInfo and
        // keeps the box in step with isLocked.
        checkBox.setOnClickListener {
            fileInfo.isLocked = !fileInfo.isLocked
            checkBox.isChecked = fileInfo.isLocked
            selectionChangedListener?.invoke()
        }

    }

    private fun bindSubtitle(textView: TextView, fileInfo: FileInfo
    ) {
        // When selected is false the row shows the empty-content text. Otherwise it shows size or
        // child count, counting hidden entries according to showHidden.
        if(fileInfo.selected == false){
            textView.text = getString(R.string.empty_content_description)
        }else
            FileAdditionUtil.bindFileSizeOrSubFileCount(textView.context,fileInfo, textView, showHidden)
    }

    private fun bindPreview(
        fileIcon: ImageViewWithBorder,
        videoIcon: ImageView,
        fileInfo: FileInfo
    ) {
        // Folders load the generic icon, then a specific folder icon when FolderNames has one;
        // that second request replaces the first on the same view.
        if(fileInfo.isDir){
            videoIcon.isVisible = false
            fileIcon.setBordered(false)
            Glide.with(fileIcon).load(R.drawable.folder).error(R.drawable.folder).into(fileIcon)
            if(FolderNames.hasFolderIcon(fileInfo.filePath)){
                Glide.with(fileIcon).load(FolderNames.getFolderIconRes(fileInfo.filePath)).error(FolderNames.getFolderIconRes(fileInfo.filePath)).into(fileIcon)
            }
        }else{
            val isApkFile = FileUtils.isApkFile(fileInfo.filePath)
            val isVideoFile = FileUtils.isVideoFile(fileInfo.filePath)
            val isImageFile = FileUtils.isImageFile(fileInfo.filePath)
            // Images and videos load a thumbnail from their path and get a border. APKs also get a
            // border and load their own icon, falling back to a default. Only videos show the play
            // badge.
            val withThumbnail = isVideoFile || isImageFile
            fileIcon.setBordered(withThumbnail || isApkFile)
            videoIcon.isVisible = isVideoFile

            // Cancels any request left from the view's previous row so an old image cannot arrive
            // late.
            Glide.with(fileIcon.context).clear(fileIcon)
            if(withThumbnail){
                Glide.with(fileIcon).load(fileInfo.filePath).into(fileIcon)
            }else if(isApkFile){
                GlideUtils.withContext(fileIcon.context)
                    .load((ApkIconModel(fileInfo.filePath ?: "")))
                    .error(R.drawable.default_apk_icon)
                    .into(fileIcon)
            }else{
                // Other files get a type icon chosen from the file name, drawn without
                // transformation.
                Glide.with(fileIcon.context).load(FileIconResolver.iconForName(fileInfo.fileName))
                    .dontTransform()
                    .into(fileIcon)
            }
        }
    }

    /**
     * Starts hidden and cleared for recycled rows. The icon appears only for direct children of
     * Android/data, using the folder name as the model. Example:
     * ".../Android/data/com.example.app" loads with "com.example.app".
     */
    private fun bindIcon(appIcon: ImageView,fileInfo:FileInfo) {
        appIcon.isVisible = false
        val parent = File(fileInfo.filePath).parentFile
        appIcon.context?.let { Glide.with(it).clear(appIcon) }
        if(parent==null || parent.path != AndroidDataAccess.getAndroidDataPath()) return
        Uri.parse(fileInfo.filePath).lastPathSegment?.let {
            val model = PathGlideModel(it)
            appIcon.isVisible = true
            GlideUtils.withContext(appIcon.context).load(model).into(appIcon)
        }
    }

    private fun bindDescription(comment: TextView, fileInfo: FileInfo) {
        // Text, visibility and tag are reset first because rows are recycled.
        comment.isVisible = false
        comment.text = ""
        comment.tag = null
        // Descriptions apply only to the EXTERNAL type. Folders show a known folder name when it
        // is non-empty; APK rows get their text from TextTagLoader with the file path.
        if(type is PathBrowserType.EXTERNAL){
            // 文件夹
            if(fileInfo.isDir){
                val folderName = FolderNames.getFolderName(comment.context, fileInfo.filePath, null)
                comment.isVisible = folderName?.isNotEmpty() == true
                comment.text = folderName

            }else if(FileUtils.isApkFile(fileInfo.filePath)){
                if(comment.tag==null)
                    TextTagLoader(comment).execute(fileInfo.filePath)
                else{
                    comment.text = comment.tag.toString()
                    comment.isVisible = true
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; it is called after each selection toggle.
     */
    fun setSelectionChangedListener(listener: () -> Unit) {
        selectionChangedListener = listener
    }
}
