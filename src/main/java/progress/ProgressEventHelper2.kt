/*
 * Turns progress callbacks for the message center's REMOTE holder into ProgressEvent objects and
 * passes them to registered IProgressEvent subscribers. Subscribers register through the
 * companion, which also attaches one EventDispatcher to RemoteTaskProgressManager under the REMOTE
 * name. Each dispatcher callback reads keys from the incoming Bundle or TaskInfo, updates a pooled
 * event for that uuid and hands it to every subscriber. Events are cached per uuid, so each
 * callback changes and re-sends the same object. Removing the last subscriber clears the pool and
 * detaches the dispatcher.
 */
package progress

import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.utils.AppLogger
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class ProgressEventHelper2 {
    companion object {
        /**
         * One mutable event per uuid; entries live until the last subscriber unregisters, so a
         * task's fields carry over between callbacks unless they are overwritten.
         */
        private val eventPool = Collections.synchronizedMap(HashMap<String, ProgressEvent>())

        /**
         * A single dispatcher serves all subscribers; it is the object added to and removed from
         * RemoteTaskProgressManager.
         */
        private val listener = EventDispatcher()
        /**
         * Returns the pooled event for the uuid and creates and stores it on first use; a null
         * uuid maps to the empty-string key, so all null-uuid callers share one event.
         */
        fun obtainEvent(uuid: String?): ProgressEvent {
            val uuid = uuid ?: ""
            val event = eventPool[uuid] ?: ProgressEvent().apply {
                this.uuid = uuid
                eventPool[uuid] = this
            }
            return event
        }

        /**
         * addListener skips a dispatcher already in its list, so repeated calls attach it once,
         * but the same subscriber added twice is notified twice.
         */
        fun registerProgressEvent(event: IProgressEvent) {
            listener.events.add(event)
            RemoteTaskProgressManager.addListener(
                MessageCenter.HolderType.REMOTE.name,
                listener
            )
        }

        private fun clearAll() {
            eventPool.clear()
            listener.events.clear()
            RemoteTaskProgressManager.removeListener(
                MessageCenter.HolderType.REMOTE.name,
                listener
            )
        }

        /**
         * Removes one occurrence of the subscriber; once none remain, pooled events are dropped
         * and the dispatcher is detached, so the next registration starts with fresh events.
         */
        fun unregisterProgressEvent(event: IProgressEvent) {
            val ret = listener.events.remove(event)
            AppLogger.debug(
                "mirror ProgressEventHelper",
                "unRegisterProgressEvent ${event.javaClass.name} ret $ret"
            )
            if (listener.events.isEmpty()) {
                clearAll()
            }
        }
    }

    /**
     * Each handler fills the pooled event from bundle keys and calls onEvent on every subscriber,
     * iterating a snapshot of the copy-on-write list.
     */
    class EventDispatcher : ProcessListener {
        val events = CopyOnWriteArrayList<IProgressEvent>()
        override fun onFinish(extra: Bundle?) {
            AppLogger.debug("mirror ProgressEventHelper", "onFinish $extra")
            if (extra == null) return
            // Finish bundles are not looked up by uuid: the shared null-uuid event is reused and
            // its progress is set to the fixed value 101.
            val event = obtainEvent(null)
            val realType = extra.getInt("key_task_holder_type")
            val realTaskType = extra.getInt("key_task_task_type")
            event.holderType = MessageCenter.HolderType.getValue(realType)
            event.taskType = TaskHolder.TaskType.valueOf(realTaskType)
            event.progress = 101
            events.forEach {
                it.onEvent(event)
            }
        }

        override fun onProcess(process: Int, extra: Bundle?) {
            AppLogger.debug("mirror ProgressEventHelper", "onProcess $process $extra")
            if (extra == null) return
            val realType = extra.getInt("key_task_holder_type")
            // Only FILE and REMOTE holder types pass this check, and only REMOTE bundles then
            // update and dispatch an event.
            if (realType != MessageCenter.HolderType.FILE.Index() && realType != MessageCenter.HolderType.REMOTE.Index()) {
                return
            }
            if (realType == MessageCenter.HolderType.REMOTE.Index()) {
                val uuid = extra.getString("key_uuid")
                val taskId = extra.getInt("key_task_id")
                val event = obtainEvent(uuid)
                event.progress = process
                event.destUUID = extra.getString("key_dest_file_id")
                event.regId = extra.getString("key_deregid")
                event.taskType = TaskHolder.TaskType.valueOf(
                    extra.getInt(
                        "key_task_task_type", 3
                    )
                )
                // Bundle.getInt returns the default, or 0, for a missing key, so absent status and
                // result fields become 0 instead of failing.
                event.status = extra.getInt("key_task_status", 0)
                event.remoteTaskResult = extra.getInt("key_remote_task_result")
                event.remoteTaskStatus = extra.getInt("key_remote_task_status")
                event.holderType =
                    MessageCenter.HolderType.getValue(extra.getInt("key_task_holder_type"))

                event.progress = process
                event.taskId = taskId

                events.forEach {
                    it.onEvent(event)
                }
            }
        }

        override fun onStart(extra: Bundle?) {
            AppLogger.debug("mirror ProgressEventHelper", "onStart $extra")
            if (extra == null) return
            val uuid = extra.getString("key_uuid")
            val taskId = extra.getInt("key_task_id")
            val event = obtainEvent(uuid)
            event.destUUID = extra.getString("key_dest_file_id")
            event.regId = extra.getString("key_deregid")
            event.taskType = TaskHolder.TaskType.valueOf(
                extra.getInt(
                    "key_task_task_type", 3
                )
            )
            event.status = extra.getInt("key_task_status", 0)
            event.remoteTaskResult = extra.getInt("key_remote_task_result")
            event.remoteTaskStatus = extra.getInt("key_remote_task_status")
            event.holderType =
                MessageCenter.HolderType.getValue(extra.getInt("key_task_holder_type"))

            // Start events always carry progress -1, whatever the bundle holds.
            event.progress = -1
            event.taskId = taskId

            events.forEach {
                it.onEvent(event)
            }
        }

        override fun onSubProcess(childProcess: Int, ParentProcess: Int, extra: Bundle?) {
            AppLogger.debug(
                "mirror ProgressEventHelper",
                "onSubProcess $childProcess $ParentProcess $extra"
            )
            if (extra == null) return
            val uuid = extra.getString("key_uuid")
            val event = obtainEvent(uuid)
            event.status = extra.getInt("key_task_status", 0)
            // Only the child progress is stored; the parent value is only logged, and regId and
            // holder type keep whatever the pooled event already held.
            event.progress = childProcess
            event.destUUID = extra.getString("key_dest_file_id")
            event.taskType = TaskHolder.TaskType.valueOf(
                extra.getInt(
                    "key_task_task_type", 3
                )
            )

            events.forEach {
                it.onEvent(event)
            }
        }

        override fun onTaskEvent(event: TaskInfo?) {
            if (event == null) return
            val ProgressEvent = obtainEvent(event.uuid)
            ProgressEvent.status = event.status
            // The elvis defaults apply only when params is null; when params is present, a missing
            // progress key gives 0, and a missing task id key also gives 0 from Bundle.getInt, not
            // -1.
            ProgressEvent.progress = event.params?.getInt("key_task_progress") ?: 0
            ProgressEvent.destUUID = event.params?.getString("key_dest_file_id")
            ProgressEvent.taskType = event.taskType
            ProgressEvent.taskId = event.params?.getInt("key_task_id") ?: -1
            AppLogger.debug(
                "mirror ProgressEventHelper",
                "onTaskEvent uuid ${event.uuid} status ${event.status} progress ${ProgressEvent.progress} destUUID ${ProgressEvent.destUUID}"
            )
            events.forEach {
                it.onEvent(ProgressEvent)
            }
        }
    }
}
