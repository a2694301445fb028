/*
 * Shows a grid of image files (local, cloud or remote-device) held by GridImageListViewModel,
 * opens them on tap and runs a selection mode whose bottom toolbar starts file operations. The
 * view model owns the list, the checked items and the select-mode flag. LiveData observers copy
 * the list into fileList and switch select mode on or off, and the adapter-delegate methods read
 * fileList to size and bind cells. Every selection change goes through updateSelection, which
 * rebuilds the toolbar from the operation type of the checked items. Callbacks inherited from
 * NStorageDetailFragment feed progress, rename results and collected paths back into the view
 * model and the cells.
 */
package com.syteza.filemanager.cloud

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.fileCategory.FileActionView
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.login.launchLogin
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.SortPopMenu
import com.syteza.filemanager.sort.getOrderType
import com.syteza.filemanager.sort.getSortType
import com.syteza.filemanager.sort.setSortAndOrder
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileInfoUtils
import com.syteza.filemanager.utils.FileOperationType
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ThumbnailKey
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForImage
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import privacy.PrivacyState
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import remotedevice.RemoteShareManager
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Serves as its own GridListView adapter delegate and as the FileActionView that FileOperations
 * and the base fragment report back to.
 */
class GridImageListFragment : NStorageDetailFragment(), GridListAdapterDelegate, FileActionView {
    /**
     * Chooses the title format, where sort settings are kept, whether the sort bar is shown and
     * whether search tracking is reported.
     */
    enum class FromType {
        SEARCH, HOME
    }

    companion object {
        /**
         * fromType is read as soon as the view model or the views are created, so it has to be set
         * here before the fragment is attached.
         */
        fun newInstance(from: FromType): GridImageListFragment {
            val fragment = GridImageListFragment()
            fragment.fromType = from
            return fragment
        }
    }

    private var fromType: FromType by requiredArgument()
    /**
     * Koin builds the view model lazily with fromType as its parameter. Its first access is in
     * observeFileList from onViewCreated, after fromType has been set.
     */
    private val mViewModel: GridImageListViewModel by viewModel { parametersOf(fromType) }
    /**
     * Snapshot of the last list the view model emitted. Adapter positions index straight into it,
     * so it is replaced only together with a full adapter refresh.
     */
    private var fileList: List<BaseFileInfo> = emptyList()

    /**
     * A null emission becomes an empty list. The title is recomputed because both title formats
     * depend on the list.
     */
    private fun observeFileList() {
        mViewModel.getFileList().observe(viewLifecycleOwner) { files ->
            fileList = files ?: emptyList()
            updateTitle()
            gridListView.refreshAdapter()
        }
    }

    private lateinit var gridListView: GridListView
    private lateinit var actionBar: FmActionBar
    private lateinit var bottomToolBar: FmBottomToolBar
    private lateinit var sortTextView: TextView
    private lateinit var sortView: View
    private lateinit var downloadItem: FmBottomBarItem
    private lateinit var uploadItem: FmBottomBarItem
    private lateinit var cutItem: FmBottomBarItem
    private lateinit var shareItem: FmBottomBarItem
    private lateinit var deleteItem: FmBottomBarItem
    private lateinit var copyItem: FmBottomBarItem
    private lateinit var renameItem: FmBottomBarItem
    private lateinit var detailItem: FmBottomBarItem
    private lateinit var privacyItem: FmBottomBarItem
    private lateinit var zipItem: FmBottomBarItem
    private lateinit var shortCutItem: FmBottomBarItem
    /**
     * Mirrors the view model's select-mode LiveData. Binding reads it to show checkboxes, and
     * clicks read it to decide between opening and toggling.
     */
    private var isSelectMode = false
    /**
     * Set only by request 101 in collectSelectedPaths and cleared by 102 and 103. While true,
     * cells whose key is in selectedKeys ignore taps.
     */
    private var isShowingCheckbox = false
    /**
     * Holds paths from getDeletePaths. Local items match on baseId, and remote items match on
     * "localfileid,deRegId".
     */
    private var selectedKeys: List<String> = emptyList()

    /**
     * Caches the child views of grid_image_item so that binding does not search the view tree
     * again.
     */
    class GridImageItemViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        val llItem: View = view.findViewById(R.id.ll_item)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val statusView: FileStatusView = view.findViewById(R.id.file_status)
        private val maskView: View = view.findViewById(R.id.image_mask_view)
        private val similarityTextView: TextView = view.findViewById(R.id.similarityTextView)
    }

    /**
     * FileOperations is built before the result delegate because the delegate wraps it. The back
     * callback is tied to this fragment's lifecycle: in select mode it clears the selection
     * through the view model, and otherwise it finishes the host activity. The views from
     * onCreateView already exist here, so the observers can touch them at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFileOperations = FileOperations(this, IStorage.Name.LATEST)
        mOpFragmentResultDelegate =
            OpFragmentResultDelegate(mFileOperations) {}

        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (isSelectMode) {
                mViewModel.clearSelection()
            } else {
                requireActivity().finish()
            }
        }
        observeFileList()
        observeSelectMode()
        setupActionBar()
    }
    /**
     * initViews runs here, before onViewCreated, so every lateinit view is set before any observer
     * or listener uses it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.grid_image_list_fragment, container, false)
        initViews(view)
        return view
    }

    /**
     * Menu setup comes first, then the views are looked up. The toolbar, grid and sort setup below
     * all depend on those lookups.
     */
    private fun initViews(view: View) {
        setupMenu()
        gridListView = view.findViewById(R.id.gridListView)
        actionBar = view.findViewById(R.id.actionBar)
        bottomToolBar = view.findViewById(R.id.bottom_tool_bar)
        sortTextView = view.findViewById(R.id.sortTextView)
        sortView = view.findViewById(R.id.sortView)
        // With HOME the sort bar is hidden, although HOME sort settings are still stored per tag
        // in showSortMenu.
        if (fromType == FromType.HOME) {
            sortView.visibility = View.GONE
        }
        setupBottomToolBar()
        setupGridList()
        setupSortView()
    }

    /**
     * Caches each toolbar item so updateBottomToolBar can change visibility and enabled state
     * without looking them up again.
     */
    private fun setupBottomToolBar() {
        downloadItem = bottomToolBar.getItemById(R.id.toolbar_item_download)
        uploadItem = bottomToolBar.findViewById(R.id.toolbar_item_upload)
        cutItem = bottomToolBar.getItemById(R.id.toolbar_item_cut)
        shareItem = bottomToolBar.getItemById(R.id.toolbar_item_share)
        deleteItem = bottomToolBar.getItemById(R.id.toolbar_item_delete)
        copyItem = bottomToolBar.getItemById(R.id.toolbar_item_copy)
        renameItem = bottomToolBar.getItemById(R.id.toolbar_item_rename)
        detailItem = bottomToolBar.getItemById(R.id.toolbar_item_details)
        privacyItem = bottomToolBar.getItemById(R.id.toolbar_item_privacy_space)
        zipItem = bottomToolBar.getItemById(R.id.toolbar_item_zip)
        shortCutItem = bottomToolBar.getItemById(R.id.toolbar_item_shortcut)
        // The privacy-space item is shown or hidden only once, from PrivacyState at setup time.
        if (PrivacyState.isHidden()) {
            privacyItem.visibility = View.GONE
        } else {
            privacyItem.visibility = View.VISIBLE
        }
        // Every toolbar tap is routed by item id to onBottomItemClick.
        bottomToolBar.setOnSelectoinChangeListener { _, itemId -> onBottomItemClick(itemId) }
    }

    /**
     * SEARCH shows the result count. HOME shows the first item's modified date as yyyy/MM/dd
     * followed by the item count.
     */
    private fun updateTitle() {
        when (fromType) {
            FromType.SEARCH -> {
                requireActivity().title = getString(R.string.search_result_count_title, fileList.size)
            }
            FromType.HOME -> {
                // An empty HOME list returns here and leaves the previous title in place.
                val firstItem = fileList.firstOrNull() ?: return
                val modifiedTime = firstItem.modifiedTime
                val formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
                // modifiedTime is divided by 1000 before it is read as epoch seconds in UTC, so it
                // is treated as milliseconds. Any remainder below one second is dropped.
                val date = LocalDateTime.ofEpochSecond(modifiedTime / 1000, 0, ZoneOffset.UTC).format(formatter)
                requireActivity().title = "$date\uff08${fileList.size}\uff09"
            }
        }
    }

    /**
     * Hides the activity app bar, tints the navigation bar and shows the selection action bar and
     * bottom toolbar. Rebinding every cell makes the checkboxes appear. updateSelection then
     * counts items that were already checked, such as the one a long press marked before select
     * mode began.
     */
    private fun enterSelectMode() {
        isSelectMode = true
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        activity?.let {
            SystemUiUtils.setNavbarColor(
                it, it.resources.getColor(R.color.edit_mode_navigation_bar_color)
            )
        }
        actionBar.visibility = View.VISIBLE
        bottomToolBar.visibility = View.VISIBLE
        gridListView.refreshAdapter()
        updateSelection(-1)
    }
    /**
     * Undoes enterSelectMode: the app bar and default navigation bar color return, and a full
     * rebind hides the checkboxes.
     */
    private fun exitSelectMode() {
        isSelectMode = false
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        activity?.let { SystemUiUtils.setDefaultNavbarColor(it) }
        actionBar.visibility = View.GONE
        bottomToolBar.visibility = View.GONE
        gridListView.refreshAdapter()
    }

    /**
     * The only place that calls enterSelectMode and exitSelectMode. Every other path changes the
     * mode through the view model.
     */
    private fun observeSelectMode() {
        mViewModel.getSelectMode().observe(viewLifecycleOwner) { inSelect ->
            if (inSelect) enterSelectMode() else exitSelectMode()
        }
    }

    /**
     * Cancel clears the selection through the view model. Select-all toggles inside the view
     * model, then the counts, toolbar and cells are refreshed by hand.
     */
    private fun setupActionBar() {
        actionBar.setCancelListener { clearSelection() }
        actionBar.setSelectListener {
            mViewModel.toggleSelectAll()
            updateSelection(-1)
            gridListView.refreshAdapter()
        }
    }

    private fun setupGridList() {
        gridListView.setAdapterDelegate(this, GridListView.Style.GRID)
        // The 4dp spacing must equal the spacing subtracted in createGridViewHolder, or the square
        // cells will not fit the row.
        val spacing = DataFormatUtils.dpToPx(requireContext(), 4.0f)
        gridListView.addItemDecoration(GridSpacingItemDecorationForImage(spacing))
    }

    private fun setupSortView() {
        updateSortText()
        sortTextView.setOnClickListener { showSortMenu() }
    }

    /**
     * HOME writes the choice to the shared sort storage under its tag, and SEARCH keeps it only in
     * the view model. In both cases the view model re-sorts, and updateSortText reads the choice
     * back through the same source.
     */
    private fun showSortMenu() {
        val menu = SortPopMenu(requireContext(), getSortType(), getOrderType(), true)
        menu.setOnSortListener { sortType, orderType ->
            if (fromType == FromType.HOME) {
                setSortAndOrder(getFromTypeTag(), sortType, orderType)
            } else {
                mViewModel.sortType = sortType
                mViewModel.orderType = orderType
            }
            mViewModel.sort(sortType, orderType)
            updateSortText()
        }
        // The sort label's selected state is reset when the popup closes by any route.
        menu.setOnDismissListener { sortTextView.isSelected = false }
        menu.showAsDropDown(sortTextView, 0, 0, Gravity.LEFT)
    }

    /**
     * The menu provider is bound to viewLifecycleOwner at RESUMED, so it is added on resume and
     * removed with the view. onMenuItemSelected returns true for every item id, not just the
     * choose item.
     */
    private fun setupMenu() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.grid_image_list_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.menu_item_chose -> {
                        beginSelection()
                    }
                }
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Only asks the view model. The select-mode observer then calls enterSelectMode.
     */
    private fun beginSelection() {
        mViewModel.enterSelectMode()
    }

    /**
     * Reads the checked items from the view model. When none are checked, every toolbar item is
     * disabled first, and updateBottomToolBar then applies the per-type rules on top.
     */
    private fun updateSelection(position: Int) {
        val selectedItems = mViewModel.getCheckedItems()
        val selectSize = selectedItems.size
        actionBar.setSelectCount(selectSize)
        actionBar.setIsSelectAll(mViewModel.isAllChecked())
        bottomToolBar.setEnableForAllItems(selectSize != 0)
        updateBottomToolBar(selectedItems)
    }

    private fun clearSelection() {
        mViewModel.clearSelection()
    }

    /**
     * Tablets get 8 columns in landscape and 5 in portrait, and phones always get 4. Cell size in
     * createGridViewHolder depends on this value.
     */
    override fun getSpanCount(): Int {
        return if (DeviceInfoUtils.isPadByResource(requireContext())) {
            if (requireContext().isLandscape()) {
                8
            } else {
                5
            }
        } else {
            4
        }
    }

    override fun getItemCount(): Int {
        return fileList.size
    }

    override fun getGridLayoutRes(): Int {
        return R.layout.grid_image_item
    }

    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.grid_image_item, parent, false)
        val spacing = DataFormatUtils.dpToPx(view.context, 4.0f)
        // Cells are square and share the parent width minus the gaps between columns. For example,
        // a 1080 px width with a 12 px spacing and 4 columns gives (1080 - 3*12) / 4 = 261 px,
        // using integer division.
        val size = (parent.width - (getSpanCount() - 1) * spacing) / getSpanCount()
        val layoutParams = view.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        view.layoutParams = layoutParams
        val viewHolder = GridImageItemViewHolder(view)
        viewHolder.statusView.resetIconSize()
        // Icon size and cloud icon are set once per holder here rather than on each bind.
        viewHolder.statusView.setCloudIcon(R.drawable.grid_image_cloud_status_icon)
        return viewHolder
    }

    override fun bindGridViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because createGridViewHolder creates only GridImageItemViewHolder.
        val gridHolder = holder as GridImageItemViewHolder
        val item = fileList[position]
        if (item is RemoteDeviceFileItem) {
            // Remote-device items take this path only when AppGlobals.initialFlag is set. The
            // recycled cell's previous Glide request is cleared first. If the device is not in
            // RemoteShareManager's cache, nothing new is loaded and the cell stays cleared.
            if (AppGlobals.initialFlag) {
                GlideUtils.withContext(gridHolder.imageView.context).clear(gridHolder.imageView)
                val context = gridHolder.llItem.context
                val fileInfo = item.file as RemoteDeviceFileListModel
                val remoteShareManager = RemoteShareManager.getInstance(context)
                val deviceInfo = remoteShareManager.getCachedDevice(
                    fileInfo.deRegId
                )
                deviceInfo?.let {
                    // Thumbnail source kind depends on the device type and on whether a video has a thumbnail
                    val type: Int = if (deviceInfo.isPc()) {
                        if (fileInfo.isVideo && TextUtils.isEmpty(fileInfo.thumbnail)) {
                            4
                        } else {
                            2
                        }
                    } else {
                        if (fileInfo.isVideo && TextUtils.isEmpty(fileInfo.thumbnail)) {
                            7
                        } else {
                            6
                        }
                    }
                    // A 5000 ms timeout, with the same ic_image drawable as both placeholder and
                    // error image.
                    val options = RequestOptions()
                        .timeout(5000)
                        .placeholder(R.drawable.ic_image)
                        .error(R.drawable.ic_image)
                    // The ThumbnailKey uses the thumbnail when one exists and the file path
                    // otherwise. Both also carry the device id, the source kind and the size.
                    if (!fileInfo.thumbnail.isNullOrEmpty()) {
                        val thumbnailKey = ThumbnailKey(
                            fileInfo.deRegId,
                            fileInfo.thumbnail,
                            type,
                            fileInfo.size
                        )
                        GlideUtils.withContext(gridHolder.imageView.context).load(thumbnailKey)
                            .apply(options)
                            .into(gridHolder.imageView)
                    } else {
                        val thumbnailKey = ThumbnailKey(
                            fileInfo.deRegId,
                            fileInfo.path,
                            type,
                            fileInfo.size
                        )
                        GlideUtils.withContext(gridHolder.imageView.context).load(thumbnailKey)
                            .apply(options)
                            .into(gridHolder.imageView)
                    }
                }
            } else {
                // Remote items seen before initialFlag is set, and all other items, load whatever
                // FileInfoUtils.getLoadSource returns.
                Glide.with(gridHolder.imageView)
                    .load(FileInfoUtils.getLoadSource(item))
                    .into(gridHolder.imageView)
            }
        } else {
            Glide.with(gridHolder.imageView)
                .load(FileInfoUtils.getLoadSource(item))
                .into(gridHolder.imageView)
        }
        // The checkbox mirrors the item's own isChecked flag, which click handlers change directly
        // on the model.
        gridHolder.checkBox.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        gridHolder.checkBox.isChecked = item.isChecked
        // For example, a remote item with localfileid 17 and deRegId d1 matches the key "17,d1". A
        // remote item that cannot be converted to a model never matches.
        val selected = if (FileInfoUtils.isRemote(item)) {
            val fileInfo = FileInfoUtils.toRemoteModel(item)
            fileInfo != null && selectedKeys.contains("${fileInfo.localfileid},${fileInfo.deRegId}")
        } else {
            selectedKeys.contains(item.baseId)
        }
        // shouldHide is true only when request 101 has marked this item. It also sets llItem's
        // visibility.
        val shouldHide = isShowingCheckbox && selected
        gridHolder.llItem.visibility = if (shouldHide) View.VISIBLE else View.GONE
        // The status is reset to -1 on each bind, so a recycled cell does not keep another item's
        // progress. The item's stored progress is then reapplied if it is above 0.
        if (FileInfoUtils.isRemote(item) || FileInfoUtils.isCloud(item)) {
            gridHolder.statusView.setCloudVisible(!FileInfoUtils.isLocalCached(item))
            gridHolder.statusView.setFileStatus(-1)
            if (item.progress > 0.0) {
                updateProgressView(gridHolder, item.progress)
            }
        } else {
            gridHolder.statusView.setCloudVisible(false)
            gridHolder.statusView.setFileStatus(-1)
        }
        // While shouldHide is true, taps do nothing, and long presses are consumed without
        // starting selection.
        gridHolder.itemView.setOnClickListener {
            if (!shouldHide) onItemClick(item, position)
        }
        gridHolder.itemView.setOnLongClickListener {
            if (shouldHide) return@setOnLongClickListener true
            onItemLongClick(item, position)
            true
        }
    }

    /**
     * Called by GridListView for a position. It flips the flag on the model in fileList, then
     * refreshes that cell, the counts and the toolbar.
     */
    override fun updateItemSelection(position: Int) {
        val item = fileList[position]
        item.isChecked = !item.isChecked
        gridListView.refreshItem(position)
        updateSelection(position)
    }

    /**
     * Nothing needs to happen when an operation starts.
     */
    override fun onOperationStart(type: Int, ids: Collection<String?>?, message: String?, result: Boolean) {}

    /**
     * Outside select mode a tap opens the file. Inside select mode it toggles the item's checked
     * flag and refreshes the toolbar.
     */
    private fun onItemClick(model: BaseFileInfo, position: Int) {
        if (!isSelectMode) {
            openFile(model)
        } else {
            model.isChecked = !model.isChecked
            gridListView.refreshItem(position)
            updateSelection(position)
        }
    }

    /**
     * Search taps are reported before opening. openMixedFiles receives the whole fileList so it
     * can page through the images. When it returns false, the file is queued for download instead.
     */
    private fun openFile(model: BaseFileInfo) {
        if (fromType == FromType.SEARCH) {
            SearchTracker.getInstance().trackSearchResults(false, listOf(model))
            getCloudViewModel().reportSearchAction(getCloudViewModel().getCurrentActionId(), true)
        }

        val isOpened = ImageFileJumpManager.openMixedFiles(requireActivity(), fileList, model)
        if (!isOpened) {
            downloadFile(model)
        }
    }

    /**
     * Builds one DOWNLOAD task, but only when the item converts to a remote model, and keys it by
     * the device id's string form. localfileid, name and deRegId must be non-null, because !!
     * throws otherwise.
     */
    private fun downloadFile(model: BaseFileInfo) {
        val selectedItems = HashMap<String, List<RemoteFileTaskInfo>>()
        val fileInfos = ArrayList<RemoteFileTaskInfo>()
        val fileItem = FileInfoUtils.toRemoteModel(model)
        if (fileItem != null) {
            fileInfos.add(
                RemoteFileTaskInfo(
                    "",
                    fileItem.localfileid!!,
                    fileItem.name!!,
                    fileItem.size,
                    fileItem.path ?: "",
                    fileItem.thumbnail ?: "",
                    RemoteTaskUtil.TaskType.DOWNLOAD,
                    fileItem.deRegId!!,
                    fileItem.modifyTime,
                    fileItem.id
                )
            )
            selectedItems[fileItem.deRegId.toString()] = fileInfos
            showOfflineDeleteResult(selectedItems, 2)
        }
    }

    /**
     * Records the start position for the grid list. A long press only ever checks an item, never
     * unchecks it. Outside select mode the item is marked first, so enterSelectMode's
     * updateSelection already counts it.
     */
    private fun onItemLongClick(model: BaseFileInfo, position: Int) {
        gridListView.setStartSelectPosition(position)
        if (isSelectMode) {
            model.isChecked = true
            gridListView.refreshItem(position)
            updateSelection(position)
        } else {
            model.isChecked = true
            beginSelection()
        }
    }

    /**
     * The view model removes the ids, and its list observer then rebinds the grid.
     */
    private fun setSelectedIds(ids: List<String>) {
        mViewModel.removeFiles(ids)
    }

    /**
     * HOME reads the stored setting for its tag, and SEARCH reads the view model. showSortMenu
     * writes to the same two sources.
     */
    private fun getSortType(): Sort.SortType {
        return if (fromType == FromType.HOME) getSortType(getFromTypeTag()) else mViewModel.sortType
    }

    private fun getOrderType(): Sort.OrderType {
        return if (fromType == FromType.HOME) getOrderType(getFromTypeTag()) else mViewModel.orderType
    }

    /**
     * The tag is the class's simple name plus a suffix, for example GridImageListFragment_home for
     * HOME.
     */
    private fun getFromTypeTag(): String {
        return if (fromType == FromType.HOME) "${javaClass.simpleName}_home" else "${javaClass.simpleName}_search"
    }

    // Keeps each remote file that no recorded download task already covers by file id and device id
    private fun filterDownloaded(remoteFiles: List<RemoteDeviceFileListModel>): List<RemoteDeviceFileListModel> {
        val result = ArrayList<RemoteDeviceFileListModel>()
        val tasks = FileIndexDBManager.getInstance(requireContext())
            .getTasksByType(NStorageDetailFragment.TaskType.DOWNLOAD.ordinal)
        // A null or empty task list keeps every file. For example, files (1, d) and (2, d) against
        // one task (1, d) leave only (2, d).
        if (!tasks.isNullOrEmpty()) {
            for (i in remoteFiles.indices) {
                if (tasks.none { it.fileId == remoteFiles[i].localfileid && it.did == remoteFiles[i].deRegId }) {
                    result.add(remoteFiles[i])
                }
            }
        } else {
            result.addAll(remoteFiles)
        }
        return result
    }

    private fun refreshGrid() {
        gridListView.refreshAdapter()
    }

    /**
     * Derives visibility and enabled state from one operation type for the whole selection. For
     * example, one LOCAL item shows upload, copy, cut and rename, hides download, and enables zip
     * and shortcut. Two CLOUD items enable download, hide rename and disable details.
     */
    private fun updateBottomToolBar(selectedFiles: List<BaseFileInfo>) {
        val fileOperationType = FileInfoUtils.getOperationType(selectedFiles)
        downloadItem.visibility =
            if (fileOperationType != FileOperationType.LOCAL) View.VISIBLE else View.GONE
        downloadItem.isEnabled = selectedFiles.isNotEmpty() &&
            (fileOperationType == FileOperationType.CLOUD ||
                fileOperationType == FileOperationType.REMOTE ||
                fileOperationType == FileOperationType.MIX_REMOTE)
        uploadItem.visibility =
            if (fileOperationType == FileOperationType.LOCAL) View.VISIBLE else View.GONE
        uploadItem.isEnabled = selectedFiles.isNotEmpty()
        copyItem.visibility =
            if (fileOperationType == FileOperationType.LOCAL ||
                fileOperationType == FileOperationType.CLOUD) View.VISIBLE else View.GONE
        copyItem.isEnabled = selectedFiles.isNotEmpty()
        cutItem.visibility =
            if (fileOperationType == FileOperationType.LOCAL ||
                fileOperationType == FileOperationType.CLOUD) View.VISIBLE else View.GONE
        cutItem.isEnabled = selectedFiles.isNotEmpty()
        deleteItem.isEnabled = selectedFiles.isNotEmpty()
        detailItem.isEnabled = selectedFiles.size == 1
        renameItem.visibility =
            if (selectedFiles.size == 1 &&
                (fileOperationType == FileOperationType.LOCAL ||
                    fileOperationType == FileOperationType.CLOUD)) View.VISIBLE else View.GONE
        shareItem.isEnabled = selectedFiles.isNotEmpty() &&
            (fileOperationType == FileOperationType.LOCAL ||
                fileOperationType == FileOperationType.CLOUD)
        privacyItem.isEnabled = selectedFiles.isNotEmpty() &&
            (fileOperationType == FileOperationType.CLOUD ||
                fileOperationType == FileOperationType.LOCAL ||
                fileOperationType == FileOperationType.LOCAL_CLOUD)
        // Zip ignores the selection count, so with LOCAL it stays enabled even when
        // updateSelection has disabled everything else.
        zipItem.isEnabled = fileOperationType == FileOperationType.LOCAL
        shortCutItem.isEnabled =
            selectedFiles.size == 1 && fileOperationType == FileOperationType.LOCAL
        // The item changes above take effect on screen through this refresh.
        bottomToolBar.refresh()
    }

    /**
     * Only a cell that is on screen is updated. Off-screen rows pick up the progress from
     * item.progress when they are bound again.
     */
    private fun updateItemProgress(progress: Double, position: Int) {
        val holder =
            gridListView.findViewHolderForAdapterPosition(position) as? GridImageItemViewHolder
                ?: return
        updateProgressView(holder, progress)
    }

    /**
     * For example, 42.5 shows status 4 with the bar at 42.5, 100 or more hides the cloud icon and
     * resets the status, and 0 or less changes nothing.
     */
    private fun updateProgressView(holder: GridImageItemViewHolder, progress: Double) {
        if (progress > 0.0 && progress < 100.0) {
            holder.statusView.setFileStatus(4)
            holder.statusView.progressView.setProgress(progress)
        }
        if (progress >= 100.0) {
            holder.statusView.setCloudVisible(false)
            holder.statusView.setFileStatus(-1)
        }
    }

    /**
     * The label shows the current sort type's title, and the trailing arrow follows the order: the
     * ascending icon for ASCEND and the descending icon for any other value.
     */
    private fun updateSortText() {
        val sortType = getSortType()
        sortTextView.text = sortType.title(requireContext())
        val drawable = if (getOrderType() == Sort.OrderType.ASCEND) {
            ResourcesCompat.getDrawable(resources, R.drawable.sort_order_ascending_icon, null)
        } else {
            ResourcesCompat.getDrawable(resources, R.drawable.sort_order_descending_icon, null)
        }
        sortTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Both are set in onViewCreated. They are used by onFragmentResult, getFileController and the
     * base fragment's operations.
     */
    private lateinit var mOpFragmentResultDelegate: OpFragmentResultDelegate
    private lateinit var mFileOperations: FileOperations

    /**
     * Any exception from the delegate, including an uninitialized-property error before
     * onViewCreated, passes the result on to the base fragment instead.
     */
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        try {
            mOpFragmentResultDelegate.onFragmentResult(requestKey, bundle)
        }catch (e: Exception) {
            super.onFragmentResult(requestKey,bundle)
        }

    }

    /**
     * This screen hides the main activity's bottom navigation every time it resumes.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.showBottomNavigation(false)
    }

    override fun onOperationCompleted(
        type: Int,
        outList: Collection<LcgFile>?,
        result: Boolean
    ) {
        // For type 23, only the first returned LcgFile is passed to the view model's
        // renameCloudFile.
        if (type == 23) {
            outList?.firstOrNull()?.let { mViewModel.renameCloudFile(it) }
        }
    }

    override fun onOperationEnd(type: Int, idList: Collection<String?>?, result: Boolean) {
        // For type 23, exactly two ids are expected, old first and new second. Any other count is
        // ignored, and a null entry makes !! throw.
        if (type == 23 && idList != null) {
            if (idList.size != 2) return
            val oldAndNewId = idList.toList()
            mViewModel.renameFile(oldAndNewId.get(0)!!, oldAndNewId.get(1)!!)
        }
    }

    override fun onAutoBackupResult(type: String, reason: Int, ids: ArrayList<String>?) {
        super.onAutoBackupResult(type, reason, ids)
        // The callback may arrive off the main thread, so the selection reset is posted to the UI
        // thread. Reason 20027 also makes the view model collect removed ids.
        activity?.let {
            it.runOnUiThread {
                clearSelection()
                if (reason == 20027) {
                    mViewModel.collectRemovedIds()
                }
            }
        }
    }

    /**
     * Returns before calling super when the activity is gone. Only RESTORE events are handled.
     * findByEvent returns a position and item pair from the view model's list, which is the list
     * observeFileList copies into fileList.
     */
    override fun onEvent(event: ProgressEvent) {
        if (!isActivityAlive()) return
        super.onEvent(event)
        when (event.taskType) {
            TaskHolder.TaskType.RESTORE -> {
                mViewModel.getFileList().value?.let { files ->
                    FileInfoUtils.findByEvent(files, event)?.let { found ->
                        found.second.progress = event.progress.toDouble()
                        activity?.let {
                            it.runOnUiThread {
                                updateItemProgress(event.progress.toDouble(), found.first)
                            }

                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Runs the base handling first, then acts on the request code. 101 stores the delete paths in
     * selectedKeys and marks those cells. 102 clears the marks and either removes the move paths
     * from the list or just rebinds. 103 clears the marks and rebinds.
     */
    override fun collectSelectedPaths(
        localFileList: List<FileInfo>?,
        fileList: List<LcgFile>?,
        remoteFileTaskList: List<RemoteFileTaskInfo>?,
        requestCode: Int
    ) {
        super.collectSelectedPaths(localFileList, fileList, remoteFileTaskList, requestCode)
        when (requestCode) {
            101 -> {
                if (!getDeletePaths().isNullOrEmpty()) {
                    selectedKeys = getDeletePaths() ?: emptyList()
                    isShowingCheckbox = true
                    refreshGrid()
                }
            }

            102 -> {
                isShowingCheckbox = false
                if (!getMovePaths().isNullOrEmpty()) {
                    setSelectedIds(getMovePaths() ?: emptyList())
                } else {
                    gridListView.refreshAdapter()
                }
            }
            103 -> {
                isShowingCheckbox = false
                gridListView.refreshAdapter()
            }
        }
    }

    /**
     * Type 1 gives local file paths, type 2 gives LcgFile objects, and any other type gives null.
     * Checked items of another kind are dropped.
     */
    override fun getSelectedItems(type: Int): List<Any?>? {
        return when (type) {
            1 -> mViewModel.getCheckedItems().mapNotNull { (it.file as? FileInfo)?.filePath }
            2 -> mViewModel.getCheckedItems().mapNotNull { it.file as? LcgFile }
            else -> null
        }
    }

    /**
     * Supplies the base fragment with this fragment and its FileOperations for the shared
     * operation code.
     */
    override fun getFragment(): BaseFragment {
        return this
    }

    override fun getFileController(): FileOperations {
        return mFileOperations
    }

    // The zip dialog asks for a refresh of the list once the archive is being written.
    override fun onRefresh() {
        refreshList()
    }

    /**
     * No title resource is given; updateTitle sets the title text directly.
     */
    override fun getTitleResId(): Int {
        return 0
    }

    /**
     * Registered as a property initializer so it exists before the fragment is started. After a
     * successful login it shares whatever is checked at the moment the result arrives.
     */
    private val selectFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                notifyShared(mViewModel.getCheckedItems())
            }
        }

    /**
     * Handled only inside MainActivity. Select mode clears the selection, and otherwise the screen
     * navigates up. In any other host, false leaves back handling to the caller.
     */
    override fun onBackPressedIntercepted(): Boolean {
        if (activity is MainActivity) {
            if (isSelectMode) {
                mViewModel.clearSelection()
            } else {
                findNavController().navigateUp()
            }
            return true
        }
        return false
    }

    /**
     * Captures the checked items before any clearSelection call, so each branch still works on
     * what the user chose. The items are split into LcgFile and remote-device lists, and search
     * usage is reported before the action runs.
     */
    private fun onBottomItemClick(itemId: Int) {
        val selectedItems = mViewModel.getCheckedItems()
        val type = FileInfoUtils.getOperationType(selectedItems)
        val selectedLocalFiles = ArrayList<LcgFile>()
        selectedItems.forEach {
            if (it.file is LcgFile) {
                selectedLocalFiles.add(it.file as LcgFile)
            }
        }
        val remotes= ArrayList<RemoteDeviceFileListModel>()
        selectedItems.forEach{
            if(it.file is RemoteDeviceFileListModel){
                remotes.add(it.file as RemoteDeviceFileListModel)
            }
        }
        if (fromType == FromType.SEARCH) {
            SearchTracker.getInstance().trackSearchResults(false, mViewModel.getCheckedItems())
            getCloudViewModel().reportSearchAction(itemId, true)
        }
        when (itemId) {
            R.id.toolbar_item_download -> {
                // A network type of -1 stops the download with a toast before anything is reported
                // or cleared.
                if (getNetworkType() == -1) {
                    ToastUtil.show(context, R.string.no_network)
                    return
                }
                TrackEvents.reportDownloadFile(
                    if (selectedLocalFiles.size + remotes.size > 1)
                        "multi" else "single",
                        "search",
                    ""
                )
                if (!selectedLocalFiles.isNullOrEmpty()) {
                    clearSelection()
                    startDownLoad(selectedLocalFiles, -1)
                }
                // When the remote devices are offline, every remote file is passed on. Otherwise
                // files already covered by a stored download task are filtered out first.
                if (!remotes.isNullOrEmpty()) {
                    clearSelection()
                    if(areRemoteDevicesOffline(remotes)){
                        startRemoteDownLoad(remotes, -1, true, true)
                    }else{
                        val newRemotes = filterDownloaded(remotes)
                        startRemoteDownLoad(newRemotes, -1, true, true)
                    }
                }
            }

            R.id.toolbar_item_upload -> {
                if (getNetworkType() == -1) {
                    ToastUtil.show(context, R.string.no_network)
                    return
                }
                // A logged-in user shares straight away. Otherwise login runs through
                // selectFileLauncher, whose callback does the sharing, and the selection is kept
                // for that callback.
                if (LsfWrapper.isLoggedIn()) {
                    notifyShared(selectedItems)
                    return
                }
                launchLogin(selectFileLauncher)
            }

            // LOCAL and CLOUD selections take different routes, and every other type does nothing
            // after the selection is cleared.
            R.id.toolbar_item_copy -> {
                clearSelection()
                if (type == FileOperationType.LOCAL) {
                    notifyCopied(selectedItems)
                } else if (type == FileOperationType.CLOUD) {
                    copyFiles(selectedLocalFiles)
                }
            }

            R.id.toolbar_item_cut -> {
                clearSelection()
                if (type == FileOperationType.LOCAL) {
                    notifyMoved(selectedItems)
                } else if (type == FileOperationType.CLOUD) {
                    cutFiles(selectedLocalFiles)
                }
            }

            R.id.toolbar_item_delete -> {
                clearSelection()
                // Hands the chosen files, tagged with this class's simple name, to the base
                // fragment's delete flow.
                startFragmentWithBaseFiles(selectedItems, GridImageListFragment::class.java.simpleName, "")
            }

            // Sharing does not clear the selection, unlike the other actions.
            R.id.toolbar_item_share -> {
                if (type == FileOperationType.LOCAL) {
                    notifyFilesTyped(selectedItems, "*/*")
                } else if (type == FileOperationType.CLOUD) {
                    shareFiles(selectedLocalFiles)
                }
            }

            R.id.toolbar_item_zip -> {
                clearSelection()
                // Only entries whose file is a FileInfo are zipped. Any others in the selection
                // are skipped.
                val fileInfos = ArrayList<FileInfo>()
                selectedItems.forEach {
                    if (it.file is FileInfo) {
                        fileInfos.add(it.file as FileInfo)
                    }
                }
                zipFiles(fileInfos)
            }

            R.id.toolbar_item_rename -> {
                clearSelection()
                // first() throws on an empty list. The toolbar shows rename only when exactly one
                // LOCAL or CLOUD item is checked.
                if (type == FileOperationType.LOCAL) {
                    getFileController().renameEdit((selectedItems.first().file as FileInfo).filePath, null, null)
                } else if (type == FileOperationType.CLOUD) {
                    rename(selectedLocalFiles.first(), null)
                }
            }

            // Each type goes to its own handler, and only the first selected file is used,
            // matching the single-item rule for details.
            R.id.toolbar_item_details -> {
                clearSelection()
                if (type == FileOperationType.LOCAL) {
                    deleteFileInfo(selectedItems.first().file as FileInfo)
                } else if (type == FileOperationType.CLOUD) {
                    showDetails(selectedLocalFiles.first())
                }else if(type == FileOperationType.REMOTE){
                    showRemoteDetails(remotes[0])
                }
            }
            // The privacy-space migration starts from the host activity without clearing the
            // selection.
            R.id.toolbar_item_privacy_space -> {
                PrivacySpaceAccessHelper.launchMigrationFile(
                    requireActivity(),
                    getActivityLauncher()
                )
            }
        }
    }

}
