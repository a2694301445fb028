/*
 * Sets the tip text to the formatted count; the tip shows only for a positive count while the AI
 * tips layout is not visible.
 */
package com.syteza.filemanager.cloud

import android.view.View
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.ResourceFormatter

internal fun SearchFragment.updateTipVisibility(
    tipContent: TextView,
    tip: View,
    itemCount: Int,
) {
    tipContent.text = ResourceFormatter.format(R.string.ai_count_tips, itemCount)
    tip.visibility = if (itemCount > 0 && aiTipsLayout?.visibility != View.VISIBLE) {
        View.VISIBLE
    } else {
        View.GONE
    }
}
