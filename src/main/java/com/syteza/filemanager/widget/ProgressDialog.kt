/*
 * Wraps a Dialog around a ProgressDialogController. The nested Builder collects text, progress and
 * button settings, and create copies them into the new dialog's controller. onCreate then has the
 * controller inflate the layout and bind its views. The dialog's own setters forward to the
 * controller for updates while an operation runs; before onCreate they only store text, because
 * the views do not exist yet.
 */
package com.syteza.filemanager.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import com.syteza.filemanager.R

/**
 * Dialog showing file operation progress; layout building is delegated to ProgressDialogController and
 * runs in onCreate.
 */
class ProgressDialog(context: Context, themeResId: Int = R.style.FileMgrTheme_DayNight_Dialog_Alert) : Dialog(
    context, themeResId
) {
    private val controller: ProgressDialogController

    fun getController(): ProgressDialogController = controller

    class Builder(context: Context) {
        private val params: ProgressDialogController.Builder

        init {
            params = ProgressDialogController.Builder(context)
        }

        /**
         * Settings go into the controller right after construction, before the dialog is shown, so
         * they are in place when onCreate lays out the views. Touch-outside cancelling is switched
         * on only for cancelable dialogs. The key listener is set only when one was given.
         */
        fun create(): ProgressDialog {
            val dialog = ProgressDialog(params.getContext())
            params.apply(dialog.getController())
            dialog.setCancelable(params.isCancelable())
            if (params.isCancelable()) {
                dialog.setCanceledOnTouchOutside(true)
            }
            dialog.setOnCancelListener(params.getCancelListener())
            dialog.setOnDismissListener(params.getDismissListener())
            if (params.getKeyListener() != null) {
                dialog.setOnKeyListener(params.getKeyListener())
            }
            return dialog
        }

        fun setAutoDismiss(autoDismiss: Boolean): Builder = apply {
            params.setAutoDismiss(autoDismiss)
        }

        fun setCancelable(cancelable: Boolean): Builder = apply {
            params.setCancelable(cancelable)
        }

        fun setCountProgress(countProgress: CharSequence): Builder {
            params.setCountProgressText(countProgress)
            return this
        }

        fun setCurrentTextRes(@StringRes currentId: Int): Builder {
            params.setCurrentText(params.getContext().getText(currentId))
            return this
        }

        fun setMax(max: Int): Builder = apply { params.setMax(max) }

        /**
         * The text and listener end up on the layout's positive_button view, but they are routed
         * as BUTTON_NEGATIVE, the only button id the controller accepts.
         */
        fun setNegativeButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener): Builder {
            params.setButtonText(params.getContext().getText(textId))
            params.setMNegativeButtonListener(listener)
            return this
        }

        fun setProgress(progress: Int): Builder = apply {
            params.setProgress(progress)
        }

        fun setSizeProgress(sizeProgress: CharSequence): Builder {
            params.setSizeProgressText(sizeProgress)
            return this
        }

        fun setTitleRes(@StringRes titleId: Int): Builder {
            params.setTitle(params.getContext().getText(titleId))
            return this
        }

        fun setTitle(title: CharSequence): Builder {
            params.setTitle(title)
            return this
        }
    }

    companion object

    fun setCountProgress(countProgress: CharSequence) {
        controller.setCountProgress(countProgress)
    }

    fun setCurrentText(current: CharSequence) {
        controller.setCurrentText(current)
    }

    fun setProgress(progress: Int) {
        controller.setProgress(progress)
    }

    fun setSizeProgress(sizeProgress: CharSequence) {
        controller.setSizeProgress(sizeProgress)
    }

    /**
     * show runs after super.onCreate. It sets the content view and looks up the views that later
     * setters write to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        controller.show()
    }

    /**
     * The controller constructor requests FEATURE_NO_TITLE on the window. That request has to
     * happen before any content view is set, which is why the controller is created here rather
     * than in onCreate.
     */
    init {
        this.controller = ProgressDialogController.create(getContext(), this, window)
    }
}
