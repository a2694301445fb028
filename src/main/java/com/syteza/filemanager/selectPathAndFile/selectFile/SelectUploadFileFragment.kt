/*
 * Lets the user pick local files and upload them into a cloud folder. When a file is selected,
 * each selected entry becomes one or more URIs: entries under Android/data expand to the URIs of
 * their DocumentFile tree children, and every other entry becomes one file URI. An upload event is
 * then tracked and a backup with a space check starts. bindBottomContent must store bottomView
 * before onViewCreated builds SelectFileView from it. After a BACK task result, the host activity
 * is closed.
 */
package com.syteza.filemanager.selectPathAndFile.selectFile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.view.SelectFileView
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.nullableArgument
import com.syteza.filemanager.utils.requiredArgument
import java.io.File

class SelectUploadFileFragment : AbstractSelectFileFragment(), SelectFileView.SelectFileCallbacks {
    /**
     * Delegated to requiredArgument and assigned in newInstance, so instances should come from
     * newInstance rather than the bare constructor.
     */
    var browserType: PathBrowserType by requiredArgument()
    /**
     * Destination folder given to SelectFileView.updateSelectedDir when the view is built; null is
     * passed through as is.
     */
    var targetLcgFile : LcgFile? by nullableArgument()

    private lateinit var selectFileView: SelectFileView
    private lateinit var bottomView: View
    override fun getBottomContentLayoutRes(): Int
        = R.layout.cloud_file_list_bottom_layout
    companion object{
        fun newInstance(
            pathBrowserType: PathBrowserType,targetLcgFile: LcgFile?
        ) = SelectUploadFileFragment().also {
            it.browserType = pathBrowserType
            it.targetLcgFile = targetLcgFile
        }
    }

    override fun getPathBrowserType(): PathBrowserType {
        return browserType
    }

    /**
     * lcgFile is the upload destination. For example, selecting /sdcard/a.txt plus an Android/data
     * folder whose tree lists three files gives four URIs in selection order.
     */
    override fun onFileSelected(lcgFile: LcgFile) {
        val selectedFiles = getSelectedFiles()

        // 1. Decide which list of URIs to upload
        val urisToUpload: List<Uri> = selectedFiles

            // Files under Android/data are reached through their DocumentFile children
            .map { fileInfo ->
                if (AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) {
                    val documentFile = fileInfo.documentFile
                    // An Android/data entry with no DocumentFile adds no URIs, so it is dropped
                    // from the upload without notice.
                    val children = if (documentFile == null) emptyList() else AndroidDataAccess.listTreeFiles(documentFile)
                    children.map { childFile -> childFile.uri }
                } else {
                    listOf(Uri.fromFile(File(fileInfo.filePath)))
                }
            }.flatten()
            .toList()

        // Safety: Do not proceed if we have nothing to upload
        if (urisToUpload.isEmpty()) return

        // 2. Report operation and start the backup
        reportUpload(urisToUpload)
        val taskId = -1
        // Reached only when at least one URI was built, and after the tracking event has been
        // recorded.
        startBackupWithSpaceCheck(lcgFile, urisToUpload, taskId)
    }

    override fun onSelectFileVisibility(visible: Boolean) {

    }

    override fun onConfirmRequested() {

    }

    override fun bindBottomContent(content: View) {
        bottomView = content
    }

    /**
     * selectFileView is lateinit, so a result that arrives before onViewCreated has run would
     * throw here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        selectFileView.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment serves as both host and callbacks, so SelectFileView reports picks back
        // through onFileSelected.
        selectFileView = SelectFileView(this, this, bottomView, 1).apply {
            updateSelectedDir(targetLcgFile)
        }
    }

    override fun showTaskResult(taskType: TaskHolder.TaskType) {
        super.showTaskResult(taskType)
        // The activity is finished only for the BACK task type, and only while it is still alive,
        // so other task results keep the screen open.
        if (isActivityAlive() && taskType == TaskHolder.TaskType.BACK) requireActivity().finish()
    }

    /**
     * Does nothing when the fragment is detached and activity is null. Otherwise it tracks counts
     * per URI type built from the given URIs.
     */
    private fun reportUpload(uris: List<Uri>) {
        activity?.let { act ->
            TrackEvents.trackEvent(
                "Operation", "Upload",
                NStorageDetailFragment.buildUriTypeCounts(act, uris), null, null, "13"
            )
        }
    }
}
