/*
 * Shows a prompt before moving files into the safe box, with a checkbox whose state is passed to
 * the confirm callback. Tapping the reminder text toggles the checkbox. The positive button marks
 * the dialog confirmed and calls confirmListener with the checkbox state. The negative button
 * calls dismissListener, and any dismissal without a confirmation calls it from onDismiss as well.
 * The listeners are plain fields set through setListeners, so a dialog recreated by the system
 * starts with none and its buttons call nothing.
 */
package com.syteza.filemanager.privacySpace

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.syteza.filemanager.R
import app.dialog.DialogBuilderProxy

class MoveInReminderDialogFragment : DialogFragment() {

    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    private var confirmListener: ((Boolean) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null
    /**
     * Set only by the positive button. onDismiss reads it to decide whether to call
     * dismissListener.
     */
    private var confirmed: Boolean = false


    private fun toggleCheckBox(checkBox: AppCompatCheckBox, v: View) {
        checkBox.toggle()
    }

    private fun onDismissClick(dialog: DialogInterface, which: Int) {
        dismissListener?.invoke()
    }

    private fun onConfirmClick(checkBox: AppCompatCheckBox, dialog: DialogInterface, which: Int) {
        confirmed = true
        confirmListener?.invoke(checkBox.isChecked)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view: View = layoutInflater.inflate(R.layout.move_in_reminder_dialog_layout, null)

        val checkBox: AppCompatCheckBox = view.findViewById(R.id.checkBox)
        val textView: AppCompatTextView = view.findViewById(R.id.reminderTextView)
        // Lets the whole label act as the checkbox's hit area.
        textView.setOnClickListener { v -> toggleCheckBox(checkBox, v) }

        val builder: DialogBuilderProxy = DialogBuilderProxy(context)
        builder.setView(view)
        builder.setTitle(getString(R.string.prompted))
        builder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, which: Int -> onDismissClick(dialog, which) }
        builder.setPositiveButton(R.string.move_to_safe_box) { dialog: DialogInterface, which: Int ->
            onConfirmClick(
                checkBox,
                dialog,
                which
            )
        }
        builder.setDialogCenter(true)

        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Covers back presses and outside taps too: any dismissal that did not come through the
        // positive button calls dismissListener here.
        if (!confirmed) {
            dismissListener?.invoke()
        }
    }


    fun setListeners(
        confirmListener: (Boolean) -> Unit,
        dismissListener: () -> Unit
    ) {
        this.confirmListener = confirmListener
        this.dismissListener = dismissListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

}
