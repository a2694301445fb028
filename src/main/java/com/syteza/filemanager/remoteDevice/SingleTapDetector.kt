/*
 * Gesture listener for the RecyclerView. A single tap on a sticky header, found through the item
 * decoration, is reported as a header click with that header's position. Other single taps are not
 * consumed, and every double tap is.
 */
package com.syteza.filemanager.remoteDevice

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView点击事件处理类
 */
private class SingleTapDetector(
    val recyclerview: RecyclerView,
    private val itemDecoration: StickyHeaderItemDecoration
) : GestureDetector.SimpleOnGestureListener() {
    companion object {
        private const val TAG = "SingleTapDetector"
    }

    /**
     * Null until set; a tap on a header still counts as handled when no listener is set.
     */
    private var headerClickListener: ((position: Int) -> Unit)? = null

    fun setOnHeaderClickListener(listener: (position: Int) -> Unit) {
        this.headerClickListener = listener
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // -1 means no header lies under the tap point.
        val position = itemDecoration.findHeaderPositionUnder(e.x.toInt(), e.y.toInt())
        if (position != -1) {
            this.headerClickListener?.invoke(position)
            return true
        }

        recyclerview.findChildViewUnder(e.x, e.y)

        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }
}
