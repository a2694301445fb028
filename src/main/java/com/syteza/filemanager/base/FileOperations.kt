/*
 * Abstract base, generic over a file type T, for file operations that subclasses must implement:
 * new folder, delete, copy, cut, paste, rename, details, extract and decrypt. It holds an optional
 * host Fragment. The default fragmentManager, host and receiver accessors are built from that
 * fragment. showDialog uses fragmentManager to keep a single dialog under DIALOG_TAG. The
 * companion object holds the integer operation codes checked by the OpType annotation, request
 * codes and file-type codes, plus a static notifyDataChanged.
 */
package com.syteza.filemanager.base

import android.app.Activity

import androidx.annotation.IntDef
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.syteza.filemanager.cloud.NStorageDetailFragment

import kotlin.annotation.AnnotationRetention

/**
 * 文件操作接口，包括新建、删除、重命名等
 */
public abstract class FileOperations<T>(mHostFragment: Fragment?) {
    /**
     * May be null only if a subclass overrides the accessors below, because their default getters
     * dereference it with !!.
     */
    private val mHostFragment: Fragment?
    private val mHostFragmentManager: FragmentManager?

    protected open val fragmentManager: FragmentManager
        /**
         * Read fresh on each access; throws NullPointerException when there is no host fragment,
         * unless overridden.
         */
        protected get() = mHostFragment!!.childFragmentManager

    protected open val host: Activity
        /**
         * requireActivity throws IllegalStateException if the fragment is not attached to an
         * activity.
         */
        protected get() = mHostFragment!!.requireActivity()
    /**
     * Defaults to the host fragment itself, or null when there is none; being open, a subclass can
     * return another object.
     */
    protected open val receiver: Any?
        protected get() = mHostFragment

    init {
        this.mHostFragment = mHostFragment
        // Captured once at construction. The fragmentManager getter does not use it and reads
        // childFragmentManager again on every call.
        mHostFragmentManager = mHostFragment?.childFragmentManager
    }

    // 先移除已显示的同标签对话框，再显示新的对话框
    protected fun showDialog(dialog: DialogFragment) {
        fragmentManager.findFragmentByTag(DIALOG_TAG)?.let {
            // commitAllowingStateLoss does not throw once the host's state is saved, but the
            // removal may then be lost if the state is restored.
            fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        dialog.show(fragmentManager, DIALOG_TAG)
    }

    /**
     * isPrivate defaults to null, so callers may leave it out here, in tryNewFolder and in paste.
     */
    abstract fun newFolderEdit(baseFile: T, initPrompt: String, isPrivate: Boolean? = null): Boolean
    abstract fun tryNewFolder(file: T, isPrivate: Boolean? = null)
    abstract fun delete(deleteFiles: Collection<T?>): Boolean
    abstract fun deleteAnyway(deleteFiles: Collection<T?>)

    abstract fun showDetails(fileInfo: T)
    abstract fun extract(filePath: T, targetFile: T)
    abstract fun decrypt(paths: Collection<T?>): Boolean

    // 复制移动文件
    abstract fun copy(paths: Collection<T?>): Boolean
    abstract fun cut(paths: Collection<T?>): Boolean
    abstract fun paste(targetFile: T? = null, isPrivate: Boolean? = null)

    abstract fun renameEdit(baseFile: T, initPrompt: String, isPrivate: Boolean?): Boolean
    abstract fun showSpaceTip(msg: String, firstTip: Boolean)
    abstract fun rename(originalFile: T, newFile: T, isPrivate: Boolean?)
    abstract fun renameConfirm(originalFile: T, newFile: T, isPrivate: Boolean?)

    /**
     * SOURCE retention keeps the annotation out of compiled code; it only lets lint check Int
     * values against the constants listed.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        OPERATION_UNKNOWN,
        OPERATION_DELETE_CONFIRM,
        OPERATION_DELETE,
        OPERATION_COPY,
        OPERATION_CUT,
        OPERATION_PASTE,
        OPERATION_NEWFOLDER,
        OPERATION_RENAME,
        OPERATION_RENAME_CONFIRM,
        OPERATION_SHOW_DETAILS,
        OPERATION_NO_SPACE_CONFIRM,
        OPERATION_TRY_PASTE,
        OPERATION_TRY_NEWFOLDER,
        OPERATION_TRY_RENAME_CONFIRM,
        OPERATION_EXTRACT, OPERATION_EXTRACT_OPEN, OPERATION_SHOW_SPACETIP, OPERATION_DELETE_LOCAL, OPERATION_DELETE_CLOUD, OPERATION_DELETE_REMOTE, OPERATION_DELETE_CLOUD_LOCK_AGAIN, OPERATION_DELETE_LOCK, OPERATION_DELETE_REMOVE, OPERATION_DELETE_UNLOCK, OPERATION_ENCRYT, OPERATION_DECRYT
    )
    annotation class OpType

    companion object {
        const val TAG = "LcgFileOperations"
        /**
         * -1 lies outside every other code range and stands for an unknown operation.
         */
        const val OPERATION_UNKNOWN: Int = -1
        const val OPERATION_DELETE_CONFIRM: Int = 10
        const val OPERATION_DELETE: Int = 11
        const val OPERATION_COPY: Int = 12
        const val OPERATION_CUT: Int = 13
        const val OPERATION_PASTE: Int = 14
        const val OPERATION_NEWFOLDER: Int = 15
        const val OPERATION_RENAME: Int = 16
        const val OPERATION_RENAME_CONFIRM: Int = 17
        const val OPERATION_SHOW_DETAILS: Int = 18
        const val OPERATION_NO_SPACE_CONFIRM: Int = 19
        const val OPERATION_TRY_PASTE: Int = 21
        const val OPERATION_TRY_NEWFOLDER: Int = 22
        const val OPERATION_TRY_RENAME_CONFIRM: Int = 23
        const val OPERATION_EXTRACT: Int = 24
        const val OPERATION_EXTRACT_OPEN: Int = 25
        const val OPERATION_SHOW_SPACETIP: Int = 26
        const val OPERATION_DELETE_LOCAL: Int = 27
        const val OPERATION_DELETE_CLOUD: Int = 28
        const val OPERATION_DELETE_REMOTE: Int = 29
        const val OPERATION_DELETE_CLOUD_LOCK_AGAIN: Int = 30
        /**
         * 101 to 103 are also the values of FILE_TYPE_LOCAL, FILE_TYPE_CLOUD and FILE_TYPE_REMOTE,
         * so a bare Int cannot show which set it came from.
         */
        const val OPERATION_DELETE_LOCK: Int = 101
        const val OPERATION_DELETE_REMOVE: Int = 102
        const val OPERATION_DELETE_UNLOCK: Int = 103
        const val OPERATION_ENCRYT: Int = 201
        const val OPERATION_DECRYT: Int = 202


        /**
         * Request codes form their own set; none of the five shown equals an OPERATION_ or
         * FILE_TYPE_ value.
         */
        const val REQUEST_DELETE_CONFIRM: Int = 82
        const val REQUEST_NEW_FOLDER: Int = 32
        const val REQUEST_RENAME: Int = 42
        const val REQUEST_RENAME_CONFIRM: Int = 52
        const val REQUEST_SHOW_DETAILS: Int = 62
        const val FILE_TYPE_LOCAL: Int = 101
        const val FILE_TYPE_CLOUD: Int = 102
        const val FILE_TYPE_REMOTE: Int = 103
        /**
         * FILE_TYPE_MIX_ALL and FILE_TYPE_MIX_REMOTE take 104 and 105, after the three single
         * types.
         */
        const val FILE_TYPE_MIX_ALL: Int = 104
        const val FILE_TYPE_MIX_REMOTE: Int = 105

        /**
         * showDialog uses this single tag, so any dialog it shows replaces the previous one shown
         * through it.
         */
        const val DIALOG_TAG: String = "dialog_tag"

        // 标记存储详情页数据已变化
        fun notifyDataChanged() {
            // It lives in the companion object, so callers can mark the storage detail page as
            // changed without a FileOperations instance.
            NStorageDetailFragment.setFlagOne(true)
        }
    }
}
