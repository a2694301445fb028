/*
 * Draws a pinned group header over the top of the list on every frame and remembers where it drew
 * it, so taps can be mapped back. onDrawOver takes the first visible item and asks the adapter
 * whether a header follows it in span-adjusted order. It then draws either a header pushed up by
 * the incoming group or a full one fixed at the top. The rectangle goes into overHeaderRects,
 * which findHeaderAt searches for HeaderTapListener; since each draw clears it first, hits reflect
 * only the latest frame. The parent must use a GridLayoutManager and a RemoteFileListAdapter.
 */
package com.syteza.filemanager.remoteDevice

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.SparseArray
import android.util.TypedValue
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils

/**
 * 悬停头部的 ItemDecoration，用于在 RecyclerView 中绘制分组头部，并处理 header 的交互。
 */
internal class HeaderItemDecoration(
    private val context: Context,
    private var startSpacing: Int // 文本两侧的内边距
) : RecyclerView.ItemDecoration() {
    /**
     * Holds at most one entry: onDrawOver clears it and then puts a single rect keyed by adapter
     * position.
     */
    private val overHeaderRects = SparseArray<Rect>()
    private val headerHeight = DataFormatUtils.dpToPx(context, 40.0f) // 头部高度
    private val textStartOffset = startSpacing // 使用 startSpacing 作为文本左侧内边距

    // Header 背景 Paint
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.remote_device_rv_header_bg_color)  // 自定义的背景颜色
    }

    // Header 标题文字 Paint
    private val titlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics) // 字体大小为 14sp
        color = context.getColor(R.color.remote_device_rv_header_text_color)
    }

    // Header 右侧文字 Paint
    private val subtitlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics) // 字体大小为 12sp
        color = context.getColor(R.color.remote_device_rv_header_text_color)
    }

    // 向右箭头图标
    private val arrowBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_remote_device_header_arrow_right)

    /**
     * Reused for each text measurement so drawing does not allocate new rects every frame.
     */
    private val textBounds = Rect()
    private val secondaryTextBounds = Rect()
    private val endSpacing = startSpacing

    /**
     * Returns the key of the first stored rect containing the point, or -1 when no header was hit
     * or none has been drawn yet.
     */
    fun findHeaderAt(x: Int, y: Int): Int {
        LogUtil.d("HeaderDecoration", overHeaderRects.toString())
        for (i in 0 until overHeaderRects.size()) {
            if (overHeaderRects[overHeaderRects.keyAt(i)].contains(x, y)) {
                return overHeaderRects.keyAt(i)
            }
        }
        return -1
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        overHeaderRects.clear()
        val layoutManager = parent.layoutManager as GridLayoutManager
        val adapter = parent.adapter as RemoteFileListAdapter
        val position = layoutManager.findFirstVisibleItemPosition()
        // With no holder for the first visible position, nothing is drawn and the map stays empty,
        // so taps find no header.
        val topVisibleView = parent.findViewHolderForAdapterPosition(position)?.itemView ?: return
        val spacedPosition = adapter.getSpanAdjustedPosition(position)

        // A header at the next span-adjusted position means the current group ends in the top row,
        // so its header has to slide out.
        val hasHeader = adapter.isHeaderAt(spacedPosition + 1)

        val paddingTop = parent.paddingTop
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

// 确保显示的头部高度不超过item的高度
        if (hasHeader) {
            // Example: headerHeight 120 and an item bottom of 50 leave a 50px strip, and the title
            // below moves up by 70 so it scrolls with the strip.
            val headerDisplayHeight = minOf(headerHeight, topVisibleView.bottom) // 头部高度与item底部的最小值
            val bounds = Rect(left, paddingTop + topVisibleView.top - headerHeight, right, paddingTop + headerDisplayHeight) // 根据显示的高度调整位置
            // The sliding header is keyed by the first visible position, while the pinned one
            // below uses position + 1.
            overHeaderRects.put(position, bounds)
            // Draw background for the header
            c.drawRect(bounds, backgroundPaint)

            // Draw group heading
            val title = adapter.getGroupTitleAt(position)
            titlePaint.getTextBounds(title, 0, title.length, textBounds)
            // headerHeight / 2 plus half the text height places the baseline so the text sits
            // centred in the header.
            val titleTop = paddingTop + headerHeight / 2 + textBounds.height() / 2 - (headerHeight - headerDisplayHeight) // 调整文本位置
            c.drawText(title, (left + textStartOffset).toFloat(), titleTop.toFloat(), titlePaint)

            // Draw subtitle on the right, before the arrow
            val subtitle = adapter.getGroupCountText(position)
            subtitlePaint.getTextBounds(subtitle, 0, subtitle.length, secondaryTextBounds)
            // Half the height difference lines the smaller subtitle up with the centre of the
            // title.
            val offsetY = (textBounds.height() - secondaryTextBounds.height()) / 2
            c.drawText(
                subtitle,
                (right - endSpacing - arrowBitmap.width - secondaryTextBounds.width()).toFloat(),
                (titleTop + offsetY).toFloat(),
                subtitlePaint
            )

            // Draw the arrow next to the subtitle
            c.drawBitmap(arrowBitmap, (right - endSpacing - arrowBitmap.width).toFloat(), (titleTop - arrowBitmap.height + 5).toFloat(), null)
        } else {
            // With no incoming header, the full-height header is pinned at the top padding.
            val bounds = Rect(left, paddingTop, right, paddingTop + headerHeight)
            overHeaderRects.put(position + 1, bounds)
            // Draw background for the header
            c.drawRect(bounds, backgroundPaint)

            // Draw group heading
            val title = adapter.getGroupTitleAt(position)
            titlePaint.getTextBounds(title, 0, title.length, textBounds)
            val titleTop = paddingTop + headerHeight / 2 + textBounds.height() / 2
            c.drawText(title, (left + textStartOffset).toFloat(), titleTop.toFloat(), titlePaint)

            // Draw subtitle on the right, before the arrow
            val subtitle = adapter.getGroupCountText(position)
            subtitlePaint.getTextBounds(subtitle, 0, subtitle.length, secondaryTextBounds)
            val offsetY = (textBounds.height() - secondaryTextBounds.height()) / 2
            c.drawText(
                subtitle,
                (right - endSpacing - arrowBitmap.width - secondaryTextBounds.width()).toFloat(),
                (titleTop + offsetY).toFloat(),
                subtitlePaint
            )

            // Draw the arrow next to the subtitle
            c.drawBitmap(arrowBitmap, (right - endSpacing - arrowBitmap.width).toFloat(), (titleTop - arrowBitmap.height + 5).toFloat(), null)
        }
        c.save()
    }

    companion object {

    }
}
