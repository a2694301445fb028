/*
 * Collects the settings for a new zip archive (file name, optional password, compression level)
 * for a list of file paths, then hands them to the ZipViewModel shared with the parent fragment.
 * onCreateDialog builds the form and the level dropdown, and onResume attaches the validating
 * handler to the positive button. A valid press calls prepareZip, then goToSelectZipPath, then
 * closes the dialog. NameTextWatcher turns the positive button off while the name is empty or only
 * ".zip".
 */
package com.syteza.filemanager.archive.zip

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.dialog.CompatDialog
import app.dialog.DialogBuilderProxy
import com.syteza.filemanager.R
import com.syteza.filemanager.privacySpace.PasswordView
import com.syteza.filemanager.utils.hideKeyboardWithDelay
import com.syteza.filemanager.utils.requiredArgument
import java.io.File
import zui.app.MessageDialog

class ZipFileConfigDialogFragment : DialogFragment() {

    companion object {
        /**
         * Use this factory so zipFileList is set before onCreateDialog reads it.
         */
        fun createInstance(fileList: List<String>): ZipFileConfigDialogFragment {
            val fragment = ZipFileConfigDialogFragment()
            fragment.zipFileList = fileList
            return fragment
        }
    }

    var zipFileList by requiredArgument<List<String>>()

    /**
     * The owner is the parent fragment, so this dialog must be shown as a child fragment; the
     * settings chosen here go to the parent's ZipViewModel.
     */
    private val viewModel by viewModels<ZipViewModel>(ownerProducer = { requireParentFragment() })

    private lateinit var nameView: PasswordView

    private lateinit var passwordView: PasswordView

    private lateinit var zipLevelContentView: View

    private lateinit var zipLevelTextView: TextView

    private lateinit var errorTextView: TextView

    private lateinit var arrowImageView: ImageView

    private var positiveButton: Button? = null

    private var dismissListener: (() -> Unit)? = null

    /**
     * A blank password skips this check; any other password must match the whole pattern.
     */
    private val passwordPattern = Regex("^[a-zA-Z0-9!@#\$%^&*()-_+=]*\$")

    private fun requireViewModel(): ZipViewModel = viewModel

    fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    @SuppressLint("RtlHardcoded", "DialogFragmentCallbacksDetector")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = DialogBuilderProxy(context)

        val contentView = layoutInflater.inflate(R.layout.dialog_zip_file_config, null, false)

        nameView = contentView.findViewById(R.id.nameView)
        passwordView = contentView.findViewById(R.id.passwordView)
        zipLevelContentView = contentView.findViewById(R.id.zipLevelContentView)
        zipLevelTextView = contentView.findViewById(R.id.zipLevelTextView)
        errorTextView = contentView.findViewById(R.id.errorTextView)
        arrowImageView = contentView.findViewById(R.id.arrowImageView)

        nameView.editText.inputType = InputType.TYPE_CLASS_TEXT
        nameView.editText.filters = arrayOf(InputFilter.LengthFilter(96))
        // For example, a single path "/sdcard/photos" gives "photos.zip". Several paths put the
        // first path's name into R.string.bundle_string, then add ".zip".
        val defaultName = if (zipFileList.size == 1) {
            "${File(zipFileList.first()).name}.zip"
        } else {
            getString(R.string.bundle_string, File(zipFileList.first()).name) + ".zip"
        }
        nameView.editText.setText(defaultName)
        // The ".zip" suffix is hidden while editing and appended again when focus leaves
        nameView.setFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val name = nameView.editText.text.toString()
                nameView.editText.setText(name.removeSuffix(".zip"))
            } else {
                // Adds the suffix without checking the text, so a cleared name becomes ".zip",
                // which NameTextWatcher rejects.
                nameView.editText.setText("${nameView.editText.text}.zip")
            }
        }

        zipLevelContentView.setOnClickListener {
            nameView.editText.clearFocus()
            nameView.hideKeyboardWithDelay()
            // Stops a click that arrives after the fragment is detached before requireContext()
            // can throw.
            if (context == null) return@setOnClickListener
            val context = requireContext()
            val viewModel = requireViewModel()
            val level = viewModel.zipLevel
            val popup = ZipLevelPopup(context, level, zipLevelContentView.width)
            // The chosen level is shown in the label and stored in the view model, where the
            // positive button reads it.
            popup.setLevelListener { zipLevel ->
                zipLevelTextView.text = zipLevel.title(requireContext())
                viewModel.zipLevel = zipLevel
            }
            popup.setOnDismissListener {
                arrowImageView.setImageResource(R.drawable.dropdown_list_arrow_down)
            }
            // The arrow points up while the popup is open; the dismiss listener above points it
            // down again.
            arrowImageView.setImageResource(R.drawable.dropdown_list_arrow_up)
            popup.showAsDropDown(zipLevelContentView, 0, 0, Gravity.LEFT)
        }


        return builder.setView(contentView)
            .setTitle(getString(R.string.create_archive))
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismissListener?.invoke()
            }
            .setPositiveButton(getString(R.string.next), null)
            .setDialogCenter(true)
            .create().apply {
                // With cancel turned off and the back key consumed below, only the dialog buttons
                // can close it.
                isCancelable = false
                setCanceledOnTouchOutside(false)
                setOnKeyListener { _, keyCode, _ ->
                    keyCode == KeyEvent.KEYCODE_BACK
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val dialognew = dialog ?: return
        // onResume can run many times; this guard adds the click listener and the text watcher
        // only once.
        if (positiveButton != null) {
            return
        }
        when (dialognew) {
            is MessageDialog -> {
                positiveButton = dialognew.getButton(Dialog.BUTTON_POSITIVE)
            }

            else -> {
                positiveButton = (dialognew as CompatDialog).getButton(Dialog.BUTTON_POSITIVE)
            }
        }
        // Clicks are handled on the button itself so a bad password can keep the dialog open: the
        // handler returns before dismiss().
        positiveButton?.setOnClickListener {
            val password = passwordView.editText.text.toString()
            if (!password.isBlank() && !passwordPattern.matches(password)) {
                errorTextView.isVisible = true
                return@setOnClickListener
            }
            errorTextView.isGone = true
            val viewModel = requireViewModel()
            viewModel.prepareZip(
                nameView.editText.text.toString(),
                viewModel.zipLevel,
                password,
                zipFileList
            )
            // The settings are stored by prepareZip before the view model moves on to choosing the
            // destination path.
            requireViewModel().goToSelectZipPath()
            dismiss()
        }
        nameView.editText.addTextChangedListener(NameTextWatcher(positiveButton!!))
    }

    class NameTextWatcher(private val button: Button) : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            // Becomes false for an empty name and for ".zip", the text left when a cleared name
            // loses focus.
            button.isEnabled = editable != null && editable.isNotEmpty() && editable.toString() != ".zip"
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

    }
}
