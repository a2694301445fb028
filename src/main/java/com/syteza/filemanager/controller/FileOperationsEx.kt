/*
 * Wraps file actions for one storage view: copy, cut and decrypt only record paths in the shared
 * FilesClipboard, and paste consumes it later. Paste, delete, rename, new folder and details each
 * open a FileOperationDialogFragment that gets an integer action code, a path list and the storage
 * name. Sharing builds the send intents directly, and extraction opens UnzipDialogFragment. The
 * host can be a fragment, passed through the base class, or an AppCompatActivity given to the
 * secondary constructor. In that case the activity takes over as host, fragment manager and result
 * receiver. The receiver hears early paste outcomes through OperationCallback, but only when it
 * implements that interface.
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
import com.syteza.filemanager.base.FileOperations
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.AppLogger

import java.io.File

class FileOperationsEx(hostFragment: Fragment?, private val storageName: IStorage.Name) : FileOperations<String>(hostFragment) {
    /**
     * Implemented by the receiver. In this class only paste calls it, always with action code 14,
     * a null file list and no list refresh.
     */
    interface OperationCallback {
        fun onExComplete(action: Int, lcgFile: Collection<String>?, invalidateListView: Boolean)
        fun onExError(action: Int, lcgFile: Collection<String>?, error: String?, invalidateListView: Boolean)
    }

    /**
     * Set only by the secondary constructor. While it is null, host, fragmentManager and receiver
     * fall back to the base class values.
     */
    private var mHost: AppCompatActivity? = null

    constructor(host: AppCompatActivity, storageName: IStorage.Name): this(null, storageName) {
        mHost = host
    }

    override val host: Activity
        get() = mHost ?: super.host

    override val fragmentManager: FragmentManager
        get() = mHost?.supportFragmentManager ?: super.fragmentManager

    /**
     * With an activity host, the activity itself is tested for OperationCallback and
     * AStorageDetailFragment in paste and deleteAnyway.
     */
    override val receiver: Any?
        get() = mHost ?: super.receiver

    /**
     * A null or empty input returns false before FilesClipboard.start is called, so the clipboard
     * is left alone. Otherwise every path is added, nulls included.
     */
    private fun addToClipboard(paths: Collection<String?>?, type: FilesClipboard.Type): Boolean {
        if (paths.isNullOrEmpty()) {
            return false
        }
        val clipboard = FilesClipboard.start(type)
        for (path in paths) {
            clipboard.add(path)
        }
        return true
    }

    /**
     * Decrypt, cut and copy only stage paths under their clipboard type. No file work happens
     * until paste reads the clipboard.
     */
    override fun decrypt(paths: Collection<String?>): Boolean {
        if(!addToClipboard(paths, FilesClipboard.Type.DECTYPT)){
            return false
        }
        return true
    }
    override fun cut(paths: Collection<String?>): Boolean {
        if (!addToClipboard(paths, FilesClipboard.Type.CUT)) {
            return false
        }
        return true
    }

    override fun copy(paths: Collection<String?>): Boolean {
        if (!addToClipboard(paths, FilesClipboard.Type.COPY)) {
            return false
        }
        return true
    }

    /**
     * Fails through the callback when nothing is staged or the target is empty. Otherwise it opens
     * the dialog with only the target path, so the sources stay in the clipboard for the dialog to
     * read.
     */
    override fun paste(targetFile: String?, isPrivate: Boolean?) {
        val clipboard = FilesClipboard.getIfNotEmpty()
        if (clipboard == null || TextUtils.isEmpty(targetFile)) {
            (receiver as? OperationCallback)?.onExError(14, null, "", false)
            return
        }
        // Copied before the check below, because that branch clears the clipboard.
        val selectedFiles = ArrayList(clipboard.paths);

        // When containsParent reports a match, the staged paths are dropped and a toast is shown.
        // The receiver is then told the action completed, so no error path runs.
        if (FileUtils.containsParent(selectedFiles, targetFile)) {
            clipboard.clear()
            Toast.makeText(host, R.string.paste_folder_insite, Toast.LENGTH_SHORT).show()
            (receiver as? OperationCallback)?.onExComplete(14, null, false)
            return
        }
        val fragment: AStorageDetailFragment? = receiver as? AStorageDetailFragment
        // The content change monitor is switched off only when the receiver is an
        // AStorageDetailFragment. Other receivers are left as they are.
        fragment?.disableContentDataChangeMonitor()
        val fragmentEx = FileOperationDialogFragment.newInstance(14, arrayListOf(targetFile), storageName)!!
        showDialog(fragmentEx)
    }

    /**
     * The String overload always throws, so callers must use the FileInfo overload below.
     */
    override fun showDetails(fileInfo: String) {
        throw UnsupportedOperationException("do not support")
    }

    /**
     * A null info does nothing. Otherwise the info is sent with code 18 and no path list.
     */
    fun showDetails(fileInfo: FileInfo?) {
        if (fileInfo == null) {
            return
        }
        val fragment = FileOperationDialogFragment.newInstanceWithInfo(
            18,
            null,
            storageName,
            fileInfo
        )
        showDialog(fragment)
    }

    override fun newFolderEdit(baseFile: String, initPrompt: String, isPrivate: Boolean?): Boolean {
        if (baseFile.isNullOrEmpty()) {
            return false
        }
        val fileList = arrayListOf(baseFile)
        val dialog = FileOperationDialogFragment.newInstance(
            15,
            fileList,
            storageName
        )
        showDialog(dialog)
        return true
    }

    override fun rename(originalFile: String, newFile: String, isPrivate: Boolean?) {
        // The list order is new name first, then original. renameConfirm builds the same order
        // under code 17.
        val fileList = arrayListOf(newFile, originalFile)
        val dialog = FileOperationDialogFragment.newInstance(23, fileList, storageName)
        showDialog(dialog)
    }

    override fun renameConfirm(originalFile: String, newFile: String, isPrivate: Boolean?) {
        if (originalFile.isNullOrEmpty() || newFile.isNullOrEmpty()) {
            return
        }
        val fileList = arrayListOf(newFile, originalFile)
        val dialog = FileOperationDialogFragment.newInstance(17, fileList, storageName)
        showDialog(dialog)
    }

    /**
     * Opens the edit dialog only when baseFile exists. Android data paths are checked through the
     * document file access, and all other paths through java.io.File. A missing file returns false
     * and shows no dialog.
     */
    override fun renameEdit(baseFile: String, initPrompt: String, isPrivate: Boolean?): Boolean {
        if (baseFile.isNullOrEmpty()) {
            return false
        }
        if (AndroidDataAccess.isAndroidDataPath(baseFile)) {
            val singleDocumentFile = AndroidDataAccess.getSingleDocumentFile(
                ContextUtil.getContext(),
                baseFile
            )
            if (singleDocumentFile == null || !singleDocumentFile.exists()) {
                return false
            }
        } else {
            if (!File(baseFile).exists()) {
                return false
            }
        }
        val fileList = arrayListOf(baseFile)
        val dialog = FileOperationDialogFragment.newInstance(
            16,
            fileList,
            storageName
        )
        showDialog(dialog)
        return true
    }

    override fun tryNewFolder(file: String, isPrivate: Boolean?) {
        val fragment = FileOperationDialogFragment.newInstance(
            22,
            arrayListOf(file),
            storageName
        )
        showDialog(fragment)
    }

    override fun delete(deleteFiles: Collection<String?>): Boolean {
        if (deleteFiles == null || deleteFiles.isEmpty()) {
            LogUtil.w("FileOperationsEx", "delete empty")
            return false
        }
        var title = "";
        // Picks the singular string for one item, otherwise a count string; for example, 3 paths
        // format delete_items with 3. The title reaches the dialog as its extra.
        if (deleteFiles.size == 1) {
            title = host!!.getString(R.string.delete_dir);
        } else {
            title = host!!.getString(R.string.delete_items, deleteFiles.size);
        }

        val fileList = ArrayList(deleteFiles)
        val fragment = FileOperationDialogFragment.newInstanceWithExtra(10, fileList, storageName, title)
        showDialog(fragment)
        return true
    }

    /**
     * Unlike delete, this builds no title and uses code 11. Like paste, it first switches off the
     * detail fragment's content monitor.
     */
    override fun deleteAnyway(deleteFiles: Collection<String?>) {
        if (deleteFiles == null || deleteFiles.isEmpty()) {
            AppLogger.d("FileOperationsEx", "delete empty")
            return
        }
        val receiver = receiver
        val detailFragment: AStorageDetailFragment?
        if (receiver is AStorageDetailFragment) {
            detailFragment = receiver
        } else {
            detailFragment = null
        }
        detailFragment?.disableContentDataChangeMonitor()

        val fileList = ArrayList(deleteFiles)
        val dialog = FileOperationDialogFragment.newInstance(11, fileList, storageName)
        showDialog(dialog)
    }

     /**
      * Sends one path with ACTION_SEND and several with ACTION_SEND_MULTIPLE. Any directory or
      * unreadable entry aborts the whole share with a toast. A path with no share URI aborts
      * silently.
      */
     fun share(mContext: Context, paths: ArrayList<String>?, type: String):Unit {
        if (paths == null || paths.size < 1) {
            return
        }
        // Exactly 100 paths are still allowed; 101 shows the limit toast and sends nothing.
        if (paths.size > MAX_SHARE_COUNT) {
            Toast.makeText(
                mContext,
                mContext.resources.getString(
                    R.string.share_limit_exceed_msg,
                    MAX_SHARE_COUNT
                ), Toast.LENGTH_SHORT
            ).show()
            return
        }
        var intent: Intent? = null
        var msgType: String? = type
        if (paths.size == 1) {
            intent = Intent(Intent.ACTION_SEND)
            // Built even for Android data paths, because it is also used for the MIME lookup
            // below.
            val file = File(paths[0])
            val path = paths.get(0)
            val uri: Uri
            if (path != null && AndroidDataAccess.isAndroidDataPath(path)) {
                val contentDirFile = AndroidDataAccess.getSingleDocumentFile(mContext, path)
                if (contentDirFile == null){
                    Toast.makeText(
                        mContext,
                        R.string.read_file_failed, Toast.LENGTH_SHORT
                    ).show()
                    return
                }else if (contentDirFile.isDirectory) {
                    Toast.makeText(
                        mContext,
                        R.string.only_files_can_be_shared, Toast.LENGTH_SHORT
                    ).show()
                    return
                }else {
                    uri = AndroidDataAccess.toUri(path)
                }
            } else if (file.isDirectory()) {
                Toast.makeText(
                    mContext,
                    R.string.only_files_can_be_shared, Toast.LENGTH_SHORT
                ).show()
                return
            } else {
                uri = FileUtils.getShareUri(mContext, file, false)
                    ?: return
            }
            FileUtils.grantPermissionForUri(mContext, uri)
            AppLogger.d(TAG, "share :: uri = $uri")
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Only the wildcard type is replaced by a type derived from the file. Any caller-given
            // specific type is kept.
            if ("*/*" == msgType) {
                msgType = FileUtils.getMIMEType(file)
            }
        } else {
            intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            val uris = ArrayList<Uri?>()
            // Entries are checked in order, so a failing later entry returns after earlier URIs
            // have already been granted.
            for (filePath in paths) {
                val uri: Uri?
                if (filePath != null && AndroidDataAccess.isAndroidDataPath(filePath)) {
                    val contentDirFile = AndroidDataAccess.getSingleDocumentFile(mContext, filePath)
                    if (contentDirFile == null){
                        Toast.makeText(
                            mContext,
                            R.string.read_file_failed, Toast.LENGTH_SHORT
                        ).show()
                        return
                    }else if (contentDirFile.isDirectory) {
                        Toast.makeText(
                            mContext,
                            R.string.only_files_can_be_shared, Toast.LENGTH_SHORT
                        ).show()
                        return
                    }else{
                        uri = AndroidDataAccess.toUri(filePath)
                        FileUtils.grantPermissionForUri(mContext, uri)
                        AppLogger.d(TAG, "share :: uri = $uri")
                        uris.add(uri)
                    }
                } else {
                    val file = File(filePath)
                    if (file.isDirectory) {
                        Toast.makeText(
                            mContext,
                            R.string.only_files_can_be_shared, Toast.LENGTH_SHORT
                        ).show()
                        return
                    }else{
                        uri = FileUtils.getShareUri(mContext, file, false)
                            ?: return
                        FileUtils.grantPermissionForUri(mContext, uri)
                        AppLogger.d(TAG, "share :: uri = $uri")
                        uris.add(uri)
                    }
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            if ("*/*" == msgType) {
                msgType = FileUtils.getMIMEType(paths)
            }
        }

        // setFlags replaces any earlier flags with read permission, so the receiving app can open
        // the content URIs.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType(msgType)
        intent.putExtra("supportMultipleTheme", true)
        AppLogger.d(TAG, "share :: type is $msgType")
        // The chooser title comes from host, while the start uses mContext. A RuntimeException
        // such as ActivityNotFoundException turns into a failure toast.
        try {
            val chooserIntent = Intent.createChooser(intent, host!!.getString(R.string.share))
            mContext.startActivity(chooserIntent)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Toast.makeText(
                mContext,
                mContext.resources.getString(R.string.share_failed), Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun extract(filePath: String, targetPath: String) {
            val unzipDialogFragment = UnzipDialogFragment.newInstance(filePath, targetPath)
            // Shown on fragmentManager, which prefers the activity's support manager when an
            // activity host was given.
            unzipDialogFragment.show(fragmentManager, "unzip")
    }

    override fun showSpaceTip(msg: String, firstTip: Boolean) {

    }

    companion object {
        private const val TAG = "FileOperationsEx"
        private const val MAX_SHARE_COUNT = 100

        const val PASTER_OPS = "paster_ops"
    }
}
