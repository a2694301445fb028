/*
 * Sets the padding and the row and column spacing of an FmGridView so that fixed-width columns
 * spread evenly across the available width. A single column gets no padding or spacing at all.
 * applyGridSpacing is the shorthand that keeps fullWidth false.
 */
package com.syteza.filemanager.latest.util

import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.widget.FmGridView

fun FmGridView.applyGridSpacing(columnCount: Int) {
    this.applyGridSpacingWithFlag(columnCount)
}

fun FmGridView.applyGridSpacingWithFlag(
    columnCount: Int,
    fullWidth: Boolean = false
) {
    if (columnCount == 1) {
        //单列时不留间距
        this.verticalSpacing = 0
        this.setPadding(0, 0, 0, 0)
        this.horizontalSpacing = 0
    } else {
        val sideMargin = resources.getDimensionPixelSize(R.dimen.fm_grid_item_off)
        this.setPadding(sideMargin, DataFormatUtils.dpToPx(context, 16f), sideMargin, 0)
        this.verticalSpacing =
            resources.getDimensionPixelOffset(R.dimen.fm_grid_item_vertical)
        val width =
            if (DeviceDisplayUtils.isPadDevice(context)) {
                if (fullWidth) {
                    resources.displayMetrics.widthPixels
                } else resources.displayMetrics.widthPixels - MainActivity.leftPaneWidth
            } else {
                resources.displayMetrics.widthPixels
            }
        val muColWidth = resources.getDimensionPixelSize(R.dimen.fm_grid_item_width)
        // The width left over after the columns and both side margins is split across the gaps
        // between columns, using integer division. Example: width 1080, column width 300, margin
        // 30 and 3 columns give (1080 - 900 - 60) / 2 = 60.
        val horizontalSpacing = (width - columnCount * muColWidth - 2 * sideMargin) / (columnCount - 1)
        this.horizontalSpacing = horizontalSpacing
    }
}
