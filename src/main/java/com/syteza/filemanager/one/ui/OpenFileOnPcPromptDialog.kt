/*
 * Shows a one-button prompt before the first connection. Pressing OK reports the confirmation to
 * the view model attached through `setViewModel`, then closes the prompt.
 */
package com.syteza.filemanager.one.ui

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle

import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper
import com.syteza.filemanager.MainActivityViewModel
import com.syteza.filemanager.R

class OpenFileOnPcPromptDialog : DialogFragment() {
    private var mViewModel: MainActivityViewModel? = null

    /**
     * Call this before the dialog is shown. Without it, OK only closes the dialog and nothing
     * records the confirmation.
     */
    fun setViewModel(viewModel: MainActivityViewModel) {
        mViewModel = viewModel
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FileManagerDialogHelper.Builder(activity)
            .setMessage(R.string.lenovo_one_first_connection_dialog_message)
            .setPositiveButton(
                android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    mViewModel?.onFirstUseDialogConfirm()
                    dismiss()
                })
            .create()
        return dialog
    }
}
