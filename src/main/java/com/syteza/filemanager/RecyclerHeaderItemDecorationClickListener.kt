/*
 * Routes taps on RecyclerView header decorations to a callback that takes an Int position. The
 * init block builds a GestureDetector around a HeaderTapListener, and that listener forwards each
 * detected tap to whatever callback is registered at that moment. onInterceptTouchEvent feeds
 * every touch event to the detector and claims the event when the detector reports it handled, so
 * the setter can be called before or after the listener is attached.
 */
package com.syteza.filemanager

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.remoteDevice.HeaderItemDecoration
import com.syteza.filemanager.remoteDevice.HeaderTapListener

internal class RecyclerHeaderItemDecorationClickListener(private val recyclerView: RecyclerView,
                                                         private val itemDecoration: HeaderItemDecoration
) : RecyclerView.OnItemTouchListener {

    /**
     * Null until setOnItemClickListener runs, and a tap in that time invokes nothing.
     */
    private var onItemClickListener: ((Int) -> Unit)? = null
    private val gestureDetector: GestureDetector

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // Returning true makes RecyclerView send the rest of the gesture to onTouchEvent, which
        // ignores it, so the item views under the header never see that gesture.
        if (gestureDetector.onTouchEvent(e)) {
            return true
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    init {
        // Header taps detected by the gesture listener are passed on to the registered click listener.
        gestureDetector = GestureDetector(recyclerView.context,
                HeaderTapListener(recyclerView, itemDecoration).also { it.setListener { position : Int ->
                    onItemClickListener?.invoke(position)
                    }
                })
    }
}
