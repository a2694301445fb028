/*
 * Sets per-item offsets for a grid whose adapter is RemoteFileListAdapter, leaving list mode and
 * header rows untouched. For grid content and fill items, it asks the adapter for the column and
 * row and derives spacing from the parent width. It then shifts each fixed-width item within its
 * equal-width cell so the row spreads between the side margins. The adapter cast fails if another
 * adapter is attached.
 */
package com.syteza.filemanager.remoteDevice

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils

/**
 * Item decoration that adjusts the horizontal offsets of grid items so that they spread across the row.
 *
 * @param gridRowCount The number of items in each row.
 * @param startSpacing The spacing at the start and end of each row.
 */
class GridSpacingItemDecoration2(private val gridRowCount: Int, private var startSpacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // 获取适配器和当前项的位置
        val adapter = parent.adapter as RemoteFileListAdapter
        if (adapter.showType == RemoteDeviceDocumentFragment.ShowType.LIST) return

        val position = parent.getChildLayoutPosition(view)
        // Headers get no offsets, so they span the row unchanged.
        if (adapter.isHeaderAt(position)) return
        when (adapter.getItemViewType(position)) {
            // 如果是内容项类型，进行Grid布局的偏移量调整
            R.layout.item_remote_device_recycler_scle_content -> {
                // 获取当前项所在的列
                val column = adapter.getGridColumn(position)
                if (column == -1) return
                // 获取配置中的项宽度与纵向间距
                val itemWidth = parent.resources.getDimensionPixelSize(R.dimen.remote_device_grid_item_width)
                val verticalSpacing = view.context.resources.getDimensionPixelSize(R.dimen.remote_device_grid_item_spacing)
                // 去掉两侧边距后的可用宽度
                val availableWidth = parent.width - startSpacing * 2
                // 相邻两项之间的横向间距
                val columnSpacing = (availableWidth - itemWidth * gridRowCount) / (gridRowCount - 1)
                // 等分布局时每个单元格多出的宽度
                val cellExtraWidth = (parent.width - itemWidth * gridRowCount) / gridRowCount

                // 计算左侧偏移量
                outRect.left =
                    startSpacing + (columnSpacing + itemWidth) * column - (itemWidth + cellExtraWidth) * column
                // 设置下方的间距，增加文件名与底部间距
                outRect.bottom = verticalSpacing

                // 如果是第一行，设置顶部的间距
                if (adapter.getGridRow(position) == 0) {
                    // Bottom spacing applies to every row, so only row 0 also gets top spacing;
                    // the gap between rows comes from the bottom offset alone.
                    outRect.top = verticalSpacing
                }
            }

            // 填充项类型，按等分网格调整偏移量
            R.layout.item_remote_device_recycler_fill_file_item -> {
                // 获取当前项所在的列
                val column = adapter.getGridColumn(position)
                if (column == -1) return
                // 获取配置中的间隔尺寸
                val spacing = DataFormatUtils.dpToPx(view.context, 4f)
                // 计算项的宽度
                val itemWidth = (parent.width - (gridRowCount - 1) * spacing) / gridRowCount
                // 计算左侧偏移量
                outRect.left = (itemWidth + spacing) * column - (itemWidth + (parent.width - itemWidth * gridRowCount) / gridRowCount) * column
                // Every fill row gets the gap above it, and no bottom offset.
                outRect.top = spacing
            }
        }

    }
}
