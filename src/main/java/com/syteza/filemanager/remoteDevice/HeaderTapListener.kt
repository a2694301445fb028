/*
 * Turns single taps into header callbacks by asking HeaderItemDecoration which header rect
 * contains the tap. On a hit, it passes that key to the registered listener and consumes the
 * event. Taps outside headers return false, and double taps are always reported as consumed. Until
 * setListener is called, hits are consumed without any callback.
 */
package com.syteza.filemanager.remoteDevice

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Handler class for tap events on headers.
 */
internal class HeaderTapListener(
    private val recyclerview: RecyclerView,
    private val itemDecoration: HeaderItemDecoration
) : GestureDetector.SimpleOnGestureListener() {
    private var listener: ((headerIndex: Int) -> Unit)? = null

    fun setListener(listener: ((headerIndex: Int) -> Unit)) {
        this.listener = listener
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val headerIndex = itemDecoration.findHeaderAt(e.x.toInt(), e.y.toInt())
        if (headerIndex != -1) {
            listener?.invoke(headerIndex)
            return true
        }
        recyclerview.findChildViewUnder(e.x, e.y)
        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }

    companion object
}
