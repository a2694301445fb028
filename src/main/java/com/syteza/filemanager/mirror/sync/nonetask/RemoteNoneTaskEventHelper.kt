/*
 * Keeps a process-wide list of preview callbacks behind one shared PreviewEventListener. That
 * listener is registered with RemoteNoneTaskEventManager under the PREVIEW task-type name when a
 * callback is added, and unregistered once the list empties. Each incoming PREVIEW bundle is
 * unpacked into a PreviewEvent cached by uuid in eventPool, then handed to every callback.
 * Removing the last callback also clears the cache.
 */
package com.syteza.filemanager.mirror.sync.nonetask

import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil.TaskType
import com.syteza.filemanager.utils.AppLogger
import mirror.event.PreviewEvent
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 远端无界面任务事件监听实现
 */
class RemoteNoneTaskEventHelper {

    companion object {
        const val TAG = "mirror RemoteNoneTaskEventHelper"

        private val eventPool = Collections.synchronizedMap(HashMap<String, PreviewEvent>())
        private val agentListener: PreviewEventListener = PreviewEventListener()

        /**
         * Reuses the cached event for the key, creating and storing one on first use; a null key
         * shares the entry stored under "".
         */
        fun obtainEvent(key: String?): PreviewEvent {
            val uniqueId = key ?: ""
            var event = eventPool[uniqueId]
            if (event == null) {
                event = PreviewEvent()
                event.uuid = uniqueId
                eventPool[uniqueId] = event
            }
            return event
        }

        /**
         * The agent is re-registered on every add, but the manager ignores a listener already in
         * its list, so it is delivered to only once. The callback list itself does not reject
         * duplicates.
         */
        fun registerPreviewEvent(iEvent: IRemoteNoneTaskEvent) {
            agentListener.listeners.add(iEvent)
            RemoteNoneTaskEventManager.registerEventListener(TaskType.PREVIEW.name, agentListener)
        }

        fun unRegisterPreviewEvent(iEvent: IRemoteNoneTaskEvent) {
            val ret = agentListener.listeners.remove(iEvent)
            AppLogger.d(TAG, "unRegisterProgressEvent ${iEvent.javaClass.name} ret ${ret}")
            if (agentListener.listeners.isEmpty()) {
                eventPool.clear()
                RemoteNoneTaskEventManager.unRegisterEventListener(TaskType.PREVIEW.name, agentListener)
            }
        }

    }

    class PreviewEventListener : RemoteEventListener {
        val listeners = CopyOnWriteArrayList<IRemoteNoneTaskEvent>()
        /**
         * Fields are overwritten in place on the cached event for that uuid, so a callback holding
         * an earlier reference sees later values. A bundle lacking the preview key throws at the
         * !! below.
         */
        override fun onEvent(process: Int, bundle: Bundle?) {
            bundle?.run {
                val type = getInt("key_remote_none_task_type")
                if (type == TaskType.PREVIEW.ordinal) {
                    val event: PreviewEvent = obtainEvent(getString("key_uuid"))
                    event.previewType = getInt("key_remote_none_task_preview_type")
                    event.key = getString("key_remote_none_task_preview_key")!!
                    event.previewValue = getString("key_remote_none_task_preview_value")
                    event.resultCode = getInt("key_remote_none_task_result_code")
                    event.resultMsg = getString("key_remote_none_task_result_msg")
                    listeners.forEach {
                        it.onNoneTaskEvent(event)
                    }
                } else {
                    LogUtil.d(TAG, "unsupported type:$type in RemoteNoneProgressEventHelper", true)
                }
            }
        }

    }
}
