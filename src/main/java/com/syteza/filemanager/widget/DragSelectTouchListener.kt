package com.syteza.filemanager.widget

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Selects items by dragging: once a start position is set (from a long press), moving the finger
 * over the list selects every item between the start and the item under the finger, and gives
 * back the ones the range no longer covers. The drag ends when the finger is lifted.
 */
class DragSelectTouchListener : RecyclerView.OnItemTouchListener {

    private var selectListener: ((start: Int, end: Int, isSelected: Boolean) -> Unit)? = null
    private var active = false
    private var startPosition = RecyclerView.NO_POSITION
    private var rangeStart = RecyclerView.NO_POSITION
    private var rangeEnd = RecyclerView.NO_POSITION

    /**
     * [listener] gets each stretch of positions, ends included, that joins the range
     * (isSelected true) or leaves it (isSelected false).
     */
    fun setSelectListener(listener: (start: Int, end: Int, isSelected: Boolean) -> Unit) {
        selectListener = listener
    }

    /** Starts a drag selection at [position], the item already selected by the long press. */
    fun setStartPosition(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        active = true
        startPosition = position
        rangeStart = position
        rangeEnd = position
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!active) return false
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            reset()
            return false
        }
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (!active) return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION) updateRange(position)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> reset()
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    private fun updateRange(position: Int) {
        val newStart = minOf(startPosition, position)
        val newEnd = maxOf(startPosition, position)
        if (newStart == rangeStart && newEnd == rangeEnd) return
        val listener = selectListener
        if (listener != null) {
            // What the old range covered and the new one does not is given back.
            if (rangeStart < newStart) listener(rangeStart, newStart - 1, false)
            if (rangeEnd > newEnd) listener(newEnd + 1, rangeEnd, false)
            // What the new range adds is selected.
            if (newStart < rangeStart) listener(newStart, rangeStart - 1, true)
            if (newEnd > rangeEnd) listener(rangeEnd + 1, newEnd, true)
        }
        rangeStart = newStart
        rangeEnd = newEnd
    }

    private fun reset() {
        active = false
        startPosition = RecyclerView.NO_POSITION
        rangeStart = RecyclerView.NO_POSITION
        rangeEnd = RecyclerView.NO_POSITION
    }
}
