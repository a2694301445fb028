/*
 * A fixed-height selection bar with a cancel icon, a title showing how many items are selected,
 * and a select-all toggle label. Construction inflates the layout into itself and resets the title
 * and label to their empty-selection state. Clicks on the two controls are forwarded to listeners
 * set later, and cancel also resets the title and label first. The host keeps the bar current
 * through setSelectCount and setIsSelectAll.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syteza.filemanager.R

class FmActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var cancelImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var selectTextView: TextView
    private var cancelListener: View.OnClickListener? = null
    private var selectListener: View.OnClickListener? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            bindViews(inflate(R.layout.fm_action_bar, this@FmActionBar, true), attrs)
        }
    }

    private fun bindViews(root: View, attrs: AttributeSet?) {
        root.apply {
            cancelImageView = findViewById(R.id.action_mode_cancel_btn)
            titleTextView = findViewById(R.id.action_mode_title)
            selectTextView = findViewById(R.id.action_mode_select_btn)

            setSelectCount(0)
            setIsSelectAll(false)

            selectTextView.setOnClickListener { onSelectClick(it) }
            cancelImageView.setOnClickListener { onCancelClick(it) }
        }
    }

    private fun onSelectClick(v: View) {
        selectListener?.onClick(v)
    }

    private fun onCancelClick(v: View) {
        // The reset happens before the listener runs, so the listener sees the bar already in its
        // empty state and may update it again.
        setSelectCount(0)
        setIsSelectAll(false)
        cancelListener?.onClick(v)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredMeasuredWidth = measuredWidth
        // Keeps the measured width but replaces the height with the action_bar_height dimension,
        // whatever the parent allowed.
        val desiredMeasuredHeight = context.resources.getDimensionPixelSize(R.dimen.action_bar_height)
        setMeasuredDimension(desiredMeasuredWidth, desiredMeasuredHeight)
    }

    fun setSelectTextViewMarginEnd(marginEnd: Int) {
        val param = selectTextView.layoutParams
        // Edits the existing params in place; for any other params type the margin is left
        // unchanged.
        if (param is ConstraintLayout.LayoutParams) {
            param.marginEnd = marginEnd
        }
    }

    fun setCancelListener(listener: View.OnClickListener) {
        cancelListener = listener
    }

    fun setSelectListener(listener: View.OnClickListener) {
        selectListener = listener
    }

    fun setIsSelectAll(selectAll: Boolean) {
        // The label names the action a tap would take: when everything is selected, it offers
        // unselect-all.
        selectTextView.text = if (selectAll) resources.getString(R.string.action_bar_unselect_all) else resources.getString(R.string.action_bar_select_all)
    }

    fun setSelectCount(count: Int) {
        // A count of zero shows the hint; any other count is formatted into number_selected, so 3
        // is filled into that string.
        titleTextView.setText(if (count == 0) context.getString(R.string.action_bar_select_hint) else context.getString(R.string.number_selected, count))
    }
}
