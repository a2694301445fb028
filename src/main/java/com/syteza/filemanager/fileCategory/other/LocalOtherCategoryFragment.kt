/*
 * Shows one file category (audio, APK, archive or other) as a grid of local files and turns
 * bottom-toolbar taps into file actions. The list and the selection live in OtherViewModel, which
 * is shared with the parent fragment. onViewCreated asks it to query the category, then observes
 * the matching LiveData to fill fileInfoList, which backs getItemCount and getItem. It also
 * collects the view model's edit-mode flow while the page is resumed. Selection counts and
 * selected files are read back from the view model per category, and refreshItem uses them to
 * enable or show toolbar items, while each handled toolbar tap is logged through TrackEvents or
 * Tracker before its action runs.
 */
package com.syteza.filemanager.fileCategory.other

import feature.FeatureFlags
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.fileCategory.GridListFragment
import com.syteza.filemanager.latest.util.FileCategoryStats
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.login.launchLogin
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.privacySpace.Status
import com.syteza.filemanager.shortcut.ShortCutManager
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import kotlinx.coroutines.launch
import java.io.File

/**
 * Overrides of GridListFragment that supply items, span count, selection state, sort handling and
 * toolbar actions for a single FileCategory.
 */
class LocalOtherCategoryFragment : GridListFragment() {

    /**
     * Scoped to the parent fragment, so category pages under the same parent share one
     * OtherViewModel instance and its per-category selection; requireParentFragment throws if this
     * fragment is not nested.
     */
    private val viewModel: OtherViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Read by the queries, the sort key, the title and tracking, so it has to be set before any of
     * them run; newInstance and onCreate are the two places that set it.
     */
    private var category by requiredArgument<FileCategory>()

    private lateinit var renameItem: FmBottomBarItem
    private lateinit var detailItem: FmBottomBarItem
    private lateinit var shortCutItem: FmBottomBarItem
    /**
     * Nullable unlike the other items because it is looked up after the unzip entry may have been
     * removed from the toolbar; refreshItem skips all its toolbar updates when this is null.
     */
    private var unZipItem: FmBottomBarItem? = null
    private lateinit var zipItem: FmBottomBarItem
    /**
     * Archive chosen by the unzip action; onPathSelected later extracts it into the folder the
     * user picks.
     */
    private var selectedFilePath: String? = null
    /**
     * Latest successful list for the category, replaced wholesale on each Success and empty until
     * the first one arrives.
     */
    private var fileInfoList: List<FileInfo> = emptyList()

    companion object Factory {
        fun newInstance(category: FileCategory) = LocalOtherCategoryFragment().apply {
            this.category = category
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // As a page of the navigation graph the category comes as its argument "keyCategory".
        (arguments?.getSerializable("keyCategory") as? FileCategory)?.let { category = it }
        // Assigned before super.onCreate, so the argument value is in place before the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun prepareSelection() {
        viewModel.enterEditMode()
    }

    override fun exitSelectMode() {
        viewModel.closeEditMode(category)
    }

    private fun addObserverForListLiveData() {
        // The when has no else branch, so every FileCategory value needs its own LiveData here,
        // and adding a category means adding a branch.
        val liveData: LiveData<Resource<List<FileInfo>>> = when(category) {
            FileCategory.AUDIO -> {
                viewModel.audioLiveData
            }
            FileCategory.APK -> {
                viewModel.apkLiveData
            }
            FileCategory.ZIP -> {
                viewModel.zipLiveData
            }
            FileCategory.OTHER -> {
                viewModel.otherLiveData
            }
        }
        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and a
        // new one is attached with the next view.
        liveData.observe(viewLifecycleOwner) {
            when(it) {
                is Resource.Failure -> {
                }
                is Resource.Loading -> {
                    statusPageFragment.setStatus(Status.LOADING)
                }
                is Resource.Success -> {
                    // A null payload is treated like an empty list: the EMPTY status is shown and
                    // the sort view is hidden.
                    val data = it.data ?: emptyList()
                    if (data.isEmpty()) {
                        statusPageFragment.setStatus(Status.EMPTY)
                        hideSortView()
                    } else {
                        statusPageFragment.setStatus(Status.NONE)
                        showSortView()
                    }
                    // The list is swapped before refreshAdapter, so the adapter reads the new size
                    // and items through getItemCount and getItem.
                    fileInfoList = data
                    gridListView.refreshAdapter()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return fileInfoList.size
    }

    override fun getItem(position: Int): Any {
        // No bounds check: position must be below getItemCount, that is, inside the current
        // fileInfoList.
        return fileInfoList[position]
    }

    override fun getSelectedCount(): Int {
        return viewModel.getSelectedCount(category)
    }

    override fun isSelectAll(): Boolean {
        return viewModel.isAllSelected(category)
    }

    override fun getSpanCount(): Int {
        // Six columns only on a pad in landscape; phones and pads in portrait get four.
        return if (DeviceInfoUtils.isPadByResource(requireContext())) {
            if (requireContext().isLandscape()) {
                6
            } else {
                4
            }
        } else {
            4
        }
    }

    override fun refreshItem(position: Int) {
        super.refreshItem(position)
        // Single-item actions are enabled only when exactly one file is selected; with 0 or 2
        // selected the condition is false.
        renameItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        detailItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        shortCutItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        if (unZipItem != null) {
            // getSelectedCount is tested first, so the selected list is read only when one file is
            // selected. For a file that FileUtils reports as a zip, unzip is enabled on the ZIP
            // page or made visible elsewhere and compress is disabled; any other selection
            // reverses both.
            if (getSelectedCount() == 1 && FileUtils.isZipFile(viewModel.getSelectedFiles(category).first().filePath)) {
                if (category == FileCategory.ZIP) {
                    unZipItem?.isEnabled = true
                } else {
                    unZipItem?.visibility = View.VISIBLE
                }
                zipItem.isEnabled = false
            } else {
                if (category == FileCategory.ZIP) {
                    unZipItem?.isEnabled = false
                } else {
                    unZipItem?.visibility = View.GONE
                }
                zipItem.isEnabled = true
            }
            // The toolbar is refreshed only inside this branch, after the item states have
            // changed.
            bottomToolBar.refresh()
        }
    }

    override fun clearSelection() {
        viewModel.closeEditMode(category)
    }

    override val sortKey: String
        get() {
        // One key per category, for example "LocalOtherCategoryFragment_AUDIO", so each category
        // gets a distinct sort key.
        return "LocalOtherCategoryFragment_${category.name}"
    }

    override fun onAutoBackupResult(dataType: String, resultCode: Int, failList: java.util.ArrayList<String>?) {
        super.onAutoBackupResult(dataType, resultCode, failList)
        // Only results with data type "LOCAL" get handling beyond the base class.
        if (dataType != "LOCAL") return
        // The work is posted to the UI thread and is skipped when activity is null.
        activity?.runOnUiThread {
            clearSelection()
            // Only result code 20027 passes on the paths stored under "LOCAL" in
            // RemoteTaskUtil.taskMap, or an empty list when that entry is missing.
            if (resultCode == 20027) {
                val fileList = RemoteTaskUtil.taskMap["LOCAL"]
                onPathsSelected(fileList ?: emptyList())
            }
        }
    }

    override fun onPathSelected(path: String) {
        super.onPathSelected(path)
        // Copied to a local val so the nullable property can be smart-cast; if no archive was
        // chosen, the picked path is ignored.
        val selectedFilePath = this.selectedFilePath
        if (selectedFilePath != null) {
            unzipFile(selectedFilePath, path)
        }
    }

    override fun onPathsSelected(list: List<String>) {
    }

    override fun onItemOpen(fileInfo: FileInfo, position: Int) {
        // The file is opened through FileOpener with an empty callback, and the open is tracked
        // right after.
        FileOpener.getInstance().openFileSimple(requireActivity(), fileInfo.filePath) { }
        trackOpenFile(fileInfo)
    }

    override fun onSortChanged2(sortType: Sort.SortType, orderType: Sort.OrderType) {
        // Sorting is delegated to the view model for this page's category.
        viewModel.sort(category, sortType, orderType)
    }

    override fun getBottomToolBarLayoutRes(): Int {
        return R.layout.file_category_other_bottom_menu
    }

    override fun onDeleteRequested() {
    }

    /** The block that collects the view model's edit state into this page (observeEditState runs it). */
    internal fun editStateCollector(): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
        viewModel.editModeFlow.collect(EditStateCollector(this@LocalOtherCategoryFragment))
    }

    private fun addObserverForEditStateFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle starts collecting each time the view reaches RESUMED and cancels
            // when it drops below that state, so edit-state updates are handled only while the
            // page is resumed.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.editModeFlow
                    .collect(EditStateCollector(this@LocalOtherCategoryFragment))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Queried only on first creation; after a configuration change the parent-scoped view
        // model still holds the data, and LiveData replays the last value to the new observer.
        if (savedInstanceState == null) {
            viewModel.queryList(category, getSortType(), getSortOrder())
        }
        renameItem = bottomToolBar.getItemById(R.id.toolbar_item_rename)
        detailItem = bottomToolBar.getItemById(R.id.toolbar_item_details)
        zipItem = bottomToolBar.getItemById(R.id.toolbar_item_zip)
        shortCutItem = bottomToolBar.getItemById(R.id.toolbar_item_shortcut)

        // The unzip entry is removed for non-ZIP categories and then looked up again, so unZipItem
        // holds whatever getItemById returns after the removal.
        if (category != FileCategory.ZIP) {
            bottomToolBar.removeItemById(R.id.toolbar_item_unzip)
        }
        unZipItem = bottomToolBar.getItemById(R.id.toolbar_item_unzip)
        val privacySpaceItem: View = bottomToolBar.findViewById(R.id.toolbar_item_privacy_space)
        // The privacy-space entry is hidden or shown from the feature flag each time the view is
        // created.
        if (FeatureFlags.isPrivacyItemHidden()) {
            privacySpaceItem.visibility = View.GONE
        } else {
            privacySpaceItem.visibility = View.VISIBLE
        }

        // Both observers are registered only after the lateinit toolbar items above are assigned,
        // because refreshItem reads them.
        addObserverForListLiveData()

        addObserverForEditStateFlow()
    }

    private fun trackOpenFile(fileInfo: FileInfo) {
        // Holds the extension after the last dot, for example "mp3" for "song.mp3", and is
        // reported as the file type.
        val fileBaseName = File(fileInfo.fileName).extension
        TrackEvents.reportFileOperateClick(
            "open_file",
            "local",
            null,
            category.trackTitle(),
            fileBaseName
        )
    }

    private fun trackMoveToPrivacySpace() {
        Tracker.trackMapEvent("C", "Move_To_Privacy_Space", HashMap<String, String>().apply {
            put("source", "local")
            put("type", "out")
        })
    }

    /**
     * Share, copy and cut report the item count as a string, while details and rename send null in
     * that slot; actions without a branch are not logged.
     */
    private fun trackMenuAction(action: Int, items: List<String>) {
        when (action) {
            R.id.toolbar_item_share -> {
                TrackEvents.reportFileOperateClick(
                    "share_file",
                    "local",
                    items.size.toString(),
                    category.trackTitle(),
                    null
                )
            }

            R.id.toolbar_item_copy -> {
                TrackEvents.reportFileOperateClick(
                    "copy_file",
                    "local",
                    items.size.toString(),
                    category.trackTitle(),
                    null
                )
            }

            R.id.toolbar_item_cut -> {
                TrackEvents.reportFileOperateClick(
                    "cut_file",
                    "local",
                    items.size.toString(),
                    category.trackTitle(),
                    null
                )
            }

            R.id.toolbar_item_details -> {
                TrackEvents.reportFileOperateClick(
                    "attribute_file",
                    "local",
                    null,
                    category.trackTitle(),
                    null
                )
            }

            R.id.toolbar_item_rename -> {
                TrackEvents.reportFileOperateClick(
                    "rename_file",
                    "local",
                    null,
                    category.trackTitle(),
                    null
                )
            }

            R.id.toolbar_item_privacy_space -> {
                trackMoveToPrivacySpace()
            }

            R.id.toolbar_item_upload -> {
                // Upload reports the current path together with per-type counts of the selected
                // paths from FileCategoryStats.
                TrackEvents.reportNetdiskEvent(
                    getCurrentPath(),
                    "Upload",
                    FileCategoryStats.countFileTypesByPath(items).toString(),
                    "",
                    "",
                    "3"
                )
            }

            R.id.toolbar_item_zip -> {
                trackCompress()
            }
        }
    }

    private fun trackPageView() {
        Tracker.trackMapEvent(
            "P",
            category.toLabel(),
            null
        )
    }

    private fun trackConfirmCompress() {
        Tracker.trackMapEvent(
            "C",
            "confirm_compress_file",
            hashMapOf(
                "tab" to "local",
                "info" to category.trackTitle()
            )
        )
    }

    private fun trackCompress() {
        Tracker.trackMapEvent(
            "C",
            "compress_file",
            hashMapOf(
                "tab" to "local",
                "info" to category.trackTitle()
            )
        )
    }

    /**
     * Registered in a property initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires. On RESULT_OK from the login screen, the still-selected
     * files go to cloud selection and the selection is cleared; any other result leaves the
     * selection as it is.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                startCloudSelection(viewModel.getSelectedFiles(category))
                clearSelection()
            }
        }

    override fun onTabChanged(tabBar: FmBottomTabBar, action: Int) {
        // Captured before any branch calls clearSelection, so each action still receives the files
        // that were selected.
        val items = viewModel.getSelectedFiles(category)
        // With a null or empty selection, a toolbar tap does nothing at all, including tracking.
        if (items.isNullOrEmpty()) {
            return
        }
        val itemPaths = items.map { it.filePath }
        if (items.isEmpty()) {
            return
        }
        trackMenuAction(action, itemPaths)
        when (action) {
            R.id.toolbar_item_share -> {
                onFilesTyped(items, "*/*")
            }

            R.id.toolbar_item_copy -> {
                clearSelection()
                onFilesCopied(items)
            }

            R.id.toolbar_item_delete -> {
                clearSelection()
                startFragment(items, javaClass.simpleName, category.trackTitle())
            }

            R.id.toolbar_item_details -> {
                clearSelection()
                deleteFileInfo(items.first())
            }

            R.id.toolbar_item_rename -> {
                sendFileInfo(items.first())
            }

            R.id.toolbar_item_cut -> {
                clearSelection()
                onFilesMoved(items)
            }

            R.id.toolbar_item_unzip -> {
                clearSelection()
                // The archive path is saved before the folder picker opens, and onPathSelected
                // uses it as the source once a destination is chosen.
                selectedFilePath = itemPaths.first()
                startUnzipPathSelect()
            }

            R.id.toolbar_item_privacy_space -> {
                PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())
            }

            R.id.toolbar_item_shortcut -> {
                clearSelection()
                ShortCutManager.pinShortcut(requireActivity(), items.first())
            }

            R.id.toolbar_item_upload -> {
                // When getNetworkType returns -1, only a toast is shown and the selection stays.
                // Logged-in users go straight to cloud selection; others go through login first,
                // and the launcher callback finishes the upload.
                if (getNetworkType() == -1) {
                    ToastUtil.showToast(context, R.string.tip_network_connected)
                    return
                }
                if (LsfWrapper.isLoggedIn()) {
                    clearSelection()
                    startCloudSelection(items)
                } else {
                    launchLogin(launcher)
                }
            }

            R.id.toolbar_item_zip -> {
                clearSelection()
                zipFiles(items)
            }
        }
    }

    override fun onRefresh() {
        trackConfirmCompress()
        // Re-queries the category with the current sort type and order.
        viewModel.queryList(category, getSortType(), getSortOrder())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to the page sets the title again and logs another
        // page view.
        requireActivity().title = category.title(requireContext())
        trackPageView()
    }

    override fun isInlineActionBar(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getSelectedItems(requestType: Int): List<Any>? {
        // Request type 1 asks for the paths of the selected files
        when(requestType) {
            // Any other request type returns null.
            1 -> {
                val result = viewModel.getSelectedFiles(category)
                return result.map { it.filePath }
            }
            else -> return null
        }
    }

}
