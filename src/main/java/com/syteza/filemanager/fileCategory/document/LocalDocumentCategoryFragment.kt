/*
 * Shows the local files of one document category in a grid list, hosted inside a parent fragment
 * whose shared DocumentViewModel holds each category's list, selection and edit mode. The category
 * comes in as a fragment argument through newInstance. In onViewCreated the fragment binds the
 * bottom toolbar items, sorts the latest list on first creation, then observes the category's
 * LiveData and, while resumed, the edit-mode flow. The LiveData drives both the status page and
 * fileList, the snapshot the adapter reads. Bottom toolbar taps read the current selection from
 * the view model, log a tracking event, and then run an action from the base class, mostly after
 * clearing the selection.
 */
package com.syteza.filemanager.fileCategory.document

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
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
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import kotlinx.coroutines.launch
import java.io.File

class LocalDocumentCategoryFragment : GridListFragment() {
    /**
     * These three items are looked up in onViewCreated and read in refreshItem, so refreshItem
     * must not run before the view exists, or the lateinit access throws.
     */
    private lateinit var renameItem : FmBottomBarItem
    private lateinit var detailItem : FmBottomBarItem
    private lateinit var shortCutItem : FmBottomBarItem
    /**
     * Scoped to the parent fragment, so every category fragment under the same parent shares one
     * instance and passes its own category to reach its own selection and list state.
     */
    private val documentViewModel by viewModels<DocumentViewModel>({requireParentFragment()})
    /**
     * Set once by newInstance through the requiredArgument delegate, and read by almost every
     * method to pick this category's state in the shared view model.
     */
    private var category :DocCategory by requiredArgument()
    /**
     * Holds the latest successful list. getItemCount and getItem index into it, so it is replaced
     * only just before refreshAdapter, which keeps the adapter and the list in step.
     */
    private var fileList = listOf<FileInfo>()

    companion object{
        fun newInstance(category: DocCategory):LocalDocumentCategoryFragment{
            return LocalDocumentCategoryFragment().apply { this.category=category }
        }
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires. A result other than RESULT_OK leaves the
     * selection as it is. On OK the selection is read again from the view model, cleared, and then
     * shared.
     */
    private val fileSelectLauncher =
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult().let {
            registerForActivityResult(it) { result ->
                if (result.resultCode != Activity.RESULT_OK) {
                    return@registerForActivityResult
                }
                val selectedFiles: List<FileInfo> = documentViewModel.getSelectedFiles(category)
                clearSelection()
                onFilesShared(selectedFiles)
            }
        }
    override fun isInlineActionBar(): Boolean = false
    /**
     * Only a selection of exactly one file yields its path. Any other count, zero included,
     * returns null.
     */
    override fun getSelectedItems(count: Int): List<Any>? = if (count == 1) {
        documentViewModel.getSelectedFiles(category).map {v-> v.filePath }
    } else {
        null
    }
    override fun isSelectAll(): Boolean = documentViewModel.isAllSelected(category)
    override fun getSelectedCount(): Int = documentViewModel.getSelectedCount(category)
    override fun refreshItem(count: Int) {
        super.refreshItem(count)
        // Each of the three items is enabled only when exactly one file is selected: a count of 0
        // disables it, 1 enables it, and 2 or more disables it.
        renameItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        detailItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        shortCutItem.isEnabled = getSelectedCount() <= 1 && getSelectedCount() != 0
        LogUtil.d("jdoe", "category: $category")
    }
    override fun getBottomToolBarLayoutRes(): Int = R.menu.menu_document_bottom
    override fun onPathsSelected(paths: List<String>) =Unit
    /**
     * Only the "LOCAL" type gets extra handling, posted to the UI thread. The cast yields null
     * when taskMap has no "LOCAL" entry, and orEmpty turns that null into an empty list.
     */
    override fun onAutoBackupResult(type: String, code: Int, paths: java.util.ArrayList<String>?) {
        super.onAutoBackupResult(type, code, paths)
        when (type) {
            "LOCAL" -> {
                activity?.runOnUiThread {
                    clearSelection()
                    if (code == 20027) {
                        val documentPaths = RemoteTaskUtil.taskMap["LOCAL"] as java.util.ArrayList<String>?
                        onPathsSelected(documentPaths.orEmpty())
                    }
                }
            }
        }
    }
    override fun exitSelectMode() {
        documentViewModel.toggleSelectAll(category)
    }
    /**
     * The selection is read before anything else. With nothing selected the tap is ignored and no
     * tracking event is sent.
     */
    override fun onTabChanged(parent: FmBottomTabBar, id: Int) {
        val files = documentViewModel.getSelectedFiles(category)
        val paths = files.map { v -> v.filePath }
        if (files.isEmpty()) {
            return
        }
        reportToolbarAction(id, paths)
        when (id) {
            R.id.bc_copy -> {
                clearSelection()
                onFilesCopied(files)
            }
            R.id.bc_cut -> {
                clearSelection()
                onFilesMoved(files)
            }
            R.id.bc_paste -> {
                clearSelection()
                startFragment(files, LocalDocumentCategoryFragment::class.java.simpleName, "doc")
            }
            R.id.toolbar_item_details -> {
                clearSelection()
                deleteFileInfo(files.first())
            }
            R.id.bc_upload -> {
                // A network type of -1 counts as disconnected. The method shows a toast and
                // returns before the login check, so the selection stays.
                if (getNetworkType() == -1) {
                    ToastUtil.showToast(
                        context,
                        com.syteza.filemanager.R.string.network_disconnect_cannot_share_to
                    )
                    return
                }
                // The selection is kept through the login check, so the login result path reads
                // it from the view model and clears it then.
                if (LsfWrapper.isLoggedIn()) {
                    clearSelection()
                    onFilesShared(files)
                } else {
                    launchLogin(fileSelectLauncher)
                }
            }
            R.id.bc_packfile -> {
                clearSelection()
                zipFiles(files)
            }
            // Pins only the first file. refreshItem enables this item only when one file is
            // selected, so in that case first is the whole selection.
            R.id.toolbar_item_shortcut -> {
                clearSelection()
                ShortCutManager.pinShortcut(requireActivity(), files.first())
            }
            // The selection is neither cleared nor passed on. Only the activity and its launcher
            // go to the helper.
            R.id.bc_privacy -> PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(),getActivityLauncher())
            R.id.toolbar_item_rename -> sendFileInfo(files.first())
            // Sends with a wildcard MIME type and, unlike most branches, keeps the selection.
            R.id.bc_more_send -> onFilesTyped(files,"*/*")
        }
    }
    /**
     * Sorting is applied to this category's list only, through the shared view model.
     */
    override fun onSortChanged2(sortType: Sort.SortType, orderType: Sort.OrderType) {
        documentViewModel.sort(category, sortType, orderType)
    }

    override fun onDeleteRequested() = Unit

    override fun onRefresh() {
        reportConfirmCompress()
    }
    /**
     * Example: a pad in landscape gets 6 columns, while a pad in portrait or any phone gets 4.
     */
    override fun getSpanCount(): Int {
        return if (DeviceInfoUtils.isPadByResource(requireContext()) && requireContext().isLandscape()) 6 else 4

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun getItemCount(): Int {
        return fileList.size
    }
    override fun getItem(position: Int): Any {
        return fileList[position]
    }
    override fun clearSelection() {
        documentViewModel.closeEditMode(category)
    }

    override fun onResume() {
        super.onResume()
        trackPageView()
    }

    /**
     * The key includes the category name, for example "LocalDocumentCategoryFragment_PDF", so each
     * category keeps its own saved sort.
     */
    override val sortKey: String get() ="LocalDocumentCategoryFragment_"+category.name
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renameItem = bottomToolBar.getItemById(R.id.toolbar_item_rename)
        detailItem = bottomToolBar.getItemById(R.id.toolbar_item_details)
        shortCutItem = bottomToolBar.getItemById(R.id.toolbar_item_shortcut)

        // Runs only on first creation and only for LATEST. After recreation savedInstanceState is
        // non-null and the view model already holds the sorted list.
        if (savedInstanceState==null&&category== DocCategory.LATEST){
            documentViewModel.sortLatest(getSortType(), getSortOrder())
        }
        observeListLiveData()
        observeEditState()
    }

    /**
     * The open is reported before the file opener runs, and the opener's completion callback is
     * empty.
     */
    override fun onItemOpen(fileInfo: FileInfo, position: Int) {
        reportOpenFile(fileInfo)
        FileOpener.getInstance().openFileSimple(requireActivity(),fileInfo.filePath){}
    }

    override fun prepareSelection() {
        documentViewModel.enterEditMode()
    }
    /**
     * Tied to viewLifecycleOwner, so the observer goes away with the view. A Success with null
     * data is treated as empty: the EMPTY status, the sort view hidden, and fileList still
     * replaced so the grid clears.
     */
    private fun observeListLiveData(){
        val liveData = getListLiveData(category)
        liveData.observe(viewLifecycleOwner){resource->
            if (resource is Resource.Failure) {
                statusPageFragment.setStatus(Status.ERROR)
            } else if (resource is Resource.Loading) {
                statusPageFragment.setStatus(Status.LOADING)
            } else if (resource is Resource.Success) {
                val data = resource.data ?: emptyList<FileInfo>()
                if (data.isEmpty()) {
                    statusPageFragment.setStatus(Status.EMPTY)
                    hideSortView()
                } else {
                    statusPageFragment.setStatus(Status.NONE)
                    showSortView()
                }
                fileList = data
                gridListView.refreshAdapter()
            }
        }
    }
    /**
     * repeatOnLifecycle restarts collection on each resume and cancels it when the fragment drops
     * below RESUMED. StateCollector gets this fragment to apply each edit-mode state.
     */
    private fun observeEditState(){
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                documentViewModel.getEditModeFlow().collect(StateCollector(this@LocalDocumentCategoryFragment))
            }
        }
    }
    /**
     * The when is exhaustive over DocCategory, so adding an enum constant requires a new branch
     * here.
     */
    private fun getListLiveData(category: DocCategory): LiveData<Resource<List<FileInfo>>>{
        return when(category){
            DocCategory.LATEST->documentViewModel.getLatestLiveData()
            DocCategory.EXCEL->documentViewModel.getExcelLiveData()
            DocCategory.WORD->documentViewModel.getWordLiveData()
            DocCategory.PPT->documentViewModel.getPptLiveData()
            DocCategory.PDF->documentViewModel.getPdfLiveData()
            DocCategory.OTHER->documentViewModel.getOtherLiveData()
        }
    }

    private fun trackPageView() {
        Tracker.trackEvent(
            "P",
            "Document",
            hashMapOf("fomat" to category.toTrackKey())
        )
    }

    private fun reportConfirmCompress() {
        Tracker.trackEvent("C","confirm_compress_file",hashMapOf("tab" to "local","info" to "document"))
    }
    private fun reportCompress() {
        Tracker.trackEvent("C","compress_file",hashMapOf("tab" to "local","info" to "document"))
    }
    private fun reportMoveToPrivacySpace() {
        val map = HashMap<String, String>()
        map["source"] = "local"
        map["type"] = "out"
        Tracker.trackEvent("C","Move_To_Privacy_Space",map)
    }
    private fun reportOpenFile(fileInfo: FileInfo) {
        // invariantSeparatorsPath writes the path with '/' separators, so the reported path has
        // the same form on every platform.
        val filePath = File(fileInfo.filePath).invariantSeparatorsPath
        TrackEvents.reportFileOperateClick("open_file", "local", null, "doc", filePath)

    }
    /**
     * Only the listed ids send an event. Paste and shortcut send none, and upload logs the count
     * of file types among the selected paths rather than the number of files.
     */
    private fun reportToolbarAction(itemId: Int, paths: List<String>) {
        when (itemId) {
            R.id.bc_more_send -> TrackEvents.reportFileOperateClick("share_file", "local", paths.size.toString(), "doc", null)
            R.id.bc_copy -> TrackEvents.reportFileOperateClick("copy_file", "local", paths.size.toString(), "doc", null)
            R.id.bc_cut -> TrackEvents.reportFileOperateClick("cut_file", "local", paths.size.toString(), "doc", null)
            R.id.bc_upload -> TrackEvents.logFourteenFields(getCurrentPath(), "Upload", FileCategoryStats.countFileTypesByPath(paths).toString(), "", "", "3")
            R.id.toolbar_item_details -> TrackEvents.reportFileOperateClick("attribute_file", "local", null, "doc", null)
            R.id.toolbar_item_rename -> TrackEvents.reportFileOperateClick("rename_file", "local", null, "doc", null)
            R.id.bc_privacy-> reportMoveToPrivacySpace()
            R.id.bc_packfile-> reportCompress()
        }
    }
}
