/*
 * Fans PREVIEW task events out to RemotePreviewListener instances through one shared
 * PreviewDispatcher, which is registered with RemoteEventManager under the PREVIEW name. Each
 * incoming bundle updates a pooled PreviewEvent chosen by its uuid, so repeated events with one
 * uuid reuse and overwrite a single object. When the last listener unregisters, the pool is
 * cleared and the dispatcher is detached.
 */
package mirror.event

import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.utils.AppLogger
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class RemotePreviewEventHelper {

    class PreviewDispatcher : BundleCallback {
        /**
         * Copy-on-write, so registering or unregistering during delivery does not disturb the
         * loop.
         */
        val listeners = CopyOnWriteArrayList<RemotePreviewListener>()

        override fun deliver(
            processNow: Int,
            data: Bundle?,
        ) {
            data?.let {
                val taskType = it.getInt("key_remote_none_task_type")
                if (taskType == RemoteTaskUtil.TaskType.PREVIEW.ordinal) {
                    val uuid = it.getString("key_uuid")
                    // A pooled event is reused, so listeners holding an earlier reference see its
                    // fields overwritten.
                    val previewEvent = getOrCreateEvent(uuid)
                    previewEvent.previewType = it.getInt("key_remote_none_task_preview_type")
                    // The preview key must be present in the bundle, or this throws.
                    previewEvent.key = it.getString("key_remote_none_task_preview_key")!!
                    previewEvent.previewValue = it.getString("key_remote_none_task_preview_value")
                    // A missing code reads as 0, the Bundle default.
                    previewEvent.resultCode = it.getInt("key_remote_none_task_result_code")
                    previewEvent.resultMsg = it.getString("key_remote_none_task_result_msg")
                    listeners.forEach { listener ->
                        listener.onPreviewEvent(previewEvent)
                    }
                } else {
                    LogUtil.d(
                        TAG,
                        "unsupported type:$taskType in RemoteNoneProgressEventHelper",
                        true
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "mirror RemoteNoneTaskEventHelper"
        private val eventPool: MutableMap<String, PreviewEvent> =
            Collections.synchronizedMap(
                HashMap()
            )

        fun getOrCreateEvent(key: String?): PreviewEvent {
            // Every null key shares a single pool entry.
            val eventKey = key ?: ""
            var event = eventPool[eventKey]
            if (event == null) {
                event = PreviewEvent()
                event.uuid = eventKey
                eventPool[eventKey] = event
            }
            return event
        }

        /**
         * One dispatcher for the process, so RemoteEventManager's duplicate check keeps it
         * registered only once.
         */
        private val dispatcher = PreviewDispatcher()

        fun unregisterListener(iEvent: RemotePreviewListener) {
            val ret = dispatcher.listeners.remove(iEvent)
            AppLogger.debug(TAG, "unRegisterProgressEvent ${iEvent.javaClass.name} ret $ret")
            // Pool and routing are dropped only when no listener remains.
            if (dispatcher.listeners.isEmpty()) {
                eventPool.clear()
                RemoteEventManager.removeListener(RemoteTaskUtil.TaskType.PREVIEW.name, dispatcher)
            }
        }

        fun registerListener(iEvent: RemotePreviewListener) {
            // Listeners are not deduplicated, so one added twice is called twice per event.
            dispatcher.listeners.add(iEvent)
            RemoteEventManager.addListener(RemoteTaskUtil.TaskType.PREVIEW.name, dispatcher)
        }
    }
}
