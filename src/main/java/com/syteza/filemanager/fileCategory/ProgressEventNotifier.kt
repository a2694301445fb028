package com.syteza.filemanager.fileCategory

import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import progress.ProgressEventHelper2

/**
 * One process-wide notifier that holds a single listener; the init block registers it with both
 * progress helpers when the object is first touched. Registering again while registered does
 * nothing, so the helpers never hold it twice.
 */
object ProgressEventNotifier : IProgressEvent {

    private var listener: (() -> Unit)? = null

    private var registered = false

    init {
        register()
    }

    fun register() {
        if (registered) return
        registered = true
        ProgressEventHelper.registerProgressEvent(this)
        ProgressEventHelper2.registerProgressEvent(this)
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun unregister() {
        registered = false
        ProgressEventHelper.unRegisterProgressEvent(this)
        ProgressEventHelper2.unregisterProgressEvent(this)
    }

    // Only a task start or finish is reported to the listener.
    override fun onEvent(event: ProgressEvent) {
        // A progress of 0 or less, or 100 or more, counts as a start or finish; values in between
        // are ignored.
        if (event.progress <= 0 || event.progress >= 100) {
            listener?.invoke()
        }
    }
}
