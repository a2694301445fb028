/*
 * Extensions for a Material TabLayout that switch whether tab views accept clicks and that set
 * each tab's outer and inner margins, either from pixel values or from dimension resources.
 */
package com.syteza.filemanager.utils

import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

fun TabLayout.setEnable(enable: Boolean) {
    for (i in 0 until tabCount) {
        getTabAt(i)?.view?.isClickable = enable
    }
}

fun TabLayout.setTabSpacingWithDimen(
    start: Int,
    end: Int,
    halfMiddle: Int
) {
    setTabSpacing(
        resources.getDimensionPixelSize(start),
        resources.getDimensionPixelSize(end),
        resources.getDimensionPixelSize(halfMiddle)
    )
}

/**
 * Margins are in pixels. With three tabs, tab 0 gets start and halfMiddle, tab 1 gets halfMiddle
 * on both sides, and tab 2 gets halfMiddle and end, so neighbours sit 2 × halfMiddle apart. A
 * single tab matches branch 0 first and gets start and halfMiddle. The loop stops at the first
 * missing tab or tab view.
 */
fun TabLayout.setTabSpacing(start: Int, end: Int, halfMiddle: Int) {
    for (i in 0 until tabCount) {
        val tab: TabLayout.Tab = getTabAt(i) ?: break
        val view = tab.view ?: break
        val marginLayoutParams = view.layoutParams as LinearLayout.LayoutParams
        when (i) {
            0 -> {
                marginLayoutParams.marginStart = start
                marginLayoutParams.marginEnd = halfMiddle
            }

            tabCount - 1 -> {
                marginLayoutParams.marginEnd = end
                marginLayoutParams.marginStart = halfMiddle
            }

            else -> {
                marginLayoutParams.marginEnd = halfMiddle
                marginLayoutParams.marginStart = halfMiddle
            }
        }
        view.layoutParams = marginLayoutParams
    }
}
