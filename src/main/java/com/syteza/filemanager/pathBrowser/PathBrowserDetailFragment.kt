/*
 * Shows the contents of one storage folder as a list or grid and handles browsing, opening files
 * and bottom-toolbar actions on the selection. Folder contents come from a PathBrowserViewModel
 * scoped to the parent fragment: observeFiles copies each fileList result into items, refreshes
 * the adapter and sets the status page, and the bind methods read items by position. Opening a
 * folder saves the scroll position, routes Android/data paths through handleFileClick and its
 * permission dialog, and otherwise calls loadDirectory. For Android/data, a picker result arrives
 * in fileAccessLauncher, which reloads the folder kept in the view model's currentFile. Selection
 * mode follows the view model's loading LiveData, and onViewCreated must finish before any bind or
 * refreshItem call because the toolbar items and focusManager are lateinit.
 */
package com.syteza.filemanager.pathBrowser

import com.syteza.filemanager.search.request.RequestModel
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.controller.FileOperationDialogFragment
import com.syteza.filemanager.controller.FolderNames
import com.syteza.filemanager.controller.KeyRegistry
import com.syteza.filemanager.fileCategory.GridListFragment
import com.syteza.filemanager.latest.util.FileCategoryStats
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.login.launchLogin
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.privacySpace.Status
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.shortcut.ShortCutManager
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.storageimpl.RecycleFileScanner
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.PathGlideModel
import com.syteza.filemanager.utils.RecyclerViewRecoverPositionManager
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.GridListAdapterDefaultDelegate
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import app.dialog.DialogBuilderProxy
import java.io.File
import kotlin.properties.Delegates
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import loader.TextTagLoader

class PathBrowserDetailFragment : GridListFragment(), PathBrowserView {

    /**
     * Assigns type right after construction; type must be set before mViewModel is first read,
     * because the lazy view model is built with it.
     */
    companion object Factory {
        fun create(type: PathBrowserType): PathBrowserDetailFragment {
            return PathBrowserDetailFragment().apply { this.type = type }
        }
    }

    /**
     * Read when the view model is created, to choose the tracking area strings ("local" only for
     * EXTERNAL), and to pick the delete message for OTG or SD card.
     */
    var type: PathBrowserType by requiredArgument()

    /**
     * Delegates.notNull throws if this is read before it is assigned. It is assigned in
     * onViewCreated and setShowHiddenAndRefresh, and bindFileAttributes reads it when it shows
     * sizes or child counts.
     */
    private var isShowHiddenFile by Delegates.notNull<Boolean>()


    /**
     * Scoped to the parent fragment, so fragments under the same parent share one instance. The
     * type, hidden-file preference and sortKey are passed as creation parameters, and
     * requireParentFragment throws if this fragment has no parent.
     */
    private val mViewModel: PathBrowserViewModel by lazy {
        requireParentFragment().getViewModel<PathBrowserViewModel> {
            parametersOf(type, readShowHiddenPreference(), sortKey)
        }
    }

    /**
     * Scoped to this fragment and built for the EMMC storage; provideStorageViewModel hands it
     * out.
     */
    private val storageViewModel: StorageViewModel by lazy {
        getViewModel<StorageViewModel> { parametersOf(IStorage.Name.EMMC) }
    }

    /**
     * This and the next four toolbar items are looked up in onViewCreated, and refreshItem enables
     * or hides them from the selection count.
     */
    private lateinit var renameItem: FmBottomBarItem

    private lateinit var detailItem: FmBottomBarItem

    private lateinit var unzipItem: FmBottomBarItem

    private lateinit var zipItem: FmBottomBarItem

    private lateinit var shortCutItem: FmBottomBarItem

    /**
     * Called with the folder being entered after its load has started. It may be null, in which
     * case nobody is told.
     */
    private var selectListener: ((FileInfo) -> Unit)? = null

    /**
     * Set after copy or cut. onResume consumes it once to leave selection mode.
     */
    private var needRefresh = false

    /**
     * The last list received from the view model, read by getItem, getItemCount and every bind. It
     * is emptied before each load so rows from the previous folder are not shown while the next
     * one loads.
     */
    private var items: List<FileInfo> = emptyList()

    /**
     * Stores scroll positions keyed by a FileInfo that carries only the folder path. openDirectory
     * saves the position of the folder being left, and observeFiles restores it when openPath
     * asked for it.
     */
    private lateinit var focusManager: RecyclerViewRecoverPositionManager<FileInfo>

    /**
     * Set by openPath and cleared by the next Success result after the position is restored, so
     * only loads started by openPath restore scrolling.
     */
    private var pendingFocus = false


    /**
     * Archive path picked for unzip in onTabChanged. onPathSelected later unzips it into the
     * destination the user chooses.
     */
    private var pendingSourcePath: String? = null

    /**
     * Lazy because requireActivity only works once the fragment is attached; it is first used by
     * the touch listener set up in onViewCreated.
     */
    private val fileTransferManager by lazy { FileTransferManager(requireActivity(), this, this) }

    /**
     * Registered as a property so it exists before the fragment starts, as the Activity Result API
     * requires. On RESULT_OK it persists the granted URI permission, schedules the Android/data
     * sync and reloads currentFile, which handleFileClick stored before showing the dialog. The
     * authorize result is tracked for both outcomes.
     */
    private val fileAccessLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            AndroidDataAccess.persistPickedUriPermission(requireActivity(), result)
            FileIndexDBManager.getInstance(ContextUtil.getContext()).scheduleAndroidDataSync()
            ToastUtils.showToastMessage(requireContext(), getString(R.string.authorization_data_success))
            mViewModel.currentFile?.let {
                mViewModel.loadPath(it.filePath)
                selectListener?.invoke(it)
                // The package scan runs only on API 33 and above, for the folder that was just
                // authorized.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    RecycleFileScanner.scanPackage(it.filePath)
                }
            }
            // Same index loads as the already-permitted branch of handleFileClick, run only when
            // AI search is enabled.
            if (RequestModel.isSearchAiEnable()) {
                LocFileDBManager.getInstance().loadNoMediaFiles()
                VectorFileDataManager.getInstance().scheduleAndroidDataLoad()
            }
        }
        trackAuthorizeResult(result.resultCode == Activity.RESULT_OK)
    }

    /**
     * Used by launchLogin during upload; after a successful login it shares whatever the view
     * model reports as selected at that moment.
     */
    private val refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) onFilesShared(mViewModel.getSelectedFiles())
    }


    /**
     * Selection mode is driven by the view model's loading LiveData (see observeSelection). This
     * method and clearSelection call hideLoading, and prepareSelection calls showLoading.
     */
    private fun exitSelectionMode() {
        mViewModel.hideLoading()
    }

    /**
     * Previewable images open with the whole items list so the viewer can move between them. Other
     * files open by path with an empty callback, and the open is tracked only for paths under
     * Android/data.
     */
    private fun openFileInfo(fileInfo: FileInfo?, position: Int) {
        if (fileInfo == null) return
        if (ImageFileJumpManager.isPreviewable(LocalFileItem(fileInfo))) {
            ImageFileJumpManager.openLocalFileList(requireActivity(), items, fileInfo)
        } else {
            FileOpener.getInstance().openFileSimple(activity, fileInfo.filePath) { }
        }
        if (AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) trackOpenFile()
    }

    /**
     * Uses the first key in KeyRegistry as a path and scrolls to its row. It does nothing when the
     * registry is empty or the path is not in the current list (index -1).
     */
    private fun scrollToSelectedItem() {
        val firstItem = KeyRegistry.firstKey()
        if (!firstItem.isPresent) return
        val index = mViewModel.indexOfFile(firstItem.get() as String)
        if (index == -1) return
        gridListView.layoutManager?.scrollToPosition(index)
    }

    /**
     * The position is saved under the folder being left, before handleFileClick can take over
     * Android/data paths. Ordinary folders reset documentFile to null because they are not read
     * through the document tree.
     */
    private fun openDirectory(fileInfo: FileInfo) {
        focusManager.savePosition(FileInfo().apply { filePath = mViewModel.currentPath })
        if (handleFileClick(fileInfo)) return
        mViewModel.documentFile = null
        loadDirectory(fileInfo)
        selectListener?.invoke(fileInfo)
    }

    /**
     * Generic empty page. The detail is blanked and the reload action hidden, so content left by
     * showLimitedAccess does not carry over.
     */
    private fun showEmptyState() {
        ResourcesCompat.getDrawable(resources, R.drawable.file_info_location_storage_icon, null)?.let {
            statusPageFragment.setEmptyImage(it)
        }
        statusPageFragment.setEmptyTitle(getString(R.string.no_file))
        statusPageFragment.setEmptyDetail("")
        statusPageFragment.setReloadVisible(false)
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnSelectListener(listener: (FileInfo) -> Unit) {
        this.selectListener = listener
    }

    private fun trackAuthorizeResult(granted: Boolean) {
        // The result is reported as "T" when access was granted and "F" otherwise.
        val result = if (granted) "T" else "F"
        Tracker.trackMapEvent("R", "Android_Data_Authorize", hashMapOf("result" to result))
    }

    /**
     * opt is the toolbar item id. Ids not listed here, such as zip, unzip or shortcut, leave
     * option unset, and then no event is sent.
     */
    private fun trackFileOption(num: Int, opt: Int) {
        val map = HashMap<String, String>()
        map["num"] = num.toString()
        when (opt) {
            R.id.toolbar_item_rename -> map["option"] = "rename"
            R.id.toolbar_item_details -> map["option"] = "detail"
            R.id.toolbar_item_share -> map["option"] = "share"
            R.id.toolbar_item_delete -> map["option"] = "delete"
            R.id.toolbar_item_upload -> map["option"] = "upload"
            R.id.toolbar_item_copy -> map["option"] = "copy"
            R.id.toolbar_item_cut -> map["option"] = "cut"
        }
        if (map["option"] != null) {
            Tracker.trackMapEvent("C", "android_data_file_option", map)
        }
    }

    /**
     * Sent for a single opened file, so num is always "1".
     */
    private fun trackOpenFile() {
        val map = HashMap<String, String>()
        map["num"] = "1"
        map["option"] = "open"
        Tracker.trackMapEvent("C", "android_data_file_option", map)
    }

    private fun trackAndroidDataVisit() {
        Tracker.trackMapEvent("P", "Android_Data", null)
    }

    private fun trackMoveToPrivacySpace() {
        Tracker.trackMapEvent("C", "Move_To_Privacy_Space", hashMapOf("source" to "local", "type" to "out"))
    }

    /**
     * EXTERNAL browsing reports "local" for both areas; other types report "exstorage" and an
     * empty user area. Upload reports counts of file types instead of a plain count, and ids
     * without a branch, such as delete or unzip, send nothing here.
     */
    private fun trackBottomAction(opt: Int, paths: List<String>) {
        val headArea = if (type is PathBrowserType.EXTERNAL) "local" else "exstorage"
        val usrArea = if (type is PathBrowserType.EXTERNAL) "local" else ""
        when (opt) {
            R.id.toolbar_item_rename -> TrackEvents.reportFileOperateClick("rename_file", headArea, null, usrArea, null)
            R.id.toolbar_item_details -> TrackEvents.reportFileOperateClick("attribute_file", headArea, null, usrArea, null)
            R.id.toolbar_item_share -> TrackEvents.reportFileOperateClick("share_file", headArea, paths.size.toString(), usrArea, null)
            R.id.toolbar_item_upload -> TrackEvents.logFourteenFields(getCurrentPath(), "Upload", FileCategoryStats.countFileTypesByPath(paths).toString(), "", "", "3")
            R.id.toolbar_item_copy -> TrackEvents.reportFileOperateClick("copy_file", headArea, paths.size.toString(), usrArea, null)
            R.id.toolbar_item_cut -> TrackEvents.reportFileOperateClick("cut_file", headArea, paths.size.toString(), usrArea, null)
            R.id.toolbar_item_zip -> trackCompress()
            R.id.toolbar_item_move_privacy_map -> trackMoveToPrivacySpace()
        }
    }

    /**
     * Uses the same area pair as trackBottomAction; onRefresh calls this.
     */
    private fun trackConfirmCompress() {
        val headArea = if (type is PathBrowserType.EXTERNAL) "local" else "exstorage"
        val usrArea = if (type is PathBrowserType.EXTERNAL) "local" else ""
        Tracker.trackMapEvent("C", "confirm_compress_file", hashMapOf("tab" to headArea, "info" to usrArea))
    }

    /**
     * Called from trackBottomAction when the zip item is tapped.
     */
    private fun trackCompress() {
        val headArea = if (type is PathBrowserType.EXTERNAL) "local" else "exstorage"
        val usrArea = if (type is PathBrowserType.EXTERNAL) "local" else ""
        Tracker.trackMapEvent("C", "compress_file", hashMapOf("tab" to headArea, "info" to usrArea))
    }

    /**
     * Only EXTERNAL browsing shows a description. Folders show the name FolderNames gives them and
     * stay hidden when that name is null or empty; APK files hand their path to TextTagLoader.
     */
    private fun bindFileDescription(itemView: TextView, fileInfo: FileInfo) {
        // The view is reset first because recycled holders keep the previous item's text,
        // visibility and label tag. Only the branches below make it visible again.
        itemView.visibility = View.GONE
        itemView.text = ""
        itemView.tag = null
        if (type is PathBrowserType.EXTERNAL) {
            if (fileInfo.isDir) {
                val folderName = FolderNames.getFolderName(itemView.context, fileInfo.filePath, null)
                itemView.visibility = if (folderName.isNullOrEmpty()) View.GONE else View.VISIBLE
                itemView.text = folderName
            } else if (FileUtils.isApkFile(fileInfo.filePath)) {
                // The tag, cleared above, is set by TextTagLoader; the loader is started for this
                // path and the view stays hidden for now.
                if (itemView.tag != null) {
                    itemView.text = itemView.tag.toString()
                    itemView.visibility = View.VISIBLE
                } else {
                    TextTagLoader(itemView).execute(*arrayOf(fileInfo.filePath))
                }
            }
        }
    }

    /**
     * A thumbnail is shown only for direct children of the Android/data folder, keyed by the last
     * path segment; for example, ".../Android/data/com.example.app" loads
     * PathGlideModel("com.example.app"). Glide is cleared first so a recycled view does not show
     * an earlier item's image.
     */
    private fun bindThumbnail(itemView: ImageView, fileInfo: FileInfo) {
        itemView.visibility = View.GONE
        val parentFile = File(fileInfo.filePath).parentFile
        itemView.context?.let { Glide.with(it).clear(itemView) }
        if (parentFile != null && parentFile.path == AndroidDataAccess.getAndroidDataPath()) {
            val filePath = Uri.parse(fileInfo.filePath).lastPathSegment
            val pathGlideModel = filePath?.let { PathGlideModel(it) }
            if (pathGlideModel != null) {
                itemView.visibility = View.VISIBLE
                GlideUtils.withContext(itemView.context).load(pathGlideModel).into(itemView)
            }
        }
    }

    /**
     * Only an explicit false shows the placeholder text; any other value shows the size or child
     * count, counted with isShowHiddenFile.
     */
    private fun bindFileAttributes(textView: TextView, item: FileInfo) {
        if (item.selected == false) {
            textView.text = getString(R.string.file_caculating)
        } else {
            FileAdditionUtil.bindFileSizeOrSubFileCount(textView.context, item, textView, isShowHiddenFile)
        }
    }

    /**
     * Folders load the default icon first, and a special folder icon, if FolderNames has one, then
     * replaces it on the same view. Files get a thumbnail here only when they are images or videos
     * under Android/data, loaded through their content URI; other files are not touched here.
     */
    private fun bindFileIcon(itemView: ImageView, model: FileInfo) {
        if (model.isDir) {
            Glide.with(itemView).load(R.drawable.ic_folder_en).error(R.drawable.ic_folder_en).into(itemView)
            if (FolderNames.hasFolderIcon(model.filePath)) {
                Glide.with(itemView).load(FolderNames.getFolderIconRes(model.filePath))
                    .error(FolderNames.getFolderIconRes(model.filePath)).into(itemView)
            }
        } else {
            if (AndroidDataAccess.isAndroidDataPath(model.filePath) && (FileUtils.isImageFile(model.filePath) || FileUtils.isVideoFile(model.filePath))) {
                Glide.with(itemView).load(AndroidDataAccess.toUri(model.filePath)).into(itemView)
            }
        }
    }


    /**
     * Observed with viewLifecycleOwner, so the observer goes away with the view. true enters edit
     * mode and false leaves it.
     */
    private fun observeSelection() {
        mViewModel.loading.observe(viewLifecycleOwner) {
            if (it) enterEditMode() else exitEditMode()
        }
    }

    private fun observeFiles() {
        mViewModel.fileList.observe(viewLifecycleOwner) { resource ->
            when (resource) {
                is Resource.Failure -> {
                    // On failure the list is emptied and the adapter refreshed, so stale rows are
                    // not left under the empty page.
                    items = emptyList()
                    gridListView.refreshAdapter()
                    statusPageFragment.setStatus(Status.EMPTY)
                    hideSortView()
                    showEmptyState()
                }
                is Resource.Loading -> {
                    statusPageFragment.setStatus(Status.LOADING)
                }
                is Resource.Success -> {
                    // A null payload is treated as an empty folder.
                    items = resource.data as List<FileInfo>? ?: emptyList()
                    gridListView.refreshAdapter()
                    if (items.isEmpty()) {
                        statusPageFragment.setStatus(Status.EMPTY)
                        hideSortView()
                    } else {
                        statusPageFragment.setStatus(Status.NONE)
                        showSortView()
                    }
                    // firstLoad is set on every success; onOperationStart and onOperationEnd clear
                    // it before they call reloadFiles.
                    mViewModel.firstLoad = true
                    scrollToSelectedItem()
                    // Restores the scroll position only for loads started by openPath, keyed by
                    // the folder now shown.
                    if (pendingFocus) {
                        focusManager.restorePosition(FileInfo().apply { filePath = mViewModel.currentPath })
                        pendingFocus = false
                    }
                    // An empty Android/data root on a device that uses DocumentsUI gets the
                    // limited-access page with its reload action; every other result, empty or
                    // not, sets the generic empty content.
                    if (items.isEmpty() && AndroidDataAccess.isAndroidDataRoot(mViewModel.currentPath)
                        && AndroidDataAccess.shouldUseDocumentsUi()) {
                        showLimitedAccess()
                    } else {
                        showEmptyState()
                    }
                }
            }
        }
    }

    /**
     * Makes the reload button visible so the action set in dealOpenDocumentsUIAction can be
     * reached; tablet layouts get their own detail text.
     */
    private fun showLimitedAccess() {
        ResourcesCompat.getDrawable(resources, R.drawable.android_data_select, null)?.let {
            statusPageFragment.setEmptyImage(it)
        }
        statusPageFragment.setEmptyTitle(getString(R.string.limited_access))
        val detail = if (Devices.layoutPad(requireContext())) {
            getString(R.string.android_data_limited_access_detail_pad)
        } else {
            getString(R.string.android_data_limited_access_detail)
        }
        statusPageFragment.setEmptyDetail(detail)
        statusPageFragment.setReloadVisible(true)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Every touch is passed to the transfer manager. Returning false leaves scrolling and
        // clicks to the RecyclerView.
        gridListView.setOnTouchListener { v, event ->
            fileTransferManager.setTouchEvent(event)
            false
        }
    }

    /**
     * The name is highlighted only when KeyRegistry is not empty and contains this exact path;
     * otherwise the normal color is used. Nothing is set when the fragment has no context.
     */
    private fun applyNameColor(itemView: TextView, fileInfo: FileInfo) {
        if (KeyRegistry.isEmpty()) {
            (context?.resources)?.let { itemView.setTextColor(it.getColor(R.color.text_adapter_text_color, null)) }
        } else if (KeyRegistry.contains(fileInfo.filePath)) {
            (context?.resources)?.let { itemView.setTextColor(it.getColor(R.color.text_adapter_text_hightlight_color, null)) }
        } else {
            (context?.resources)?.let { itemView.setTextColor(it.getColor(R.color.text_adapter_text_color, null)) }
        }
    }

    /**
     * Set once in onViewCreated; the button shows only while showLimitedAccess has made reload
     * visible.
     */
    private fun dealOpenDocumentsUIAction() {
        statusPageFragment.setEmptyActionListener {
            AndroidDataAccess.openInDocumentsUi(requireActivity())
        }
    }

    /**
     * isForward defaults to true and is passed on to the view model unchanged; no call here passes
     * false.
     */
    private fun loadDirectory(fileInfo: FileInfo, isForward: Boolean = true) {
        items = emptyList()
        gridListView.refreshAdapter()
        mViewModel.loadPath(fileInfo.filePath, isForward)
    }

    /**
     * Used when jumping to an Android/data path while browsing by document tree. It climbs from
     * the current document's parent until it finds a folder named like the path's last segment.
     * For example, from ".../com.app/files/cache" with path ".../com.app/files", the first parent
     * "files" matches. If no ancestor matches, the walk ends on a null node and documentFile is
     * kept. If the path has no last segment, the direct parent is used.
     */
    private fun navigateToParent(path: String) {
        if (mViewModel.documentFile != null && AndroidDataAccess.isAndroidDataPath(path)) {
            val currentDocFile = mViewModel.documentFile!!
            var nextParent: DocumentFile? = currentDocFile.parentFile
            if (nextParent != null) {
                val currentSegment = Uri.parse(path).lastPathSegment
                var nextParentName = nextParent.name
                // Walk up the document tree until reaching the folder named like the path's last segment
                if (currentSegment != null && nextParentName != null) {
                    while (nextParentName != null && nextParentName != currentSegment) {
                        nextParent = nextParent!!.parentFile
                        nextParentName = nextParent?.name
                    }
                }
                if (nextParent != null && nextParent != mViewModel.documentFile) {
                    mViewModel.documentFile = nextParent
                }
            }
        }
    }

    /**
     * pendingFocus is set before loading so the Success for this load restores the saved scroll
     * position. The listener receives a FileInfo built only from the path and its last name
     * component.
     */
    fun openPath(path: String) {
        pendingFocus = true
        navigateToParent(path)
        loadDirectory(FileInfo().apply { filePath = path })
        selectListener?.invoke(FileInfo().apply { filePath = path; fileName = File(path).name })
    }

    /**
     * Rename, details and shortcut are enabled only when exactly one item is selected. Unzip
     * appears, and zip is disabled, only when that single item is a zip file. For example, with
     * two items selected rename is disabled, unzip is hidden and zip is enabled.
     */
    override fun refreshItem(index: Int) {
        super.refreshItem(index)
        renameItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        detailItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        shortCutItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        if (getSelectedCount() == 1 && FileUtils.isZipFile(mViewModel.getSelectedFiles().first().filePath)) {
            unzipItem.visibility = View.VISIBLE
            zipItem.isEnabled = false
        } else {
            unzipItem.visibility = View.GONE
            zipItem.isEnabled = true
        }
        bottomToolBar.refresh()
    }

    /**
     * Read from the application context, so it works before the fragment is attached. It returns
     * false when the setting was never stored.
     */
    private fun readShowHiddenPreference(): Boolean {
        return ContextUtil.getContext()
            .getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE)
            .getBoolean("Perference.Setting.ShowHidden", false)
    }

    /**
     * Returns false for paths outside Android/data so openDirectory continues normally; every
     * Android/data path returns true. At the Android/data root, API 33+ loads directly, while API
     * 30 to 32 checks permission and otherwise stores currentFile and shows the dialog. Below API
     * 30 a click on the root is only tracked. Package folders need a per-package permission, and
     * deeper folders are read through the FileInfo's documentFile.
     */
    private fun handleFileClick(fileInfo: FileInfo): Boolean {
        if (!AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) return false
        mViewModel.documentFile = null
        if (fileInfo.filePath == AndroidDataAccess.getAndroidDataPath()) {
            trackAndroidDataVisit()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                loadDirectory(fileInfo)
                selectListener?.invoke(fileInfo)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!AndroidDataAccess.hasAndroidDataPermission(requireContext())) {
                    mViewModel.currentFile = fileInfo
                    showAndroidDataAuthDialog(null)
                } else {
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).scheduleAndroidDataSync()
                    if (RequestModel.isSearchAiEnable()) {
                        LocFileDBManager.getInstance().loadNoMediaFiles()
                        VectorFileDataManager.getInstance().scheduleAndroidDataLoad()
                    }
                    loadDirectory(fileInfo)
                    selectListener?.invoke(fileInfo)
                }
            }
        } else if (AndroidDataAccess.isPackageDirectory(fileInfo.filePath)) {
            if (!AndroidDataAccess.hasPackagePermission(requireContext(), fileInfo.fileName)) {
                mViewModel.currentFile = fileInfo
                showAndroidDataAuthDialog(fileInfo.fileName)
            } else {
                loadDirectory(fileInfo)
                selectListener?.invoke(fileInfo)
            }
        } else {
            mViewModel.documentFile = fileInfo.documentFile
            loadDirectory(fileInfo)
            selectListener?.invoke(fileInfo)
        }
        return true
    }

    /**
     * A null packageName asks for the whole Android/data tree; otherwise the picker targets that
     * package and the hint text gets "/" plus the package name. Both pickers report back to
     * fileAccessLauncher. The dialog view is tracked on every show.
     */
    private fun showAndroidDataAuthDialog(packageName: String?) {
        Tracker.trackMapEvent("P", "Android_Data_Authorize", null)
        val builder = DialogBuilderProxy(requireContext())
        builder.setTitle(getString(R.string.android_data_auth_title))
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.dialog_android_data, null)
        dialogView.findViewById<TextView>(R.id.tv_hint_android_data).text =
            Html.fromHtml(getString(R.string.authorization_data_hint, packageName?.let { "/$it" } ?: ""), 0)
        builder.setView(dialogView)

        val dialog = builder.setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                if (packageName == null) {
                    AndroidDataAccess.launchAndroidDataTreePicker(requireContext(), fileAccessLauncher)
                } else {
                    AndroidDataAccess.launchPackageDocumentPicker(requireContext(), packageName, fileAccessLauncher)
                }
                dialog.dismiss()
            }
            .show()

        dialog.window?.setGravity(Gravity.CENTER)
    }

    /**
     * The host activity must be a BaseActivity; the cast throws for any other activity.
     */
    override fun exitEditMode() {
        super.exitEditMode()
        activity?.let { (it as BaseActivity).setCustomActionModeView(false) }
    }

    override fun enterEditMode() {
        super.enterEditMode()
        activity?.let { (it as BaseActivity).setCustomActionModeView(true) }
    }

    /**
     * Indexes items directly, so a stale position past the end throws.
     */
    override fun getItem(position: Int): Any = items[position]

    override fun isSelectAll(): Boolean = mViewModel.isNoneSelected()

    /**
     * Only "LOCAL" results are handled, and on the UI thread. For op code 20027, the paths stored
     * under "LOCAL" in RemoteTaskUtil.taskMap are removed from the list; a missing entry removes
     * nothing.
     */
    override fun onAutoBackupResult(dataType: String, opCode: Int, removeList: ArrayList<String>?) {
        super.onAutoBackupResult(dataType, opCode, removeList)
        if (dataType != "LOCAL") return
        activity?.runOnUiThread {
            clearSelection()
            if (opCode == 20027) {
                val list = RemoteTaskUtil.taskMap["LOCAL"] as ArrayList<String>?
                onPathsSelected(list ?: emptyList())
            }
        }
    }

    /**
     * When an unzip is pending, the chosen path is the destination for pendingSourcePath.
     */
    override fun onPathSelected(path: String) {
        super.onPathSelected(path)
        pendingSourcePath?.let { oldPath ->
            unzipFile(oldPath, path)
        }
    }

    /**
     * index is the tapped toolbar item id. It returns before any tracking when nothing is
     * selected, then copies the selection into the shared FileUtils.fileInfos list. Most actions
     * clear the selection first; move to privacy space, rename and share keep it.
     */
    override fun onTabChanged(tabBar: FmBottomTabBar, index: Int) {
        val selectedFiles = mViewModel.getSelectedFiles()
        val filePaths = ArrayList<String>(selectedFiles.size)
        selectedFiles.forEach {
            filePaths.add(it.filePath)
        }
        if (selectedFiles.isEmpty()) return
        trackBottomAction(index, filePaths)
        if (AndroidDataAccess.isAndroidDataPath(mViewModel.currentPath)) {
            trackFileOption(filePaths.size, index)
        }
        FileUtils.fileInfos.clear()
        FileUtils.fileInfos.addAll(selectedFiles)
        when (index) {
            R.id.toolbar_item_copy -> {
                clearSelection()
                onFilesCopied(selectedFiles)
                needRefresh = true
            }
            R.id.toolbar_item_cut -> {
                clearSelection()
                onFilesMoved(selectedFiles)
                needRefresh = true
            }
            R.id.toolbar_item_delete -> {
                clearSelection()
                // OTG and SD card get singular or plural delete messages; other types pass 0.
                val deleteId = when (type) {
                    is PathBrowserType.OTG -> if (selectedFiles.size > 1) R.string.dlg_delete_selected_otg_msg
                    else R.string.dlg_delete_otg_msg
                    is PathBrowserType.SDCARD -> if (selectedFiles.size > 1) R.string.dlg_delete_selected_sdcard_msg
                    else R.string.dlg_delete_sdcard_msg
                    else -> 0
                }
                deleteFilesAndCheck(selectedFiles, null, null, javaClass.simpleName, type.description(), false, false, deleteId)
            }
            R.id.toolbar_item_upload -> {
                // Without a network, the toast is shown and the method returns with the selection
                // still in place.
                if (getNetworkType() == -1) {
                    ToastUtils.showToast(context, R.string.network_not_available)
                    return
                }
                clearSelection()
                // A user who is not logged in goes to login first, and refreshLauncher shares
                // after a successful login.
                if (!LsfWrapper.isLoggedIn()) {
                    launchLogin(refreshLauncher)
                } else {
                    onFilesShared(selectedFiles)
                }
            }
            R.id.toolbar_item_zip -> {
                clearSelection()
                zipFiles(selectedFiles)
            }
            R.id.toolbar_item_unzip -> {
                clearSelection()
                // Only the first selected path is kept as the archive to unzip.
                pendingSourcePath = filePaths.first()
                startUnzipPathSelect()
            }
            R.id.toolbar_item_shortcut -> {
                clearSelection()
                ShortCutManager.pinShortcut(requireActivity(), selectedFiles.first())
            }
            R.id.toolbar_item_move_privacy_map -> {
                PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())
            }
            R.id.toolbar_item_details -> {
                clearSelection()
                deleteFileInfo(selectedFiles.first())
            }
            R.id.toolbar_item_rename -> {
                sendFileInfo(selectedFiles.first())
            }
            R.id.toolbar_item_share -> {
                onFilesTyped(selectedFiles, "*/*")
            }
            else -> Unit
        }
    }

    /**
     * Updates both this fragment's flag, used when binding sizes, and the view model's filter.
     */
    fun setShowHiddenAndRefresh(shouldShow: Boolean) {
        isShowHiddenFile = shouldShow
        mViewModel.setShowHidden(shouldShow)
    }

    /**
     * Also passed to the view model factory, so it must stay stable across instances.
     */
    override val sortKey: String
        get() = "PathBrowserDetailFragment"

    override fun onPathsSelected(list: List<String>) {
        mViewModel.removeFiles(list)
    }

    override fun exitSelectMode() {
        mViewModel.toggleSelectAll()
    }

    override fun getFileInfos(): List<FileInfo> = mViewModel.getSelectedFiles()

    /**
     * While dragging is allowed, only an item already marked isLocked starts a transfer. Otherwise
     * the item is marked, and its row and the toolbar state are refreshed before the superclass
     * handles the selection.
     */
    override fun onItemSelected(position: Int) {
        if (fileTransferManager.isDragAllowed()) {
            if (items[position].isLocked) fileTransferManager.startTransfer(position)
        } else {
            items[position].isLocked = true
            gridListView.refreshItem(position)
            refreshItem(position)
            super.onItemSelected(position)
        }
    }

    override fun onSortChanged2(sortType: Sort.SortType, orderType: Sort.OrderType) {
        mViewModel.sort(sortType, orderType)
    }

    /**
     * For op 22, the list is reloaded only when the first path does not start with
     * "/storage/emulated"; null or empty paths reload nothing.
     */
    override fun onOperationStart(op: Int, paths: Collection<String?>?, targetPath: String?, ignoreDupFiles: Boolean) {
        if (op == 22) {
            LogUtil.d("LocalFragment", "onExComplete try_newfolder error. Still need refresh: $paths", true)
            if (paths != null && paths.isNotEmpty()) {
                val first = paths.first()
                if (first?.startsWith("/storage/emulated") != true) {
                    mViewModel.firstLoad = false
                    reloadFiles()
                }
            }
        }
    }

    /**
     * Op 22 always reloads at the end, with firstLoad cleared first.
     */
    override fun onOperationEnd(op: Int, paths: Collection<String?>?, isDismissed: Boolean) {
        super.onOperationEnd(op, paths, isDismissed)
        if (op == 22) {
            mViewModel.firstLoad = false
            reloadFiles()
        }
    }

    /**
     * Passes the current path to openFilePath.
     */
    fun refreshCurrentPath() {
        openFilePath(mViewModel.currentPath)
    }

    override fun onDeleteRequested() = reloadFiles()

    override fun provideStorageViewModel(): StorageViewModel = storageViewModel

    /**
     * Only tracks the compress confirmation.
     */
    override fun onRefresh() {
        trackConfirmCompress()
    }

    override fun onItemClick(position: Int) {
        // Clicks are ignored while the Android/data root is shown.
        if (AndroidDataAccess.isAndroidDataRoot(mViewModel.currentPath)) return
        super.onItemClick(position)
    }

    override fun getItemImageViews(position: Int): Pair<ImageView, ImageView>? {
        // Returns null when the row is not laid out or uses another holder type.
        val holder = gridListView.findViewHolderForAdapterPosition(position)
        return when (holder) {
            is GridListAdapterDefaultDelegate.ListItemViewHolder -> Pair(holder.fileIcon, holder.cover)
            is GridListAdapterDefaultDelegate.GridItemViewHolder -> Pair(holder.fileIcon, holder.cover)
            else -> null
        }
    }

    /**
     * Tablets use 6 columns in landscape and 4 in portrait; phones always use 4.
     */
    override fun getSpanCount(): Int {
        val column = if (DeviceInfoUtils.isPadByResource(requireContext())) {
            if (requireContext().isLandscape()) 6 else 4
        } else 4
        return column
    }

    override fun getItemCount(): Int = items.size

    override fun getBottomToolBarLayoutRes(): Int = R.layout.fm_bottom_browser_tab_bar

    fun reloadFiles() {
        mViewModel.reload()
    }

    override fun getSelectedCount(): Int {
        return mViewModel.countSelected()
    }

    override fun clearSelection() {
        mViewModel.hideLoading()
    }

    /**
     * Resets operations only when the "dialog_tag" fragment is a FileOperationDialogFragment;
     * otherwise it does nothing.
     */
    fun dismissOperationDialog() {
        when (val dialog = childFragmentManager.findFragmentByTag("dialog_tag")) {
            is FileOperationDialogFragment -> dialog.resetOperations()
        }
    }

    override fun isInlineActionBar(): Boolean = false

    /**
     * The cast assumes list mode's holder type. The arrow shows only for folders and only outside
     * selection mode.
     */
    override fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.bindListViewHolder(holder, position)
        val item = items[position]
        (holder as GridListAdapterDefaultDelegate.ListItemViewHolder).let { itemHolder ->
            applyNameColor(itemHolder.fileName, item)
            bindFileIcon(itemHolder.fileIcon, item)
            bindThumbnail(itemHolder.appIcon, item)
            bindFileDescription(itemHolder.commentView, item)
            itemHolder.arrowIcon.visibility = if (item.isDir && !isSelectionMode) View.VISIBLE else View.GONE
            bindFileAttributes(itemHolder.fileInfoView, item)
            FileAdditionUtil.setFileModifiedTimeText(itemHolder.fileIcon.context, item, itemHolder.modifiedTimeView, false)
        }
    }

    /**
     * Grid binding skips the arrow and passes true for the grid time format.
     */
    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.bindGridViewHolder(holder, position)
        val item = items[position]
        (holder as GridListAdapterDefaultDelegate.GridItemViewHolder).let { itemHolder ->
            applyNameColor(itemHolder.fileName, item)
            bindFileIcon(itemHolder.fileIcon, item)
            bindThumbnail(itemHolder.appIcon, item)
            bindFileDescription(itemHolder.commentView, item)
            bindFileAttributes(itemHolder.fileInfoView, item)
            FileAdditionUtil.setFileModifiedTimeText(itemHolder.fileIcon.context, item, itemHolder.modifiedTimeView, true)
        }
    }

    override fun onItemOpen(fileInfo: FileInfo, position: Int) {
        if (fileInfo.isDir) openDirectory(fileInfo) else openFileInfo(fileInfo, position)
    }

    /**
     * Only type 1 yields data, as the selected paths; any other type returns null.
     */
    override fun getSelectedItems(type: Int): List<Any>? {
        return if (type == 1) {
            mViewModel.getSelectedFiles().map { it.filePath }
        } else null
    }

    override fun prepareSelection() {
        // Selection is refused at the Android/data root with a hint toast.
        if (AndroidDataAccess.isAndroidDataRoot(mViewModel.currentPath)) {
            ToastUtils.showToastMessage(context, getString(R.string.myfile_blace_swipe_hint))
            return
        }
        mViewModel.showLoading()
    }

    override fun onResume() {
        super.onResume()
        // Runs only after a copy or cut started from this fragment, and then only once.
        if (needRefresh) {
            exitSelectionMode()
            needRefresh = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // isShowHiddenFile and the lateinit toolbar items are assigned before the observers are
        // attached, because the observers can trigger binds and refreshItem as soon as data
        // arrives.
        super.onViewCreated(view, savedInstanceState)
        setupTouchListener()
        isShowHiddenFile = readShowHiddenPreference()
        renameItem = bottomToolBar.getItemById(R.id.toolbar_item_rename)
        detailItem = bottomToolBar.getItemById(R.id.toolbar_item_details)
        unzipItem = bottomToolBar.getItemById(R.id.toolbar_item_unzip)
        zipItem = bottomToolBar.getItemById(R.id.toolbar_item_zip)
        shortCutItem = bottomToolBar.getItemById(R.id.toolbar_item_shortcut)
        focusManager = RecyclerViewRecoverPositionManager(gridListView)
        observeFiles()
        observeSelection()
        dealOpenDocumentsUIAction()
    }
}
