/*
 * Gives each single-span cell of a GridLayoutManager grid a left inset that depends only on its
 * column, and computes that inset once per column. getItemOffsets finds the column from the
 * position. getCachedOffset then reads offsetCache and calls computeOffset only on a miss.
 */
package com.syteza.filemanager.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.R

class GridSpacingItemDecorationForDefault(
    private var mStartSpacing: Int
) : RecyclerView.ItemDecoration() {

    /**
     * Maps column index to left inset. Entries are reused on every later layout, whatever the
     * parent width is then.
     */
    private val offsetCache: MutableMap<Int, Int> = mutableMapOf()

    private fun computeOffset(index: Int, parent: RecyclerView, spanCount: Int): Int {

        val itemWidth = parent.resources.getDimensionPixelSize(R.dimen.dp_60)
        val emptyWidth = parent.width - mStartSpacing * 2 - itemWidth * spanCount
        // Divides by spanCount - 1; a grid with one column has no spacing between columns.
        val itemSpacing = if (spanCount > 1) emptyWidth / (spanCount - 1) else 0

        val leftSpace =
            (parent.width - itemWidth * spanCount) / spanCount

        // Example: width 1080, start 40, itemWidth 160 and span 4 give itemSpacing (1080 - 80 -
        // 640) / 3 = 120 and leftSpace 440 / 4 = 110, so column 1 gets 40 + 280 - 270 = 50.
        return mStartSpacing + (itemWidth + itemSpacing) * index - (itemWidth + leftSpace) * index
    }

    private fun getCachedOffset(index: Int, parent: RecyclerView, spanCount: Int): Int {
        var offset: Int? = offsetCache[index]
        if (offset == null) {
            offset = computeOffset(index, parent, spanCount)
            offsetCache[index] = offset
        }
        return offset
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val layoutManager = parent.layoutManager
        val gridLayoutManager = layoutManager as? GridLayoutManager ?: return

        val position = parent.getChildLayoutPosition(view)
        val spanCount = gridLayoutManager.spanCount

        if (gridLayoutManager.spanSizeLookup.getSpanSize(position)!=1) return

        outRect.left = getCachedOffset(position % spanCount, parent, spanCount)

    }

}
