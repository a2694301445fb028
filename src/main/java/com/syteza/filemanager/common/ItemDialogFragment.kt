/*
 * Shows a single-choice list dialog with three labelled buttons, all configured from the
 * fragment's arguments. Item taps and button taps both go to dispatchDialogClick on this fragment,
 * and only the which value tells them apart.
 */
package com.syteza.filemanager.common

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.dialog.DialogBuilderProxy

class ItemDialogFragment : ReflectDialogFragment() {
  private val cachedViews = mutableMapOf<Int, View>()

  override fun clearViews() {
    cachedViews.clear()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = DialogBuilderProxy(requireActivity())
    val args = requireArguments()
    // ITEMS is required; without it, dialog creation fails with IllegalArgumentException.
    val items = args.getStringArray("ITEMS") ?: throw IllegalArgumentException("ItemDialogFragment must contain" +
            " ITEMS in argment")
    args.putInt("gravity", Gravity.CENTER)
    if ((args.getInt("title")) > 0)
      builder.setTitle(args.getInt("title"))
    else
      builder.setTitle(args.getString("title"))
    @Suppress("UNCHECKED_CAST")
    builder.setSingleChoiceItems(items as Array<CharSequence>, args.getInt("DefaultItem", 0)) { _, i ->
        onItemChosen(this, i)
    }
    // Each label is tried as a String, then as a CharSequence, and falls back to an empty string.
    builder.setNegativeButton(requireArguments().getString("negativeBtn")
            ?: requireArguments().getCharSequence("negativeBtn") ?: "") { _, i ->
      onNegativeClicked(this, i)
    }
    builder.setPositiveButton(requireArguments().getString("positiveBtn")
            ?: requireArguments().getCharSequence("positiveBtn") ?: "") { _, i ->
      onPositiveClicked(this, i)
    }
    builder.setNeutralButton(requireArguments().getString("neutralBtn")
            ?: requireArguments().getCharSequence("neutralBtn") ?: "") { _, i ->
      onNeutralClicked(this, i)
    }
    return builder.create()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViews()
  }

  private fun onItemChosen(dialog: ItemDialogFragment, which: Int) {
    dialog.dispatchDialogClick(dialog, which)
  }

  private fun onNegativeClicked(dialog: ItemDialogFragment, which: Int) {
    dialog.dispatchDialogClick(dialog, which)
  }

  private fun onPositiveClicked(dialog: ItemDialogFragment, which: Int) {
    dialog.dispatchDialogClick(dialog, which)
  }

  private fun onNeutralClicked(dialog: ItemDialogFragment, which: Int) {
    dialog.dispatchDialogClick(dialog, which)
  }
}
