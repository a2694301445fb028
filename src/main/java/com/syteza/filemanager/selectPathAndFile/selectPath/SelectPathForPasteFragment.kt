/*
 * Lets the user pick a destination folder, pastes the clipboard's files into it and then closes
 * the hosting activity. onViewCreated builds the FileOperations controller for the storage that
 * matches browserType, and the base class reaches that controller through getOpController.
 * Confirming calls paste on the selected path. onOperationStart and onOperationEnd act only on the
 * paste type: they clear the shared FilesClipboard singleton, show result or error toasts and
 * finish the activity. Cancel also clears the clipboard, so an abandoned paste leaves nothing
 * pending.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import org.greenrobot.eventbus.EventBus

class SelectPathForPasteFragment: AbstractSelectPathFragment() {

    /**
     * Assigned through requiredArgument in newInstance; it picks the storage for the controller
     * and is what getPathBrowserType returns.
     */
    var browserType: PathBrowserType by requiredArgument()

    /**
     * Assigned in onViewCreated; reading it earlier through getOpController throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFileOperations: FileOperations
    override fun getOpController(): FileOperations {
        return mFileOperations
    }

    override fun getBottomToolBarId(): Int {
        return R.id.bottom_toolbar
    }

    override fun getBottomToolBarLayoutRes(): Int {
        return R.menu.move_to
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Maps the browser type to a storage name, e.g. SDCARD gives TFCARD; any type not listed
        // falls back to EMMC, the same as EXTERNAL.
        mFileOperations = FileOperations(this, when(browserType){
            is PathBrowserType.EXTERNAL -> IStorage.Name.EMMC
            is PathBrowserType.OTG -> IStorage.Name.OTG
            is PathBrowserType.SDCARD -> IStorage.Name.TFCARD
            else -> IStorage.Name.EMMC
        })

        // Runs only after mFileOperations is assigned, so getOpController is usable from this
        // point on.
        initOpFragmentResultDelegate()
    }


    companion object{
        fun newInstance(pathBrowserType: PathBrowserType)
        = SelectPathForPasteFragment().also {
            it.browserType = pathBrowserType
        }
    }

    override fun getPathBrowserType(): PathBrowserType {
        return browserType
    }

    override fun onBottomTabSelected(bar: FmBottomTabBar, itemId: Int) {
        when(itemId){
            // Cancel empties the clipboard before closing, so no pending copy or cut carries over
            // to a later screen.
            R.id.cancel->{
                pasteClearClipboard()
                requireActivity().finish()
            }
            R.id.confirm->{
                // Pasting straight into the Android data folder is refused with a message; any
                // other selection, including null, goes on to pasteToSelectDir.
                if (getSelectedPath() == AndroidDataAccess.getAndroidDataPath()) {
                    ToastUtils.showToastMessage(requireContext(), getString(R.string.android_data_cannot_be_pasted_directly))
                } else {
                    pasteToSelectDir()
                }
            }
        }

    }

    override fun onOperationStart(
        type: Int,
        paths: Collection<String?>?,
        errorInfo: String?,
        isAbsoluteType: Boolean
    ) {
        // 14: paste operation
        if (14 == type) {
            // The clipboard is cleared as soon as a paste starts, and the activity finishes
            // whether or not an error came back; the two known error codes only add a toast first.
            pasteClearClipboard()
            if ("OPERATION_NO_SPACE_CONFIRM" == errorInfo) {
                Toast.makeText(getActivity(), com.lenovo.leos.cloud.lcp.R.string.local_no_space_to_paste, Toast.LENGTH_SHORT).show();
            }
            if ("OPERATION_UNSUPPORT_IO_FAT32_4G" == errorInfo) {
                Toast.makeText(getActivity(), com.lenovo.leos.cloud.lcp.R.string.unsupport_io_fat32_over_4g_size, Toast.LENGTH_SHORT)
                    .show();
            }
            getActivity()?.finish();
        }
    }

    override fun onOperationEnd(type: Int, outPaths: Collection<String?>?, result: Boolean) {
        // The base class handles the end first, and the paste-specific cleanup follows it.
        super.onOperationEnd(type, outPaths, result)
        onOperationEndPaste(type, result)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }




    private fun pasteToSelectDir(){
        // When no path is selected, nothing happens and the screen stays open.
        getSelectedPath()?.also {
            getOpController().paste(it, false)
        }

    }

    private fun pasteClearClipboard(){
        // getInstance may return null, in which case there is nothing to clear.
        val operation = FilesClipboard.getInstance()
        operation?.clear();
    }

    /**
     * Ignores every type except paste. For a paste it clears the clipboard, may show a cut or copy
     * toast, posts paste_complete_refresh_data on the default EventBus for subscribers and
     * finishes the activity.
     */
    private fun onOperationEndPaste(type: Int, result: Boolean){
        if(14 != type)return

        FilesClipboard.getInstance()?.also {
            it.clear()
            // The toast reads the clipboard type just after clear(); no toast is shown when that
            // type is null or the paste failed.
            it.type?.takeIf { result }?.also { type->
                if(type == FilesClipboard.Type.CUT){
                    ToastUtils.showToast(
                        ContextUtil.getContext(),
                            com.lenovo.leos.cloud.lcp.R.string.cut_success
                    );
                }else{
                    ToastUtils.showToast(
                        ContextUtil.getContext(),
                            com.lenovo.leos.cloud.lcp.R.string.copy_success
                    );
                }
            }
        }

        EventBus.getDefault().post(EventBusTag.create("paste_complete_refresh_data", ""));

        activity?.finish()
    }

}
