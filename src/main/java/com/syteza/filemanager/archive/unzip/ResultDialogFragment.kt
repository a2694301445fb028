/*
 * Shows the final result of an operation as a non-cancelable dialog with a title, a detail
 * message, and Open and Close buttons. onCreateDialog finds the storage for targetPath once, and
 * the Open handler captures it. Open starts PathBrowserActivity in the folder that contains
 * targetPath, with that item focused. Open and Close both end by calling the listener set with
 * setConfirmListener.
 */
package com.syteza.filemanager.archive.unzip

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import com.lenovo.leos.cloud.lcp.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.controller.KeyRegistry
import com.syteza.filemanager.pathBrowser.PathBrowserActivity
import com.syteza.filemanager.storageimpl.StorageHelper
import com.syteza.filemanager.utils.requiredArgument
import app.dialog.DialogBuilderProxy
import java.io.File

class ResultDialogFragment : DialogFragment() {
    companion object ResultDialogFragmentFactory {
        fun newInstance(title: String, detail: String, targetPath: String): ResultDialogFragment {
            return ResultDialogFragment().also {
                it.title = title
                it.detail = detail
                it.targetPath = targetPath
            }
        }
    }

    /**
     * All three are set by newInstance and read by onCreateDialog and the Open handler.
     */
    var title: String by requiredArgument<String>()

    var detail: String by requiredArgument<String>()

    var targetPath: String by requiredArgument<String>()

    private var confirmListener: (() -> Unit)? = null

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    /**
     * The previous KeyRegistry entry is released and then targetPath is registered before the
     * browser activity starts. The confirm listener runs last.
     */
    private fun onOpenClicked(storage: IStorage, dialog: DialogInterface, which: Int) {
        val intent = Intent(activity, PathBrowserActivity::class.java)
                .apply {
                    action = Intent.ACTION_VIEW
                    putExtra("com.syteza.filemanager.storage_name", storage.storageName)
                    // For "/sdcard/out/a.zip" the begin path is "/sdcard/out". A path with no
                    // parent gives null.
                    putExtra("com.syteza.filemanager.begin_path", File(targetPath).parent)
                    putExtra("com.syteza.filemanager.focus_item", targetPath)
                    putExtra("com.syteza.filemanager.need_backup", true)
                    // With CLEAR_TOP, an existing PathBrowserActivity in the task is brought
                    // forward and the activities above it are removed, instead of a new one being
                    // stacked.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
        KeyRegistry.release()
        KeyRegistry.register(targetPath)
        startActivity(intent)
        confirmListener?.invoke()
    }

    private fun onCloseClicked(dialog: DialogInterface, which: Int) {
        confirmListener?.invoke()
    }

    /**
     * Consumes the back key so the dialog can't be dismissed with it.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The storage lookup happens once, when the dialog is built, not when Open is clicked.
        val storage = StorageHelper.getStorageForPath(requireContext(), targetPath)
        return DialogBuilderProxy(requireContext()).run {
            setTitle(title)
            setMessage(detail)
            setPositiveButton(R.string.open) { dialog, which -> onOpenClicked(storage, dialog, which) }
            setCancelable(false)
            setDialogCenter(true)
            setNegativeButton(R.string.close) { dialog, which -> onCloseClicked(dialog, which) }
            create().apply {
                // Cancelation is turned off on the builder and again on the built dialog, together
                // with touch-outside and the consumed back key.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setOnKeyListener { dialog, keyCode, event -> isBackKey(dialog, keyCode, event) }
            }
        }
    }
}
