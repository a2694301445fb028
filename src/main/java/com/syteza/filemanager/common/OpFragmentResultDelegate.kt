/*
 * Routes fragment results posted by file-operation dialogs to FileOperations, choosing the action
 * from the request key and the "RESULT_CODE" int in the bundle. Each dialog passes its paths in
 * the "file_paths" string list. For rename and extract, index 0 holds the new path and index 1 the
 * current one. A file counts as inside the safe box only when LsfWrapper reports a login and the
 * current path starts with the safe box's encoded path; its encoded name is then decoded before
 * comparing with the new path. The action-mode-close key is only forwarded to the closeActionMode
 * callback given at construction.
 */
package com.syteza.filemanager.common

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import java.io.File
import java.util.Locale

/**
 * Handles file operation results from dialogs (delete, rename, new folder, extract, etc.)
 */
class OpFragmentResultDelegate(
    private val mFileOperations: FileOperations,
    private val closeActionMode: (requestKey: String) -> Unit
) : FragmentResultListener {

    /**
     * Called by the FragmentManager for each result posted under a key this listener is registered
     * for; keys not listed in the when are ignored.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // A missing code reads as 0, which equals Activity.RESULT_CANCELED, so a bundle without it
        // counts as canceled.
        val code = result.getInt("RESULT_CODE", 0)
        when (requestKey) {
            OPERATION_DELETE_CONFIRM -> {
                LogUtil.i(TAG, "OpFragmentResultDelegate :: OPERATION_DELETE_CONFIRM")
                // Any code other than RESULT_OK, including a missing one, leaves the files
                // untouched.
                if (code != Activity.RESULT_OK) return
                // May be null; it is passed on unchecked to deleteFilesFromDetail.
                val files = result.getStringArrayList("file_paths")
                mFileOperations.deleteFilesFromDetail(files)
            }
            OPERATION_NEWFOLDER -> {
                if (code == Activity.RESULT_OK) {
                    LogUtil.d(TAG, "OpFragmentResultDelegate :: Activity.REQUEST_NEW_FOLDER")
                    val filePath = result.getStringArrayList("file_paths")
                    // Only the first path is used; any extra entries are ignored.
                    if (filePath != null && filePath.size > 0) {
                        mFileOperations.tryNewFolder(filePath[0])
                    } else {
                        AppLogger.error(TAG, "OPERATION_NEWFOLDER no file attached")
                    }
                } else {
                    AppLogger.error(TAG, "OPERATION_NEWFOLDER canceled")
                }
            }
            OPERATION_RENAME -> {
                LogUtil.i(TAG, "OpFragmentResultDelegate :: OPERATION_RENAME")
                if (code != Activity.RESULT_OK) return
                // The rename dialog must send at least two paths; a null list or a list with fewer
                // entries throws here.
                val filePath = result.getStringArrayList("file_paths")!!
                val currentFilePath = filePath[1]
                val newFilePath = filePath[0]
                // Safe box membership is checked only while logged in; otherwise the path is
                // handled as an ordinary file.
                var inSafeBox = false
                if (LsfWrapper.isLoggedIn()) {
                    inSafeBox = currentFilePath.startsWith(SafeBoxOperate.getInstance().encodePath)
                }
                // Directories skip both the name decoding and the extension check below and
                // compare raw paths directly.
                val isOriginalPathFile = File(currentFilePath).isFile
                var fileInSafeBoxFullPath: String? = null
                if (inSafeBox && isOriginalPathFile) {
                    // Files inside the safe box carry an encoded name; compare against the decoded one
                    val splits = currentFilePath.substringBeforeLast("/")
                    val originalName = currentFilePath.substringAfterLast("/")
                    val actualOriginalName = SafeBoxFileUtil.decodeName(originalName)
                    fileInSafeBoxFullPath = splits + File.separator + actualOriginalName
                }
                // For a safe-box file this is the decoded path, so its extension comes from the
                // visible name rather than the encoded one.
                val originalFile = File(if (inSafeBox && isOriginalPathFile) fileInSafeBoxFullPath else currentFilePath)

                // A changed extension goes to renameFileIfValid instead of renameFile: "/d/a.TXT"
                // to "/d/b.txt" keeps "txt" after lowercasing and continues below, while
                // "/d/b.pdf" takes this branch and returns.
                if (isOriginalPathFile) {
                    val newFile = File(newFilePath)
                    val originalExtension = FileUtils.getFileExtension(originalFile).lowercase(Locale.ENGLISH)
                    if (FileUtils.getFileExtension(newFile).lowercase(Locale.ENGLISH) != originalExtension) {
                        mFileOperations.renameFileIfValid(currentFilePath, newFilePath, inSafeBox)
                        return
                    }
                }
                if (inSafeBox && isOriginalPathFile) {
                    // The new path is built from the decoded name, so an unchanged name is
                    // detected only by comparing against the decoded path, not the raw encoded
                    // one.
                    if (newFilePath != fileInSafeBoxFullPath) {
                        mFileOperations.renameFile(currentFilePath, newFilePath, inSafeBox)
                    }
                } else if (newFilePath != currentFilePath) {
                    mFileOperations.renameFile(currentFilePath, newFilePath, inSafeBox)
                }
            }
            OPERATION_EXTRACT -> {
                // As with rename, the list must hold the new path at 0 and the current path at 1,
                // or this throws whatever the result code is.
                val filePath = result.getStringArrayList("file_paths")!!
                val currentFilePath = filePath[1]
                val newFilePath = filePath[0]
                var inSafeBox = false
                if (LsfWrapper.isLoggedIn()) {
                    inSafeBox = currentFilePath.startsWith(SafeBoxOperate.getInstance().encodePath)
                }
                // Codes other than RESULT_OK and RESULT_CANCELED do nothing.
                when (code) {
                    Activity.RESULT_OK -> {
                        // Computed with the same test as inSafeBox above, so both hold the same
                        // value here.
                        var inSafeBox2 = false
                        if (LsfWrapper.isLoggedIn()) {
                            inSafeBox2 = currentFilePath.startsWith(SafeBoxOperate.getInstance().encodePath)
                        }
                        // Uses the same decoded-name comparison as the rename branch, without the
                        // extension check.
                        if (inSafeBox2 && File(currentFilePath).isFile) {
                            val splits = currentFilePath.substringBeforeLast("/")
                            val originalName = currentFilePath.substringAfterLast("/")
                            val actualOriginalName = SafeBoxFileUtil.decodeName(originalName)
                            val combineFolderFullPath = splits + File.separator + actualOriginalName
                            if (newFilePath != combineFolderFullPath) {
                                mFileOperations.renameFile(currentFilePath, newFilePath, inSafeBox2)
                            }
                        } else if (newFilePath != currentFilePath) {
                            mFileOperations.renameFile(currentFilePath, newFilePath, inSafeBox2)
                        }
                    }
                    // On cancel the file at the current path is passed to extractFile with a null
                    // second argument; newFilePath is not used.
                    Activity.RESULT_CANCELED -> {
                        mFileOperations.extractFile(currentFilePath, null, inSafeBox)
                    }
                }
            }
            OPERATION_ACTION_MODE_CLOSE -> {
                // The key itself is handed back, so the callback can tell which request closed
                // action mode.
                closeActionMode(requestKey)
            }
        }
    }

    companion object {
        private const val TAG = "OpFragmentResultDelegate"
        /**
         * These strings must match the request keys the dialogs post their results under.
         */
        private const val OPERATION_DELETE_CONFIRM = "10"
        private const val OPERATION_NEWFOLDER = "15"
        private const val OPERATION_RENAME = "16"
        private const val OPERATION_EXTRACT = "17"
        private const val OPERATION_ACTION_MODE_CLOSE = "18"
    }
}
