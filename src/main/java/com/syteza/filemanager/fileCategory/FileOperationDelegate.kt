/*
 * Default file actions for a class that supplies a FileOperationsEx, a fragment and a result
 * delegate. Each action turns the chosen items into paths and passes them to FileOperationsEx, a
 * dialog or a new activity. Each "B" variant that calls an "A" variant keeps only wrappers whose
 * file is a FileInfo and silently drops the rest. deleteB instead also forwards LcgFile and
 * RemoteDeviceFileListModel entries. Copy, cut and upload share state through
 * FileUtils.mChooseFiles, which each one clears and refills before the next screen opens.
 */
package com.syteza.filemanager.fileCategory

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
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FileOperationsEx
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.FileUtils

interface FileOperationDelegate: FileOperationsEx.OperationCallback {
    fun getFileOperationsEx(): FileOperationsEx
    fun getFragment(): BaseFragment
    fun getOpFragmentResultDelegate():OpFragmentResultDelegate?

    fun moveToPrivacySpace1() {

    }

    fun startZip() {

    }

    fun zipComplete(result: Any?) {

    }


    /**
     * The files are stored in the shared mChooseFiles before copy is called, so the selection is
     * set before the destination picker opens. The picker opens only if copy returns true. An
     * empty list still clears the shared selection.
     */
    fun copyA(fileInfoList: List<FileInfo>) {
        val pathList = fileInfoList.map { it.filePath }
        FileUtils.mChooseFiles.clear()
        FileUtils.mChooseFiles.addAll(fileInfoList)
        if (getFileOperationsEx().copy(pathList)) {
            goToSelectCopyDestination()
        }
    }


    /**
     * If the input holds a FileInfo, an LcgFile and a remote-device entry, only the FileInfo is
     * copied.
     */
    fun copyB(baseFileInfoList: List<BaseFileInfo>) {
        val fileInfoList = baseFileInfoList.mapNotNull { it.file as? FileInfo }
        copyA(fileInfoList)
    }


    fun createNewFolder(filePath: String) {
        getFileOperationsEx().newFolderEdit(filePath, "", null)
    }

    /**
     * Follows the same flow as copyA, but calls cut. Both open the same destination picker.
     */
    fun cutA(fileInfoList: List<FileInfo>) {
        val pathList = fileInfoList.map { it.filePath }
        FileUtils.mChooseFiles.clear()
        FileUtils.mChooseFiles.addAll(fileInfoList)
        if (getFileOperationsEx().cut(pathList)) {
            goToSelectCopyDestination()
        }
    }

    fun cutB(baseFileInfoList: List<BaseFileInfo>) {
        val fileInfoList = baseFileInfoList.mapNotNull { it.file as? FileInfo }
        cutA(fileInfoList)
    }

    fun deleteA(fileInfoList: List<FileInfo>, className: String, info: String) {
        // Null is passed for the cloud and remote lists, so only local files reach
        // deleteFilesAndCheck. className and info are forwarded unchanged.
        getFragment().deleteFilesAndCheck(fileInfoList, null, null, className, info);
    }

    fun deleteB(baseFileInfoList: List<BaseFileInfo>, className: String, info: String) {
        // Each wrapper is sorted by the runtime type of its file. A file of any other type ends up
        // in none of the three lists.
        val fileInfoList = baseFileInfoList.map { it.file as? FileInfo }.filterNotNull()
        val lcgFileLis = baseFileInfoList.map { it.file as? LcgFile }.filterNotNull()
        val remoteFileList = baseFileInfoList.map { it.file as? RemoteDeviceFileListModel }.filterNotNull()
        getFragment().deleteFilesAndCheck(fileInfoList, lcgFileLis, remoteFileList, className, info)
    }


    fun rename(fileInfo: FileInfo) {
        getFileOperationsEx().renameEdit(fileInfo.filePath, "", null)
    }


    fun showDetail(fileInfo: FileInfo) {
        getFileOperationsEx().showDetails(fileInfo)
    }

    fun unzip(filePath: String, targetPath: String) {
        LogUtil.d("alexkim", "unzip: " + filePath + "   " + targetPath)
        val dialog = UnzipDialogFragment.newInstance(filePath, targetPath)
        dialog.show(getFragment().fmManager, "unzip")
    }

    fun shareA(fileInfoList: List<FileInfo>, type: String) {
        val pathList = fileInfoList.map { it.filePath }
        val newList = ArrayList<String>()
        newList.addAll(pathList)
        // requireContext throws if the fragment is not attached, so sharing must start while it is
        // attached. The same holds for the upload and picker methods.
        val context = getFragment().requireContext()
        getFileOperationsEx().share(context, newList, type)
    }

    fun shareB(baseFileInfoList: List<BaseFileInfo>, type: String) {
        val fileInfoList = baseFileInfoList.mapNotNull { it.file as? FileInfo }
        shareA(fileInfoList, type)
    }

    fun uploadA(fileInfoList: List<FileInfo>) {
        FileUtils.mChooseFiles.clear()
        FileUtils.mChooseFiles.addAll(fileInfoList)
        val intent = Intent(getFragment().requireContext(),
            NStorageDetailActivity::class.java)
        // With SINGLE_TOP, if the storage screen is already on top of the stack, it is reused and
        // gets this intent instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The files to upload travel through mChooseFiles, not through the intent.
        intent.putExtra("com.syteza.filemanager.select_mode", true)
        intent.putExtra("com.syteza.filemanager.upload_immediately", true)
        intent.putExtra("KEY_EXTRA", "3")
        getFragment().startActivity(intent)
    }

    fun uploadB(baseFileInfoList: List<BaseFileInfo>) {
        val fileInfoList = baseFileInfoList.mapNotNull { it.file as? FileInfo }
        uploadA(fileInfoList)
    }

    fun zip(fileList: List<FileInfo>) {
        val fileListPaths = ArrayList<String>()
        val treeDocumentFileList = ArrayList<DocumentFile>()
        // Paths get one entry per file, but a DocumentFile is added only where documentFile is
        // non-null. Three files with one document file give 3 paths and 1 DocumentFile, so the two
        // lists cannot be matched by index.
        fileList.forEach {
            fileListPaths.add(it.filePath)
            it.documentFile?.let { df -> treeDocumentFileList.add(df) }
        }
        val dialog = ZipDialogFragment.newInstance(
            fileListPaths, treeDocumentFileList)
        dialog.show(getFragment().fmManager, "zip")
    }

    /**
     * Copy and cut both reach this picker with "paster_ops" set to true. The mode comes from the
     * earlier copy or cut call, not from the intent.
     */
    private fun goToSelectCopyDestination() {
        val intent = Intent(getFragment().requireContext(), PathSelectionsActivity::class.java)
        intent.putExtra("paster_ops", true)
        getFragment().startActivity(intent)
    }

}
