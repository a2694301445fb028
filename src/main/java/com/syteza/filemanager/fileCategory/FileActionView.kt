/*
 * Gives file screens default file actions on top of the operation callback: implementers supply
 * the fragment, the controller and onRefresh, and the rest is built from those. The notify methods
 * unwrap each BaseFileInfo, keep only FileInfo entries and pass them to the matching on hook,
 * whose default runs the copy, move, share or cloud action. Copy, move and cloud upload first
 * replace the contents of the shared FileUtils.fileInfos list with the chosen files. Copy and move
 * then open the path picker only when the controller's call returns true. Other actions open zip
 * or unzip dialogs on the fragment's fmManager or hand paths straight to the controller.
 */
package com.syteza.filemanager.fileCategory

import android.content.Context
import android.content.Intent

import androidx.documentfile.provider.DocumentFile

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.PathSelectionsActivity
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.archive.unzip.UnzipDialogFragment
import com.syteza.filemanager.archive.zip.ZipDialogFragment
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.FileUtils

interface FileActionView : FileOperations.OperationCallback {

    fun getFragment(): BaseFragment

    /**
     * Each hook defaults to its matching action, so overriding one replaces that action for the
     * notify method that feeds it.
     */
    fun onFilesTyped(fileInfoList: List<FileInfo>, type: String) = transferFiles(fileInfoList, type)

    fun getFileController(): FileOperations

    fun onFilesMoved(fileInfoList: List<FileInfo>) = moveFileInfos(fileInfoList)

    fun onFilesCopied(fileInfoList: List<FileInfo>) = copyFileInfos(fileInfoList)

    fun onFilesShared(fileInfoList: List<FileInfo>) = startCloudSelection(fileInfoList)

    /**
     * No-op by default, like onAck and onDismissed; implementers override them when they need the
     * value.
     */
    fun onResult(result: Any?) {}


    fun onRefresh()

    fun onAck(response: Any?) {

    }

    fun onDismissed() {

    }

    /**
     * Hands the files to the controller for copying and opens the target picker when needed.
     */
    fun copyFileInfos(fileInfoList: List<FileInfo>) {
        val filelist: MutableList<String> = ArrayList()
        for (fileInfo in fileInfoList) {
            filelist.add(fileInfo.filePath)
        }
        // Clearing before adding leaves only this batch in the shared list, not files from an
        // earlier action.
        FileUtils.fileInfos.clear()
        FileUtils.fileInfos.addAll(fileInfoList)
        // The controller's result decides whether the paste-mode picker opens; on false nothing
        // more happens here.
        val isNeedDo = getFileController().copyFiles(filelist)
        if (isNeedDo) {
            launchPathSelection()
        }
    }

    fun notifyCopied(baseFileInfoList: List<BaseFileInfo>) {
        val fileInfos = ArrayList<FileInfo>()
        // Entries whose file is not a FileInfo are dropped, so the hook may get fewer files than
        // were passed, or none.
        for (file in baseFileInfoList) {
            val info = file.file
            if (info is FileInfo) {
                fileInfos.add(info)
            }
        }
        onFilesCopied(fileInfos)
    }

    fun openFilePath(filePath: String) {
        // Hands the path to the controller's compressFile with both other arguments null.
        getFileController().compressFile(filePath, null, null)
    }

    /**
     * Hands the files to the controller for moving and opens the target picker when needed.
     */
    fun moveFileInfos(fileInfoList: List<FileInfo>) {
        val filelist = ArrayList<String>()
        for (fileInfo in fileInfoList) {
            filelist.add(fileInfo.filePath)
        }
        FileUtils.fileInfos.clear()
        FileUtils.fileInfos.addAll(fileInfoList)
        // Same flow as copyFileInfos, but through cutFiles.
        val b: Boolean = getFileController().cutFiles(filelist)
        if (b) {
            launchPathSelection()
        }
    }

    fun notifyMoved(baseFileInfoList: List<BaseFileInfo>) {
        val fileInfos: java.util.ArrayList<FileInfo> = java.util.ArrayList<FileInfo>()
        for (file in baseFileInfoList) {
            val info = file.file
            if (info is FileInfo) {
                fileInfos.add(info)
            }
        }
        onFilesMoved(fileInfos)
    }

    fun startFragment(fileInfoList: List<FileInfo>, className: String, info: String) {
        val fragment: BaseFragment = getFragment()
        // Only plain files are passed; the other two lists are null, and className and info are
        // forwarded unchanged.
        fragment.deleteFilesAndCheck(
            fileInfoList,
            null,
            null,
            className,
            info
        )
    }

    /**
     * Splits the files by their kind before starting the new fragment.
     */
    fun startFragmentWithBaseFiles(
        baseFileInfoList: List<BaseFileInfo>,
        className: String,
        info: String
    ) {
        // Each entry is sorted by its runtime type into one of three lists, and entries of any
        // other type are left out. For example, two FileInfo entries and one LcgFile give lists of
        // sizes 2, 1 and 0.
        val fileInfos: MutableList<FileInfo> = ArrayList()
        for (file in baseFileInfoList) {
            val item = file.file
            if (item is FileInfo) {
                fileInfos.add(item)
            }
        }
        val indexInfos: MutableList<LcgFile> = ArrayList()
        for (file in baseFileInfoList) {
            val item = file.file
            if (item is LcgFile) {
                indexInfos.add(item)
            }
        }
        val remoteFileListModels: MutableList<RemoteDeviceFileListModel> =
            ArrayList()
        for (file in baseFileInfoList) {
            val item = file.file
            if (item is RemoteDeviceFileListModel) {
                remoteFileListModels.add(item)
            }
        }
        getFragment().deleteFilesAndCheck(
            fileInfos,
            indexInfos,
            remoteFileListModels,
            className,
            info
        )
    }

    /**
     * Launches a [PathSelectionsActivity] in paste mode.
     */
    private fun launchPathSelection() {
        val fragment: BaseFragment = getFragment()
        val intent: Intent = Intent(
            getFragment().requireContext(),
            PathSelectionsActivity::class.java
        )
        intent.putExtra("paster_ops", true)
        fragment.startActivity(intent)
    }

    fun sendFileInfo(fileInfo: FileInfo) {
        // Hands the path to the controller's extractFile with both other arguments null.
        getFileController().extractFile(fileInfo.filePath, null, null)
    }

    /**
     * Shares the files with other apps.
     *
     * @param type the mime type of the files
     */
    fun transferFiles(fileInfoList: List<FileInfo>, type: String) {
        val filelist: MutableList<String> = ArrayList()
        for (fileInfo in fileInfoList) {
            filelist.add(fileInfo.filePath)
        }
        val templist: ArrayList<String> = ArrayList()
        // shareFiles gets its own ArrayList copy of the paths rather than filelist itself.
        templist.addAll(filelist)
        val context: Context = getFragment().requireContext()
        getFileController().shareFiles(context, templist, type)
    }

    fun notifyFilesTyped(baseFileInfoList: List<BaseFileInfo>, type: String) {
        val fileInfos: MutableList<FileInfo> = ArrayList()
        for (file in baseFileInfoList) {
            val info = file.file
            if (info is FileInfo) {
                fileInfos.add(info)
            }
        }
        onFilesTyped(fileInfos, type)
    }

    fun deleteFileInfo(fileInfo: FileInfo) {
        // Passes the single file to the controller's showProperties.
        getFileController().showProperties(fileInfo)
    }

    /**
     * Shows the unzip dialog.
     *
     * @param filePath   the file path of the zip file
     * @param targetPath the path to unzip the file to
     */
    fun unzipFile(filePath: String, targetPath: String) {
        // Logs both paths at debug level before the dialog is shown under the tag "unzip".
        LogUtil.d("jdoe", "unzip: $filePath   $targetPath")
        UnzipDialogFragment.newInstance(
            filePath,
            targetPath
        ).show(getFragment().fmManager, "unzip")
    }

    /**
     * Launches a [NStorageDetailActivity] that uploads the files right away.
     */
    fun startCloudSelection(fileInfoList: List<FileInfo>) {
        FileUtils.fileInfos.clear()
        FileUtils.fileInfos.addAll(fileInfoList)
        val intent = Intent(
            getFragment().requireContext(),
            NStorageDetailActivity::class.java
        )
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // These three extras turn on select mode and immediate upload and pass "3" under
        // KEY_EXTRA.
        intent.putExtra("com.syteza.filemanager.select_mode", true)
        intent.putExtra("com.syteza.filemanager.upload_immediately", true)
        intent.putExtra("KEY_EXTRA", "3")
        getFragment().startActivity(intent)
    }

    fun notifyShared(baseFileInfoList: List<BaseFileInfo>) {
        val fileInfos: MutableList<FileInfo> = ArrayList()
        for (file in baseFileInfoList) {
            val info = file.file
            if (info is FileInfo) {
                fileInfos.add(info)
            }
        }
        onFilesShared(fileInfos)
    }

    /**
     * Shows the zip dialog for the selected files.
     *
     * @param fileList the file(s) selected
     */
    fun zipFiles(fileList: List<FileInfo>) {
        // Every path goes into filePathList, but only non-null DocumentFiles go into
        // documentFiles, so the lists can differ in length. For example, three files with one
        // DocumentFile give 3 paths and 1 document file.
        val filePathList: MutableList<String> = ArrayList()
        val documentFiles: MutableList<DocumentFile> = ArrayList()
        for (fileInfo in fileList) {
            val file: String = fileInfo.filePath
            filePathList.add(file)
            val documentFile: DocumentFile? = fileInfo.documentFile
            if (documentFile != null) {
                documentFiles.add(documentFile)
            }
        }
        val zipIt: ZipDialogFragment = ZipDialogFragment.newInstance(
            filePathList,
            documentFiles
        )
        zipIt.show(getFragment().fmManager, "zip")
    }


}
