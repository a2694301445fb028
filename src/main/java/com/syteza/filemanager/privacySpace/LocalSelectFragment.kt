/*
 * Lets the user pick a safe-box folder as the paste target for the entries held in FilesClipboard,
 * listing folders under the LOCAL show type. The folder stack lives in navigationViewModel.
 * navigateTo asks it to load a folder and updates the search hint and query. The localListLiveData
 * observer then hides clipboard entries and hands the list to buildFileListView. The paste tab
 * pastes into currentPath unless that equals the "other_path" argument. The outcome arrives
 * through onFileAction or onOperationResult, and both can finish the activity.
 */
package com.syteza.filemanager.privacySpace

import android.os.Bundle
import android.util.Log
import android.view.View
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class LocalSelectFragment : ContentBaseSelectPathFragment() {

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Read from the "other_path" argument in onCreate. While it is null the paste tab does
     * nothing, and pasting into a folder whose path string equals it is refused.
     */
    private var otherPath: String? = null
    private  lateinit var storageViewModel: StorageViewModel

    /**
     * Built in onViewCreated around fileOperation. Fragment results that arrive before then are
     * dropped by the safe call in onFragmentResult.
     */
    private var resultDelegate: OpFragmentResultDelegate? = null

    /**
     * Fetched once, when the fragment is constructed. Its paths filter the listing, and it is
     * cleared in onDestroy.
     */
    private val clipboard: FilesClipboard? = FilesClipboard.getInstance()

    companion object {
        private const val TAG = "LocalSelectFragment"
    }

    // Its own JVM name: NStorageDetailFragment.getCurrentPath() is the statistics page name.
    @get:JvmName("getSelectFolderPath")
    val currentPath: String
        get() {
            // With no folder open the safe box root path is used; otherwise the last item's
            // model must be a SecretFileInfo with a non-null sFilePath, or the cast or !!
            // throws.
            return if (navigationViewModel.getLastLocalItem() == null) {
                SafeBoxOperate.getInstance().encodePath
            } else (navigationViewModel.getLastLocalItem()?.model as SecretFileInfo).sFilePath!!
        }

    /**
     * Reloads whatever folder is on top of the stack; a null top reloads the root.
     */
    override fun refreshCurrentPath() {
        navigateTo(navigationViewModel.getLastLocalItem())
    }

    override fun reloadCurrent() {
        navigateTo(navigationViewModel.getLastLocalItem())
    }

    override fun observeViewModel() {
        // The observer is tied to viewLifecycleOwner, so it stops delivering once the view is
        // destroyed.
        navigationViewModel.localListLiveData.observe(viewLifecycleOwner) { resource ->
            handleFileList(
                resource
            )
        }
    }

    private fun handleFileList(res: Resource<List<PrivacyFileItem>>) {
        // The hint uses the top item's relativePath, or "" at the root or when that path is null.
        val localUnencodeLocalQuery = when {
            navigationViewModel.getLastLocalItem() != null ->
                navigationViewModel.getLastLocalItem()?.relativePath ?: ""

            else -> ""
        }
        updateSearchHint(localUnencodeLocalQuery)

        // A result that is not a Success, or has null data, still reaches buildFileListView with
        // its own res, just with an empty list.
        val fileList: MutableList<PrivacyFileItem?> = when {
            res is Resource.Success && res.data != null ->
                // hide the entries that are currently waiting in the clipboard
                if (clipboard != null && clipboard.paths?.isNotEmpty() == true) {
                    val filteredList: MutableList<PrivacyFileItem?> = mutableListOf()
                    // Matching is exact string equality on filePath. For example, with clipboard
                    // paths {"/a/x"} and items "/a/x" and "/a/y", only "/a/y" is kept.
                    for (secretFileInfo in res.data
                            .orEmpty()) {
                        if (!clipboard.paths
                                .contains((secretFileInfo as PrivacyFileItem).filePath)
                        ) {
                            filteredList.add(secretFileInfo)
                        }
                    }
                    filteredList
                } else {
                    res.data.orEmpty()
                        .toMutableList<PrivacyFileItem?>()
                }

            else -> mutableListOf()
        }
        buildFileListView(res, fileList)
    }

    /**
     * Returns true only when a level was popped, so a back press at the root returns false. The
     * folder is popped first so that the reload and the hint use the new top.
     */
    override fun navigateUp(): Boolean {
        var result = false

        if (navigationViewModel.getLastLocalItem() != null) {
            navigationViewModel.removeLastItem(PrivacySpaceViewModel.ShowType.LOCAL)
            navigateTo(navigationViewModel.getLastLocalItem())
            val localUnencodeLocalQuery = when {
                navigationViewModel.getLastLocalItem() != null ->
                    navigationViewModel.getLastLocalItem()?.relativePath ?: ""

                else -> ""
            }
            updateSearchHint(localUnencodeLocalQuery)
            result = true
        }

        return result
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the view model's showType is LOCAL whenever this page is in
        // front.
        navigationViewModel.showType = PrivacySpaceViewModel.ShowType.LOCAL
    }

    override fun navigateTo(item: PrivacyFileItem?) {
        // A null item passes a null SecretFileInfo, which stands for the root; the query below is
        // null in that case as well.
        navigationViewModel.loadListForLocal(item?.secretFileInfo)
        val localUnencodeLocalQuery = when {
            item != null -> item.relativePath ?: ""
            else -> ""
        }
        updateSearchHint(localUnencodeLocalQuery)
        navigationViewModel.updateQuery(item?.relativePath)
    }

    override fun onPathSelected(path: String?, level: Int) {
        //点击了根目录
        if (path == null) {
            // Tapping the root while already at the root does nothing.
            if (navigationViewModel.getLastLocalItem() == null) {
                return
            }
            navigationViewModel.clearList(PrivacySpaceViewModel.ShowType.LOCAL)
            navigateTo()
            //点击子目录
        } else {
            // level is a zero-based stack index. With 3 items, tapping level 2 (the current
            // folder) returns early. Tapping level 0 calls removeItemAt(1) and reloads whatever is
            // then last.
            if (navigationViewModel.getListSize(PrivacySpaceViewModel.ShowType.LOCAL) - 1 == level) {
                return
            }
            navigationViewModel.removeItemAt(level + 1, PrivacySpaceViewModel.ShowType.LOCAL)
            navigateTo(navigationViewModel.getLastLocalItem())

        }
    }

    override fun onItemSelected(item: PrivacyFileItem) {
        // Only pushes the item onto the LOCAL stack.
        navigationViewModel.addItem(PrivacySpaceViewModel.ShowType.LOCAL, item)
    }

    override fun onFileAction(fileOp: Int, filePaths: MutableCollection<String>?, result: Boolean) {
        // Only codes 11, 14, 22 and 23 go on. Any other code is ignored and causes no reload, and
        // the result flag is never read.
        if (fileOp != 11 && fileOp != 14 && fileOp != 22 && fileOp != 23) {
            return
        }
        if (fileOp == 14) {
            // Fetches the instance again rather than using the field. A null instance or empty
            // paths shows a failure toast and returns without a reload.
            val clipboard = FilesClipboard.getInstance() ?: run {
                ToastUtils.showToastMessage(context, getString(R.string.operation_failed))
                return
            }
            if (clipboard.paths?.isNotEmpty() != true) {
                ToastUtils.showToastMessage(context, getString(R.string.operation_failed))
                return
            }
            // The paths are copied into a new list before clipboard.clear(), and that list is what
            // the "safebox_move_sus" event carries.
            val value: MutableSet<String> = clipboard.paths
            val resultList: MutableList<String> = mutableListOf()
            resultList.addAll(value)
            EventBus.getDefault().post(EventBusTag.create("safebox_move_sus", resultList));
            clipboard.clear()
            pasteLayout?.visibility = View.GONE
            activity?.let { SystemUiUtils.applyThemeNavbar(it) }
            ToastUtils.showToastMessage(context, getString(R.string.operation_successful))
            // The activity finishes, but execution still falls through to reloadCurrent below.
            requireActivity().finish()
        }
        if (fileOp == 22) {
            EventBus.getDefault().post(EventBusTag.create("safebox_new__folder_sus", ""));
        }
        // Reached for codes 11, 22 and 23, and for code 14 once it has succeeded.
        reloadCurrent()
    }

    override fun onOperationResult(operationType: Int, str: MutableCollection<String>?, key: String?, result: Boolean) {
        // Only type 14 is handled: a failure toast, then the activity finishes. The result flag is
        // not checked.
        if (operationType == 14) {
            ToastUtils.showToastMessage(context, getString(R.string.operation_failed))
            requireActivity().finish()
        }
    }

    override fun getTitle(): String = getString(R.string.privacy_space_local_title)

    override fun onBottomTabSelected(bottomTabBar: FmBottomTabBar, tabId: Int) {
        when (tabId) {
            R.id.tv_pri_bottom_cancle -> {
                requireActivity().finish()
            }

            R.id.tv_pri_bottom_paste -> {
                // The comparison is plain string equality between the current folder path and the
                // source path.
                otherPath?.let {
                    val path = currentPath
                    if (path == otherPath) {
                        ToastUtils.showToastMessage(
                            context,
                            getString(R.string.operation_disable)
                        )
                        return
                    }
                    fileOperation.paste(path)
                }
            }

            else -> {}
        }
    }

    override fun onExtraEvent(event: Int, vararg args: Any?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here rather than in onViewCreated, so it is set before any bottom tab can be
        // pressed.
        otherPath = arguments?.getString("other_path");
        Log.e(TAG, "onCreate: $otherPath")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resultDelegate = OpFragmentResultDelegate(fileOperation) {
            dismissProgress()
        }
        storageViewModel = getViewModel {
            parametersOf(IStorage.Name.EMMC)
        }
    }


    override fun onFragmentResult(requestKey: String, result: Bundle) {
        resultDelegate?.onFragmentResult(requestKey, result)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * The clipboard is cleared when the fragment is destroyed, so pending entries do not outlive
     * this screen; a configuration change keeps them for the recreated screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) {
            clipboard?.clear()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
