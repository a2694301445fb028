/*
 * Turns file actions on LcgFile items into dialogs. Each method checks its input, then builds an
 * LcgFileOperationDialogFragment with an integer action code and the files involved, and shows it
 * through the base class showDialog. Cut and copy fill the shared LcgFilesClipboard. tryPaste
 * stores the target directory on that clipboard, and paste falls back to the stored target when
 * given null, so tryPaste has to run first in that case. Paste failures go to the receiver only
 * when it implements OperationCallback; otherwise they are just logged.
 */
package com.syteza.filemanager.cloud.controller

import android.content.Intent
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.base.FileOperations
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.sync.LcgFS
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.impl.LcgFileImpl
import com.syteza.filemanager.utils.AppLogger

class LcgFileOperations(mHostFragment: Fragment) : FileOperations<LcgFile>(mHostFragment) {

    companion object {
        const val TAG = "LcgFileOperations"

        /**
         * Sets the static flag on NStorageDetailFragment without needing any fragment instance.
         */
        fun notifyDataChanged() {
            NStorageDetailFragment.sDataChanged = true
        }
    }

    /**
     * Unlike the other dialogs, this one is shown directly on fragmentManager under the tag
     * "dialog_tag" instead of going through showDialog.
     */
    fun spaceConfirmDialog() {
        val df = LcgFileOperationDialogFragment.newInstance(
            19, null
        )
        df.show(fragmentManager, "dialog_tag")
    }

    /**
     * Opens NStorageDetailActivity in paste mode, starting at the disk root.
     * FLAG_ACTIVITY_SINGLE_TOP reuses the activity when it is already on top, and the cast throws
     * ClassCastException if the root is not Parcelable.
     */
    fun goDetail() {
        val intent = Intent(host, NStorageDetailActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        intent.putExtra(
            "com.syteza.filemanager.begin_path",
            LcgFS.diskInstance.fetchRoot() as Parcelable
        )
        intent.putExtra("com.syteza.filemanager.paste_mode", true)
        intent.putExtra("KEY_EXTRA", "11")
        host.startActivity(intent)
    }

    /**
     * Returns false and leaves the clipboard untouched for null or empty input.
     */
    override fun cut(paths: Collection<LcgFile>?): Boolean {
        return addToClipboard(paths, LcgFilesClipboard.Type.CUT)
    }

    /**
     * Does nothing when no clipboard exists yet.
     */
    fun clearClipboard() {
        LcgFilesClipboard.clipboard?.clearClipboard()
    }

    override fun copy(paths: Collection<LcgFile>?): Boolean {
        return addToClipboard(paths, LcgFilesClipboard.Type.COPY)
    }

    /**
     * Rejects a null or non-directory target, then a missing clipboard, each time reporting action
     * 21 with no files and an empty message. Otherwise it records the target on the clipboard and
     * opens the action 21 dialog, with a null isPrivate treated as false.
     */
    fun tryPaste(targetDir: LcgFile?, isPrivate: Boolean? = null) {
        if (targetDir == null || !targetDir.isDirectory) {
            (receiver?.takeIf { it is OperationCallback }
                ?: run {
                    // The run block logs and yields null, so the let is skipped when receiver is
                    // null or does not implement OperationCallback.
                    LogUtil.w(TAG, "tryPaste targetDir==null ${receiver} do not impl ${OperationCallback::class}")
                    null
                })?.let {
                (it as OperationCallback).onError(
                    21,
                    null,
                    "",
                    false
                )
            }
            return
        }
        val clipboard =
            LcgFilesClipboard.clipboard
                ?: kotlin.run {
                    (receiver?.takeIf { it is OperationCallback }
                        ?: run {
                            LogUtil.w(TAG, "tryPaste clipboard=null $receiver do not impl ${OperationCallback::class}")
                            null
                        })?.let {
                        (it as OperationCallback).onError(
                            21,
                            null,
                            "",
                            false
                        )
                    }
                    // Because run is inline, this return leaves tryPaste itself, not just the
                    // lambda.
                    return
                }
        // Stored so that a later paste(null) can find the target chosen here.
        clipboard.targetFile = targetDir

        showDialog(LcgFileOperationDialogFragment.newInstance(
            21,
            targetDir
        ).also { it.setIsPrivate(isPrivate ?: false) })
    }

    /**
     * An explicit targetFile wins. A null one falls back to the clipboard's stored target, so
     * tryPaste(dirA) followed by paste(null) pastes into dirA. The target is checked before the
     * clipboard, so with both missing only the target error is reported, using action 14 in either
     * case.
     */
    override fun paste(targetFile: LcgFile?, isPrivate: Boolean?) {
        val clipboard = LcgFilesClipboard.clipboard
        val targetDir = if (targetFile == null) clipboard?.targetFile else targetFile
        if (targetDir == null || !targetDir.isDirectory) {
            (receiver?.takeIf { it is OperationCallback }
                ?: run {
                    LogUtil.w(TAG, "paste targetDir==null $receiver do not impl ${OperationCallback::class}")
                    null
                })?.let {
                (it as OperationCallback).onError(
                    14,
                    null,
                    "",
                    false
                )
            }
            return
        }
        if (clipboard == null) {
            (receiver?.takeIf { it is OperationCallback }
                ?: run {
                    LogUtil.w(TAG, "paste clipboard=null $receiver do not impl ${OperationCallback::class}")
                    null
                })?.let {
                (it as OperationCallback).onError(
                    14,
                    null,
                    "",
                    false
                )
            }
            return
        }
        showDialog(LcgFileOperationDialogFragment.newInstance(
            14,
            targetDir
        ).also { it.setIsPrivate(isPrivate ?: false) })
    }

    override fun extract(
        filePath: LcgFile,
        targetFile: LcgFile
    ) {
        throw UnsupportedOperationException("LcgFile do not support extract")
    }

    override fun decrypt(paths: Collection<LcgFile>?): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Gets the clipboard for the given type from getCleanClipboard and adds each path in iteration
     * order; returns true once all of them are added.
     */
    private fun addToClipboard(paths: Collection<LcgFile>?, type: LcgFilesClipboard.Type): Boolean {
        if (paths.isNullOrEmpty()) {
            return false
        }
        val clipboard = LcgFilesClipboard.getCleanClipboard(type)
        for (path in paths) {
            clipboard.addFilePath(path)
        }
        return true
    }

    /**
     * A null file shows nothing.
     */
    override fun showDetails(fileInfo: LcgFile?) {
        fileInfo ?: return
        showDialog(
            LcgFileOperationDialogFragment.newInstance(
                18, fileInfo
            )
        )
    }

    /**
     * paths is empty when firstTip is true and holds one newly constructed LcgFileImpl otherwise;
     * msg is passed as the dialog's fileName.
     */
    override fun showSpaceTip(msg: String, firstTip: Boolean) {
        val paths = arrayListOf<LcgFile>()
        if (!firstTip) {
            paths.add(LcgFileImpl())
        }
        showDialog(
            LcgFileOperationDialogFragment.newInstance(
                26, paths = paths, fileName = msg
            )
        )
    }

    /**
     * Does no directory check on file, unlike newFolderEdit.
     */
    override fun tryNewFolder(file: LcgFile, isPrivate: Boolean?) {
        AppLogger.d(TAG, "NewFolder ${file.absolutePath} ${file.name}")
        showDialog(LcgFileOperationDialogFragment.newInstance(
            22,
            file
        ).also { it.setIsPrivate(isPrivate ?: false) })
    }

    /**
     * Returns false without a dialog unless baseFile is an existing directory; initPrompt becomes
     * the dialog's initial name.
     */
    override fun newFolderEdit(baseFile: LcgFile?, initPrompt: String?, isPrivate: Boolean?): Boolean {
        if (baseFile == null || !baseFile.isDirectory) {
            AppLogger.e(TAG, "baseFile ${baseFile?.name} is null or file")
            return false
        }
        val paths = ArrayList<LcgFile>()
        paths.add(baseFile)
        showDialog(LcgFileOperationDialogFragment.newInstance(
            15,
            paths = paths,
            fileName = initPrompt
        ).also { it.setIsPrivate(isPrivate ?: false) })
        return true
    }

    /**
     * originalFile is not used; only newFile reaches the rename dialog.
     */
    override fun rename(originalFile: LcgFile, newFile: LcgFile, isPrivate: Boolean?) {
        rename(newFile, isPrivate?:false)
    }

    private fun rename(lcgFile: LcgFile, isPrivate: Boolean?) {
        AppLogger.d(TAG, "rename ${lcgFile.absolutePath} ${lcgFile.name}")
        // 进入改名模式
        showDialog(LcgFileOperationDialogFragment.newInstance(
            23,
            lcgFile
        ).also { it.setIsPrivate(isPrivate ?: false) })
    }

    /**
     * Both files are required. The list order is fixed as original first, then new, which is the
     * order the action 17 dialog receives them.
     */
    override fun renameConfirm(originalFile: LcgFile?, newFile: LcgFile?, isPrivate: Boolean?) {
        if (newFile == null || originalFile == null) {
            AppLogger.e(TAG, "renameConfirm error")
            return
        }
        val paths = arrayListOf<LcgFile>()
        paths.add(originalFile)
        paths.add(newFile)
        showDialog(LcgFileOperationDialogFragment.newInstance(
            17,
            paths = paths,
            fileName = null
        ).also { it.setIsPrivate(isPrivate ?: false) })
    }

    /**
     * Only null is rejected here, so a plain file is accepted, unlike in newFolderEdit.
     */
    override fun renameEdit(baseFile: LcgFile?, initPrompt: String?, isPrivate: Boolean?): Boolean {
        if(baseFile == null) {
            return false
        }
        val paths = ArrayList<LcgFile>()
        paths.add(baseFile)
        showDialog(LcgFileOperationDialogFragment.newInstance(
            16,
            paths = paths,
            fileName = initPrompt
        ).also { it.setIsPrivate(isPrivate ?: false) })
        return true
    }

    /**
     * Title rules: a given titleSpec always wins. Otherwise one root file gets delete_dir, one
     * other file keeps delete_file, and several files get delete_items formatted with the count,
     * so three files use the count 3. contentSpec is passed through unchanged.
     */
    fun delete(
        lcgFiles: Collection<LcgFile>?,
        titleSpec: String? = null,
        contentSpec: String?= null
    ): Boolean {
        if (lcgFiles.isNullOrEmpty()) {
            LogUtil.d(TAG, "delete empty")
            return false
        }
        val paths = ArrayList<LcgFile>()
        var title = titleSpec ?: host.getString(R.string.delete_file)
        // 单删目录时会根据删除目录确定标题
        if (lcgFiles.size == 1) {
            if (lcgFiles.first().isRootFile) {
                title = titleSpec ?: host.getString(R.string.delete_dir)
            }
        } else {
            title = titleSpec ?: host.getString(R.string.delete_items, lcgFiles.size)
        }
        // Copies the caller's collection into a new list, so the dialog does not hold the caller's
        // collection itself.
        paths.addAll(lcgFiles)
        showDialog(
            LcgFileOperationDialogFragment.newInstance(
                10, paths, title, contentSpec
            )
        )
        return true
    }

    /**
     * Uses the same title rules as the overload above, without caller overrides or content text.
     */
    override fun delete(deleteFiles: Collection<LcgFile>?) : Boolean {
        if (deleteFiles.isNullOrEmpty()) {
            AppLogger.d(TAG, "delete empty")
            return false
        }
        var title = host.getString(R.string.delete_file)
        val paths = ArrayList<LcgFile>()
        // 单删目录时会根据删除目录确定标题
        if (deleteFiles.size == 1) {
            if (deleteFiles.first().isRootFile) {
                title = host.getString(R.string.delete_dir)
            }
        } else {
            title = host.getString(R.string.delete_items, deleteFiles.size)
        }
        paths.addAll(deleteFiles)
        showDialog(
            LcgFileOperationDialogFragment.newInstance(
                10, paths, title
            )
        )
        return true
    }

    /**
     * Opens the action 11 dialog with a copied list of the files and no title; empty or null input
     * is only logged.
     */
    override fun deleteAnyway(deleteFiles: Collection<LcgFile>?) {
        if (deleteFiles.isNullOrEmpty()) {
            AppLogger.d(TAG, "delete empty")
            return
        }
        val df = LcgFileOperationDialogFragment.newInstance(
            11,
            deleteFiles.map { it }.toCollection(ArrayList()),
            null
        )
        showDialog(df)
    }

    /**
     * For paste failures, the action argument of onError is the code of the method that failed, 21
     * from tryPaste and 14 from paste, with a null file list.
     */
    interface OperationCallback {
        fun onComplete(action: Int, lcgFile: Collection<LcgFile>, invalidateListView: Boolean)
        fun onError(action: Int, lcgFile: Collection<LcgFile>?, error: String, invalidateListView: Boolean)
    }
}
