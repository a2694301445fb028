/*
 * Shows a two-button dialog and reports the user's choice through the callbacks given to
 * setListeners. The positive button calls loginListener. The negative button, or any other way of
 * closing, calls dismissListener once: the loggedIn and cancelHandled flags stop onDismiss from
 * calling it again. Each resume also adjusts the message padding and logs a tracking event.
 */
package com.syteza.filemanager.privacySpace

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.Tracker
import app.dialog.CompatDialog
import app.dialog.DialogBuilderProxy

class PrivacySpaceLoginFragment : DialogFragment() {

    private var loginListener: (() -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    /**
     * Set by the positive button, so onDismiss does not treat the closing as a cancel.
     */
    private var loggedIn = false

    /**
     * Set when the negative button has already called dismissListener.
     */
    private var cancelHandled = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = DialogBuilderProxy(context)
        builder
            .setMessage("您需要先登录才能使用保险箱")
            .setNegativeButton(R.string.cancel, object : android.content.DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface?,
                    which: Int
                ) {
                    // The negative button also dismisses the dialog, so onDismiss is told that
                    // dismissListener has already run.
                    dismissListener?.invoke()
                    cancelHandled = true
                }
            })
            .setPositiveButton("登录", object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) {
                    loggedIn = true
                    loginListener?.invoke()
                }
            })
            .setDialogCenter(true)
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Calls dismissListener for closings that no button handled, such as the back key.
        if (!loggedIn && !cancelHandled) {
            dismissListener?.invoke()
        }
    }

    override fun onResume() {
        super.onResume()
        // When isPadByResource is false, removes the message view's bottom padding. The cast
        // assumes the built dialog is a CompatDialog and throws otherwise.
        if (!DeviceInfoUtils.isPadByResource(requireContext())) {
            ((dialog as CompatDialog).getMessageView() as? TextView)?.let {
                it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, 0)
            }
        }
        // Runs on every resume, so coming back to the dialog logs the event again.
        trackNoLogin()
    }

    private fun trackNoLogin() {
        val eventInfo = HashMap<String, String>()
        Tracker.trackMapEvent("P", "Privacy_Space_Nologin", eventInfo)
    }

    /**
     * The listeners live only in fields, so a fragment instance the system re-creates has none
     * until this is called again.
     */
    fun setListeners(
        loginListener: () -> Unit,
        dismissListener: () -> Unit
    ) {
        this.loginListener = loginListener
        this.dismissListener = dismissListener
    }
}
