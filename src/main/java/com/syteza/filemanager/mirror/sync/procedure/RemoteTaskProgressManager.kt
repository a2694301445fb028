/*
 * Bridges task records and progress listeners through the message center. notifyStart,
 * notifyProcess and notifyTaskFinish turn a Task2 into a REMOTE TaskMessage whose extra Bundle
 * carries the task fields plus the current finished task ids and results.
 * registerListenerToTaskMsgCenter attaches a ProcessDispatchListener, which relays the center's
 * callbacks to the listeners stored in processListenerMap under its key. Only DOWNLOAD and UPLOAD
 * map to a center task type; any other type is never registered or sent. finishedID is shared
 * state guarded by finishLock, and it keeps each id until removeFinishId is called for it.
 */
package com.syteza.filemanager.mirror.sync.procedure

import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.MessageCenterImpl
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter.HolderType
import com.lenovo.leos.cloud.lcp.msgcenter.vo.TaskMessage
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil.TaskType
import com.syteza.filemanager.utils.AppLogger
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

object RemoteTaskProgressManager {
    private const val TAG: String = "mirror RemoteTaskProgressManager"

    // Message center
    private val taskMessageCenter: MessageCenter = MessageCenterImpl.getInstance()


    /**
     * Maps each key to its listener list. A list is created on first registration and stays in
     * place, possibly empty, after its listeners unregister.
     */
    private val processListenerMap = Collections.synchronizedMap(HashMap<String, CopyOnWriteArrayList<ProcessListener>>())
    /**
     * Maps a task id to a two-element array of status and result, filled by notifyTaskFinish. It
     * is a plain HashMap, so every access here goes through finishLock.
     */
    private val finishedID: HashMap<Int, IntArray> = HashMap()
    private val finishLock = Any()

    /**
     * Each call hands the center a fresh ProcessDispatchListener keyed by the REMOTE holder
     * string. Unmapped types are only logged.
     */
    fun registerListenerToTaskMsgCenter(remoteTaskType: TaskType) {
        val taskType = transferTaskType(remoteTaskType)
        taskType?.let {
            taskMessageCenter.registerListener(HolderType.REMOTE, taskType, ProcessDispatchListener(HolderType.REMOTE.toString()))
        } ?: AppLogger.e(TAG, "registerListenerToMsgCenter unknown FileIndexTaskInfo.TaskType $remoteTaskType")
    }

    fun unRegisterListenerToTaskMsgCenter(remoteTaskType: TaskType) {
        val taskType = transferTaskType(remoteTaskType)
        taskType?.let {
            taskMessageCenter.unRegisterListener(HolderType.REMOTE, taskType)
        } ?: AppLogger.e(TAG, "unRegisterListenerToTaskMsgCenter unknown FileIndexTaskInfo.TaskType $remoteTaskType")
    }

    /**
     * Null listeners are ignored. A listener already in the list is not added again, so
     * registering the same object repeatedly leaves one entry.
     */
    fun registerProcessListener(key: String, listener: ProcessListener?) {
        listener?.let {
            var ls = processListenerMap[key]
            if (ls == null) {
                ls = CopyOnWriteArrayList()
                processListenerMap[key] = ls
            }
            if (!ls.contains(listener)) {
                ls.add(listener)
            }
        }
    }

    fun unRegisterProcessListener(key: String, listener: ProcessListener?) {
        listener?.let {
            val ls = processListenerMap[key]
            ls?.let {
                ls.remove(listener)
            }
        }
    }

    /**
     * Drops the whole list for the key. A dispatcher with that key then forwards to nobody until
     * something registers again.
     */
    fun unRegisterAllListener(key: String) {
        processListenerMap.remove(key)
    }

    fun notifyProcess(task: Task2) {
        transferTaskType(TaskType.valueOf(task.taskType))?.let {
            // Progress is fraction times 100, truncated by toInt; for example 0.427 becomes 42.
            // Tasks whose type maps to null send nothing.
            taskMessageCenter.sendMsg(TaskMessage.Builder(HolderType.REMOTE, it).setProcess((task.fraction * 100).toInt())
                    .setExtra(getExtraBundle(task)).create())
        }
    }

    fun notifyStart(task: Task2) {
        transferTaskType(TaskType.valueOf(task.taskType))?.let {
            // Sends the same extra Bundle as notifyProcess, but sets no progress value.
            taskMessageCenter.sendMsg(TaskMessage.Builder(HolderType.REMOTE, it).setExtra(getExtraBundle(task)).createStart())
        }
    }

    private fun getExtraBundle(task: Task2): Bundle {
        val temp = Bundle();
        // key_uuid carries the file id, and RemoteTaskProgressEventHelper uses it as the pool key
        // for its events.
        temp.putString("key_uuid", task.fileId)
        temp.putString("key_deregid", task.did)
        temp.putInt("key_remote_task_status", task.status);
        temp.putInt("key_remote_task_result", task.result);
        temp.putInt("key_task_holder_type", MessageCenter.HolderType.REMOTE.Index())
        transferTaskType(TaskType.valueOf(task.taskType))?.let {
            // Stores the ordinal of the mapped center type. For unmapped types the key is left
            // absent.
            temp.putInt("key_task_task_type", it.ordinal)
        }
        // Holding finishLock across both calls keeps finishedID from changing between building the
        // id array and the result array, so both arrays have the same length.
        synchronized(finishLock) {
            temp.putIntArray("key_task_finish_taskid", createFinishArray())
            temp.putIntArray("key_task_finish_task_result", createFinishResultArray())
        }
        temp.putLong("key_total_size", task.totalSize)
        temp.putLong("key_current_size", task.currentSize)
        temp.putString("key_file_name", task.fileName)
        temp.putInt("key_task_id", task.id.toInt())

        return temp
    }

    /**
     * Copies the keys under the lock, then fills the array from that copy. An empty map yields an
     * empty array.
     */
    private fun createFinishArray(): IntArray {
        var index = 0;
        val set = synchronized(finishLock, {
            HashSet(finishedID.keys);
        });
        val ret = IntArray(set.size);
        for (it in set) {
            ret[index++] = it;
        }
        return ret;
    }

    private fun createFinishResultArray(): IntArray {
        var index = 0
        // The values are read in the id order produced by createFinishArray, so they line up
        // with the ids.
        val set = synchronized(finishLock, {
            createFinishArray().map { finishedID[it] };
        })

        // An entry that is missing or does not hold exactly two values leaves 0 in its slot. index
        // still advances, so results stay aligned with ids. For example, finishedID {7=[2,5]}
        // gives ids [7] and results [5].
        val ret = IntArray(set.size)
        for (it in set) {
            if (it != null && it.size == 2) {
                ret[index] = it[1];
            }
            index++;
        }
        return ret;
    }

    fun addFinishId(taskId: Int, status: IntArray) {
        synchronized(finishLock, {
            finishedID.put(taskId, status);
        });
    }

    /**
     * Until this is called, a finished task's id and result ride along in every later bundle.
     */
    fun removeFinishId(taskId: Int) {
        synchronized(finishLock, {
            finishedID.remove(taskId);
        })
    }

    /**
     * Status and result are recorded first, so the bundle sent next already lists this task as
     * finished. Setting fraction to 0 changes the caller's task and makes the finish go out as a
     * progress message of 0.
     */
    fun notifyTaskFinish(task: Task2) {
        addFinishId(task.id.toInt(), intArrayOf(task.status, task.result))
        task.fraction = 0f
        notifyProcess(task)
    }

    private fun isFinished(taskId: Int): IntArray? {
        return synchronized(finishLock, {
            finishedID.get(taskId);
        })
    }

    /**
     * DOWNLOAD becomes RESTORE and UPLOAD becomes BACK. Any other type returns null, and every
     * caller in this object then skips its work or its bundle key.
     */
    fun transferTaskType(remoteTaskType: TaskType): TaskHolder.TaskType? {
        return when (remoteTaskType) {
            TaskType.DOWNLOAD -> {
                TaskHolder.TaskType.RESTORE
            }
            TaskType.UPLOAD -> {
                TaskHolder.TaskType.BACK
            }
            else -> {
                LogUtil.d(TAG, "transferTaskType unsupported TaskType $remoteTaskType")
                null
            }
        }
    }


    /**
     * Looks up the listener list by key on every callback, so listeners registered after this
     * object was created still receive events. Iteration runs over a copy-on-write snapshot, so a
     * listener can unregister itself mid-dispatch.
     */
    class ProcessDispatchListener(var key: String) :ProcessListener{

        override fun onStart(bundle: Bundle) {
            LogUtil.d(TAG, "onStart key" + key);
            var ls = processListenerMap[key]
            ls?.apply {
                for (l: ProcessListener in this) {
                    l.onStart(bundle);
                }
            }
        }

        override fun onProcess(process: Int, bundle: Bundle) {
            LogUtil.d(TAG, "onProcess process" + process);
            var ls = processListenerMap[key]
            ls?.apply {
                for (l: ProcessListener in this) {
                    l.onProcess(process, bundle);
                }
            }
        }

        override fun onSubProcess(childProcess: Int, ParentProcess: Int, bundle: Bundle) {
            LogUtil.d(TAG, "onSubProcess childProcess:$childProcess ParentProcess:$ParentProcess")
            var ls = processListenerMap[key]
            ls?.apply {
                for (l: ProcessListener in ls) {
                    l.onSubProcess(childProcess, ParentProcess, bundle);
                }
            }
        }

        /**
         * The Bundle is passed unchanged to each listener, in registration order.
         */
        override fun onFinish(bundle: Bundle) {
            LogUtil.d(TAG, "onFinish")
            var ls = processListenerMap[key]
            ls?.apply {
                for (l: ProcessListener in ls) {
                    l.onFinish(bundle);
                }
            }
        }

        override fun onTaskEvent(info: TaskInfo) {
            LogUtil.d(TAG, "onTaskEvent childProcess:" + info)
            var ls = processListenerMap[key]
            ls?.apply {
                for (l: ProcessListener in ls) {
                    l.onTaskEvent(info);
                }
            }
        }

    }



}
