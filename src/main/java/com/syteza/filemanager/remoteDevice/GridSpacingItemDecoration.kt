/*
 * Item decoration for the remote file list's grid mode. It sets each cell's left, top and bottom
 * offsets from the adapter's column and row, and leaves list mode and header rows untouched. File
 * cells use a fixed dimen width with start padding, while image cells derive their width from the
 * parent width with 4dp gaps.
 */
package com.syteza.filemanager.remoteDevice

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.ConversionUtils

private class GridSpacingItemDecoration(
    private val gridRowCount: Int,
    private var startSpacingInPixel: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The cast is unconditional, so this decoration only works with a RemoteFileListAdapter.
        val adapter = parent.adapter as RemoteFileListAdapter
        if (adapter.showType == RemoteDeviceDocumentFragment.ShowType.LIST) {
            return// 列表样式不设置间距
        }
        val position = parent.getChildLayoutPosition(view)
        if (adapter.isHeaderAt(position)) {
            return
        }

        when (adapter.getItemViewType(position)) {
            R.layout.item_grid_file -> {// 文件网格样式
                val index = adapter.getGridColumn(position)
                // -1 from getGridColumn means the item has no column, so it gets no offsets.
                if (index == -1) {
                    return
                }

                // 加载item宽度
                val itemWith =
                    parent.resources.getDimensionPixelSize(R.dimen.grid_item_width)
                // 加载垂直间距
                val verticalSpacing =
                    view.context.resources.getDimensionPixelSize(R.dimen.grid_item_vertical_spacing)
                // 计算水平间距
                val spacing =
                    ((parent.width - 2 * startSpacingInPixel - itemWith * gridRowCount) / (gridRowCount - 1))

                // Leftover width shared equally per column. With parent 1080, item 300, 3 columns
                // and start 30: spacing is (1080-60-900)/2 = 60 and oSpacing is (1080-900)/3 = 60.
                // Index 2 then gets left = 30 + 360*2 - 360*2 = 30.
                val oSpacing = (parent.width - itemWith * gridRowCount) / gridRowCount

                // 计算左侧间距
                outRect.left = startSpacingInPixel + (itemWith + spacing) * (index) - (itemWith + oSpacing) * index
                // 设置底部间距
                outRect.bottom = verticalSpacing
                // 当前item是第0行时补上垂直间距
                if (adapter.getGridRow(position) == 0) {
                    // Only the first row gets top spacing, so the gap between rows comes from
                    // bottom offsets alone.
                    outRect.top = verticalSpacing
                }
            }
            R.layout.item_grid_image -> {// 图片网格样式
                val index = adapter.getGridColumn(position)
                if (index == -1) {
                    return
                }

                val spacing = ConversionUtils.dp2px(view.context, 4f)
                // With parent 1080, a spacing of 12 and 4 columns: itemWith = (1080-36)/4 = 261
                // and oSpacing = 36/4 = 9. Index 2 gets left = 273*2 - 270*2 = 6.
                val itemWith = (parent.width - (gridRowCount - 1) * spacing) / gridRowCount
                val oSpacing = (parent.width - itemWith * gridRowCount) / gridRowCount
                outRect.left = (itemWith + spacing) * (index ) - (itemWith + oSpacing) * index
                // Every image cell gets top spacing, including the first row.
                outRect.top = spacing
            }
        }
    }
}
