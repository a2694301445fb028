/*
 * Turns cloud file actions (copy, cut, paste, rename, create, delete, details) into
 * LcgFileOperationDialogFragment dialogs, each picked by an integer operation code. Copy and cut
 * fill the shared LcgFilesClipboard. tryPaste checks the destination and stores it in the
 * clipboard as its source file, and paste falls back to that stored directory when it gets no
 * target. When a paste check fails, the host fragment is told through FileOperationListener if it
 * implements it; otherwise a warning is logged.
 */
package com.syteza.filemanager.cloud.controller

import android.content.Intent

import androidx.fragment.app.Fragment

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.base.FileOperationBase
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger

class CloudFileOperations(mHostFragment: Fragment) :
        FileOperationBase<LcgFile>(mHostFragment) {

    /**
     * The host fragment implements this to receive operation codes. In this class only
     * onOperationRequested is called, always with null items, an empty title and isPrivacy false,
     * to report a failed paste check: code 21 from tryPaste, 14 from paste.
     */
    interface FileOperationListener {
        fun onOperationRequested(operation: Int, items: Collection<LcgFile>?, title: String?, isPrivacy: Boolean)
        fun onOperationCompleted(operation: Int, items: Collection<LcgFile>?, isPrivacy: Boolean)
    }
    
    companion object {
        private const val TAG = "LcgFileOperations"

        /**
         * Only passes true to NStorageDetailFragment.setFlagOne and touches no state of this
         * class.
         */
        fun requestRefresh() {
            NStorageDetailFragment.setFlagOne(true)
        }
    }
    
    /**
     * Returns false without touching the clipboard when items is null or empty, because the safe
     * call then yields null, which is not true. Otherwise it gets the clipboard for the type
     * through withType and appends every item in iteration order.
     */
    private fun addToClipboard(items: Collection<LcgFile>?, type: LcgFilesClipboard.Type): Boolean {
        if (items?.isNotEmpty() != true) return false
        val clip = LcgFilesClipboard.withType(type)
        for (item in items) {
            clip.addFile(item)
        }
        return true
    }

    private fun showRenameDialog(file: LcgFile, isPrivacy: Boolean?) {
        AppLogger.debug(TAG, "rename ${file.fileName} ${file.fullPath}")
        // Code 23 opens the single-file rename dialog. A null privacy flag counts as non-private,
        // as in every dialog here.
        LcgFileOperationDialogFragment.newSingleInstance(23, file).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
    }

    override fun tryNewFolder(file: LcgFile, isPrivacy: Boolean?) {
        AppLogger.debug(TAG, "NewFolder ${file.fileName} ${file.fullPath}")
        // Code 22 opens the new-folder dialog for the given file.
        LcgFileOperationDialogFragment.newSingleInstance(22, file).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
    }
    
    fun tryPaste(source: LcgFile?, isPrivacy: Boolean? = null) {
        // A null or non-directory destination is reported as code 21 with no items, and no dialog
        // is opened.
        if (source == null || !source.isDirectory()) {
            val hostFragment = getHostFragment()
            if (hostFragment is FileOperationListener) {
                hostFragment.onOperationRequested(21, null, "", false)
            } else {
                LogUtil.w(TAG, "tryPaste targetDir==null $hostFragment do not impl ${FileOperationListener::class}")
            }
            return
        }
        val clipboard = LcgFilesClipboard.getIfNotEmpty()
        if (clipboard == null) {
            val hostFragment = getHostFragment()
            if (hostFragment is FileOperationListener) {
                hostFragment.onOperationRequested(21, null, "", false)
            } else {
                LogUtil.w(TAG, "tryPaste clipboard=null $hostFragment do not impl ${FileOperationListener::class}")
            }
            return
        }
        // Stored here so that a later paste(null, ...) can recover this directory through
        // getSourceFile.
        clipboard.setSourceFile(source)
        LcgFileOperationDialogFragment.newSingleInstance(21, source).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
    }
    
    override fun paste(targetFile: LcgFile?, isPrivacy: Boolean?) {
        val clipboard = LcgFilesClipboard.getIfNotEmpty()
        // An explicit target wins; otherwise the directory saved by tryPaste is used. For example,
        // tryPaste(dirA) then paste(null) targets dirA, while paste(dirB) targets dirB.
        val targetDir = targetFile ?: clipboard?.getSourceFile()
        // The target is checked before the clipboard, so a missing target reports code 14 even
        // when the clipboard is also empty.
        if (targetDir == null || !targetDir.isDirectory()) {
            val hostFragment = getHostFragment()
            if (hostFragment is FileOperationListener) {
                hostFragment.onOperationRequested(14, null, "", false)
            } else {
                LogUtil.w(TAG, "paste targetDir==null $hostFragment do not impl ${FileOperationListener::class}")
            }
            return
        }
        if (clipboard == null) {
            val hostFragment = getHostFragment()
            if (hostFragment is FileOperationListener) {
                hostFragment.onOperationRequested(14, null, "", false)
            } else {
                LogUtil.w(TAG, "paste clipboard=null $hostFragment do not impl ${FileOperationListener::class}")
            }
            return
        }
        LcgFileOperationDialogFragment.newSingleInstance(14, targetDir).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
    }

    /**
     * originalFile is not used; the rename dialog is built from newFile alone.
     */
    fun rename(originalFile: LcgFile, newFile: LcgFile, isPrivacy: Boolean?) {
        showRenameDialog(newFile, isPrivacy)
    }

    fun confirmRename(oldFile: LcgFile?, item: LcgFile?, isPrivacy: Boolean?) {
        if (item == null || oldFile == null) {
            AppLogger.error(TAG, "renameConfirm error")
            return
        }
        // Code 17 gets a two-element list with the old file first and the new file second.
        LcgFileOperationDialogFragment.newBatchInstance(
            17,
            arrayListOf(oldFile, item),
            null
        ).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
    }

    /**
     * Code 16. Unlike folder creation, source need not be a directory; initName is passed through
     * and may be null. Returns true once the dialog is shown.
     */
    fun showCreateFileDialog(source: LcgFile?, initName: String?, isPrivacy: Boolean?): Boolean {
        if (source == null) return false
        LcgFileOperationDialogFragment.newBatchInstance(
            16,
            arrayListOf(source),
            initName
        ).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
        return true
    }

    fun showCreateFolderDialog(source: LcgFile?, initName: String?, isPrivacy: Boolean?): Boolean {
        // Code 15 below. A null source or a plain file is rejected with a logged error and false.
        if (source == null || !source.isDirectory()) {
            AppLogger.error(TAG, "baseFile ${source?.fullPath} is null or file")
            return false
        }
        LcgFileOperationDialogFragment.newBatchInstance(
            15,
            arrayListOf(source),
            initName
        ).also {
            it.setPrivate(isPrivacy ?: false)
        }.also { showDialog(it) }
        return true
    }

    fun showMessageDialog() {
        // Code 19 with no file, shown straight on the fragment manager under the tag "dialog_tag"
        // rather than through showDialog.
        val dialog = LcgFileOperationDialogFragment.newSingleInstance(19, null)
        dialog.show(getFragmentManager(), "dialog_tag")
    }

    fun showDetails(item: LcgFile?) {
        // A null item is ignored without logging; otherwise code 18 shows its details.
        if (item == null) return
        LcgFileOperationDialogFragment.newSingleInstance(18, item).also {
            showDialog(it)
        }
    }

    fun clearClipboard() {
        // Clears only a clipboard that getIfNotEmpty returns; an absent or empty one is a no-op.
        LcgFilesClipboard.getIfNotEmpty()?.clear()
    }
    
    fun copy(items: Collection<LcgFile>?): Boolean = addToClipboard(items, LcgFilesClipboard.Type.COPY)

    fun cut(items: Collection<LcgFile>?): Boolean = addToClipboard(items, LcgFilesClipboard.Type.CUT)

    fun tryDeleteItems(items: Collection<LcgFile>?, title: String?, message: String?): Boolean {
        if (items == null || items.isEmpty()) {
            LogUtil.d(TAG, "delete empty")
            return false
        }
        // A caller title always wins. Otherwise the default is delete_file, delete_dir for a
        // single directory, or delete_items formatted with the count for several items, e.g. 3
        // items give delete_items with 3.
        var titleResult = if (title != null) title else getActivity().getString(R.string.delete_file)
        if (items.size == 1) {
            val file = items.first()
            if (file.isDirectory) {
                titleResult = if (title != null) title else getActivity().getString(R.string.delete_dir)
            }
        } else {
            titleResult = if (title != null) title else getActivity().getString(R.string.delete_items, items.size)
        }
        // Copies the collection into an ArrayList for the code-10 batch dialog.
        val files: ArrayList<LcgFile> = arrayListOf<LcgFile>().apply {
            this.addAll(items)
        }
        LcgFileOperationDialogFragment.newTitledBatchInstance(
            10,
            files,
            titleResult,
            message
        ).also {
            showDialog(it)
        }
        return true
    }

    /**
     * Overload with no title or message: it opens the code-11 batch dialog and returns nothing.
     */
    fun tryDeleteItems(items: Collection<LcgFile>?) {
        if (items == null || items.isEmpty()) {
            AppLogger.debug(TAG, "delete empty")
            return
        }
        val files: ArrayList<LcgFile> = arrayListOf<LcgFile>().apply {
            for (item in items) {
                this.add(item)
            }
        }
        LcgFileOperationDialogFragment.newBatchInstance(
            11,
            files,
            null
        ).also {
            showDialog(it)
        }
    }
    
    fun openStorageForPaste() {
        val intent = Intent(getActivity(), NStorageDetailActivity::class.java)
        // SINGLE_TOP reuses the activity if it is already on top instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Starts at the cloud disk root; the !! throws NullPointerException when
        // SyncHolder.lcgDisk is null.
        intent.putExtra("com.syteza.filemanager.begin_path", SyncHolder.lcgDisk!!.fetchRoot().fullPath)
        intent.putExtra("com.syteza.filemanager.paste_mode", true)
        intent.putExtra("KEY_EXTRA", "11")
        getActivity().startActivity(intent)
    }
}
