package com.syteza.filemanager.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.utils.getDimenPixelSize

/**
 *   Set the vertical spacing for RecyclerView items
 *   @isIgnoreTop True if the first row of GridLayoutManager needs to be remove margin top
 *   设置RecyclerView项的垂直间距
 *   @isIgnoreTop true表示GridLayoutManager的第一行需要移除margin top
 */
class GridVerticalSpacingItemDecoration(
    context: Context,
    @DimenRes private val spacing: Int,
    private val isIgnoreTop: Boolean = false,
) : RecyclerView.ItemDecoration() {
    /**
     * Converted to pixels once at construction, so later configuration changes do not update it.
     */
    private val spacingPx = context.getDimenPixelSize(spacing)
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val layoutManager = parent.layoutManager
        val gridLayoutManager = layoutManager as? GridLayoutManager ?: return

        val spanCount: Int = gridLayoutManager.spanCount
        val position: Int = parent.getChildLayoutPosition(view)

        // Items spanning more than one column get no vertical spacing at all.
        if (gridLayoutManager.spanSizeLookup.getSpanSize(position) != 1) {
            // Avoid abnormal spanSize when using setSpanSize.
            // 避免使用setSpanSize方法时，spanSize出现异常情况
            return
        }
        // The first row gets a top gap unless isIgnoreTop is set; later rows always get one.
        if (position / spanCount == 0) {
            if (isIgnoreTop.not()) {
                outRect.top = spacingPx
            }
        } else {
            outRect.top = spacingPx
        }
    }
}
