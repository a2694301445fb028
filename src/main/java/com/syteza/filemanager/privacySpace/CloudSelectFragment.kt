package com.syteza.filemanager.privacySpace

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Picks a destination folder in the privacy space's cloud and pastes the cloud clipboard there
 * (CloudFragment cuts the selection and opens the picker with its folder id as "other_path"); the
 * folder trail is kept in navigationViewModel under ShowType.CLOUD.
 */
class CloudSelectFragment : ContentBaseSelectPathFragment() {

    private var otherPath: String? = null

    /**
     * "-1" is the cloud root, as in CloudFragment.
     */
    private fun getCurrentFolderId(): String {
        val last = navigationViewModel.getLastCloudItem() ?: return "-1"
        return (last.model as LcgFile).fileId
    }

    override fun getCurrentPath(): String? = navigationViewModel.getLastCloudItem()?.relativePath ?: ""

    override fun refreshCurrentPath() {
        navigateTo(navigationViewModel.getLastCloudItem())
    }

    override fun reloadCurrent() {
        navigateTo(navigationViewModel.getLastCloudItem())
    }

    override fun observeViewModel() {
        navigationViewModel.cloudListLiveData.observe(viewLifecycleOwner) { res ->
            handleFileList(res)
        }
    }

    private fun handleFileList(res: Resource<List<PrivacyFileItem>>) {
        updateSearchHint(navigationViewModel.getLastCloudItem()?.relativePath ?: "")
        // The folders being moved are left out, so they cannot be chosen as their own destination.
        val moving = LcgFilesClipboard.getIfNotEmpty()?.files?.map { it.fileId } ?: emptyList()
        val shown: List<PrivacyFileItem?> = if (res is Resource.Success) {
            res.data.orEmpty().filter { it.lcgFile?.fileId !in moving }
        } else {
            emptyList()
        }
        buildFileListView(res, shown)
    }

    override fun navigateUp(): Boolean {
        if (navigationViewModel.getLastCloudItem() == null) return false
        navigationViewModel.removeLastItem(PrivacySpaceViewModel.ShowType.CLOUD)
        navigateTo(navigationViewModel.getLastCloudItem())
        return true
    }

    override fun onResume() {
        super.onResume()
        navigationViewModel.showType = PrivacySpaceViewModel.ShowType.CLOUD
    }

    override fun navigateTo(item: PrivacyFileItem?) {
        navigationViewModel.loadListForCloud(item?.lcgFile)
        updateSearchHint(item?.relativePath ?: "")
        navigationViewModel.updateQuery(item?.relativePath)
    }

    override fun onPathSelected(path: String?, level: Int) {
        if (path == null) {
            if (navigationViewModel.getLastCloudItem() == null) return
            navigationViewModel.clearList(PrivacySpaceViewModel.ShowType.CLOUD)
            navigateTo()
        } else {
            if (navigationViewModel.getListSize(PrivacySpaceViewModel.ShowType.CLOUD) - 1 == level) return
            navigationViewModel.removeItemAt(level + 1, PrivacySpaceViewModel.ShowType.CLOUD)
            navigateTo(navigationViewModel.getLastCloudItem())
        }
    }

    override fun onItemSelected(item: PrivacyFileItem) {
        navigationViewModel.addItem(PrivacySpaceViewModel.ShowType.CLOUD, item)
    }

    override fun onFileAction(fileOp: Int, filePaths: MutableCollection<String>?, result: Boolean) {
        reloadCurrent()
    }

    override fun onOperationResult(operationType: Int, str: MutableCollection<String>?, key: String?, result: Boolean) {
    }

    /**
     * 21 is the cloud paste: the move is announced to CloudFragment and the picker closes.
     */
    override fun onOperationCompleted(action: Int, items: Collection<LcgFile>?, isFromOperation: Boolean) {
        super.onOperationCompleted(action, items, isFromOperation)
        if (action == 21) {
            EventBus.getDefault().post(EventBusTag.create("safebox_move_sus", items?.map { it.fileId } ?: emptyList<String>()))
            LcgFilesClipboard.getInstance().clear()
            ToastUtils.showToastMessage(context, getString(R.string.operation_successful))
            activity?.finish()
        }
    }

    override fun getTitle(): String = getString(R.string.privacy_space_cloud_title)

    override fun onBottomTabSelected(bottomTabBar: FmBottomTabBar, tabId: Int) {
        when (tabId) {
            R.id.tv_pri_bottom_cancle -> requireActivity().finish()
            R.id.tv_pri_bottom_paste -> {
                // Pasting into the folder the files came from is refused.
                if (getCurrentFolderId() == otherPath) {
                    ToastUtils.showToastMessage(context, getString(R.string.operation_disable))
                    return
                }
                val target = navigationViewModel.getLastCloudItem()?.lcgFile
                lifecycleScope.launch {
                    val folder = target ?: withContext(Dispatchers.IO) { SyncHolder.lcgDisk?.fetchRoot() }
                    getFileOperations().tryPaste(folder, true)
                }
            }
            else -> {}
        }
    }

    override fun onExtraEvent(event: Int, vararg args: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        otherPath = arguments?.getString("other_path")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) {
            LcgFilesClipboard.getInstance().clear()
        }
    }
}
