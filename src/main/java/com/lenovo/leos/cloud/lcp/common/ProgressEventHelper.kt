/*
 * Bridges task-center callbacks to app-level listeners through one shared SimpleProgressListener
 * registered with TaskCenterManager. That listener turns each callback's Bundle or TaskInfo into a
 * ProgressEvent and forwards it to every registered IProgressEvent. Events come from a
 * synchronized pool keyed by uuid, so each uuid maps to one mutable ProgressEvent that later
 * callbacks overwrite in place, and listeners holding it see the changes. Removing the last
 * listener, or calling the no-argument unRegisterProgressEvent, clears the pool and detaches the
 * agent from the task center.
 */
package com.lenovo.leos.cloud.lcp.common

import android.os.Bundle

import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.utils.AppLogger

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 *
 * 所有对外暴露的类均放置在common包名下
 *
 */
class ProgressEventHelper {

    class SimpleProgressListener : ProcessListener {

        /**
         * Copy-on-write list, so a listener can add or remove listeners from inside onEvent
         * without breaking the loop in progress, which iterates a snapshot.
         */
        val listeners = CopyOnWriteArrayList<IProgressEvent>();
        override fun onFinish(bundle: Bundle?) {
            AppLogger.debug(TAG, "onFinish $bundle")
            bundle?.let {

                // A null uuid maps to the pool key "", so start and finish notifications reuse one
                // shared event whose other fields keep whatever earlier writes left there.
                val progressEvent = obtainEvent(null)
                val holder = it.getInt("key_task_holder_type")
                val taskType = it.getInt("key_task_task_type")
                progressEvent.holderType = MessageCenter.HolderType.getValue(holder)
                progressEvent.taskType = TaskHolder.TaskType.valueOf(taskType)

                // 101 is above the 100 threshold that ProgressEvent.isFinish uses for REMOTE
                // holders.
                progressEvent.progress = 101

                for (listener in listeners) {
                    listener.onEvent(progressEvent)
                }
            }
        }

        override fun onProcess(progress: Int, bundle: Bundle?) {
            AppLogger.debug(TAG, "onProcess $progress $bundle")
        }

        override fun onStart(bundle: Bundle?) {
            AppLogger.debug(TAG, "onStart $bundle")
            bundle?.let {

                val progressEvent = obtainEvent(null)
                val holder = it.getInt("key_task_holder_type")
                val taskType = it.getInt("key_task_task_type")
                progressEvent.holderType = MessageCenter.HolderType.getValue(holder)
                progressEvent.taskType = TaskHolder.TaskType.valueOf(taskType)

                // -1 marks a start notification that has no progress yet.
                progressEvent.progress = -1

                for (listener in listeners) {
                    listener.onEvent(progressEvent)
                }
            }
        }

        override fun onSubProcess(progress: Int, subProgress: Int, bundle: Bundle?) {
            AppLogger.debug(TAG, "onSubProcess $progress $subProgress $bundle")
            bundle?.let {
                val uuid: String? = it.getString("key_uuid")
                val progressEvent = obtainEvent(uuid)
                progressEvent.status = it.getInt("key_task_status", 0);
                progressEvent.progress = progress
                progressEvent.destUUID = it.getString("key_dest_file_id")
                // Unlike onStart and onFinish, a missing task type here falls back to 3 rather
                // than 0.
                progressEvent.taskType = TaskHolder.TaskType.valueOf(it.getInt("key_task_task_type", 3))
                val holder = it.getInt("key_task_holder_type")
                progressEvent.holderType = MessageCenter.HolderType.getValue(holder)
                for (listener in listeners) {
                    listener.onEvent(progressEvent)
                }
            }
        }

        override fun onTaskEvent(taskInfo: TaskInfo?) {
            taskInfo?.let {
                val progressEvent = obtainEvent(taskInfo.uuid)
                progressEvent.status = taskInfo.status
                // A null params bundle gives progress 0 and taskId -1, while a present bundle
                // missing the key yields 0 from Bundle.getInt for either.
                progressEvent.progress = taskInfo.params?.getInt("key_task_progress") ?: 0
                progressEvent.destUUID = taskInfo.params?.getString("key_dest_file_id")
                progressEvent.taskType = taskInfo.taskType
                progressEvent.taskId = taskInfo.params?.getInt("key_task_id") ?: -1
                AppLogger.debug(
                    TAG, "onTaskEvent uuid ${taskInfo.uuid} status ${taskInfo.status} progress ${progressEvent.progress}" +
                            " destUUID ${progressEvent.destUUID}"
                )
                for (listener in listeners) {
                    listener.onEvent(progressEvent)
                }
            }
        }

    }

    companion object {
        const val TAG: String = "ProgressEventHelper"

        /**
         * 进度事件Map
         */
        private val eventPool: MutableMap<String, ProgressEvent> =
            Collections.synchronizedMap(HashMap<String, ProgressEvent>())

        private val agentListener = SimpleProgressListener()

        fun notifyTaskEventImmediately(){
            TaskCenterManager.notifyTaskEventImmediately(TaskParams.Files(ContextUtil.getContext()))
        }

        fun obtainEvent(uuid: String?): ProgressEvent {
            // An event is created and stored only on the first use of a key, and later calls with
            // the same uuid return that same instance.
            val key = uuid ?: ""
            var event = eventPool[key]
            if (event == null) {
                event = ProgressEvent()
                event.uuid = key
                eventPool[key] = event
            }
            return event
        }

        /**
         * 注册进度监听
         */
        fun registerProgressEvent(iEvent: IProgressEvent) {
            agentListener.listeners.add(iEvent)
            // Registers the shared agent on every call, after adding the listener so it is already
            // in the list when callbacks are dispatched.
            TaskCenterManager.registerListener(TaskParams.Files(ContextUtil.getContext()), agentListener);
        }

        /**
         * 取消注册
         */
        fun unRegisterProgressEvent() {
            // Clears the pool too, so events obtained after re-registering start with default
            // field values.
            eventPool.clear()
            agentListener.listeners.clear();
            TaskCenterManager.unRegisterListener(TaskParams.Files(ContextUtil.getContext()), agentListener);
        }

        /**
         * 取消注册
         */
        fun unRegisterProgressEvent(iEvent: IProgressEvent) {
            val ret = agentListener.listeners.remove(iEvent)
            AppLogger.debug(TAG, "unRegisterProgressEvent ${iEvent.javaClass.name} ret $ret")
            // When the last listener leaves, the full teardown runs, so the agent stops receiving
            // task-center callbacks.
            if (agentListener.listeners.isEmpty()) {
                unRegisterProgressEvent()
            }
        }
    }
}
