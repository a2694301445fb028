/*
 * Singleton that subscribes to two progress-event sources on first access and calls one stored
 * callback only when an event reports progress at or below 0 or at or above 100. The callback
 * therefore fires at the start and end of a task, not on every step.
 */
package com.syteza.filemanager.fileCategory

import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressEventHelper

object Event: IProgressEvent {
    private var queryTaskListener: (()-> Unit)? = null
    init {
        register()
    }

    fun register() {
        ProgressEventHelper.registerProgressEvent(this)
        RemoteTaskProgressEventHelper.registerProgressEvent(this)
    }

    fun unRegister() {
        ProgressEventHelper.unRegisterProgressEvent(this)
        RemoteTaskProgressEventHelper.unRegisterProgressEvent(this)
    }

    fun setQueryTaskListener(listener: () -> Unit) {
        queryTaskListener = listener
    }

    override fun onEvent(event: ProgressEvent) {
        // For example, progress 0 or 100 triggers the callback, while 50 is ignored.
        if (event.progress <= 0 || event.progress >= 100) {
            queryTaskListener?.invoke()
        }
    }
}
