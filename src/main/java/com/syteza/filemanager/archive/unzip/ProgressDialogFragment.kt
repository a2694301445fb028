/*
 * Shows a non-cancelable progress dialog with a count line, a size line, a 0–100 bar and a stop
 * button. A caller builds it with newInstance, sets the stop callback with setConfirmListener, and
 * then calls updateProgress or updatePercentProgress. Both update methods write to the
 * ProgressDialog that onCreateDialog stores in the private dialog field, so updates made before
 * that field is set are dropped. The back key is consumed and touching outside does not cancel the
 * dialog.
 */
package com.syteza.filemanager.archive.unzip

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.lenovo.leos.cloud.lcp.R
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.nullableArgument
import com.syteza.filemanager.widget.ProgressDialog

class ProgressDialogFragment : DialogFragment() {
    companion object ProgressDialogFragmentFactory {
        fun newInstance(title: String, current: String?): ProgressDialogFragment {
            return ProgressDialogFragment().also {
                it.title = title
                it.current = current
            }
        }
    }

    /**
     * Both are written by newInstance and read once in onCreateDialog, so changes after the dialog
     * is built are not shown.
     */
    var title: String? by nullableArgument()
    var current: String? by nullableArgument()

    /**
     * This private field shadows DialogFragment's own dialog, so every dialog reference below
     * means this ProgressDialog, which is null until onCreateDialog runs.
     */
    private var dialog: ProgressDialog? = null

    private var confirmListener: (() -> Unit)? = null

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    /**
     * The bar value is the byte ratio scaled to 100, for example 512 handled of 2048 gives 0.25 ×
     * 100 = 25. A call with sizeHandled of 0 resets the bar to 0.
     */
    fun updateProgress(itemHandledCount: Int, countToHandle: Int, sizeHandled: Long, sizeToHandle: Long) {
        // requireContext throws when the fragment is detached, so calls made before the fragment
        // is attached or after it is removed return here.
        if (!isAdded) {
            return
        }
        // The item count is shown only when a total byte size is known.
        if (sizeToHandle > 0) {
            val countProgress = "$itemHandledCount/$countToHandle"
            dialog?.setCountProgress(countProgress)
        }

        var progress = 0
        if (sizeHandled > 0) {
            val sizeProgress = "${DataFormatUtils.formatFileSize(requireContext(), sizeHandled, 1)}/${DataFormatUtils.formatFileSize(requireContext(), sizeToHandle, 1)}"
            AppLogger.debug("ProgressDialogFragment", "updateProgress :: sizeProgress = $sizeProgress")
            dialog?.setSizeProgress(sizeProgress)
            progress = ((sizeHandled * 1.0 / sizeToHandle) * 100).toInt()
        }
        dialog?.setProgress(progress)
    }

    /**
     * The caller supplies the percent directly. The "N%" text goes to the size line and the
     * formatted byte pair goes to the count line, the reverse of updateProgress.
     */
    fun updatePercentProgress(sizeHandled: Long, sizeToHandle: Long, percent: Int) {
        if (!isAdded) {
            return
        }
        if (percent > 0) {
            val sizeProgress = "$percent%"
            dialog?.setSizeProgress(sizeProgress)
        }

        if (sizeHandled > 0) {
            val sizeProgress = "${DataFormatUtils.formatFileSize(requireContext(), sizeHandled, 1)}/${DataFormatUtils.formatFileSize(requireContext(), sizeToHandle, 1)}"
            dialog?.setCountProgress(sizeProgress)
        }

        // The bar is set even when percent is 0 or less, which is not true of the text lines.
        dialog?.setProgress(percent)
    }

    /**
     * Only forwards the stop click; with no listener set, nothing runs here.
     */
    private fun onConfirmClicked(dialog: DialogInterface, which: Int) {
        confirmListener?.invoke()
    }

    /**
     * Consumes the back key so the dialog can't be dismissed with it.
     */
    private fun isBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The placeholder texts and a bar at 0 show until the first update call.
        return ProgressDialog.Builder(requireActivity())
                .setTitle(title ?: "")
                .setCountProgress("0/0")
                .setSizeProgress("0B/0B")
                .setMax(100)
                .setProgress(0)
                .setCancelable(false)
                .setNegativeButton(R.string.what_stop) { dialog, which -> onConfirmClicked(dialog, which) }
                .create().also {
                    val currentText = current
                    // The current-item line is set only when newInstance was given a non-null
                    // value.
                    if (currentText != null) it.setCurrentText(currentText)
                    it.setCancelable(false)
                    it.setCanceledOnTouchOutside(false)
                    it.setOnKeyListener { dialog, keyCode, event ->  isBackKey(dialog, keyCode, event) }
                    // Keeping the reference here is what lets the update methods and onStart reach
                    // the dialog.
                    dialog = it
                }
    }

    override fun onStart() {
        super.onStart()
        // On tablets the width is fixed to a dimension resource and the height wraps its content.
        // This runs in onStart, once the dialog's window exists.
        if (DeviceDisplayUtils.isPadDevice(requireContext())) {
            with (requireContext().resources) {
                val width = getDimensionPixelSize(R.dimen.center_dialog_width_zui)
                dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}
