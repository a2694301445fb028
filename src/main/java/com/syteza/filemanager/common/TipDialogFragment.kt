/*
 * Concrete dialog built through DialogBuilderProxy with configureDialog, so its title, message,
 * buttons and click routing all follow ReflectDialogFragment's argument rules.
 */
package com.syteza.filemanager.common

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.dialog.DialogBuilderProxy

class TipDialogFragment : ReflectDialogFragment() {
    @JvmField
    val tipViewCache: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() {
        tipViewCache.clear()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = DialogBuilderProxy(requireContext())
        configureDialog(builder)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
