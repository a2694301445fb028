/*
 * Picks local files to move into the safe box. The base class supplies the browser and the
 * selection bar, and this class plugs a SelectFileView into the bottom bar. The bottom container
 * arrives through bindBottomContent during onCreateView, so it is ready when onViewCreated builds
 * the SelectFileView with the preset destination text. The view calls back for the selected paths
 * and for confirmation, which records an event and starts the migration. An auto-backup result for
 * LOCAL closes the activity.
 */
package com.syteza.filemanager.selectPathAndFile.selectFile

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.view.SelectFileView
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.requiredArgument

/**
 * 选择移动到保险箱的文件
 */
class SelectSafeBoxFileFragment : AbstractSelectFileFragment(), SelectFileView.SelectFileCallbacks {

    private lateinit var bottomView: View
    private lateinit var selectFileView: SelectFileView

    var browserType: PathBrowserType by requiredArgument()

    override fun getPathBrowserType(): PathBrowserType = browserType

    override fun onAutoBackupResult(
        dataType: String,
        openResult: Int,
        unLoginDeviceList: ArrayList<String>?
    ) {
        super.onAutoBackupResult(dataType, openResult, unLoginDeviceList)
        // Only LOCAL results close the screen, and the finish goes through runOnUiThread, so it
        // happens on the main thread whichever thread delivered the result.
        if (dataType != "LOCAL") return
        activity?.runOnUiThread {
            finishActivityIfAdded()
        }
    }

    override fun bindBottomContent(contentView: View) {
        bottomView = contentView
    }

    override fun getBottomContentLayoutRes() = R.layout.select_file_select_bottom_view

    override fun getSelectedItems(type: Int): MutableList<Any>? {
        // Only type 1 is answered: each selected FileInfo maps to its filePath, so two selected
        // files give a two-path list, and any other type gives null.
        if (type != 1) return null
        return getSelectedFiles().mapTo(mutableListOf()) { it.filePath }
    }

    override fun onFileSelected(lcgFile: LcgFile) {}

    override fun onSelectFileVisibility(visible: Boolean) {}

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to selectFileView, which exists only after onViewCreated has run.
        selectFileView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectFileView = SelectFileView(
            this, this,
            bottomView,
            0x02
        )
        // bottomView was set by bindBottomContent inside the base onCreateView, so it is
        // initialised before this point.
        selectFileView.setSelectedPath(resources.getString(R.string.privacy_space_move_local_dir))
    }

    /**
     * Records the event before starting the migration through the activity launcher.
     */
    override fun onConfirmRequested() {
        trackMoveToPrivacySpace()
        PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())
    }

    private fun trackMoveToPrivacySpace() {
        TrackEvents.trackEvent(
            "",
            "",
            "",
            "",
            "in",
            "local", "Move_To_Privacy_Space"
        )
    }

    /**
     * Does nothing when isActivityAlive returns false.
     */
    private fun finishActivityIfAdded() {
        if (!isActivityAlive()) return
        activity?.finish()
    }

    companion object {

        /**
         * Sets browserType before the fragment is attached, so getPathBrowserType can answer when
         * the base class creates the browser child.
         */
        fun newInstance(pathBrowserType: PathBrowserType): SelectSafeBoxFileFragment =
            SelectSafeBoxFileFragment().apply {
                browserType = pathBrowserType
            }
    }
}
