/*
 * Bottom-anchored dialog fragment whose texts, buttons, check box and optional custom view are set
 * through chained setters before showing. Those setters only store values. Once the view exists,
 * initWindow sizes and dims the window, then bindViews finds the views, hides each view whose text
 * is null and wires the buttons to the confirm and cancel listeners. Without a layout, a bottom
 * loading-progress layout is inflated. The check box state is mirrored into retained, and show
 * removes any earlier fragment with the same tag first.
 */
package com.syteza.filemanager.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.widget.CtaContentView

/**
 * The layout constructor sets style and layout but not retain-instance. A fragment restored by the
 * framework comes back through the no-argument constructor, so layoutRes is then -1 and
 * retain-instance is on.
 */
@SuppressLint("ValidFragment")
class CommonMotoStyleDialog : DialogFragment {
    private var dividerView: View? = null
    private var contentView: TextView? = null
    private var positiveButton: Button? = null
    private var negativeButton: Button? = null
    private var messageView: TextView? = null
    private var titleView: TextView? = null
    private var iconView: ImageView? = null
    private var subtitleView: TextView? = null
    private var buttonLayout: LinearLayout? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    private var title: String? = null
    private var showContent = true
    private var checkText: String? = null
    private var message: CharSequence? = null
    /**
     * Null means 0.6 in initWindow, and the value is ignored for the zui loading-progress layout.
     */
    private var dimAmount: Float? = null
    private var rootView: View? = null
    /**
     * Starts true and stays true whenever no check text is set.
     */
    private var retained : Boolean = true
    private var contentContainer : FrameLayout? = null
    private var customView: View? = null
    private var confirmListener: ConfirmListener? = null
    private var cancelListener: CancelListener? = null
    private var dismissListener: DismissListener? = null
    private var checkedListener: CheckedListener? = null
    /**
     * -1 makes onCreateView inflate the default bottom loading-progress layout.
     */
    private var layoutRes = -1

    constructor(layout: Int) : super() {
        setStyle(STYLE_NO_FRAME, R.style.my_set_no_alpha)
        this.layoutRes = layout
    }

    constructor() : super() {
        setRetainInstance(true)
        setStyle(STYLE_NO_FRAME, R.style.my_set_no_alpha)
    }

    /**
     * Each lookup is null-safe, since a layout may lack any of these ids. Only contentContainer is
     * force-unwrapped, so a custom view needs a layout with content_container.
     */
    private fun bindViews() {
        positiveButton = rootView?.findViewById(R.id.positive_button)
        negativeButton = rootView?.findViewById(R.id.negative_button)
        messageView = rootView?.findViewById(R.id.message)
        titleView = rootView?.findViewById(com.lenovo.lsf.lenovoid.R.id.tv_title)
        contentView = rootView?.findViewById(R.id.content)
        dividerView = rootView?.findViewById(R.id.divider)
        iconView = rootView?.findViewById(R.id.iv_icon)
        subtitleView = rootView?.findViewById(R.id.tv_subtitle)
        buttonLayout = rootView?.findViewById(R.id.button_group)
        contentContainer = rootView?.findViewById(R.id.content_container)

        if (customView != null) {
            // A view can have only one parent, so the custom view is detached first. A
            // CtaContentView is then replaced by a new one of the same type instead of being
            // reused.
            if (customView?.parent != null) (customView?.parent as ViewGroup).removeView(customView)
            if (customView is CtaContentView) {
                customView = CtaContentView(
                    requireContext(),
                    (customView as CtaContentView).getType()
                )
            }
            contentContainer!!.addView(customView)
        }

        positiveButton?.let {
            it.visibility = if (confirmText != null) View.VISIBLE else View.GONE
            it.text = confirmText ?: ""
            it.setOnClickListener(::onPositiveClick)
        }

        negativeButton?.let {
            it.visibility = if (cancelText != null) View.VISIBLE else View.GONE
            it.text = cancelText ?: ""
            it.setOnClickListener(::onNegativeClick)
        }

        titleView?.let {
            it.visibility = if (title != null) View.VISIBLE else View.GONE
            it.text = title ?: ""
        }

        messageView?.let {
            it.visibility = if (message != null) View.VISIBLE else View.GONE
            it.text = message ?: ""
        }

        // The agreement check box: while shown, isRetained follows its state, so confirming needs
        // it ticked.
        rootView?.findViewById<CheckBox>(R.id.check_box)?.let {
            it.visibility = if (checkText != null) View.VISIBLE else View.GONE
            it.text = checkText ?: ""
            if (checkText != null) {
                retained = it.isChecked
                it.setOnCheckedChangeListener { _, isChecked ->
                    retained = isChecked
                    checkedListener?.onChecked(isChecked)
                }
            }
        }

        // Content and divider follow showContent together. The button group is always hidden,
        // while each button's own visibility still follows its text.
        contentView?.visibility = if (showContent) View.VISIBLE else View.GONE
        dividerView?.visibility = if (!showContent) View.GONE else View.VISIBLE
        buttonLayout?.visibility = View.GONE
    }

    private fun onPositiveClick(v: View) {
        confirmListener?.onConfirm()
    }

    private fun onNegativeClick(v: View) {
        cancelListener?.onCancel()
    }

    /**
     * Sets the window to the full display size, then overrides the attributes to match-parent
     * width, wrap-content height and bottom gravity. The zui loading-progress layout gets no dim
     * at all; others dim by dimAmount, or 0.6 when it is null. It needs the dialog to exist, which
     * is why onViewCreated calls it.
     */
    private fun initWindow() {
        val dialog = getDialog()!!
        val window: Window? = dialog.window
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        window!!.setLayout(
            displayMetrics.widthPixels * 1,
            displayMetrics.heightPixels * 1
        )
        if (layoutRes == R.layout.zui_dialog_loading_progress) {
            window.setDimAmount(0.0f)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            Log.d("CommonMotoStyleDialog", "initWindow: $dimAmount")
            window.setDimAmount(dimAmount?:0.6f)
        }
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }


    /**
     * Before bindViews runs, this is true; afterwards it follows the check box only when check
     * text was set.
     */
    fun isRetained(): Boolean {
        return retained
    }

    fun setCancelText(cancel: String?): CommonMotoStyleDialog {
        cancelText = cancel
        return this
    }

    fun setCheckText(checkStr: String?): CommonMotoStyleDialog {
        checkText = checkStr
        return this
    }

    fun setConfirmText(confirm: String?): CommonMotoStyleDialog {
        this.confirmText = confirm
        return this
    }

    /**
     * Wraps setCancelable so it fits the setter chain.
     */
    fun setCancelableOption(isCancel: Boolean): CommonMotoStyleDialog {
        setCancelable(isCancel)
        return this
    }

    fun setDimAmount(dimAmount: Float?): CommonMotoStyleDialog {
        this.dimAmount = dimAmount
        return this
    }

    fun setContentVisible(need: Boolean): CommonMotoStyleDialog {
        showContent = need
        return this
    }

    fun setCancelListener(listener: CancelListener?): CommonMotoStyleDialog {
        cancelListener = listener
        return this
    }

    fun setConfirmListener(listener: ConfirmListener?): CommonMotoStyleDialog {
        confirmListener = listener
        return this
    }

    fun setDismissListener(listener: DismissListener): CommonMotoStyleDialog {
        dismissListener = listener
        return this
    }

    fun setOnCheckedListener(listener: CheckedListener?): CommonMotoStyleDialog {
        checkedListener = listener
        return this
    }

    /**
     * The view is added in bindViews, or in onAttach when a container from an earlier view still
     * exists.
     */
    fun setCustomView(view: View): CommonMotoStyleDialog {
        customView = view
        return this
    }

    fun setTitle(title: String?): CommonMotoStyleDialog {
        this.title = title
        return this
    }

    /**
     * On a first attach contentContainer is still null, so nothing happens. This branch only runs
     * when the retained instance attaches again while holding its old container.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.e("CommonMotoStyleDialog", "onAttach: $customView")
        if (customView != null && contentContainer != null) {
            if (customView?.parent != null) (customView?.parent as ViewGroup).removeView(
                customView
            )
            customView!!.postInvalidate()
            contentContainer!!.addView(customView)
            contentContainer!!.postInvalidate()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layoutRes of -1 picks R.layout.zui_dialog_bottom_loading_progress, and any other value
        // is inflated as given.
        rootView = inflater.inflate(if (layoutRes == -1) R.layout.zui_dialog_bottom_loading_progress else layoutRes, container, false)
        return rootView
    }

    /**
     * For a retained instance, the dismiss message is cleared so that destroying the view does not
     * dismiss the dialog and drop the fragment.
     */
    override fun onDestroyView() {
        val dialog = getDialog()
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWindow()
        bindViews()
    }

    /**
     * Removing an earlier fragment with the same tag keeps a single copy showing.
     * commitAllowingStateLoss and the caught IllegalStateException let a call after state saving
     * pass without a crash, in which case nothing is shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val prevFragment = manager.findFragmentByTag(tag)
        if (prevFragment != null) {
            val ft = manager.beginTransaction()
            ft.remove(prevFragment)
            ft.commitAllowingStateLoss()
        }
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    interface CancelListener {
        fun onCancel()
    }

    interface ConfirmListener {
        fun onConfirm()
    }

    interface CheckedListener {
        fun onChecked(isChecked: Boolean)
    }

    interface DismissListener
}
