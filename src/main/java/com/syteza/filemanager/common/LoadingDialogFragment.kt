/*
 * Shows a message dialog built from the arguments, with a negative button only when a negativeBtn
 * label is given.
 */
package com.syteza.filemanager.common

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syteza.filemanager.R
import app.dialog.DialogBuilderProxy

class LoadingDialogFragment : ReflectDialogFragment() {
  private val cachedViews = mutableMapOf<Int, View>()

  override fun clearViews() {
    cachedViews.clear()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = DialogBuilderProxy(requireActivity())
    val content = layoutInflater.inflate(R.layout.layout_loading_dlg, null)
    val message = content.findViewById<TextView>(R.id.loading_message)
    val msg = requireArguments().getCharSequence("message")
    // The fragment's flag, false by default, decides cancelability. DialogFragment applies this
    // flag to the dialog it manages, so the builder's setCancelable(false) below does not settle
    // it.
    isCancelable = requireArguments().getBoolean("Cancelable", false)
    message.text = msg
    builder.setView(content).setCancelable(false).setDialogCenter(true)
    val nBtn = requireArguments().getString("negativeBtn")
            ?: requireArguments().getCharSequence("negativeBtn") ?: ""
    // An empty label, which includes a missing key, leaves the dialog with no button.
    if (nBtn.isNotEmpty())
      builder.setNegativeButton(nBtn, ::onCancelClicked)
    return builder.create()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  private fun onCancelClicked(dialog: DialogInterface?, which: Int) {
    // Reports BUTTON_NEGATIVE whatever which value the builder passes.
    dispatchDialogClick(this, DialogInterface.BUTTON_NEGATIVE)
  }
}
