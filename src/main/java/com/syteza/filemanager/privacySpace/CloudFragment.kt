/*
 * Shows the private space's cloud files and lets the user browse folders through a stack of
 * PrivacyFileItem entries kept in privacySpaceViewModel under ShowType.CLOUD. The last entry is
 * the current folder, and no entry means the root. Folder taps push an entry, while back and
 * breadcrumb taps pop entries. Each change calls loadList, and results come back through
 * cloudListLiveData into onFolderLoaded, which redraws the path, title and list. Toolbar actions
 * and EventBus events work on the LcgFile of each selected item. Operation results then refresh
 * the list.
 */
package com.syteza.filemanager.privacySpace

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import org.greenrobot.eventbus.Subscribe
import com.syteza.filemanager.R
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.DocPreviewActivity
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.Resource
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CloudFragment : ContentBaseFragment() {

    /**
     * Bound in onViewCreated, so refreshMenu must not run before the view exists.
     */
    private lateinit var renameItem: FmBottomBarItem


    /**
     * An empty title stands for the cloud root; showResult is told it is at the root when no
     * folder item is on the stack.
     */
    private fun onFolderLoaded(resource: Resource<List<PrivacyFileItem>>) {
        val title = privacySpaceViewModel.getLastCloudItem()?.relativePath ?: ""
        showPath(title)
        updateTitle()
        showResult(resource, privacySpaceViewModel.getLastCloudItem() == null)
    }


    /**
     * Returns null when nothing is selected, but returns an empty list when items are selected and
     * none has an lcgFile. Callers need to check both cases.
     */
    private fun getSelectedFiles(): List<LcgFile>? {
        val selectedItems = privacySpaceViewModel.getSelectedItems()
        if (selectedItems.isEmpty()) return null
        val selectedFiles = ArrayList<LcgFile>()
        for (item in selectedItems) {
            val lcgFile = item.lcgFile
            if (lcgFile != null) {
                selectedFiles.add(lcgFile)
            }
        }
        return selectedFiles
    }

    private fun getCurrentFolderId(): String {
        // At the root the id is "-1". Otherwise the top stack entry's model is cast to LcgFile,
        // and its fileId must be non-null.
        val folderId =
            if (privacySpaceViewModel.getLastCloudItem() == null) "-1" else (privacySpaceViewModel.getLastCloudItem()?.model as LcgFile).fileId!!
        return folderId
    }


    override fun getBottomToolBarLayoutRes(): Int = R.layout.fragment_cloud

    override fun getHomePath(): String =
        this.getString(R.string.privacy_space_cloud_title)


    override fun onAutoBackupResult(
        dataType: String,
        resultCode: Int,
        stringArrayList: ArrayList<String>?
    ) {
        super.onAutoBackupResult(dataType, resultCode, stringArrayList)
        // Results for other data types are ignored here after the base class has seen them.
        // Handling is posted to the UI thread, and it is skipped if the fragment has no activity.
        if ("CLOUD" != dataType) {
            return
        }
        activity?.runOnUiThread { onOperationResult(resultCode) }
    }

    override fun onBackPressed(): Boolean {
        // At the root this returns false, so the caller handles back. Otherwise one level is
        // popped and the parent is reloaded, or the root when the stack becomes empty.
        if (privacySpaceViewModel.getLastCloudItem() != null) {

            privacySpaceViewModel.removeLastItem(PrivacySpaceViewModel.ShowType.CLOUD)

            loadList(privacySpaceViewModel.getLastCloudItem())
            val title = privacySpaceViewModel.getLastCloudItem()?.relativePath ?: ""
            showPath(title)
            updateTitle()

            return true
        }
        return false
    }


    override fun handleMovePaths(itemIds: List<String>) {
        privacySpaceViewModel.deleteCloudFiles(itemIds)
    }

    override fun refreshMenu() {
        val size = privacySpaceViewModel.countSelected()
        // Rename is enabled only for exactly one selected item; zero or several disable it.
        renameItem!!.isEnabled = size == 1
    }

    override fun loadList(item: PrivacyFileItem?) {
        // A null item, or one whose model is not an LcgFile, loads the root listing.
        if (item != null && item.model is LcgFile) {
            privacySpaceViewModel.loadListForCloud(item.model as LcgFile)

        } else {
            privacySpaceViewModel.loadListForCloud()

        }
        // 更新路径和查询
        val title = item?.relativePath ?: ""
        showPath(title)
        // At the root the query becomes null, because item is null.
        privacySpaceViewModel.updateQuery(item?.relativePath)

    }

    /**
     * A null path means jump to the root, which is a no-op if already there. Tapping the last
     * breadcrumb index does nothing. Any other index drops every stack entry after it; for
     * example, with 4 entries and index = 1, entries 2 and 3 go.
     */
    override fun navigateTo(path: String?, index: Int) {
        if (path == null) {
            if (this.privacySpaceViewModel.getLastCloudItem() == null) {
                return
            }
            privacySpaceViewModel.clearList(PrivacySpaceViewModel.ShowType.CLOUD)
            loadList()
        } else if (privacySpaceViewModel.getListSize(PrivacySpaceViewModel.ShowType.CLOUD) - 1 == index) {
            return
        } else {
            privacySpaceViewModel.removeItemAt(index + 1, PrivacySpaceViewModel.ShowType.CLOUD)
            loadList(privacySpaceViewModel.getLastCloudItem())
        }
        updateTitle()
    }

    override fun onOperationStart(i: Int, list: Collection<String?>?, path: String?, flag: Boolean) {

    }

    override fun onOperationEnd(i: Int, collection: Collection<String?>?, flag: Boolean) {
    }

    override fun onBottomTabSelected(bar: FmBottomTabBar, rootId: Int) {
        // This repeats getSelectedFiles but keeps an empty list instead of null. With nothing
        // selected, no event is logged and no action runs.
        val selectedItems = privacySpaceViewModel.getSelectedItems()
        if (selectedItems.isEmpty()) return
        val selectedFiles = ArrayList<LcgFile>()
        for (item in selectedItems) {
            val lcgFile = item.lcgFile
            if (lcgFile != null) {
                selectedFiles.add(lcgFile)
            }
        }
        when (rootId) {
            R.id.toolbar_item_more -> {
                TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "move_out")
                startSelectModeActivity()
            }

            R.id.toolbar_item_rename -> {
                TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "rename")
                // Only the first selected file is renamed, which matches refreshMenu enabling
                // rename for a single selection.
                if (selectedFiles.isNotEmpty()) renameFile(fileOperations, null, selectedFiles[0])
            }

            R.id.toolbar_item_download -> {
                TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "download")
                downloadFiles(selectedFiles)
                finishLoading()
            }

            R.id.toolbar_item_delete -> {
                TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "delete")
                moveOutOfSafeBox(null, selectedFiles)
                finishLoading()
            }

            R.id.toolbar_item_move -> {
                TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "move")
                // The selection is recorded for cutting before the path picker opens with the
                // current folder id, so the chosen destination is known later.
                getFileOperations().cut(getSelectedFiles())
                startSafeBoxPathSelect(1, getCurrentFolderId())
                finishLoading()
            }
        }
    }


    private fun downloadFiles(selectFileList: Collection<LcgFile>) {
        startDownLoad(selectFileList, -1, true)
    }

    private fun onOperationResult(resultCode: Int) {
        // For result code 20027, moving files are filtered out of the current list instead of
        // reloading it from the cloud.
        if (resultCode == 20027) {
            privacySpaceViewModel.filterCloudMovingFiles()
        } else {
            refreshList()
        }

    }

    private fun openPreview(bundle: Bundle) {
        val context = requireContext()
        val intent = Intent(context, DocPreviewActivity::class.java)
        intent.putExtras(bundle)
        // The ISPRIVATE extra is added on top of the bundle, which already carries the same key.
        intent.putExtra("ISPRIVATE", true)
        startActivityForResult(intent, 1079)
    }


    override fun onFileClicked(model: PrivacyFileItem, i: Int) {
        // Items without an LcgFile do nothing on click.
        if (model.isLcgFile) {
            TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "open")
            if (model.isImage) {
                val currentFile = model.lcgFile!!
                // Every image in the current list is passed with the tapped one. For example, a
                // list of 2 folders and 3 images gives the viewer those 3 images, starting at the
                // tapped one.
                val allImages =
                    privacySpaceViewModel.currentList.filter { it.isImage }.mapNotNull { it.lcgFile }
                ImageFileJumpManager.openCloudFiles(
                    requireActivity(),
                    allImages,
                    currentFile,
                    true
                )
            } else if (model.isVideo) {
                // launchWhenCreated suspends work while the fragment is below CREATED. Fetching
                // the play URL runs on IO, then opening returns to the main thread.
                lifecycleScope.launchWhenCreated {
                    val file = model.lcgFile!!
                    // The play path is fetched only when the file has no play URL yet.
                    if (file.playUrl.isNullOrEmpty()) {
                        withContext(Dispatchers.IO) {
                            SyncHolder.lcgDisk?.getVideoPlayPath(file)
                        }
                    }
                    // If the media opener reports failure, the video falls back to the document
                    // preview.
                    if (!FileOpener.getInstance()
                            .openMediaOrUrl(requireActivity(), file.playUrl, file.fileName)
                    ) {
                        openDocumentFile(file, "11", true);
                    }
                }
            } else {
                openDocumentFile(model.model as LcgFile, "11", true);
            }

        }
    }

    override fun onFolderClicked(model: PrivacyFileItem) {
        TrackEvents.logPrivacyFileOption(category = "Privacy_Space_File_Option", action = "open")
        // The entry is pushed before loading, so getLastCloudItem, the path and the title all
        // reflect the opened folder.
        privacySpaceViewModel.addItem(PrivacySpaceViewModel.ShowType.CLOUD, model)
        loadList(model)
        updateTitle()
    }

    private fun updateTitle() {
        // The title shows the current folder's name, or the cloud title at the root.
        requireActivity().title =
            privacySpaceViewModel.getLastCloudItem()?.name ?: getString(R.string.privacy_space_title_cloud)
    }

    override fun refreshList() {
        loadList(privacySpaceViewModel.getLastCloudItem())
    }

    override fun onSortChanged(sortType: Sort.SortType, orderType: Sort.OrderType) {
        privacySpaceViewModel.sortCloudList(sortType, orderType)
    }

    override fun openDocumentFile(
        lcgFile: LcgFile,
        source: String?,
        isPrivate: Boolean
    ) {
        val bundle = Bundle()
        // The bundle carries the current path as SOURCE and the file as the parcelable DOC.
        bundle.putString("SOURCE", getCurrentPath())
        bundle.putBoolean("ISPRIVATE", true)
        bundle.putParcelable("DOC", lcgFile)
        openPreview(bundle)
    }


    override fun setupViews() {

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // onFolderLoaded never touches a dead view.
        privacySpaceViewModel.cloudListLiveData.observe(viewLifecycleOwner) {
            onFolderLoaded(it)
        }
    }

    override fun updateUI(type: Int, success: Boolean, files: Collection<LcgFile>?) {
        super.updateUI(type, success, files)
        finishLoading()
        // After any operation, the loading state ends and the current folder is reloaded.
        refreshList()

    }

    @Subscribe
    fun dealMoveOutCloud(eventBusTag: EventBusTag) {
        // Tags are matched by substring, and a null tag matches none of them. For move-out,
        // content must be the target LcgFile folder. The cast and the log happen before the
        // empty-selection check.
        if (eventBusTag.tag.orEmpty().contains("safebox_move_out_cloud")) {
            val selectFileList = getSelectedFiles()
            val targetFolder = eventBusTag.content as LcgFile
            LogUtil.d(
                "CloudFragment",
                "dealMoveOutCloud targetId :" + targetFolder.fileId
            )
            if (selectFileList == null || selectFileList.isEmpty()) return
            // The cast holds because getSelectedFiles builds an ArrayList.
            this.requestTransfer(
                null, null,
                selectFileList as java.util.ArrayList<LcgFile>?, targetFolder.fileId, false
            )
            finishLoading()
        } else if (eventBusTag.tag.orEmpty().contains("safebox_move_sus")) {
            // A successful move or new folder reloads the current folder, and only the move also
            // ends the loading state.
            refreshList()
            finishLoading()
        } else if (eventBusTag.tag.orEmpty().contains("safebox_new__folder_sus")) {
            refreshList()
        }
    }

    override fun onOperationCompleted(i: Int, files: Collection<LcgFile>?, success: Boolean) {
        super.onOperationCompleted(i, files, success)
    }

    override fun getSelectedItems(operationType: Int): List<Any>? {
        // Only operationType 2 yields items: the lcgFile of each checked selected item. Any other
        // type yields null.
        return when (operationType) {
            2 -> privacySpaceViewModel.getSelectedItems().mapNotNull {
                if (it.isChecked) {
                    it.lcgFile
                } else {
                    null
                }
            }


            else -> null
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        renameItem = view.findViewById(R.id.toolbar_item_rename)
    }

    override fun onResume() {
        super.onResume()
        // Marks the shared view model as showing the cloud list each time the fragment resumes.
        privacySpaceViewModel.showType = PrivacySpaceViewModel.ShowType.CLOUD
    }

}
