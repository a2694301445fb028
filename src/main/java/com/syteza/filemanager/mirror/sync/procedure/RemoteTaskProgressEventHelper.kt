/*
 * Turns raw progress callbacks for remote tasks into ProgressEvent objects and fans them out to
 * any number of IProgressEvent subscribers. A single SimpleProgressListener is registered with
 * RemoteTaskProgressManager under the REMOTE holder name. Each of its callbacks reads task fields
 * from the Bundle or TaskInfo, updates a pooled event keyed by uuid, and passes that same event to
 * every subscriber. Events are reused, so any field a callback does not set keeps the value an
 * earlier callback left for that uuid. When the last subscriber unregisters, the pool is cleared
 * and the agent is detached from the manager.
 */
package com.syteza.filemanager.mirror.sync.procedure

import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder.TaskType
import com.syteza.filemanager.utils.AppLogger
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class RemoteTaskProgressEventHelper {
    companion object {
        const val TAG: String = "mirror ProgressEventHelper"

        /**
         * Shared by all callbacks and subscribers, this holds one mutable ProgressEvent per uuid.
         * An entry is created on first use and is dropped only when the last subscriber leaves.
         */
        private val eventPool = Collections.synchronizedMap(HashMap<String, ProgressEvent>())
        /**
         * This is the only listener the helper registers with the manager, and it holds the
         * subscriber list. Registering it again on each subscribe adds no duplicate, because the
         * manager checks contains before adding.
         */
        private val agentListener: SimpleProgressListener = SimpleProgressListener()

        /**
         * A null key maps to the empty-string entry, so null-uuid callbacks and every onFinish
         * share one event object. The pooled instance itself is returned, so callers mutate the
         * object subscribers already received.
         */
        fun obtainEvent(key: String?): ProgressEvent {
            val uuid = key ?: ""
            var event = eventPool[uuid]
            if (event == null) {
                event = ProgressEvent()
                event.uuid = uuid
                eventPool.put(uuid, event)
            }
            return event
        }

        fun registerProgressEvent(iEvent: IProgressEvent) {
            agentListener.listeners.add(iEvent)
            RemoteTaskProgressManager.registerProcessListener(MessageCenter.HolderType.REMOTE.name, agentListener)
        }

        private fun unRegisterProgressEvent() {
            eventPool.clear();
            agentListener.listeners.clear();
            RemoteTaskProgressManager.unRegisterProcessListener(MessageCenter.HolderType.REMOTE.name, agentListener);
        }

        /**
         * Teardown happens only once the list is empty, so removing one subscriber while others
         * remain leaves the pool and the manager registration intact. ret is false when the
         * subscriber was not in the list.
         */
        fun unRegisterProgressEvent(iEvent: IProgressEvent) {
            val ret = agentListener.listeners.remove(iEvent);
            AppLogger.d(TAG, "unRegisterProgressEvent " + iEvent.javaClass.name + " ret $ret");
            if (agentListener.listeners.isEmpty()) {
                unRegisterProgressEvent();
            }
        }

    }

    class SimpleProgressListener : ProcessListener {
        /**
         * The list is copy-on-write, so a subscriber can unregister from inside onEvent while the
         * loops below iterate a snapshot.
         */
        val listeners = CopyOnWriteArrayList<IProgressEvent>()

        override fun onStart(bundle: Bundle?) {
            AppLogger.d(TAG,"onStart $bundle")
            if (bundle != null) {
                val uuid = bundle.getString("key_uuid")
                val taskId = bundle.getInt("key_task_id")

                val event = obtainEvent(uuid)
                event.destUUID = bundle.getString("key_dest_file_id")
                event.regId = bundle.getString("key_deregid")
                // If the bundle has no task type, 3 is passed to valueOf.
                // RemoteTaskProgressManager.getExtraBundle writes the mapped type's ordinal under
                // this key.
                event.taskType = TaskType.valueOf(bundle.getInt("key_task_task_type", 3))
                event.status = bundle.getInt("key_task_status", 0)
                event.remoteTaskResult = bundle.getInt("key_remote_task_result");
                event.remoteTaskStatus = bundle.getInt("key_remote_task_status");
                val holderType = bundle.getInt("key_task_holder_type")
                event.holderType = MessageCenter.HolderType.getValue(holderType)

                // Every start callback reports progress -1, below the 0 that a zero fraction
                // yields in notifyProcess.
                event.progress = -1
                event.taskId = taskId
                for (l in listeners) {
                    l.onEvent(event);
                }
            }
        }

        override fun onProcess(process: Int, bundle: Bundle?) {
            AppLogger.d(TAG,"onProcess $process $bundle")
            if (bundle != null) {
                val holder = bundle.getInt("key_task_holder_type")
                // Bundles from other holder types stop here. FILE bundles pass this check, but
                // only the REMOTE branch below builds an event, so they produce no event either.
                if (holder != MessageCenter.HolderType.FILE.Index() && holder != MessageCenter.HolderType.REMOTE.Index()) {
                    return
                }
                if (holder == MessageCenter.HolderType.REMOTE.Index()) {
                    val uuid = bundle.getString("key_uuid")
                    val taskId = bundle.getInt("key_task_id")
                    val event = obtainEvent(uuid)
                    event.progress = process
                    event.destUUID = bundle.getString("key_dest_file_id")
                    event.regId = bundle.getString("key_deregid")
                    event.taskType = TaskType.valueOf(bundle.getInt("key_task_task_type", 3))
                    event.status = bundle.getInt("key_task_status", 0)
                    event.remoteTaskResult = bundle.getInt("key_remote_task_result");
                    event.remoteTaskStatus = bundle.getInt("key_remote_task_status");
                    val holderType = bundle.getInt("key_task_holder_type")
                    event.holderType = MessageCenter.HolderType.getValue(holderType)
                    event.progress = process
                    event.taskId = taskId
                    for (l in listeners) {
                        l.onEvent(event);
                    }
                }
            }
        }

        /**
         * Only status, progress, destination and task type are updated. taskId, regId and holder
         * type keep whatever earlier callbacks left on the pooled event. Progress comes from the
         * child value, and ParentProcess is only logged.
         */
        override fun onSubProcess(childProcess: Int, ParentProcess: Int, bundle: Bundle?) {
            AppLogger.d(TAG,"onSubProcess $childProcess $ParentProcess $bundle")
            if (bundle != null) {
                val uuid = bundle.getString("key_uuid")
                val event = obtainEvent(uuid)
                event.status = bundle.getInt("key_task_status", 0)
                event.progress = childProcess;
                event.destUUID = bundle.getString("key_dest_file_id")
                event.taskType = TaskType.valueOf(bundle.getInt("key_task_task_type", 3))

                for (l in listeners) {
                    l.onEvent(event);
                }
            }
        }

        override fun onFinish(bundle: Bundle?) {
            AppLogger.d(TAG,"onFinish $bundle")
            if (bundle != null) {
                // No uuid is read here, so this always updates the shared null-uuid event rather
                // than a per-task one. A missing task type reads as 0, unlike the default of 3
                // used by the other callbacks.
                val event = obtainEvent(null)
                val holderType = bundle.getInt("key_task_holder_type");
                val taskType = bundle.getInt("key_task_task_type");
                event.holderType = MessageCenter.HolderType.getValue(holderType)
                event.taskType = TaskType.valueOf(taskType)
                // 101 sits above the 100 that a full fraction yields in notifyProcess, so it is
                // distinct from any progress value.
                event.progress = 101;
                for (l in listeners) {
                    l.onEvent(event);
                }
            }
        }

        override fun onTaskEvent(info: TaskInfo?) {
            if (info != null) {
                val event = obtainEvent(info.uuid)
                event.status = info.status
                // Null params give progress 0 and taskId -1. A non-null Bundle that lacks the key
                // gives 0 from getInt for either field.
                event.progress = info.params?.getInt("key_task_progress") ?: 0
                event.destUUID = info.params?.getString("key_dest_file_id")
                event.taskType = info.taskType;
                event.taskId = info.params?.getInt("key_task_id") ?: -1;

                AppLogger.d(TAG,"onTaskEvent uuid ${info.uuid} status ${info.status} progress ${event.progress} destUUID ${event.destUUID}")

                for (l in listeners) {
                    l.onEvent(event);
                }
            }
        }
    }
}
