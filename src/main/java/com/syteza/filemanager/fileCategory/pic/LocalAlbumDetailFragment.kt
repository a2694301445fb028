/*
 * Shows the images of one local album as a grid or a list, and lets the user select images and run
 * file actions on the selection. The listing and selection state live in the activity-scoped
 * AlbumViewModel. queryAlbumDetail fills detailList, and its observer stores fileInfos and redraws
 * the GridListView. The selection-mode LiveData shows and hides the action bar and the bottom tool
 * bar. The fragment is also the grid's adapter delegate: it builds and binds both kinds of view
 * holder from fileInfos, and each item's isLocked flag drives its checkbox. Bottom-bar actions
 * read the view model's selected files, record a tracking event, then hand off to inherited
 * operations such as copy, move, share, zip or privacy transfer.
 */
package com.syteza.filemanager.fileCategory.pic

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import android.app.Activity
import android.os.Bundle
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
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FolderNames
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.fileCategory.FileActionView
import com.syteza.filemanager.fileCategory.TaskNumberInterface
import com.syteza.filemanager.latest.util.FileCategoryStats
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.login.launchLogin
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.shortcut.ShortCutManager
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.getOrderType
import com.syteza.filemanager.sort.getSortTypeOrDefault
import com.syteza.filemanager.sort.isFoldersFirst
import com.syteza.filemanager.sort.setFoldersFirst
import com.syteza.filemanager.sort.setSortAndOrder
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForImage
import com.syteza.filemanager.widget.SortView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import feature.FeatureFlags
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.text.SimpleDateFormat

class LocalAlbumDetailFragment : NStorageDetailFragment(), GridListAdapterDelegate, FileActionView, TaskNumberInterface {
    /**
     * Path of the album folder, read from the fragment arguments; it provides the title and the
     * path bar text, and it is the key passed to queryAlbumDetail.
     */
    private var albumPath: String by requiredArgument()
    /**
     * Created in onViewCreated, so getFileController and the fragment-result delegate can only be
     * used after that point.
     */
    private lateinit var mFileOperations: FileOperations
    private lateinit var mOpFragmentResultDelegate: OpFragmentResultDelegate

    private lateinit var actionBar: com.syteza.filemanager.widget.FmActionBar
    private lateinit var pathNav: com.syteza.filemanager.widget.PathNaviBar
    private lateinit var sortView: com.syteza.filemanager.widget.SortView
    private lateinit var gridListView: com.syteza.filemanager.widget.GridListView
    private lateinit var bottomToolBar: FmBottomToolBar
    private lateinit var renameItem: FmBottomBarItem
    private lateinit var detailItem: FmBottomBarItem
    private lateinit var shortCutItem: FmBottomBarItem

    /**
     * When true, items whose path is in selectedPaths show their ll_item overlay and ignore taps
     * and long presses; only collectSelectedPaths changes it.
     */
    private var showMatches: Boolean = false

    /**
     * Scoped to the activity, so the listing, sort and selection outlive a recreated view of this
     * fragment.
     */
    private val albumViewModel: AlbumViewModel by activityViewModels()
    private val mTaskViewModel: TaskViewModel by lazy {
        getViewModel(TaskViewModel::class)
    }

    /**
     * Tracks the view model's selection mode for the binders, which read it to show or hide
     * checkboxes; only enterSelectMode and exitSelectMode set it.
     */
    private var isSelectMode = false
    /**
     * Paths flagged by collectSelectedPaths in case 101; these are separate from the user's
     * checkbox selection.
     */
    private var selectedPaths: List<String> = emptyList()

    /**
     * Current album content in display order, replaced as a whole by onFilesChanged; adapter
     * positions index directly into this list.
     */
    private var fileInfos: List<FileInfo> = emptyList()

    /**
     * Grid columns: 4 by default, raised in onCreateView to 5 in portrait or 6 in landscape on
     * tablets.
     */
    private var gridColumnCount = 4


    /**
     * Returns 0; the activity title is instead set from getFolderName in initViews.
     */
    override fun getTitleResId(): Int {
        return 0
    }

    override fun getFileController() = mFileOperations

    override fun getTaskViewModel(): TaskViewModel {
        return mTaskViewModel
    }

    override fun getFragment(): BaseFragment {
        return this
    }

    /**
     * Restores the saved style: the foldersFirst preference for this class (default true) means
     * grid, and false means list. A 4 dp spacing decoration is added; createGridViewHolder
     * subtracts the same 4 dp gaps when sizing cells, so the two values must stay equal.
     */
    private fun initGridView() {
        val isFoldersFirst: Boolean = isFoldersFirst(LocalAlbumDetailFragment::class.java.simpleName, true)
        val style = if (isFoldersFirst) GridListView.Style.GRID else GridListView.Style.LIST
        gridListView.setAdapterDelegate(this, style)
        val mSpace: Int = DataFormatUtils.dpToPx(requireContext(), 4F)
        gridListView.addItemDecoration(
            GridSpacingItemDecorationForImage(mSpace)
        )
    }

    /**
     * Sets the sort view to the stored sort type, order and style, then wires its callbacks.
     * Preferences are keyed by the class's simple name, so renaming the class loses the saved
     * choices.
     */
    private fun initSortView() {
        sortView.applySort(getSortType(), getSortOrder())
        sortView.arrangeType = if (isFoldersFirst(LocalAlbumDetailFragment::class.java.simpleName, true)) SortView.ArrangeType.GRID else SortView.ArrangeType.LIST
        sortView.setOnArrangeItemClickListener { arrange ->
            // 切换布局样式回调
            gridListView.toggleStyle()
            // The style is saved through the foldersFirst preference: GRID is stored as true and
            // LIST as false, matching how initGridView reads it back.
            val foldersFirst: Boolean = (arrange == SortView.ArrangeType.GRID)
            setFoldersFirst(LocalAlbumDetailFragment::class.java.simpleName, foldersFirst)
        }
        sortView.setOnSortItemClickListener { newSortType, newSortOrder ->
            setSortAndOrder(LocalAlbumDetailFragment::class.java.simpleName, newSortType, newSortOrder)
            // The choice is saved first, then the view model re-sorts; the reordered list comes
            // back through the detailList observer rather than being applied here.
            albumViewModel.sort(newSortType, newSortOrder)
        }
    }

    private fun initActionBar() {
        actionBar.setCancelListener(::onCancelClick)
        actionBar.setSelectListener(::onSelectClick)
    }

    private fun initBottomBar() {
        bottomToolBar.setOnSelectoinChangeListener(::onBottomItemSelected)
    }

    /**
     * Redraws the count and select-all state from the view model. Every bottom item is first
     * enabled only when something is selected, then rename, details and shortcut are narrowed to
     * exactly one file. For example, 0 selected turns all off, 1 turns all on, and 3 turns those
     * three off.
     */
    private fun updateSelectionUi(selectedPosition: Int) {
        val selectedCount = albumViewModel.selectedCount
        actionBar.setSelectCount(selectedCount)
        actionBar.setIsSelectAll(albumViewModel.isAllSelected())
        val hasSelected = selectedCount != 0
        bottomToolBar.setEnableForAllItems(hasSelected)
        renameItem.isEnabled = selectedCount <= 1 && selectedCount != 0
        detailItem.isEnabled = selectedCount <= 1 && selectedCount != 0
        shortCutItem.isEnabled = selectedCount <= 1 && selectedCount != 0
    }

    /**
     * Switches the view model into selection mode; the visible change arrives through
     * onSelectModeChanged.
     */
    fun resetSelection() {
        albumViewModel.enterSelectionMode()
    }

    /**
     * Prefers the subtitle FolderNames returns for this path, and falls back to the last path
     * segment, so /sdcard/DCIM/Camera gives Camera.
     */
    private fun getFolderName(): String {
        return FolderNames.getFolderSubtitle(albumPath) ?: File(albumPath).name
    }


    private fun getSortOrder(): Sort.OrderType {
        return getOrderType(
            LocalAlbumDetailFragment::class.java.simpleName
        )
    }

    private fun getSortType(): Sort.SortType {
        return getSortTypeOrDefault(
            LocalAlbumDetailFragment::class.java.simpleName
        )
    }

    /**
     * Reverses enterSelectMode: shows the activity's support action bar again, restores the themed
     * navigation bar, hides both selection bars and rebinds every item so the checkboxes
     * disappear.
     */
    private fun exitSelectMode() {
        isSelectMode = false
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.show()
        activity?.let { com.syteza.filemanager.utils.SystemUiUtils.applyThemeNavbar(it) }
        actionBar.visibility = View.GONE
        bottomToolBar.visibility = View.GONE
        gridListView.refreshAdapter()
    }

    /**
     * Hides the activity's action bar in favour of the fragment's own select bar, tints the
     * navigation bar and rebinds everything so checkboxes appear. updateSelectionUi(-1) then sets
     * the count and button states for whatever is already selected.
     */
    private fun enterSelectMode() {
        isSelectMode = true
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.hide()
        activity?.let { activity ->
            com.syteza.filemanager.utils.SystemUiUtils.setNavbarColor(activity, activity.resources.getColor(R.color.color_F0F0F0))
        }
        actionBar.visibility = View.VISIBLE
        bottomToolBar.visibility = View.VISIBLE

        gridListView.refreshAdapter()
        updateSelectionUi(-1)
    }

    /**
     * Long-press entry. The start position is handed to the grid, and the pressed item is marked
     * in both branches, so it is already checked when selection mode begins. When already
     * selecting, only that item and the counts are refreshed; otherwise the view model is switched
     * into selection mode and the full rebind follows through the observer.
     */
    private fun startSelect(fileInfo: FileInfo, position: Int) {
        gridListView.setStartSelectPosition(position)
        if (isSelectMode) {
            fileInfo.isLocked = true
            gridListView.refreshItem(position)
            updateSelectionUi(position)
        } else {
            fileInfo.isLocked = true
            resetSelection()
        }
    }


    /**
     * In selection mode, back only clears the selection and stays on the page. Otherwise it
     * navigates up and resets the shared view model so the next album starts empty. It returns
     * true in both cases, marking the press as handled.
     */
    override fun onBackPressedIntercepted(): Boolean {
        if (isSelectMode) {
            cancelSelection()
        } else {
            findNavController().navigateUp()
            albumViewModel.reset()
        }
        return true
    }

    private fun onBottomItemSelected(bottonBar: FmBottomTabBar, position: Int) {
        onBottomMenuAction(position)
    }


    /**
     * Toggles the item at this index of fileInfos, so merge must be a valid position in the
     * current list; that item and the counts are redrawn afterwards.
     */
    override fun updateItemSelection(merge: Int) {
        fileInfos[merge].isLocked = !fileInfos[merge].isLocked
        gridListView.refreshItem(merge)
        updateSelectionUi(merge)
    }

    /**
     * Only results for LOCAL are handled here. The clearing is posted with runOnUiThread and is
     * skipped when the fragment is detached, since activity is then null.
     */
    override fun onAutoBackupResult(dataType: String, code: Int, paths: ArrayList<String>?) {
        super.onAutoBackupResult(dataType, code, paths)
        if (dataType != "LOCAL") {
            return
        }
        activity?.runOnUiThread {
            cancelSelection()
            if (code == 20027) {
                val localTasks = RemoteTaskUtil.taskMap["LOCAL"] ?: emptyList<Any>()
            }
        }
    }

    /**
     * Runs a bottom-bar item on the view model's selected files. When nothing is selected it
     * returns before even tracking. Most branches clear the selection before starting the
     * operation so the bars close at once; rename, share and privacy migration leave it in place.
     * Branches that use first() act on one file, and updateSelectionUi enables rename, details and
     * shortcut only for a single selection.
     */
    private fun onBottomMenuAction(itemId: Int) {
        val filesInfo = albumViewModel.selectedFiles
        val filePaths = filesInfo.map { it.filePath }
        if (filesInfo.isEmpty()) return
        trackMenuAction(itemId, filePaths)
        when (itemId) {
            R.id.toolbar_item_copy -> {
                cancelSelection()
                onFilesCopied(filesInfo)
            }
            R.id.toolbar_item_cut -> {
                cancelSelection()
                onFilesMoved(filesInfo)
            }

            R.id.toolbar_item_details -> {
                cancelSelection()
                deleteFileInfo(filesInfo.first())
            }

            R.id.toolbar_item_select -> {
                // A network type of -1 (no network) means the selection may not be uploaded.
                // In that case only a toast is shown and the selection is kept. Otherwise the
                // upload needs a logged-in account; when there is none, login is launched and
                // activityLauncher shares the files afterwards.
                val selectCount = getNetworkType()
                if (selectCount == -1) {
                    ToastUtil.showToast(context, R.string.fm_ui_not_allow_select)
                } else {
                    if(LsfWrapper.isLoggedIn()) {
                        cancelSelection()
                        onFilesShared(filesInfo)
                    } else {
                        launchLogin(activityLauncher)
                    }
                }
            }

            R.id.toolbar_item_rename -> {
                sendFileInfo(filesInfo.first())
            }

            R.id.toolbar_item_shortcut -> {
                cancelSelection()
                ShortCutManager.pinShortcut(requireActivity(), filesInfo.first())
            }

            R.id.zip_bottom_item -> {
                cancelSelection()
                zipFiles(filesInfo)
            }
            /*privacy space*/
            R.id.toolbar_item_move_to_privacy -> {
                cancelSelection()
                // The selection is cleared first, then the selected paths are copied into a new
                // ArrayList and transferred to the safe-box path given by SafeBoxOperate's
                // encodePath.
                requestTransfer(filesInfo.mapTo(ArrayList()) { it.filePath }, SafeBoxOperate.getInstance().encodePath, null, null, true)
            }
            R.id.id_privacy_space_migrate -> PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())

            R.id.toolbar_item_share -> onFilesTyped(filesInfo, "image/*")
        }
    }

    private fun onPathsSelected(selectedPaths: List<String>) {

    }

    /**
     * Every fragment result is forwarded to the delegate built in onViewCreated, so results must
     * not arrive before the view is created.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        mOpFragmentResultDelegate.onFragmentResult(requestKey, result)
    }

    /**
     * A refresh only records the confirm-compress tracking event; it does not reload the album.
     */
    override fun onRefresh() {
        trackConfirmCompress()
    }

    /**
     * Clears the selection in the view model only; any UI change comes back through its LiveData.
     */
    private fun cancelSelection() {
        albumViewModel.clearSelection()
    }

    /**
     * Fixed page tag, also used as the first field of the upload tracking event.
     */
    override fun getCurrentPath(): String {
        return "Local_Picture"
    }

    /**
     * Called from onCreateView, so every lateinit view is bound before observers or callbacks can
     * fire. The bottom bar starts hidden, and only enterSelectMode shows it again.
     */
    private fun initViews(view: View) {
        requireActivity().setTitle(getFolderName())
        addMenu()
        actionBar = view.findViewById(R.id.actionBar)
        pathNav = view.findViewById(R.id.pathNaviBar)
        sortView = view.findViewById(R.id.sortView)
        gridListView = view.findViewById(R.id.gridListView)

        bottomToolBar = view.findViewById(R.id.bottom_tool_bar)
        renameItem = bottomToolBar.getItemById(R.id.toolbar_item_rename)
        detailItem = bottomToolBar.getItemById(R.id.toolbar_item_details)
        shortCutItem = bottomToolBar.getItemById(R.id.toolbar_item_shortcut)

        val privacyItem = bottomToolBar.getItemById(R.id.id_privacy_space_migrate)
        // The privacy-migrate item is hidden while the feature flag is on and shown otherwise; a
        // missing item is skipped through the safe call.
        if (FeatureFlags.isEnabled()) privacyItem?.visibility = View.GONE else privacyItem?.visibility = View.VISIBLE

        pathNav.setHome(getString(R.string.album_title))
        pathNav.setCurrentPath(getFolderName())

        bottomToolBar.visibility = View.GONE

        initSortView()
        initGridView()
        initActionBar()
        initBottomBar()
    }

    /**
     * The provider is tied to viewLifecycleOwner at RESUMED, so its items exist only while this
     * view is resumed and are removed with it. Search only records a tracking event; select enters
     * selection mode.
     */
    private fun addMenu() {
        val menuHost = requireActivity() as MenuHost
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_album_detail, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.menu_search -> {
                        trackPictureSearch()
                        true
                    }
                    R.id.menu_select -> {
                        resetSelection()
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Bound to the view lifecycle, so observation stops when the view is destroyed and the latest
     * list is delivered again to a new view.
     */
    private fun observeFiles() {
        albumViewModel.detailList.observe(viewLifecycleOwner, ::onFilesChanged)
    }

    private fun observeSelectMode() {
        albumViewModel.getSelectionMode().observe(viewLifecycleOwner, ::onSelectModeChanged)
    }

    private fun refreshGrid() {
        gridListView.refreshAdapter()
    }

    override fun getGridLayoutRes(): Int {
        return R.layout.fm_grid_item_img
    }

    override fun getListLayoutRes(): Int {
        return R.layout.fm_list_item_file
    }

    override fun getSpanCount(): Int {
        return gridColumnCount
    }

    override fun getItemCount(): Int {
        return fileInfos.size
    }


    /**
     * Cells are square and sized from the parent width: subtract (span - 1) gaps of 4 dp, then
     * divide by span using integer division. For a 1080 px parent, span 4 and an 11 px gap, (1080
     * - 33) / 4 = 261 px. This relies on parent.width already being measured.
     */
    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val mView: View = inflater.inflate(getGridLayoutRes(), parent, false)
        val mSpace: Int = DataFormatUtils.dpToPx(mView.context, 4F)
        val itemWidth = (parent.width - (getSpanCount() - 1) * mSpace) / getSpanCount()

        val lp = mView.layoutParams
        lp.width = itemWidth
        lp.height = itemWidth
        mView.layoutParams = lp
        return GridImageItemViewHolder(mView)
    }

    /**
     * Binds by position into fileInfos. The checkbox shows the item's isLocked flag and is visible
     * only in selection mode. Matched items get the overlay and their taps are swallowed.
     * Listeners are set again on every bind so they capture the current model and position.
     */
    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: GridImageItemViewHolder = holder as GridImageItemViewHolder
        val model = fileInfos[position]
        Glide.with(item.imageView).load(model.filePath).into(item.imageView)
        item.checkBox.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        item.checkBox.isChecked = model.isLocked
        val highlightMatched = showMatches && selectedPaths.contains(model.filePath)
        item.itemLayout.visibility = if (highlightMatched) View.VISIBLE else View.GONE
        item.itemView.setOnClickListener {
            handleGridClick(highlightMatched, model, position, it)
        }
        item.itemView.setOnLongClickListener {
            handleGridLongClick(highlightMatched, model, position, it)
        }
    }

    override fun createListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val mView: View = inflater.inflate(getListLayoutRes(), parent, false)
        return ListItemViewHolder(mView)
    }

    /**
     * List variant with the same selection and match rules as the grid. It also shows the name,
     * the modified time as yyyy/MM/dd HH:mm in the default locale and time zone, and the formatted
     * size.
     */
    override fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: ListItemViewHolder = holder as ListItemViewHolder
        val model = fileInfos[position]
        item.maskView.visibility = View.GONE
        item.fileIcon.setBordered(true)
        Glide.with(item.fileIcon).load(model.filePath).into(item.fileIcon)
        item.fileName.text = model.fileName
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        item.modifiedTime.text = simpleDateFormat.format(model.modifiedTimeMillis)
        item.fileInfo.text = DataFormatUtils.formatFileSize(item.itemView.context, model.fileSize, 1)
        item.checkBox.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        item.checkBox.isChecked = model.isLocked
        val highlightMatched = showMatches && selectedPaths.contains(model.filePath)
        item.itemLayout.visibility = if (highlightMatched) View.VISIBLE else View.GONE
        item.itemView.setOnClickListener {
            handleListClick(highlightMatched, model, position, it)
        }
        item.itemView.setOnLongClickListener {
            handleListLongClick(highlightMatched, model, position, it)
        }
    }

    /**
     * Grid cell views, looked up once per holder; ll_item is the match overlay switched during
     * binding.
     */
    class GridImageItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val maskView: View = view.findViewById(R.id.image_mask_view)
    }

    /**
     * List row views, looked up once per holder and filled in bindListViewHolder.
     */
    class ListItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val fileIcon: com.syteza.filemanager.widget.ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileName: TextView = view.findViewById(R.id.file_name)
        val modifiedTime: TextView = view.findViewById(R.id.file_modified_time)
        val fileInfo: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val statusView: FileStatusView = view.findViewById(R.id.file_list_status)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        val maskView: View = view.findViewById(R.id.image_mask_view)
    }

    companion object

    /**
     * Tapping a matched item does nothing; any other tap goes to onItemClick.
     */
    private fun handleGridClick(highlightMatched: Boolean, model: FileInfo, position: Int, ignoredView: View) {
        if (highlightMatched) {
            return
        } else {
            onItemClick(model, position)
        }
    }

    /**
     * Always returns true so the long press is consumed, even for matched items, which do not
     * start selection.
     */
    private fun handleGridLongClick(highlightMatched: Boolean, model: FileInfo, position: Int, ignoredView: View): Boolean {
        if (highlightMatched) return true
        startSelect(model, position)
        return true
    }

    /**
     * Same rule as the grid tap: matched rows ignore taps.
     */
    private fun handleListClick(highlightMatched: Boolean, model: FileInfo, position: Int, ignoredView: View) {
        if (highlightMatched) {
            return
        } else {
            onItemClick(model, position)
        }
    }

    /**
     * Same as the grid long press: the event is always consumed, and selection starts only for
     * unmatched rows.
     */
    private fun handleListLongClick(highlightMatched: Boolean, model: FileInfo, position: Int, ignoredView: View): Boolean {
        if (highlightMatched) return true
        startSelect(model, position)
        return true
    }

    /**
     * Outside selection mode a tap opens the image. Inside it, the tap toggles the item's isLocked
     * flag and redraws that item and the counts, just as updateItemSelection does.
     */
    private fun onItemClick(model: FileInfo, position: Int) {
        if (!isSelectMode) {
            openFile(model)
        } else {
            model.isLocked = !model.isLocked
            gridListView.refreshItem(position)
            updateSelectionUi(position)
        }
    }

    /**
     * Hands the whole current fileInfos list plus the tapped item to ImageFileJumpManager, then
     * logs the open.
     */
    private fun openFile(fileInfo: FileInfo) {
        ImageFileJumpManager.openLocalFileList(requireActivity(), fileInfos, fileInfo)
        trackOpenFile(fileInfo)
    }

    private fun trackOpenFile(mFileInfo: FileInfo) {
        // extension is the text after the last dot, or empty when there is none, so IMG_1.jpg
        // gives jpg.
        val fileExtension = File(mFileInfo.fileName).extension
        TrackEvents.reportFileOperateClick("open_file", "local",
            null, "picture", fileExtension)
    }

    private fun onCancelClick(view: View) {
        cancelSelection()
    }

    /**
     * Select-all is toggled in the view model, then the bar and every item are redrawn, since any
     * checkbox may have changed.
     */
    private fun onSelectClick(view: View) {
        albumViewModel.toggleSelectAll()
        updateSelectionUi(-1)
        gridListView.refreshAdapter()
    }

    /**
     * Logs one event before the action runs. Copy, cut and share report the selection size as a
     * string, and upload reports per-type counts from FileCategoryStats. Items without a branch,
     * such as shortcut and move to privacy, log nothing.
     */
    private fun trackMenuAction(itemId: Int, selectedPaths: List<String>) {
        when(itemId) {
            R.id.toolbar_item_copy -> TrackEvents.reportFileOperateClick("copy_file",
                "local", selectedPaths.size.toString(),
                "picture", null)
            R.id.toolbar_item_cut -> TrackEvents.reportFileOperateClick("cut_file",
                "local", selectedPaths.size.toString(), "picture", null)
            R.id.toolbar_item_share -> TrackEvents.reportFileOperateClick("share_file",
                "local", selectedPaths.size.toString(), "picture", null)
            R.id.toolbar_item_select -> TrackEvents.logEventWithDefaults(
                getCurrentPath(), "Upload", FileCategoryStats.countFileTypesByPath(selectedPaths).toString(), "", "", "3")
            R.id.toolbar_item_rename -> TrackEvents.reportFileOperateClick("rename_file",
                "local", null, "picture", null)
            R.id.zip_bottom_item -> trackCompress()
            R.id.toolbar_item_details -> TrackEvents.reportFileOperateClick("attribute_file",
                "local", null, "picture", null)
            R.id.id_privacy_space_migrate -> trackMoveToPrivacy()
        }
    }

    private fun trackMoveToPrivacy() {
        val map = HashMap<String, String>().apply {
            put("source", "local")
            put("type", "out")
        }
        Tracker.trackMapEvent("C", "Move_To_Privacy_Space", map)
    }

    fun trackPictureSearch() {
        Tracker.trackMapEvent("C", "Picture_Search", null)
    }

    private fun trackConfirmCompress() {
        val map = mapOf("tab" to "local", "info" to "picture")
        Tracker.trackEvent("C", "confirm_compress_file", map)
    }

    private fun trackCompress() {
        val map = mapOf("tab" to "local", "info" to "picture")
        Tracker.trackEvent("C", "compress_file", map)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fm_local_album_detail, container, false)
        // The column count is set before initViews so the grid reports the right span from its
        // first layout; phones keep 4.
        val isPad = DeviceInfoUtils.isPadByResource(requireContext())
        if (isPad) {
            gridColumnCount = if (requireContext().isLandscape()) {
                6
            } else {
                5
            }
        }
        initViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // File operations and the result delegate are created here, after the views exist, which
        // fixes when getFileController and onFragmentResult become usable.
        mFileOperations = FileOperations(this, IStorage.Name.PIC)
        mOpFragmentResultDelegate = OpFragmentResultDelegate(mFileOperations) { }

        // This dispatcher callback is owned by the fragment and clears the selection in selection
        // mode; otherwise it navigates up without resetting the view model.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (isSelectMode) {
                albumViewModel.clearSelection()
            } else {
                findNavController().navigateUp()
            }
        }

        observeFiles()
        observeSelectMode()

        // The album is queried only on a fresh start; after recreation the activity-scoped view
        // model still holds the list, and the observer delivers it again.
        if (savedInstanceState == null) {
            albumViewModel.queryAlbumDetail(albumPath, getSortType(), getSortOrder())
        }
    }

    /**
     * Turns the host toolbar mode off only when the host is MainActivity; other hosts are left
     * alone.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = activity as? MainActivity
        mainActivity?.setToolbarMode(false)
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {

    }

    override fun onOperationStart(code: Int, paths: Collection<String?>?, message: String?, success: Boolean) {
    }

    /**
     * Clears the selection whether or not the operation succeeded.
     */
    override fun onOperationEnd(code: Int, paths: Collection<String?>?, success: Boolean) {
        cancelSelection()
    }

    /**
     * Type 1 returns the selected files' paths; any other type returns null.
     */
    override fun getSelectedItems(type: Int): List<Any?>? {
        return if (type == 1) {
            albumViewModel.selectedFiles.map { it.filePath }
        } else {
            null
        }
    }

    override fun collectSelectedPaths(selectedFiles: List<FileInfo>?,
                                      t: List<LcgFile>?,
                                      remoteDeleteFiles: List<RemoteFileTaskInfo>?,
                                      backErrorType: Int) {
        // After the base class handles the call, backErrorType decides the display. Code 101
        // stores the delete paths as matches and turns the overlay on, but only when that list is
        // non-empty. Code 102 turns matches off and passes on the selected file paths, or just
        // redraws when there are none. Code 103 turns matches off and redraws. Other codes change
        // nothing here.
        super.collectSelectedPaths(selectedFiles, t, remoteDeleteFiles, backErrorType)
        when(backErrorType) {
            101 -> {
                if (getDeletePaths()?.isNotEmpty() == true) {
                    selectedPaths = getDeletePaths() ?: emptyList<String>()
                    showMatches = true
                    refreshGrid()
                }
            }

            102 -> {
                showMatches = false
                if (selectedFiles?.isNotEmpty() == true) {
                    onPathsSelected(selectedFiles.map { it.filePath })
                } else {
                    gridListView.refreshAdapter()
                    return
                }
            }

            103 -> {
                showMatches = false
                gridListView.refreshAdapter()
            }
        }
    }

    /**
     * 状态改变
     */
    private fun onSelectModeChanged(isSelectMode: Boolean) {
        if (isSelectMode) {
            enterSelectMode()
        } else {
            exitSelectMode()
        }
    }

    /**
     * 数据改变
     */
    private fun onFilesChanged(files: List<FileInfo>) {
        // The list is swapped as a whole and the adapter fully redrawn, so positions captured by
        // earlier binds are rebound to the new content.
        fileInfos = files
        refreshGrid()
    }

    /*登录成功后继续处理选中文件*/
    private val activityLauncher =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only RESULT_OK continues: the selection kept during login is shared, then cleared;
            // any other result leaves the selection as it was.
            if (it.resultCode == Activity.RESULT_OK) {
                onFilesShared(albumViewModel.selectedFiles)
                cancelSelection()
            }
        }


}
