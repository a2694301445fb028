/*
 * Builds a conflict dialog offering replace, rename and cancel, with an optional checkbox, from
 * values in the fragment's arguments. Every button goes through dispatchDialogClick, which copies
 * the checkbox state back into the arguments before handing the click to the base class. A
 * one-shot global layout listener centers the message when it fits on one line and start-aligns it
 * when it wraps.
 */
package com.syteza.filemanager.common

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bun.miitmdid.R
import zui.app.ActionDialog

class ConflictStrategyDialogFragment : ReflectDialogFragment() {
  private val cachedViews = mutableMapOf<Int, View>()

  override fun clearViews() {
    cachedViews.clear()
  }

  private fun alignTextOnLayout(view: TextView) {
    val observer = view.viewTreeObserver
    observer.addOnGlobalLayoutListener(LineCountAligner(observer, view))
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val showCheckBox = arguments?.getBoolean("ShowCheckBox") ?: false
    val builder = ActionDialog.Builder(activity)
    val content = layoutInflater.inflate(R.layout.layout_conflict_strategy_dialog, null)
    val message = content.findViewById<TextView>(R.id.message)
    message.isSelected = true
    message.text = arguments?.getCharSequence("message") ?: ""
    alignTextOnLayout(message)
    val alwaysDownload = content.findViewById<CheckBox>(R.id.checkBox)
    val empty = content.findViewById<View>(android.R.id.empty)
    alwaysDownload.isChecked = false
    // When the checkbox is hidden, the empty view is shown in its place, and the reverse when it
    // is visible; missing arguments mean no checkbox.
    alwaysDownload.visibility = if (showCheckBox) View.VISIBLE else View.GONE
    empty.visibility = if (showCheckBox) View.GONE else View.VISIBLE
    // A positive int under title is taken as a string resource; otherwise the title is read as a
    // string, which may be null.
    if ((arguments?.getInt("title") ?: 0) > 0) {
      builder.setTitle(arguments!!.getInt("title"))
    } else {
      builder.setTitle(arguments?.getString("title"))
    }
    builder.setView(content)
      .setNeutralButton(R.string.conflict_strategy_dlg_replace, ::onNeutralClicked)
      .setPositiveButton(R.string.conflict_strategy_dlg_rename, ::onPositiveClicked)
      .setNegativeButton(R.string.conflict_strategy_dlg_cancel, ::onNegativeClicked)
      .setButtonsVerticalAligned(true)
    return builder.create()
  }

  override fun dispatchDialogClick(dialogFragment: DialogFragment, which: Int) {
    val arg = arguments
    if (arg != null) {
      val checkBox = dialog?.findViewById<CheckBox>(R.id.checkBox)
      // The checked state is written under the same ShowCheckBox key that onCreateDialog reads. It
      // is written before super is called, so the value is already in the arguments when the base
      // dispatch runs. With no dialog, false is stored.
      arg.putBoolean("ShowCheckBox", checkBox?.isChecked ?: false)
    }
    super.dispatchDialogClick(dialogFragment, which)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  private fun onNeutralClicked(dialog: DialogInterface?, which: Int) {
    dispatchDialogClick(this, which)
  }

  private fun onPositiveClicked(dialog: DialogInterface?, which: Int) {
    dispatchDialogClick(this, which)
  }

  private fun onNegativeClicked(dialog: DialogInterface?, which: Int) {
    dispatchDialogClick(this, which)
  }

  private class LineCountAligner(val observer: ViewTreeObserver, val view: TextView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      // Removes itself on the first layout, so alignment is decided only once. The isAlive check
      // is needed because removing a listener from a dead observer throws.
      if (observer.isAlive) observer.removeOnGlobalLayoutListener(this)
      if (view.lineCount > 1) {
        view.gravity = Gravity.START
        view.textAlignment = TextView.TEXT_ALIGNMENT_TEXT_START
      } else {
        view.gravity = Gravity.CENTER
        view.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
      }
    }
  }
}
