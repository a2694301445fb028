/*
 * Shows a tip view inflated from tips_layout. Clicking its icon hides the view and, for tip types
 * 1 to 3, records the dismissal in process-wide maps keyed by the tip's app name. It then calls
 * dismissListener with the view.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.common.TipType
import java.util.HashMap

class Tips : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors chain down to the four-argument one, passing null attrs and zero
     * style values, so inflation happens in one place.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    var tipData: TipType? = null
    var dismissListener: ((Tips) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.tips_layout, this)
        val mTipsIcon = view.findViewById<ImageView>(R.id.tips_icon)
        mTipsIcon.setOnClickListener { dismiss() }
    }

    /**
     * A type other than 1, 2 or 3, a null tipData or a null stat records nothing, but the view is
     * still hidden and the listener still called.
     */
    private fun dismiss() {
        // Remember per tip type that this tip was dismissed
        when (tipData?.type) {
            1 -> {
                tipData?.stat?.let {
                    tipsShownOne[it.appName] = true
                }
            }
            2 -> {
                tipData?.stat?.let {
                    tipsShownTwo[it.appName] = true
                }
            }
            3 -> {
                tipData?.stat?.let {
                    tipsShownThree[it.appName] = true
                }
            }
        }
        visibility = GONE
        dismissListener?.invoke(this)
    }

    /**
     * Reads the name back from the tips_app_name view rather than from tipData, and only for type
     * 1. Every other type, or no tipData, gives null.
     */
    fun getTipName(): String? {
        return when (tipData?.type) {
            1 -> {
                val appName = findViewById<TextView>(R.id.tips_app_name)
                appName?.text?.toString()
            }
            else -> null
        }
    }

    /**
     * These maps are shared by all Tips instances in the process and kept only in memory. A
     * repeated dismissal just writes true again.
     */
    companion object {
        private var tipsShownOne = HashMap<String, Boolean>()

        private var tipsShownTwo = HashMap<String, Boolean>()

        private var tipsShownThree = HashMap<String, Boolean>()
    }
}
