/*
 * Sets left and top insets for the single-span cells of a GridLayoutManager grid of images, with
 * no outer start margin. The item width is worked out once, from the parent width seen on the
 * first call, and reused after that.
 */
package com.syteza.filemanager.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecorationForImage constructor(
    private var spacingInPixel: Int
) : RecyclerView.ItemDecoration() {

    private var mItemWidth: Int = 0

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {

        val layoutManager = parent.layoutManager
        val gridLayoutManager = layoutManager as? GridLayoutManager ?: return

        val spanCount = gridLayoutManager.spanCount
        val position = parent.getChildLayoutPosition(view)
        if (gridLayoutManager.spanSizeLookup.getSpanSize(position)!=1){
            // Avoid abnormal spanSize when using setSpanSize.
            // 避免使用setSpanSize方法时，spanSize出现异常情况
            return
        }

        // 图库的变化规则：中间(缩略图)间距一致，两侧间距不同(右侧 > 左侧)
        if (mItemWidth == 0) {
            // Example: width 1080, spacing 8 and span 4 give (1080 - 24) / 4 = 264. Column 1 then
            // gets (8 + 264) - (264 + 24 / 4) = 2.
            mItemWidth =
                (parent.width - spacingInPixel * (spanCount - 1)) / spanCount
        }

        // item position
        val column = position % spanCount

        val itemPaddingLeft =
            (spacingInPixel + mItemWidth) * column - (mItemWidth + (parent.width - mItemWidth * spanCount) / spanCount) * column

        outRect.left =  itemPaddingLeft

        // Position spanCount and above means the second row onward, so the first row gets no top
        // gap.
        if (position > spanCount - 1){
            outRect.top =   spacingInPixel
        }

    }

}
