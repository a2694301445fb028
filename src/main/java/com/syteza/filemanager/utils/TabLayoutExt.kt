/*
 * Adjusts every tab view of a TabLayout, either toggling clickability or setting horizontal
 * margins. The first tab gets startFirst, the last gets endLast, and each gap between neighbours
 * is two centerMargins. The resource variant converts dimension resources to pixels first.
 */
package com.syteza.filemanager.utils

import android.widget.LinearLayout
import androidx.annotation.DimenRes
import com.google.android.material.tabs.TabLayout

fun TabLayout.setTabsClickable(clickable: Boolean) {
    for (position in 0 until tabCount) {
        getTabAt(position)?.view?.isClickable = clickable
    }
}


fun TabLayout.setTabMargins(startFirst: Int, endLast: Int, centerMargin: Int) {
    for (position in 0 until tabCount) {
        // A missing tab or tab view ends the whole loop, leaving later tabs unchanged.
        val tab = getTabAt(position) ?: return
        val tabView = tab.view ?: return
        val lp = tabView.layoutParams as LinearLayout.LayoutParams
        when (position) {
            0 -> {
                lp.marginStart = startFirst
                lp.marginEnd = centerMargin
            }
            tabCount - 1 -> {
                lp.marginStart = centerMargin
                lp.marginEnd = endLast
            }
            else -> {
                lp.marginStart = centerMargin
                lp.marginEnd = centerMargin
            }
        }
        // Reassigning the params makes the view request a new layout with the changed margins.
        tabView.layoutParams = lp
    }
}

fun TabLayout.setTabMarginsFromRes(
    @DimenRes startFirst: Int,
    @DimenRes endLast: Int,
    @DimenRes centerMargin: Int
) = setTabMargins(
    resources.getDimensionPixelSize(startFirst),
    resources.getDimensionPixelSize(endLast),
    resources.getDimensionPixelSize(centerMargin)
)
