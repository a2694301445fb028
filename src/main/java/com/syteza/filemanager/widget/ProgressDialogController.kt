/*
 * Builds and drives the content of a progress dialog's window. The nested Builder collects
 * settings, and apply copies them into a controller, which keeps the text in fields. show inflates
 * progress_dialog_layout and binds the title, content and button panels from those fields. After
 * show, the public setters update both the field and the bound view. A click on the single button
 * becomes Messages on a DialogHandler, which calls the stored click listener and, when
 * auto-dismiss is on, dismisses the dialog.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.syteza.filemanager.R
import java.lang.ref.WeakReference

class ProgressDialogController(context: Context, di: DialogInterface, window: Window?) {
    /**
     * Only the positive_button view is wired to this listener. Message.obtain(message) sends a
     * copy because a Message cannot be sent twice, so the stored buttonMessage stays usable for
     * later clicks. The dismiss message is posted after the click message, so the handler runs the
     * listener first and then dismisses.
     */
    private val buttonClickListener: View.OnClickListener = View.OnClickListener { view ->
        val message = buttonMessage
        val m = if (view == positiveButton && message != null) {
            Message.obtain(message)
        } else {
            null
        }
        m?.sendToTarget()
        if (sendDismissMessage) {
            mHandler.obtainMessage(DialogHandler.getDismissWhat(), mDialogInterface).sendToTarget()
        }
    }
    private var buttonMessage: Message? = null
    private var buttonText: CharSequence? = null
    private var countProgressText: CharSequence? = null
    private var countProgressView: TextView? = null
    private var currentText: CharSequence? = null
    private var currentTextView: TextView? = null
    private var layoutResId: Int = 0
    private var positiveButton: Button? = null
    private var showButtons: Boolean = true
    private var sizeProgressText: CharSequence? = null
    private var sizeProgressView: TextView? = null
    private var title: CharSequence? = null
    private var titleView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var customView: View? = null
    private lateinit var mHandler: Handler
    private var context: Context
    private var window: Window
    private lateinit var mDialogInterface: DialogInterface
    
    // 后面是默认值
    private var sendDismissMessage: Boolean = true

    /**
     * window!! throws if the dialog has no window. FEATURE_NO_TITLE is requested here because
     * window features must be requested before setContentView, which happens later in show.
     */
    init {
        this.context = context
        this.mDialogInterface = di
        this.window = window!!
        // Handler() binds to the looper of the constructing thread, so the controller must be
        // created on a thread that has one.
        this.mHandler = DialogHandler(di)
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * visibleCount works as a bit mask of visible buttons. With empty or null buttonText it stays
     * 0, and both the button and the whole buttonPanel become GONE.
     */
    private fun setupButtons(panel: ViewGroup) {
        positiveButton = panel.findViewById<View>(R.id.positive_button) as Button?
        positiveButton?.setOnClickListener(buttonClickListener)
        var visibleCount = 0
        if (TextUtils.isEmpty(buttonText)) {
            positiveButton?.visibility = View.GONE
        } else {
            positiveButton?.text = buttonText
            positiveButton?.visibility = View.VISIBLE
            visibleCount = visibleCount or 2
        }
        if (visibleCount == 0) {
            panel.visibility = View.GONE
        }
    }

    private fun setupContent(contentPanel: ViewGroup) {
        // Text views are looked up even when their text is empty, so later setters reach the
        // screen.
        currentTextView = contentPanel.findViewById<View>(R.id.current_text) as TextView?
        if (!TextUtils.isEmpty(currentText)) {
            currentTextView?.text = currentText
        }
        // progressBar stays null until this lookup, so any setMax or setProgress call made before
        // show has no effect on the bar.
        progressBar = contentPanel.findViewById<View>(R.id.progress) as ProgressBar?
        countProgressView = contentPanel.findViewById<View>(R.id.count_progress) as TextView?
        if (!TextUtils.isEmpty(countProgressText)) {
            countProgressView?.text = countProgressText
        }
        sizeProgressView = contentPanel.findViewById<View>(R.id.size_progress) as TextView?
        if (!TextUtils.isEmpty(sizeProgressText)) {
            sizeProgressView?.text = sizeProgressText
        }
    }

    /**
     * The title view is bound only when a non-empty title exists at show time. Otherwise titleView
     * stays null, and later setTitle calls change only the field.
     */
    private fun setupTitle(topPanel: ViewGroup) {
        if (!TextUtils.isEmpty(title) && this.showButtons) {
            titleView = topPanel.findViewById<View>(R.id.title) as TextView?
            titleView?.text = title
        }
    }

    /**
     * Every panel id must exist in the layout, because the non-null parameters of the setup
     * methods reject a missing view.
     */
    private fun setupViews() {
        val parentPanel = window.findViewById<ViewGroup>(R.id.parentPanel)
        val topPanel = parentPanel.findViewById<ViewGroup>(R.id.topPanel)
        val contentPanel = parentPanel.findViewById<ViewGroup>(R.id.contentPanel)
        val buttonPanel = parentPanel.findViewById<ViewGroup>(R.id.buttonPanel)
        setupTitle(topPanel)
        setupContent(contentPanel)
        setupButtons(buttonPanel)
    }

    /**
     * Called from the dialog's onCreate. Views are bound only from this point, and earlier setter
     * calls survive only through the stored text fields.
     */
    fun show() {
        window.setContentView(R.layout.progress_dialog_layout)
        setupViews()
    }

    /**
     * If a listener comes without an explicit Message, it becomes a handler message whose what is
     * the button id and whose obj is the listener; DialogHandler later casts obj back. Any id
     * other than BUTTON_NEGATIVE is rejected with IllegalArgumentException.
     */
    fun setButton(whichButton: Int, text: CharSequence, listener: DialogInterface.OnClickListener?, msg: Message?) {
        val message = if (msg == null && listener != null) {
            mHandler.obtainMessage(whichButton, listener)
        } else {
            msg
        }
        if (whichButton != DialogInterface.BUTTON_NEGATIVE) {
            throw IllegalArgumentException("Button does not exist")
        }
        buttonText = text
        buttonMessage = message
    }

    /**
     * Like the other text setters, this stores the text for show and updates the view directly
     * once it is bound.
     */
    fun setCountProgress(countProgress: CharSequence) {
        countProgressText = countProgress
        countProgressView?.text = countProgress
    }

    fun setCurrentText(current: CharSequence) {
        currentText = current
        currentTextView?.text = current
    }

    /**
     * The value is not stored. Before show, progressBar is null and the value is dropped; the same
     * holds for setProgress.
     */
    fun setMax(max: Int) {
        progressBar?.max = max
    }

    fun setProgress(progress: Int) {
        progressBar?.progress = progress
    }

    fun setSizeProgress(sizeProgress: CharSequence) {
        sizeProgressText = sizeProgress
        sizeProgressView?.text = sizeProgress
    }

    fun setTitle(title: CharSequence) {
        this.title = title
        titleView?.text = title
    }

    fun setLayoutResId(layoutResId: Int) {
        customView = null
        this.layoutResId = layoutResId
    }

    companion object {
        fun create(context: Context, di: DialogInterface, window: Window?): ProgressDialogController {
            return ProgressDialogController(context, di, window)
        }
    }

    /**
     * Holds the dialog settings only. cancelable and autoDismiss default to true, and max and
     * progress default to 0, until set.
     */
    class Builder(private val context: Context) {
        private var autoDismiss = true
        private var buttonText: CharSequence? = null
        private var cancelListener: DialogInterface.OnCancelListener? = null
        private var cancelable = true
        private var countProgressText: CharSequence? = null
        private var currentText: CharSequence? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        private var keyListener: DialogInterface.OnKeyListener? = null
        private var layoutResId: Int = 0
        private var max: Int = 0
        private var sizeProgressText: CharSequence? = null
        private var progress: Int = 0
        private var title: CharSequence? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun isCancelable(): Boolean = cancelable

        fun getContext(): Context = context

        fun getCancelListener(): DialogInterface.OnCancelListener? = cancelListener

        fun getDismissListener(): DialogInterface.OnDismissListener? = dismissListener

        fun getKeyListener(): DialogInterface.OnKeyListener? = keyListener

        /**
         * Null texts are skipped. max and progress are always passed, as 0 when unset. The button
         * is configured only when buttonText is set. If negativeListener is null, setButton stores
         * a null message, and a click then only dismisses (when autoDismiss is on).
         */
        fun apply(dialog: ProgressDialogController) {
            title?.let {
                dialog.setTitle(it)
            }
            dialog.sendDismissMessage = autoDismiss
            currentText?.let {
                dialog.setCurrentText(it)
            }
            countProgressText?.let {
                dialog.setCountProgress(it)
            }
            sizeProgressText?.let {
                dialog.setSizeProgress(it)
            }
            dialog.setMax(max)
            dialog.setProgress(progress)
            buttonText?.let {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, it, negativeListener, null)
            }
            if (layoutResId != 0) {
                dialog.setLayoutResId(layoutResId)
            }
        }

        fun setAutoDismiss(autoDismiss: Boolean) {
            this.autoDismiss = autoDismiss
        }

        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setCountProgressText(countProgress: CharSequence?) {
            countProgressText = countProgress
        }

        fun setCurrentText(current: CharSequence?) {
            currentText = current
        }

        fun setMax(max: Int) {
            this.max = max
        }

        fun setButtonText(oklabel: CharSequence?) {
            buttonText = oklabel
        }

        fun setProgress(progress: Int) {
            this.progress = progress
        }

        fun setSizeProgressText(sizeProgress: CharSequence?) {
            sizeProgressText = sizeProgress
        }

        fun setTitle(title: CharSequence?) {
            this.title = title
        }

        fun setMNegativeButtonListener(listener: DialogInterface.OnClickListener?) {
            negativeListener = listener
        }

        fun setMOnCancelListener(listener: DialogInterface.OnCancelListener?) {
            cancelListener = listener
        }

        fun setMOnDismissListener(listener: DialogInterface.OnDismissListener?) {
            dismissListener = listener
        }

        fun setMOnKeyListener(listener: DialogInterface.OnKeyListener?) {
            keyListener = listener
        }
    }

    /**
     * The dialog is held only weakly, so mDialog.get() may be null when the listener runs after
     * the dialog was collected. The dismiss case uses the DialogInterface carried in msg.obj
     * instead.
     */
    private class DialogHandler(dialog: DialogInterface) : Handler() {
        private val mDialog = WeakReference(dialog)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    (msg.obj as DialogInterface.OnClickListener).onClick(mDialog.get(), msg.what)
                }
                DISMISS_WHAT -> {
                    (msg.obj as DialogInterface).dismiss()
                }
            }
        }

        companion object {
            /**
             * This differs from DialogInterface.BUTTON_NEGATIVE, so the two message kinds do not
             * collide in handleMessage.
             */
            private const val DISMISS_WHAT = 1

            fun getDismissWhat(): Int {
                return DISMISS_WHAT
            }
        }
    }
}
