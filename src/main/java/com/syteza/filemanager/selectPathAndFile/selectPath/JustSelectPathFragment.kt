/*
 * Lets the user browse to a folder and confirm it as the destination for extracting, zipping or
 * moving files out of the safe box. fromType picks the bottom toolbar layout and id. browserType
 * picks the storage name passed to FileOperations. Each confirm action reads the selected path and
 * rejects the Android/data root with a toast. It then posts an EventBusTag carrying the path and
 * finishes the activity. The three actions post on different buses (ArchiveActivity's,
 * ZipDialogFragment's and the default one), so a receiver must listen on the matching bus and tag
 * string.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

import android.os.Bundle
import android.view.View
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.archive.ArchiveActivity
import com.syteza.filemanager.archive.zip.ZipDialogFragment
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.requiredArgument
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import org.greenrobot.eventbus.EventBus

class JustSelectPathFragment : AbstractSelectPathFragment(){
    /**
     * Determines which bottom toolbar layout and id the base class uses, and therefore which
     * confirm menu ids can reach onBottomTabSelected.
     */
    var fromType: SelectFromType by requiredArgument()
    var browserType: PathBrowserType by requiredArgument()
    /**
     * Assigned only in onViewCreated; calling getOpController before then throws for an
     * uninitialized lateinit.
     */
    lateinit var mFileOperations: FileOperations
    override fun getOpController(): FileOperations = mFileOperations

    companion object {

        fun newInstance(fromType: SelectFromType, pathBrowserType: PathBrowserType) = JustSelectPathFragment().also {
            it.fromType = fromType
            it.browserType = pathBrowserType
        }

    }

    override fun getBottomToolBarLayoutRes(): Int {
        return fromType.bottomToolbarLayout
    }

    override fun getBottomToolBarId(): Int {
        return fromType.bottomToolbarId
    }

    override fun getPathBrowserType(): PathBrowserType {
        return browserType
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Maps the browser type to a storage name: SDCARD gives TFCARD, OTG gives OTG, and
        // EXTERNAL or any other type gives EMMC.
        val name = when {
            browserType is PathBrowserType.EXTERNAL -> IStorage.Name.EMMC
            browserType is PathBrowserType.SDCARD -> IStorage.Name.TFCARD
            browserType is PathBrowserType.OTG -> IStorage.Name.OTG
            else -> {
                IStorage.Name.EMMC
            }
        }
        // Created after super.onViewCreated and before initOpFragmentResultDelegate runs.
        mFileOperations = FileOperations(this, name)
        initOpFragmentResultDelegate()
    }

    override fun onBottomTabSelected(bottomTabBar: FmBottomTabBar, menuItemId: Int) {
        when (menuItemId) {
            // Cancel closes the activity without posting anything, so no listener receives a path.
            R.id.menu_option_cancel -> {
                requireActivity().finish()
            }
            R.id.menu_option_select_current_path_for_extract -> {
                // With no selected path the tap is ignored and the activity stays open.
                val path = getSelectedPath() ?: return
                // The Android/data root itself is refused with a toast, and the activity stays
                // open so another folder can be chosen.
                if (AndroidDataAccess.isAndroidDataRoot(path)) {
                    ToastUtil.showToastMessage(
                        context,
                        getString(R.string.fm_cannot_operation_in_root_path)
                    )
                    return
                }
                // Sent on ArchiveActivity's own bus under the tag "select_unzip_path"; it is
                // posted before finish so it goes out while the fragment is still active.
                ArchiveActivity.eventBus().post(
                    EventBusTag.create("select_unzip_path", path)
                )
                requireActivity().finish()
            }
            R.id.menu_option_select_current_path_for_zip -> {
                val path = getSelectedPath() ?: return
                if (AndroidDataAccess.isAndroidDataRoot(path)) {
                    ToastUtil.showToastMessage(
                        context,
                        getString(R.string.fm_cannot_operation_in_root_path)
                    )
                    return
                }
                // Sent on ZipDialogFragment's bus under the tag "select_zip_path".
                ZipDialogFragment.getEventBus().post(
                    EventBusTag.create("select_zip_path", path)
                )
                requireActivity().finish()
            }
            R.id.menu_option_select_current_path_for_safe_box -> {
                val path = getSelectedPath() ?: return
                if (AndroidDataAccess.isAndroidDataRoot(path)) {
                    ToastUtil.showToastMessage(
                        context,
                        getString(R.string.fm_cannot_operation_in_root_path)
                    )
                    return
                }
                // Unlike the other two actions, this one uses the default EventBus, with the tag
                // "safebox_move_out_local".
                EventBus.getDefault().post(
                    EventBusTag.create("safebox_move_out_local", path)
                )
                requireActivity().finish()
            }
        }

    }
}
