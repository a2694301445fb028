/*
 * Draws a pinned group header over the top of a grid RecyclerView and records where it drew it, so
 * a touch point can be mapped back to an adapter position. Each onDrawOver pass clears the stored
 * rect, finds the first visible item's view, and asks the adapter whether a header follows that
 * row. If one does, the header is pushed up along with the row; otherwise it is pinned below the
 * top padding. The same pass draws the group title, the count text and the arrow, and stores the
 * header rect. findHeaderPositionUnder reads only what the latest pass stored.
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
import com.syteza.filemanager.utils.ConversionUtils

import kotlin.math.min

/**
 * 悬浮分组
 */
class StickyHeaderItemDecoration(
    val context: Context, private var startSpacingInPixel: Int,
) : RecyclerView.ItemDecoration() {
    companion object {
        private const val TAG = "HeaderDecoration"
    }

    /**
     * 所有的悬浮分组头部内容
     */
    private val overHeaderRectArray = SparseArray<Rect>()


    /**
     * 悬浮header高度，40dp
     */
    private val headerHeight = ConversionUtils.dp2px(context, 40f)

    /**
     * 时间文字左边距
     */
    private val timeTextLeftMargin = startSpacingInPixel

    /**
     * 时间文字，在头部中间得位置
     * timeTextRectCenter = headerHeight/2 + timeTextRect.height()/2
     */
    private val timeTextRect = Rect()
    /**
     * Bounds buffer for the count text. Like timeTextRect, getTextBounds overwrites it on every
     * draw, and only its width and height are used.
     */
    private val numberTextRect = Rect()

    /**
     * 悬浮item得背景画笔
     */
    private val itemHeaderPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.remote_device_background_color) }
    /**
     * Title paint at 14sp, converted through the display metrics so the size follows the user's
     * font scale.
     */
    private val timeTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            14f,
            context.resources.displayMetrics
        )
        color = context.getColor(R.color.remote_device_header_text_color)
    }

    /**
     * Count paint at 12sp, smaller than the title, so onDrawOver shifts the count's baseline to
     * line it up with the title.
     */
    private val numberTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12f,
            context.resources.displayMetrics
        )
        color = context.getColor(R.color.remote_device_header_text_color)
    }

    /**
     * Decoded once at construction. Its width and height place both the arrow and the count text
     * to its left.
     */
    private val arrowBitmap: Bitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.group_header_arrow_right)

    /**
     * Both this and timeTextLeftMargin copy the constructor's startSpacingInPixel, so the title
     * and the arrow keep the same inset from the left and right edges.
     */
    private val arrowRightMargin = startSpacingInPixel


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Cleared first so the map holds at most one rect: the one drawn in this pass.
        overHeaderRectArray.clear()
        // Unchecked casts: the decoration works only on a RecyclerView that uses a
        // GridLayoutManager and a RemoteFileListAdapter; anything else throws ClassCastException
        // while drawing.
        val layoutManager = parent.layoutManager as GridLayoutManager
        val adapter = parent.adapter as RemoteFileListAdapter
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val findViewHolderForAdapterPosition =
            parent.findViewHolderForAdapterPosition(firstVisibleItemPosition)
        // When the first visible position has no bound view holder (for example NO_POSITION on an
        // empty list), nothing is drawn and the map stays empty.
        findViewHolderForAdapterPosition?.let { findViewHolder ->
            val view = findViewHolder.itemView ?: return
            // The adapter tests the position returned by getSpanAdjustedPosition plus one; when
            // that is a header, the group shown at the top is about to be replaced by the next
            // one.
            val lastPositionInRow = adapter.getSpanAdjustedPosition(
                firstVisibleItemPosition
            )
            val nextIsHeader = adapter.isHeaderAt(lastPositionInRow + 1)
            // The header spans the padded content width and starts below the top padding.
            val top = parent.paddingTop
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            if (nextIsHeader) {
                // Pushed case: the header's bottom follows the first row's bottom once that falls
                // below headerHeight. E.g. headerHeight 120 and view.bottom 80 give editBottom 80,
                // so the rect ends at top+80 and its contents shift up by 40; with view.bottom
                // 200, editBottom stays 120 and nothing moves.
                val editBottom = min(headerHeight, view.bottom)
                val headerRect = Rect(left, top + view.top - headerHeight, right, top + editBottom)
                // Keyed by the first visible position itself, whereas the pinned branch keys by
                // the position after it.
                overHeaderRectArray.append(firstVisibleItemPosition, headerRect)
                c.drawRect(headerRect, itemHeaderPaint)
                val timeString = adapter.getGroupTitleAt(position = firstVisibleItemPosition)
                timeTextPaint.getTextBounds(timeString, 0, timeString.length, timeTextRect)
                // This baseline centers the title's bounds in a full-height header, then subtracts
                // how far the header has been pushed (headerHeight - editBottom), so the text
                // scrolls out with the header.
                val textCenterYInCanvas =
                    headerHeight / 2 + top + timeTextRect.height() / 2 - (headerHeight - editBottom)
                c.drawText(
                    timeString,
                    (timeTextLeftMargin + left).toFloat(),
                    textCenterYInCanvas.toFloat(),
                    timeTextPaint
                )
                // The count is right-aligned so that its right edge meets the arrow's left edge.
                val numberString = adapter.getGroupCountText(firstVisibleItemPosition)
                numberTextPaint.getTextBounds(
                    numberString, 0, numberString.length, numberTextRect
                )
                // The baseline moves by half the height difference between the title and count
                // bounds; e.g. a title 30 px high and a count 24 px high move it down 3 px.
                c.drawText(
                    numberString,
                    (right - arrowRightMargin - arrowBitmap.width - numberTextRect.width()).toFloat(),
                    (textCenterYInCanvas + (timeTextRect.height() - numberTextRect.height()) / 2).toFloat(),
                    numberTextPaint
                )

                // The arrow's top is placed its own height above the title baseline, plus 5 px, so
                // the arrow sits on the title's line.
                c.drawBitmap(
                    arrowBitmap,
                    (right - arrowRightMargin - arrowBitmap.width).toFloat(),
                    (textCenterYInCanvas - arrowBitmap.height + 5).toFloat(),
                    null
                )
            } else {
                // Pinned case: a full-height header fixed at the top padding, however far the
                // first row has scrolled.
                val headerRect = Rect(left, top, right, top + headerHeight)
                // Stored under the position after the first visible one, so a touch on the pinned
                // header reports that position.
                overHeaderRectArray.append(firstVisibleItemPosition + 1, headerRect)
                c.drawRect(headerRect, itemHeaderPaint)

                val timeString = adapter.getGroupTitleAt(position = firstVisibleItemPosition)
                timeTextPaint.getTextBounds(timeString, 0, timeString.length, timeTextRect)
                // Centers the title's bounds vertically in the header, without the push offset
                // used in the other branch.
                val textCenterYInCanvas = headerHeight / 2 + top + timeTextRect.height() / 2
                c.drawText(
                    timeString,
                    (timeTextLeftMargin + left).toFloat(),
                    textCenterYInCanvas.toFloat(),
                    timeTextPaint
                )
                val numberString = adapter.getGroupCountText(firstVisibleItemPosition)
                numberTextPaint.getTextBounds(
                    numberString, 0, numberString.length, numberTextRect
                )
                c.drawText(
                    numberString,
                    (right - arrowRightMargin - arrowBitmap.width - numberTextRect.width()).toFloat(),
                    (textCenterYInCanvas + (timeTextRect.height() - numberTextRect.height()) / 2).toFloat(),
                    numberTextPaint
                )

                c.drawBitmap(
                    arrowBitmap,
                    (right - arrowRightMargin - arrowBitmap.width).toFloat(),
                    (textCenterYInCanvas - arrowBitmap.height + 5).toFloat(),
                    null
                )
            }
            c.save()
        }
    }

    /**
     * 知道悬浮header在坐标中的哪里
     */
    fun findHeaderPositionUnder(x: Int, y: Int): Int {
        // Hit-tests canvas coordinates against the rect from the most recent onDrawOver. It
        // returns the key of the first rect that contains the point, or -1 when none does, which
        // includes before the first draw and after a pass that drew nothing.
        LogUtil.d(TAG, "$overHeaderRectArray")
        val size = overHeaderRectArray.size()
        for (i in 0 until size) {
            val rect: Rect = overHeaderRectArray[overHeaderRectArray.keyAt(i)]
            if (rect.contains(x, y)) {
                return overHeaderRectArray.keyAt(i)
            }
        }
        return -1
    }
}
