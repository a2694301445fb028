/*
 * Shows the local section of a privacy space as a list you browse one folder at a time. It relies
 * on privacySpaceViewModel, which keeps a stack of opened folder items for the LOCAL show type.
 * Folder clicks push onto that stack, while back presses and breadcrumb navigation pop it; each
 * change calls loadList, which asks the view model to load that folder and shows its path. The
 * observed localListLiveData then redraws the path, the title and the list. Opening a non-image
 * file shows a loading dialog and asks a separate StorageViewModel to decrypt it; the decrypt-flow
 * collector then closes the dialog and picks a viewer by file type.
 */
package com.syteza.filemanager.privacySpace

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.common.LoadingDialogFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class LocalFragment : ContentBaseFragment() {

    /**
     * Assigned in onViewCreated before the decrypt observer starts, and used only to decrypt files
     * and receive the results.
     */
    private lateinit var mViewModel: StorageViewModel

    private var resultDelegate: OpFragmentResultDelegate? = null
    /**
     * Set when the image viewer is launched, so that onResume reloads the list once on return and
     * then clears the flag.
     */
    private var needsRefresh = false

    /**
     * Any broadcast matching the filter registered in registerRenameReceiver reloads whatever
     * folder is currently open.
     */
    private val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshList()
        }
    }

    /**
     * Bound in onViewCreated; refreshMenu enables it only when exactly one item is selected.
     */
    private lateinit var renameItem: FmBottomBarItem

    /**
     * Runs once per view from onViewCreated and is scoped to viewLifecycleOwner, so collection
     * ends with the view. Each DecryptFileInfo emitted after onFileClicked calls getDecryptFile is
     * passed to openDecryptedFile.
     */
    private fun addObserverForDecryptFile() {
        // 在 STARTED 状态时收集，低于 STARTED 时取消收集，回到 STARTED 时重新开始
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mViewModel.getDecryptFlowState().collect { result ->
                    openDecryptedFile(result)
                }
            }
        }
    }

    /**
     * Returns null instead of an empty list when nothing is selected. Selected items without
     * secretFileInfo are dropped, and a null sFilePath makes the !! throw.
     */
    private fun getSelectedFilePaths(): java.util.ArrayList<String>? {
        val selectedData = privacySpaceViewModel.getSelectedItems()
        if (selectedData.isEmpty()) return null
        val fileList = selectedData.mapNotNull { it.secretFileInfo }
        val result = fileList.map { it.sFilePath!! }
        return ArrayList(result)
    }

    /**
     * Starting folder for the safe box path picker: the open folder's path, or the safe box root
     * path when the stack is empty.
     */
    private fun getCurrentEncodePath(): String{
        val encodePath = if (privacySpaceViewModel.getLastLocalItem() == null){
            SafeBoxOperate.getInstance().encodePath
        }else{
            (privacySpaceViewModel.getLastLocalItem()?.model as SecretFileInfo).sFilePath!!
        }
        return encodePath
    }

    /**
     * Clears the loading dialog shown in onFileClicked before anything else, so it closes even
     * when the decrypted file is missing and nothing is opened.
     */
    private fun openDecryptedFile(decryptInfo: StorageViewModel.DecryptFileInfo) {
        dismissLoading()
        val decryptFile = decryptInfo.decryptFile

        if(decryptFile != null && decryptFile.exists()) {
            // The type is checked on the decrypted path. Videos go to the secret video player,
            // PDFs to the secret PDF viewer, and everything else to the generic opener.
            if (FileUtils.isVideoFile(decryptFile.path)) {
                ImageFileJumpManager.playSecretVideo(activity, decryptInfo.secretFileInfo, decryptFile.path)
            }else if (FileUtils.isPdfFile(decryptFile.path)) {
                FileUtils.openSecretPdfFile(activity, decryptFile.path, decryptInfo.secretFileInfo)
            }else{
                FileOpener.getInstance().openFileSimple(activity, decryptFile.path, null)
            }
        }
    }

    /**
     * Paired with the unregister call in onDestroyView, so the receiver lives only as long as the
     * view.
     */
    private fun registerRenameReceiver() {
        requireContext().registerReceiver(
            refreshReceiver,
            IntentFilter("RENAME_FILE_NAME_FROM_OTHER_PAGE")
        )
    }

    /**
     * Paths the base class reports as moved are removed from the local list through the view
     * model.
     */
    override fun handleMovePaths(itemIds: List<String>) {
        privacySpaceViewModel.deleteLocalFiles(itemIds)
    }

    override fun getBottomToolBarLayoutRes(): Int = R.layout.privacyspace_local_content_v2

    override fun getHomePath(): String {
        return getString(R.string.privacy_space_local_title)
    }

    override fun onAutoBackupResult(
        dataType: String,
        operationType: Int,
        fileList: ArrayList<String>?
    ) {
        super.onAutoBackupResult(dataType, operationType, fileList)
        // Only the "LOCAL" data type gets extra handling, posted through runOnUiThread because it
        // reloads or filters the list; if activity is null the result is dropped.
        when (dataType) {
            "LOCAL" -> {
                activity?.runOnUiThread {
                    handleRenameResult(operationType)
                }
            }
        }
    }

    private fun handleRenameResult(operationType: Int) {
        // Operation type 20027 filters moving files out of the current list without reloading; any
        // other type reloads the open folder.
        if (operationType == 20027) {
            privacySpaceViewModel.filterLocalMovingFiles()
        } else {
            refreshList()
        }
    }

    /**
     * Returns true after popping a folder so the host skips its own back handling, and false at
     * the root. For example, a stack of [A, B] becomes [A], A's contents load, and A's relative
     * path is shown.
     */
    override fun onBackPressed(): Boolean {
        var handled = false
        if (privacySpaceViewModel.getLastLocalItem() != null) {
            privacySpaceViewModel.removeLastItem(PrivacySpaceViewModel.ShowType.LOCAL)
            loadList(privacySpaceViewModel.getLastLocalItem())
            val currentPath = privacySpaceViewModel.getLastLocalItem()?.relativePath ?: ""
            showPath(currentPath)
            updateTitle()
            handled = true
        }
        return handled
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {}

    override fun refreshMenu() {
        // A count of 0 or of two or more disables rename.
        val count = privacySpaceViewModel.countSelected()
        renameItem.isEnabled = count == 1
    }

    /**
     * A null model means the root: it loads with a null secretFileInfo, shows an empty path and
     * updates the query with null.
     */
    override fun loadList(model: PrivacyFileItem?) {
        privacySpaceViewModel.loadListForLocal(model?.secretFileInfo)
        val currentPath = model?.relativePath ?: ""
        showPath(currentPath)
        privacySpaceViewModel.updateQuery(model?.relativePath)
    }

    /**
     * A null path means jump to the root; this does nothing if the stack is already empty, and
     * otherwise clears it. With a path, index is the breadcrumb position. With a stack size of 3,
     * index 2 returns early because it is already open; a lower index passes index + 1 to
     * removeItemAt and loads the new last item.
     */
    override fun navigateTo(path: String?, index: Int) {
        if (path == null) {
            if (privacySpaceViewModel.getLastLocalItem() == null) return
            privacySpaceViewModel.clearList(PrivacySpaceViewModel.ShowType.LOCAL)
            loadList()
        } else {
            if (privacySpaceViewModel.getListSize(PrivacySpaceViewModel.ShowType.LOCAL) - 1 == index) {
                return
            }

            privacySpaceViewModel.removeItemAt(index + 1, PrivacySpaceViewModel.ShowType.LOCAL)
            loadList(privacySpaceViewModel.getLastLocalItem())
        }
        updateTitle()
    }

    override fun onOperationStart(
        type: Int,
        mapping: Collection<String?>?,
        destPath: String?,
        renameOnDuplicate: Boolean
    ) {}

    override fun onOperationEnd(
        type: Int,
        mapping: Collection<String?>?,
        aborted: Boolean
    ) {
        // The loading dialog closes for every operation, aborted or not; types 11, 14, 22 and 23
        // also clear the clipboard and reload.
        finishLoading()
        when (type) {
            11,
            14,
            22,
            23 -> {
                FilesClipboard.getInstance()?.clear()
                refreshList()
            }
        }
    }

    /**
     * With nothing selected, this returns before the login check. Items without secretFileInfo are
     * left out of fileList.
     */
    override fun onBottomTabSelected(bar: FmBottomTabBar, itemId: Int) {
        val selectedItems = privacySpaceViewModel.getSelectedItems()
        if (selectedItems.isEmpty()) {
            return
        }
        val fileList = selectedItems
            .mapNotNull { it.secretFileInfo }

        val userId = LsfWrapper.resolveUserId()
        // A missing login, an empty user id or the id "0" shows a toast and stops before any
        // action runs.
        if (!LsfWrapper.isLoggedIn() ||
            userId.isNullOrEmpty() ||
            userId == "0")
        {
            ToastUtils.showToastMessage(context, getString(R.string.safe_login_failed_txt))
            return
        }


        when (itemId) {
            R.id.toolbar_item_delete -> {
                TrackEvents.logFileOption(
                    attrType = "Privacy_Space_File_Option",
                    attrValue = "delete"
                )
                // Delete is carried out through moveOutOfSafeBox with a null second argument.
                moveOutOfSafeBox(fileList, null)
                finishLoading()
            }

            R.id.toolbar_item_rename -> {
                TrackEvents.logFileOption(
                    attrType = "Privacy_Space_File_Option",
                    attrValue = "rename"
                )
                // Rename is only enabled when exactly one item is selected (see
                // refreshMenu), so the first entry is the target.
                if (fileList.isNotEmpty()) renameFile(fileOperations, fileList[0], null)

            }

            R.id.toolbar_item_move -> {
                TrackEvents.logFileOption(
                    attrType = "Privacy_Space_File_Option",
                    attrValue = "move"
                )
                // The selected paths go on the cut clipboard before the picker opens, starting
                // from the current folder. selectedList is non-null here because the empty case
                // returned earlier.
                val selectedList = getSelectedFilePaths()
                fileOperations.cutFiles(selectedList)
                startSafeBoxPathSelect(0, getCurrentEncodePath())
                finishLoading()

            }

            R.id.toolbar_item_move_out -> {
                TrackEvents.logFileOption(
                    attrType = "Privacy_Space_File_Option",
                    attrValue = "move_out"
                )
                // The chosen destination arrives later as a "safebox_move_out_local" event handled
                // in dealMoveLocal.
                startMoveOutPathSelect()
            }

        }


    }

    override fun onFileClicked(model: PrivacyFileItem, position: Int) {
        TrackEvents.logFileOption(
            attrType = "Privacy_Space_File_Option",
            attrValue = "open"
        )

        // Images open in a viewer with every image of the current list, so the user can page
        // through them; needsRefresh makes onResume reload afterwards.
        if (model.isImage) {
            val currentList = privacySpaceViewModel.currentList

            val fileList = currentList
                .filter { it.isImage }
                .mapNotNull { it.secretFileInfo }

            ImageFileJumpManager.openSecretFiles(
                requireActivity(),
                fileList,
                model.secretFileInfo!!
            )
            needsRefresh = true
        } else {
            val secretFileInfo = model.secretFileInfo
            if (secretFileInfo != null) {
                // The dialog cannot be cancelled and stays open until openDecryptedFile dismisses
                // it after the decrypt result arrives.
                showDialogFragment(
                    LoadingDialogFragment(),
                    TipDialogHost.Builder()
                        .setMessageText(getString(R.string.open_file_txt))
                        .setCancelable(false)
                        .build()
                )
                mViewModel.getDecryptFile(secretFileInfo)
            } else {
                LogUtil.e("localFragment", "open file model.filename ${model}.fileName secretFileInfo is null")
            }
        }

    }

    /**
     * Pushes the folder before loading and updating the title, because both read the top of the
     * stack.
     */
    override fun onFolderClicked(model: PrivacyFileItem) {

        TrackEvents.logFileOption(
            attrType = "Privacy_Space_File_Option",
            attrValue = "open"
        )

        privacySpaceViewModel.addItem(PrivacySpaceViewModel.ShowType.LOCAL, model)
        loadList(model)
        updateTitle()
    }

    /**
     * Reloads the top of the stack, or the root when the stack is empty.
     */
    override fun refreshList() {
        loadList(privacySpaceViewModel.getLastLocalItem())
    }

    override fun onSortChanged(sortType: Sort.SortType, orderType: Sort.OrderType) {
        privacySpaceViewModel.sortLocalList(sortType, orderType)
    }

    /**
     * EventBus subscriber that matches tags by prefix, with a null tag treated as empty. For a
     * move-out, content must be the destination path String; an empty destination or an empty
     * selection returns without a transfer.
     */
    @Subscribe
    fun dealMoveLocal(eventBusTag: EventBusTag) {
        if (eventBusTag.tag.orEmpty().startsWith("safebox_move_out_local")) {
            val selectedList = getSelectedFilePaths()
            val destinationPath = eventBusTag.content as String
            if (destinationPath.isEmpty() || selectedList == null || selectedList.isEmpty()) {
                return
            }
            requestTransfer(selectedList, destinationPath, null, null, false)
            finishLoading()
        }else if (eventBusTag.tag.orEmpty().startsWith("safebox_move_sus")){
            refreshList()
            finishLoading()
        }else if (eventBusTag.tag.orEmpty().startsWith("safebox_new__folder_sus")){
            refreshList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // renameItem and mViewModel are assigned before the observer and receiver start, since
        // both are lateinit.
        renameItem = view.findViewById(R.id.toolbar_item_rename)
        // onFragmentResult forwards results here, and the delegate reloads the list when it
        // finishes handling one.
        resultDelegate = OpFragmentResultDelegate(fileOperations) {
            refreshList()
        }
        // StorageViewModel is bound to the EMMC storage and is used here only to decrypt files for
        // opening; list state lives in privacySpaceViewModel.
        mViewModel = getViewModel(StorageViewModel::class) { parametersOf(IStorage.Name.EMMC) }
        addObserverForDecryptFile()

        registerRenameReceiver()
    }

    override fun setupViews() {
        // isRoot is true when the stack is empty, and is passed to showResult together with the
        // state.
        privacySpaceViewModel.localListLiveData.observe(viewLifecycleOwner) { appState ->
            refreshFromState(appState,privacySpaceViewModel.getLastLocalItem() == null)
        }
    }

    /**
     * Only type 1 returns anything: the absolute paths of checked selected items, skipping nulls.
     * Every other type returns null.
     */
    override fun getSelectedItems(type: Int): List<Any>? {
        return when (type) {
            1 -> privacySpaceViewModel.getSelectedItems()
                .filter { it.isChecked }
                .mapNotNull { it.absolutePath }
            else -> null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(refreshReceiver)
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        resultDelegate?.onFragmentResult(requestKey, result)
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so the shared view model knows the local section is the visible one.
        privacySpaceViewModel.showType = PrivacySpaceViewModel.ShowType.LOCAL
        if (needsRefresh) {
            refreshList()
            needsRefresh = false
        }
    }

    /**
     * Uses the name of the folder on top of the stack, or the app name at the root.
     */
    private fun updateTitle() {
        requireActivity().title =
            privacySpaceViewModel.getLastLocalItem()?.name ?: getString(R.string.safebox_app_name)
    }

    /**
     * Path and title come from the top of the stack before the list state is shown.
     */
    private fun refreshFromState(state: Resource<List<PrivacyFileItem>>, isRoot: Boolean) {
        val currentPath = privacySpaceViewModel.getLastLocalItem()?.relativePath ?: ""
        
        showPath(currentPath)
        updateTitle()
        showResult(state, isRoot)
    }

}
