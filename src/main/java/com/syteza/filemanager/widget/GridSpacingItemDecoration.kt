package com.syteza.filemanager.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

// itemWidth = (width of the parent - startSpacing * 2 - spacing * (span - 1)) / span
// left = startSpacing + (spacing + itemWidth) * column - (itemWidth + (width of the parent - itemWidth * span) / span) * column
// span：网格的列值 column: 当前的列
class GridSpacingItemDecoration constructor(
    startSpacingInPixel: Int,
    private val spacingInPixel: Int,
) :
    RecyclerView.ItemDecoration() {

    private var mStartSpacing = startSpacingInPixel
    private var mItemWidth: Int = 0

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {

        val layoutManager = parent.layoutManager
        // Returns without setting any offsets when the layout manager is not a GridLayoutManager,
        // so items keep a zero rect.
        val gridLayoutManager = layoutManager as? GridLayoutManager ?: return

        val spanCount = gridLayoutManager.spanCount
        val position = parent.getChildLayoutPosition(view)
        if (gridLayoutManager.spanSizeLookup.getSpanSize(position)!=1){
             // Avoid abnormal spanSize when using setSpanSize.
            // 避免使用setSpanSize方法时，spanSize出现异常情况
            return
        }

        // Item width is computed once, from the first laid-out item, and cached; later changes to
        // parent width or span count are not picked up.
        if (mItemWidth == 0) {
            mItemWidth =
                (parent.width - mStartSpacing * 2 - spacingInPixel * (spanCount - 1)) / spanCount
        }

        // item position
        val column = position % spanCount


        // Column 0 gets 0, so the first column starts exactly at mStartSpacing; each further
        // column shifts by the spacing minus the share each cell already has.
        val itemPaddingLeft =
            (spacingInPixel + mItemWidth) * column - (mItemWidth + (parent.width - mItemWidth * spanCount) / spanCount) * column

        outRect.left =  mStartSpacing + itemPaddingLeft

    }

}
