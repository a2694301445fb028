/*
 * Gives grid thumbnails a left offset so that they keep a start margin and equal gaps between
 * them, and leaves list mode untouched.
 */
package com.syteza.filemanager.privacySpace

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.R

/**
 * 网格间隔
 * @param gridRowCount 列数
 */
class GridSpacingItemDecoration(private val gridRowCount: Int,
    private var startSpacingInPixel: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Needs a PrivacySpaceListAdapter and a GridLayoutManager, and only outRect.left is ever
        // set.
        val adapter = parent.adapter as PrivacySpaceListAdapter
        if (adapter.getShowType() == ContentBaseFragment.ShowType.LIST) return
        val itemPosition = parent.getChildLayoutPosition(view)
        val manager = parent.layoutManager as GridLayoutManager
        val column = manager.spanSizeLookup.getSpanIndex(itemPosition, gridRowCount)
        // A span index of -1 leaves the offset unset.
        if (column == -1) return
        // 期望的图标item大小
        val averageWidth = parent.resources.getDimensionPixelSize(R.dimen.element_size_thumbnail)
        // 平均间距 = (屏幕宽度 - 起始间距 * 2 - 图标大小 * 列数) / (列数 - 1)
        val spacingPx = (parent.width - startSpacingInPixel * 2 - averageWidth * gridRowCount) / (gridRowCount - 1)
        // 均分后的剩余宽度 = (屏幕宽度 - 图标大小 * 列数) / 列数
        val maxWidth = (parent.width - averageWidth * gridRowCount) / gridRowCount
        // 起始间距 + 该列期望的起点 - 该列均分时的起点
        outRect.left = startSpacingInPixel + (spacingPx + averageWidth) * column - (averageWidth + maxWidth) * column
    }

}
