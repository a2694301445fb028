/*
 * Drives the content of a progress dialog inside a window supplied by the caller: a title, a
 * current-item line, a progress bar, count and size texts, and one optional negative button.
 * Values can be staged in ProgressParams and copied in by apply through the setters;
 * installContent then inflates the layout and pushes the stored values into the views it finds.
 * Before installation the setters only record values, and afterwards they also update the bound
 * views. A negative-button click sends the caller's message through a handler and, while
 * autoCancel holds, a second message that dismisses the dialog.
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

/**
 * Sets up and updates the content of a progress dialog window.
 */
class ProgressController
/**
 * The window must be non-null; the init block throws NullPointerException otherwise.
 */
constructor(private var mContext: Context, private var mDialogInterface: DialogInterface, window: Window?) {
    private var mWindow: Window
    private var mTitleView: TextView? = null
    private var mCurrentView: TextView? = null
    private var mProgress: ProgressBar? = null
    private var mCountProgressView: TextView? = null
    private var mSizeProgressView: TextView? = null
    private var mButtonNegative: Button? = null
    private var mTitle: CharSequence? = null
    private var mCurrent: CharSequence? = null
    private var mCountProgress: CharSequence? = null
    private var mSizeProgress: CharSequence? = null
    private var mButtonNegativeText: CharSequence? = null
    private var mButtonNegativeMessage: Message? = null
    // Stays null until setMax is called, and in that case setupContent leaves the bar's own
    // maximum untouched; mProgressValue follows the same rule.
    private var mMaxValue: Int? = null
    private var mProgressValue: Int? = null
    private var mView: View? = null
    private var mViewLayoutResId = 0
    private var mHandler: Handler
    private var mShowTitle = true
    // When true, each click on the negative button also dismisses the dialog after the button's
    // own message is sent.
    var autoCancel = true

    init {
        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // controller, so that thread must have one.
        mHandler = ButtonHandler(mDialogInterface)
        mWindow = window!!
        // Android accepts window features only before content is set, so this runs here, ahead of
        // the setContentView in installContent.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    fun installContent(p: ProgressParams) {
        p.apply(this)
        installContent()
    }

    fun installContent() {
        mWindow.setContentView(R.layout.dialog_paste_progress)
        setupView()
    }

    private fun setupView() {
        val parentPanel = mWindow.findViewById<ViewGroup>(R.id.dialog_parent_panel)
        val topPanel = parentPanel.findViewById<ViewGroup>(R.id.dialog_top_panel)
        val contentPanel = parentPanel.findViewById<ViewGroup>(R.id.dialog_content_panel)
        val buttonPanel = parentPanel.findViewById<ViewGroup>(R.id.dialog_button_panel)
        setupTitle(topPanel)
        setupContent(contentPanel)
        setupButtons(buttonPanel)
    }

    private fun setupTitle(topPanel: ViewGroup) {
        // The title view is bound only when a non-empty title exists at install time; otherwise
        // mTitleView stays null and later setTitle calls change only the field.
        if (!TextUtils.isEmpty(mTitle) && mShowTitle) {
            mTitleView = topPanel.findViewById(R.id.dialog_title)
            mTitleView?.text = mTitle
        }
    }

    private fun setupContent(contentPanel: ViewGroup) {
        mCurrentView = contentPanel.findViewById(R.id.dialog_progress_current)
        if (!TextUtils.isEmpty(mCurrent)) {
            mCurrentView?.text = mCurrent
        }
        mProgress = contentPanel.findViewById(R.id.dialog_progress)
        // Max is set before progress because ProgressBar clamps progress to its maximum. With max
        // 10 and progress 5 the bar is half full, but setting progress 150 before a max of 100
        // would leave it at 100.
        mMaxValue?.let { mProgress?.max = it }
        mProgressValue?.let { mProgress?.progress = it }
        mCountProgressView = contentPanel.findViewById(R.id.dialog_count_progress)
        if (!TextUtils.isEmpty(mCountProgress)) {
            mCountProgressView?.text = mCountProgress
        }
        mSizeProgressView = contentPanel.findViewById(R.id.dialog_size_progress)
        if (!TextUtils.isEmpty(mSizeProgress)) {
            mSizeProgressView?.text = mSizeProgress
        }
    }

    private fun setupButtons(buttonPanel: ViewGroup) {
        // Bit mask of the visible buttons; only the negative button exists, so the mask ends as
        // either 0 or 2.
        val BIT_BUTTON_NEGATIVE = 2
        var whichButtons = 0
        mButtonNegative = buttonPanel.findViewById(R.id.dialog_negative_btn)
        mButtonNegative?.setOnClickListener(mButtonHandler)
        if (TextUtils.isEmpty(mButtonNegativeText)) {
            mButtonNegative?.visibility = View.GONE
        } else {
            mButtonNegative?.text = mButtonNegativeText
            mButtonNegative?.visibility = View.VISIBLE
            whichButtons = whichButtons or BIT_BUTTON_NEGATIVE
        }
        val hasButtons = whichButtons != 0
        // With no button text, the whole panel is hidden, not just the button.
        if (!hasButtons) {
            buttonPanel.visibility = View.GONE
        }
    }

    fun setTitle(title: CharSequence) {
        mTitle = title
        mTitleView?.text = title
    }

    fun setCurrent(current: CharSequence) {
        mCurrent = current
        mCurrentView?.text = current
    }

    fun setCountProgress(countProgress: CharSequence) {
        mCountProgress = countProgress
        mCountProgressView?.text = countProgress
    }

    fun setSizeProgress(sizeProgress: CharSequence) {
        mSizeProgress = sizeProgress
        mSizeProgressView?.text = sizeProgress
    }

    fun setMax(max: Int) {
        mMaxValue = max
        this.mProgress?.max = max
    }

    fun setProgress(progress: Int) {
        mProgressValue = progress
        this.mProgress?.progress = progress
    }

    // Only records the text and message, so the button shows them only if this runs before
    // installContent, because setupButtons reads the fields once. A listener without a message
    // becomes a handler message whose what is whichButton and whose obj is the listener. Any
    // button other than BUTTON_NEGATIVE throws IllegalArgumentException.
    fun setButton(whichButton: Int, text: CharSequence, listener: DialogInterface.OnClickListener?, msg: Message?) {
        var msg = msg
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener)
        }
        when (whichButton) {
            DialogInterface.BUTTON_NEGATIVE -> {
                mButtonNegativeText = text
                mButtonNegativeMessage = msg
            }

            else -> throw IllegalArgumentException("Button does not exist")
        }
    }

    fun setView(layoutResId: Int) {
        mView = null
        mViewLayoutResId = layoutResId
    }

    private val mButtonHandler = View.OnClickListener { v ->
        val m: Message?
        m = when {
            v === mButtonNegative -> {
                // A copy of the stored message is sent, because a sent Message cannot be sent
                // again; this keeps repeated clicks working.
                if (mButtonNegativeMessage != null) Message.obtain(mButtonNegativeMessage) else null
            }

            else -> {
                null
            }
        }
        m?.sendToTarget()
        if (autoCancel)
            // The dismissal goes through the same handler queue, so it runs after the button's own
            // message.
            mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface).sendToTarget()
    }

    // Holds the dialog weakly, so a pending message does not keep the dialog reachable.
    // BUTTON_NEGATIVE is -2 and MSG_DISMISS_DIALOG is 1, so both kinds of message share the what
    // field without clashing.
    private class ButtonHandler constructor(dialog: DialogInterface) : Handler() {
        private val mDialog: WeakReference<DialogInterface> = WeakReference(dialog)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The listener receives the dialog from the weak reference, which is null if the
                // dialog has already been collected.
                DialogInterface.BUTTON_NEGATIVE -> (msg.obj as DialogInterface.OnClickListener).onClick(mDialog.get(), msg.what)
                MSG_DISMISS_DIALOG -> (msg.obj as DialogInterface).dismiss()
            }
        }

        companion object {
            internal val MSG_DISMISS_DIALOG = 1
        }
    }

    // Holder for dialog settings. apply copies the title, texts, progress values, button and
    // layout id, but it does not read the cancel flag or the three listeners.
    class ProgressParams constructor(var mContext: Context) {
        var mTitle: CharSequence? = null
        var mCurrent: CharSequence? = null
        var mMax = 0
        var mProgress = 0
        var mCountProgress: CharSequence? = null
        var mSizeProgress: CharSequence? = null
        var mNegativeButtonText: CharSequence? = null
        var mNegativeButtonListener: DialogInterface.OnClickListener? = null
        var mViewLayoutResId = 0
        var mOnCancelListener: DialogInterface.OnCancelListener? = null
        var mOnDismissListener: DialogInterface.OnDismissListener? = null
        var mOnKeyListener: DialogInterface.OnKeyListener? = null
        var mCancelable = true
        var autoCancel = true

        fun apply(dialog: ProgressController) {
            mTitle?.let {
                dialog.setTitle(it)
            }
            dialog.autoCancel = autoCancel
            mCurrent?.let {
                dialog.setCurrent(it)
            }
            mCountProgress?.let {
                dialog.setCountProgress(it)
            }
            mSizeProgress?.let {
                dialog.setSizeProgress(it)
            }
            // Max and progress are always pushed, so params left at their defaults give a bar with
            // max 0 and progress 0.
            dialog.setMax(mMax)
            dialog.setProgress(mProgress)

            // The listener is passed only together with button text, so a listener without text is
            // ignored.
            mNegativeButtonText?.let {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, it, mNegativeButtonListener, null)
            }
            if (mViewLayoutResId != 0) {
                dialog.setView(mViewLayoutResId)
            }
        }
    }

    companion object {
        fun create(context: Context, di: DialogInterface, window: Window?): ProgressController {
            return ProgressController(context, di, window)
        }
    }
}
