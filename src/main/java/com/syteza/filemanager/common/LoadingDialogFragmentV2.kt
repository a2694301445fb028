/*
 * Shows a centered loading dialog with an animated LoadingView and an optional negative button,
 * configured from the arguments. The animation starts when the dialog is built and stops in
 * onDestroyView. onStart sizes the window once the dialog is shown.
 */
package com.syteza.filemanager.common

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.widget.LoadingView
import app.dialog.DialogBuilderProxy

class LoadingDialogFragmentV2 : ReflectDialogFragment() {
  /**
   * Assigned in onCreateDialog and read in onDestroyView, so teardown relies on the dialog having
   * been created first.
   */
  private lateinit var mLoadingBar: LoadingView
  private val cachedViews = mutableMapOf<Int, View>()

  override fun clearViews() {
    cachedViews.clear()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = DialogBuilderProxy(requireActivity())
    val content = layoutInflater.inflate(R.layout.layout_loading_dialog, null)
    mLoadingBar = content.findViewById(R.id.loading_bar)
    val message = content.findViewById<TextView>(R.id.loading_message)
    isCancelable = requireArguments().getBoolean("Cancelable", false)
    builder.setView(content).setCancelable(false).setDialogCenter(true)
    val nBtn = requireArguments().getString("negativeBtn")
      ?: requireArguments().getCharSequence("negativeBtn") ?: ""
    // An empty label, including a missing key, leaves the dialog with no button.
    if (nBtn.isNotEmpty())
      builder.setNegativeButton(nBtn, ::onCancelClicked)
    mLoadingBar.startLoading()
    return builder.create()
  }

  override fun onDestroyView() {
    mLoadingBar.stopLoading()
    super.onDestroyView()
    clearViews()
  }

  override fun onStart() {
    super.onStart()
    // Runs after super.onStart, when the dialog exists; with no dialog or window, the !! calls
    // throw.
    dialog!!.window!!.run {
      attributes.apply {
        gravity = Gravity.CENTER
        width = resources.getDimensionPixelOffset(
          R.dimen.loading_dialog_w)
      }
    }
  }

  private fun onCancelClicked(dialog: DialogInterface?, which: Int) {
    // Always reports BUTTON_NEGATIVE, whatever which value arrives.
    dispatchDialogClick(this, DialogInterface.BUTTON_NEGATIVE)
  }
}
