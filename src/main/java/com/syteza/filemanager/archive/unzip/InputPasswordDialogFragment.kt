package com.syteza.filemanager.archive.unzip

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.syteza.filemanager.R
import com.syteza.filemanager.archive.ArchiveViewModel
import com.syteza.filemanager.archive.FileItem
import com.syteza.filemanager.utils.requiredArgument
import app.dialog.DialogBuilderProxy

/**
 * Asks for the password of an encrypted archive and restarts the extraction of the host's
 * ArchiveViewModel with it. wrongPasswordType is ArchiveViewModel.PASSWORD_NEEDED on the first
 * ask and PASSWORD_WRONG after a wrong password.
 */
class InputPasswordDialogFragment : DialogFragment() {
    companion object InputPasswordDialogFragmentFactory {
        fun newInstance(wrongPasswordType: Int, fileItems: List<FileItem>): InputPasswordDialogFragment {
            return InputPasswordDialogFragment().also {
                it.wrongPasswordType = wrongPasswordType
                it.fileItems = ArrayList(fileItems)
            }
        }
    }

    var wrongPasswordType: Int by requiredArgument<Int>()

    var fileItems: ArrayList<FileItem> by requiredArgument<ArrayList<FileItem>>()

    private var confirmListener: (() -> Unit)? = null

    /** Runs when the user gives up; the host closes then. */
    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            isSingleLine = true
        }
        return DialogBuilderProxy(requireContext()).run {
            setTitle(R.string.enter_verify_password_title)
            if (wrongPasswordType == ArchiveViewModel.PASSWORD_WRONG) {
                setMessage(R.string.toast_password_inconsistently)
            }
            setView(input)
            setCancelable(false)
            setPositiveButton(R.string.ok) { _, _ ->
                // The host fragment owns the view model; the extraction goes on there.
                val viewModel = ViewModelProvider(requireParentFragment())[ArchiveViewModel::class.java]
                viewModel.startUnzip(input.text.toString().toCharArray())
            }
            setNegativeButton(R.string.cancel) { _, _ -> confirmListener?.invoke() }
            create().apply {
                setCanceledOnTouchOutside(false)
            }
        }
    }
}
