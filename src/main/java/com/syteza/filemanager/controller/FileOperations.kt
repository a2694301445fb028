/*
 * Turns file-manager actions on path lists into clipboard entries, confirmation dialogs or share
 * intents for one storage. Copy and cut only fill FilesClipboard. Paste later reads that clipboard
 * back, checks the destination against it and opens a dialog. Most other actions build a
 * FileOperationDialogFragment from a numeric operation code, the paths and storageName, then hand
 * it to showDialog from FileOperationBase. Sharing runs directly instead: each path becomes a
 * granted content URI sent through a chooser. When the activity field is set, it takes the place
 * of the host fragment as the source of the activity and the fragment manager.
 */
package com.syteza.filemanager.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.archive.unzip.UnzipDialogFragment
import com.syteza.filemanager.base.FileOperationBase
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import java.io.File

/**
 * Every FileOperationDialogFragment it creates is tagged with storageName, while the host fragment
 * goes to the base class, which supplies showDialog and the default getters.
 */
class FileOperations(hostFragment: Fragment?, private val storageName: IStorage.Name) :
    FileOperationBase<String>(hostFragment) {

    /**
     * paste tests the host with an is-check and only then calls these methods, always with
     * operation code 14 and null paths.
     */
    interface OperationCallback {
        fun onOperationStart(
            operationCode: Int,
            filePaths: Collection<String?>?,
            toPath: String?,
            enableZip: Boolean
        )

        fun onOperationEnd(operationCode: Int, filePaths: Collection<String?>?, success: Boolean)
    }


    companion object {
        private const val TAG = "FileOperationsEx"
    }
    /**
     * When non-null, the three getter overrides below return this activity or its support fragment
     * manager instead of what the base class derives from the host fragment.
     */
    private var activity: AppCompatActivity? = null
    /**
     * Returns false for a null or empty collection without calling FilesClipboard. Otherwise it
     * starts a clipboard of the given type and adds every path in order, nulls included.
     */
    private fun addToClipboard(
        filePaths: Collection<String?>?,
        clipboardType: FilesClipboard.Type?
    ): Boolean {
        if (filePaths == null || filePaths.isEmpty()) {
            return false
        }
        val clipboard = FilesClipboard.start(clipboardType)
        for (filePath in filePaths) {
            clipboard.add(filePath)
        }
        return (true)
    }

    override fun getFragmentManager(): FragmentManager {
        if (activity != null) {
            return activity!!.supportFragmentManager
        }
        return super.getFragmentManager()
    }

    override fun getActivity(): Activity {
        if (activity != null) {
            return (activity)!!
        }
        return (super.getActivity())
    }

    /**
     * When the activity is set, it is the activity that paste and the delete methods test for
     * OperationCallback and AStorageDetailFragment, not the fragment.
     */
    override fun getHostFragment(): Any? {
        if (activity != null) {
            return (activity)!!
        }
        return super.getHostFragment()
    }

    /**
     * Only records the paths, and nothing is written to storage here; the same holds for cutFiles.
     */
    fun copyFiles(filePaths: Collection<String?>?): Boolean {
        return addToClipboard(filePaths, FilesClipboard.Type.COPY)
    }

    fun cutFiles(filePaths: Collection<String?>?): Boolean {
        return addToClipboard(filePaths, FilesClipboard.Type.CUT)
    }

    /**
     * The confirmation text depends on the count: one path uses delete_dir, more use
     * delete_files_confirm_message_path formatted with the count, so 3 paths give a message built
     * with 3. The dialog receives a new ArrayList, so later changes to the caller's collection do
     * not reach it.
     */
    fun deleteFiles(filePaths: Collection<String?>?): Boolean {
        if (filePaths == null || filePaths.isEmpty()) {
            LogUtil.w(TAG, "delete empty")
            return false
        }
        val msg: String?
        if (filePaths.size == 1) {
            msg = getActivity().getString(R.string.delete_dir)
        } else {
            msg = getActivity().getString(
                R.string.delete_files_confirm_message_path,
                filePaths.size
            )
        }
        val fragment =
            FileOperationDialogFragment.newInstanceWithExtra(
                10,
                ArrayList<String?>(filePaths),
                storageName,
                msg
            )
        showDialog(fragment)
        return true
    }

    /**
     * Unlike deleteFiles, this logs null or empty input at debug level and returns nothing. It
     * also leaves the detail host's edit mode before operation 11 opens, with no message.
     */
    fun deleteFilesFromDetail(filePaths: Collection<String?>?) {
        if (filePaths == null || filePaths.isEmpty()) {
            AppLogger.debug(TAG, "delete empty")
            return
        }
        val hostFragment = getHostFragment()
        if (hostFragment is AStorageDetailFragment) {
            hostFragment.exitEditMode()
        }
        val fragment =
            FileOperationDialogFragment.newInstance(
                11,
                ArrayList<String?>(filePaths),
                storageName
            )
        showDialog(fragment)
    }

    /**
     * Shown under the tag unzip, on whichever fragment manager getFragmentManager picks.
     */
    fun unzipFile(filePath: String, targetPath: String) {
        UnzipDialogFragment.newInstance(filePath, targetPath).show(getFragmentManager(), "unzip")
    }


    /**
     * Returns false for a null or empty name. Otherwise it opens operation 15 with the name as the
     * only path and returns true.
     */
    fun compressFile(
        name: String?,
        dir: String?,
        safeWith: Boolean?
    ): Boolean {
        if (name.isNullOrEmpty()) {

            return false
        }
        val fragment =
            FileOperationDialogFragment.newInstance(
                15,
                arrayListOf<String?>(name),
                storageName
            )
        showDialog(fragment)
        return true
    }

    override fun paste(destFile: String?, autoRename: Boolean?) {
        val clipboard = FilesClipboard.getIfNotEmpty()
        // With no clipboard entries and no destination, a callback host is told that operation 14
        // started with an empty target, and the method still carries on below.
        if (clipboard == null && TextUtils.isEmpty(destFile)) {
            val hostFragment: Any? = getHostFragment()
            if (hostFragment is OperationCallback) {
                hostFragment.onOperationStart(
                    14,
                    null,
                    "",
                    false
                )
            }
        }
        val filesT = clipboard?.getPaths()
        // A missing clipboard gives an empty list, so the containment check then runs on no
        // entries.
        val files: MutableList<String?> =
            if (filesT != null) ArrayList<String?>(filesT) else ArrayList<String?>()
        // If FileUtils.containsPath matches the destination against the clipboard paths, the
        // clipboard is emptied and a failure toast shows. A callback host then gets a failed end
        // for code 14, and no dialog opens.
        if (FileUtils.containsPath(files, destFile)) {
            clipboard?.clear()
            Toast.makeText(getActivity(), R.string.paste_file_failed_tips, Toast.LENGTH_SHORT)
                .show()
            val hostFragment: Any? = getHostFragment()
            if (hostFragment is OperationCallback) {
                hostFragment.onOperationEnd(14, null, false)
            }
            return
        }
        // Edit mode ends before the dialog opens. The dialog gets only the destination path and
        // none of the clipboard entries.
        val fragment = getHostFragment()
        if (fragment is AStorageDetailFragment) {
            fragment.exitEditMode()
        }
        val dialogFragment =
            FileOperationDialogFragment.newInstance(
                14,
                arrayListOf<String?>(destFile),
                storageName
            )
        showDialog(dialogFragment)
    }

    /**
     * The list holds the new path first and the original second, under operation 23.
     */
    fun renameFile(originalFile: String, newFile: String, isPrivate: Boolean?) {
        val fragment =
            FileOperationDialogFragment.newInstance(
                23,
                arrayListOf<String?>(newFile, originalFile),
                storageName
            )
        showDialog(fragment)
    }

    /**
     * Opens the rename edit dialog (operation 16) for one path, as FileOperationsEx.renameEdit
     * does; the dialog fills in the current name itself, so initPrompt is not passed on.
     */
    fun renameEdit(filePath: String?, initPrompt: String?, isPrivate: Boolean?) {
        val fragment =
            FileOperationDialogFragment.newInstance(
                16,
                arrayListOf<String?>(filePath),
                storageName
            )
        showDialog(fragment)
    }

    /**
     * Does nothing when either path is null or empty. Otherwise it keeps renameFile's order, new
     * path first, under operation 17.
     */
    fun renameFileIfValid(
        fileNamePath: String? ,
        newPath: String?,
        enableZip: Boolean?
    ) {
        if (fileNamePath.isNullOrEmpty() || newPath.isNullOrEmpty()) {
            return
        }
        val fragment =
            FileOperationDialogFragment.newInstance(
                17,
                arrayListOf<String?>(newPath, fileNamePath),
                storageName
            )
        showDialog(fragment)
    }

    /**
     * The archive must exist before any dialog opens. Paths under Android data are checked as
     * document files through AndroidDataAccess, other paths through java.io.File, and a missing
     * file returns false with no message.
     */
    fun extractFile(
        fileName: String?,
        dir: String?,
        safeWith: Boolean?
    ): Boolean {
        if (fileName.isNullOrEmpty()) {

            return false
        }
        if (AndroidDataAccess.isAndroidDataPath(fileName)) {
            val context = ContextUtil.getContext()
            val zipDocumentFile = AndroidDataAccess.getSingleDocumentFile(context, fileName)
            if (zipDocumentFile == null || !zipDocumentFile.exists()) {
                return false
            }
        } else {
            val zipFile = File(fileName)
            if (!zipFile.exists()) {


                return false
            }
        }
        val fragment =
            FileOperationDialogFragment.newInstance(
                16,
                arrayListOf<String?>(fileName),
                storageName
            )
        showDialog(fragment)
        return true
    }

    /**
     * Null or empty lists return silently, and more than 100 paths only shows a toast naming 100.
     * One path goes out as ACTION_SEND with one stream URI, more as ACTION_SEND_MULTIPLE with a
     * URI list. A directory or unresolved document file stops the whole share with a toast, and a
     * null share URI stops it silently, even after earlier URIs in the list were granted.
     */
    fun shareFiles(
        mContext: Context,
        paths: ArrayList<String>?,
        type: String
    ) {
        var originMimeType = type
        if (paths == null || paths.size < 1) {
            return
        }
        // at most 100 files can be shared at once
        if (paths.size > 100) {
            Toast.makeText(
                mContext,
                mContext.resources.getString(
                    R.string.max_send_files_count,
                    100
                ),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val shareIntent: Intent
        if (paths.size == 1) {
            shareIntent = Intent(Intent.ACTION_SEND)
            val filePath = paths.get(0)
            val shareFile = File(filePath)
            var uri: Uri?
            if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                val shareDocumentFile =
                    AndroidDataAccess.getSingleDocumentFile(mContext, filePath)
                if (shareDocumentFile == null) {
                    Toast.makeText(
                        mContext,
                        R.string.no_move_to_private_space_tips,
                        Toast.LENGTH_SHORT
                    ).show()


                    return
                }
                if (shareDocumentFile.isDirectory) {
                    Toast.makeText(mContext, R.string.share_directory, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                uri = AndroidDataAccess.toUri(filePath)
            } else {
                if (shareFile.isDirectory) {
                    Toast.makeText(mContext, R.string.share_directory, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                uri = FileUtils.getShareUri(mContext, shareFile, false)
                if (uri == null) {
                    return
                }
            }
            FileUtils.grantSendPermissions(mContext, uri)
            AppLogger.debug(TAG, "share :: uri = " + uri)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Only the wildcard type is replaced, by the MIME type of the single file. shareFile
            // is built from the raw path, Android data paths included.
            if ("*/*" == type) {
                originMimeType = FileUtils.getMIMEType(shareFile)
            }
        } else {
            shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            val uris = ArrayList<Uri?>()
            for (path in paths) {
                if (AndroidDataAccess.isAndroidDataPath(path)) {
                    val shareDocumentFile =
                        AndroidDataAccess.getSingleDocumentFile(mContext, path)
                    if (shareDocumentFile == null) {
                        Toast.makeText(
                            mContext,
                            R.string.no_move_to_private_space_tips,
                            Toast.LENGTH_SHORT
                        ).show()


                        return
                    }
                    if (shareDocumentFile.isDirectory) {
                        Toast.makeText(mContext, R.string.share_directory, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    val shareUri = AndroidDataAccess.toUri(path)
                    FileUtils.grantSendPermissions(mContext, shareUri)
                    AppLogger.debug(TAG, "share :: uri = " + shareUri)
                    uris.add(shareUri)
                } else {
                    val shareFile = File(path)
                    if (shareFile.isDirectory) {
                        Toast.makeText(mContext, R.string.share_directory, Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    val shareUri = FileUtils.getShareUri(mContext, shareFile, false)
                    if (shareUri == null) {
                        return
                    }
                    FileUtils.grantSendPermissions(mContext, shareUri)
                    AppLogger.debug(TAG, "share :: uri = " + shareUri)
                    uris.add(shareUri)
                }
            }
            shareIntent.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM,
                uris
            )
            // With several files, the wildcard is replaced by one type that FileUtils derives from
            // the whole path list.
            if ("*/*" == type) {
                originMimeType = FileUtils.getMIMEType(paths)
            }
        }
        // setFlags replaces any earlier flags, so read permission is the only flag on the intent.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.setType(originMimeType)
        shareIntent.putExtra("supportMultipleTheme", true)
        AppLogger.debug(TAG, "share :: type is " + originMimeType)
        // Any throwable from starting the chooser, such as no app accepting the intent, ends in a
        // toast instead of a crash.
        try {
            mContext.startActivity(
                Intent.createChooser(
                    shareIntent,
                    getActivity().getString(R.string.share_item_action)
                )
            )
        } catch (th: Throwable) {
            th.printStackTrace()
            Toast.makeText(
                mContext,
                mContext.resources.getString(R.string.send_files_no_receiver),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Null info does nothing. Operation 18 gets no path list and carries the FileInfo itself.
     */
    fun showProperties(fileInfo: FileInfo? ) {
        if (fileInfo == null) {
            return
        }
        val fragment =
            FileOperationDialogFragment.newInstanceWithInfo(
                18,
                null,
                storageName,
                fileInfo
            )
        showDialog(fragment)
    }

    /**
     * Opens operation 22 with the proposed folder path as its only entry.
     */
    override fun tryNewFolder(file: String, isPrivate: Boolean?) {
        val fragment =
            FileOperationDialogFragment.newInstance(
                22,
                arrayListOf<String?>(file),
                storageName
            )
        showDialog(fragment)
    }
}
