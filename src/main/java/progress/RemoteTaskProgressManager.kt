/*
 * Publishes progress for remote upload and download tasks to the message center and relays the
 * center's callbacks to listeners grouped by a string key. The send methods map a Task2 to a
 * message-center task type, pack its fields into a Bundle and send start or progress messages;
 * tasks whose type does not map are skipped. Finished tasks record a status and result pair in
 * statusMap, and every later bundle carries the ids and results of all recorded tasks.
 * registerListener hooks a KeyedProcessListener into the message center, which forwards each
 * callback to the listeners added under its key.
 */
package progress

import android.os.Bundle
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.MessageCenterImpl
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.msgcenter.vo.TaskMessage
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.utils.AppLogger
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

object RemoteTaskProgressManager {
    private val messageCenter: MessageCenter = MessageCenterImpl.getInstance()
    /**
     * Listener lists per key; the copy-on-write lists let dispatch iterate while listeners are
     * added or removed.
     */
    private val listenerMap =
        Collections.synchronizedMap(HashMap<String, CopyOnWriteArrayList<ProcessListener>>())
    /**
     * Maps a task id to a two-element status and result array; it is a plain HashMap, so every
     * access goes through lock.
     */
    private val statusMap = HashMap<Int, IntArray>()
    private val lock = Any()
    /**
     * Copies the keys into a set and then into an IntArray in that set's iteration order; with
     * entries for ids 7 and 9 it returns those two ids.
     */
    private fun getFinishTaskIds(): IntArray {
        synchronized(lock) {
            val keys = statusMap.keys
            val hashSet = HashSet<Int>(keys)
            val intArray = IntArray(hashSet.size)
            var index = 0
            for (key in hashSet) {
                intArray[index++] = key;
            }
            return intArray
        }
    }

    /**
     * Fills the array by position: each slot takes index 1 of the matching entry, or stays 0 when
     * the entry is missing or not two long. With 7 mapped to [2, 1] and 9 to [3, 0], the result
     * holds 1 and 0, lined up with the ids. Calling getFinishTaskIds re-enters lock, which JVM
     * monitors allow.
     */
    private fun getFinishTaskResults(): IntArray {
        synchronized(lock) {
            // Results are read in the same key order that getFinishTaskIds returns.
            val hashSet = getFinishTaskIds().map { statusMap[it] }

            val intArray = IntArray(hashSet.size)
            var index = 0
            for (value in hashSet) {
                if (value != null && value.size == 2) {
                    intArray[index] = value[1]
                }
                index++
            }
            return intArray
        }
    }

    private fun buildExtra(task: Task2): Bundle {
        val bundle = Bundle()
        bundle.putString("key_uuid", task.fileId)
        bundle.putString("key_deregid", task.did)
        bundle.putInt("key_remote_task_status", task.status)
        bundle.putInt("key_remote_task_result", task.result)
        bundle.putInt("key_task_holder_type", MessageCenter.HolderType.REMOTE.Index())
        // The task type key is written only when the remote type maps; otherwise the bundle has
        // none and readers fall back to their own default.
        transferTaskType(RemoteTaskUtil.TaskType.valueOf(task.taskType))?.let {
            bundle.putInt("key_task_task_type", it.ordinal)
        }
        // Both arrays are read under one hold of the lock, so a putStatus or removeStatus from
        // another thread cannot change statusMap between them and misalign ids with results.
        synchronized(lock) {
            bundle.putIntArray("key_task_finish_taskid", getFinishTaskIds())
            bundle.putIntArray("key_task_finish_task_result", getFinishTaskResults())
        }
        bundle.putLong("key_total_size", task.totalSize)
        bundle.putLong("key_current_size", task.currentSize)
        bundle.putString("key_file_name", task.fileName)

        bundle.putInt("key_task_id", task.id.toInt());
        return bundle
    }

    /**
     * Only DOWNLOAD and UPLOAD map, to RESTORE and BACK; any other type is logged and yields null,
     * and then the send methods below send nothing.
     */
    fun transferTaskType(remoteTaskType: RemoteTaskUtil.TaskType): TaskHolder.TaskType? {
        return when (remoteTaskType) {
            RemoteTaskUtil.TaskType.DOWNLOAD -> return TaskHolder.TaskType.RESTORE
            RemoteTaskUtil.TaskType.UPLOAD -> return TaskHolder.TaskType.BACK
            else -> {
                LogUtil.d(
                    "mirror RemoteTaskProgressManager",
                    "transferTaskType unsupported TaskType " + remoteTaskType
                )
                null
            }
        }
    }

    /**
     * Progress is the fraction times 100, truncated to an int, so a fraction of 0.456 sends 45.
     */
    fun sendProgress(task: Task2) {
        transferTaskType(RemoteTaskUtil.TaskType.valueOf(task.taskType))?.let { TaskType ->
            val message = TaskMessage.Builder(
                MessageCenter.HolderType.REMOTE,
                TaskType
            )
                .setProcess((task.fraction * 100).toInt())
                .setExtra(buildExtra(task))
                .create()
            messageCenter.sendMsg(message)
        }

    }

    /**
     * Sends a start message with the same extras as a progress message but no progress value.
     */
    fun sendStart(task: Task2) {
        transferTaskType(RemoteTaskUtil.TaskType.valueOf(task.taskType))?.let { TaskType ->
            messageCenter.sendMsg(
                TaskMessage.Builder(MessageCenter.HolderType.REMOTE, TaskType)
                    .setExtra(buildExtra(task))
                    .createStart()
            )
        }

    }

    /**
     * The pair is stored before sending, so the final bundle already lists this task among the
     * finished ids; the finish itself goes out as a progress message with the fraction reset to 0.
     */
    fun sendFinish(task: Task2) {
        // 取出来的是status和result
        putStatus(task.id.toInt(), intArrayOf(task.status, task.result));

        task.setFraction(0f)
        sendProgress(task)
    }

    /**
     * Each call registers a new forwarder keyed by HolderType.REMOTE.toString(); an unmapped type
     * is logged and nothing is registered.
     */
    fun registerListener(remoteTaskType: RemoteTaskUtil.TaskType) {
        val taskType = transferTaskType(remoteTaskType)
        if (taskType == null) {
            AppLogger.error(
                "mirror RemoteTaskProgressManager",
                "registerListenerToMsgCenter unknown FileIndexTaskInfo.TaskType $remoteTaskType"
            )
            return
        }
        messageCenter.registerListener(
            MessageCenter.HolderType.REMOTE,
            taskType,
            KeyedProcessListener(MessageCenter.HolderType.REMOTE.toString())
        )
    }

    /**
     * Creates the key's list on first use and skips a listener already present, so adding the same
     * listener twice has no extra effect; a null listener is ignored.
     */
    fun addListener(key: String, listener: ProcessListener?) {
        if (listener == null) {
            return
        }
        var list = listenerMap.get(key)
        if (list == null) {
            list = CopyOnWriteArrayList<ProcessListener>()
            listenerMap.put(key, list)
        }
        if (!list.contains(listener)) {
            list.add(listener)
        }
    }

    /**
     * Removes the listener from its key's list if both exist; the list stays in the map even when
     * it becomes empty.
     */
    fun removeListener(key: String, listener: ProcessListener?) {
        if (listener == null) {
            return
        }
        listenerMap.get(key)?.let { list ->
            list.remove(listener)
        }
    }

    /**
     * getFinishTaskResults reads index 1 of the stored array as the result; an entry stays until
     * removeStatus is called for that id.
     */
    fun putStatus(taskId: Int, status: IntArray) {
        synchronized(lock) {
            statusMap.put(taskId, status)
        }
    }

    fun removeStatus(taskId: Int) {
        synchronized(lock) {
            statusMap.remove(taskId)
        }
    }

    /**
     * Looks up the listener list on every callback rather than once at construction, so listeners
     * added after registration still get calls, and a key with no list drops the callback without
     * error.
     */
    class KeyedProcessListener(private var key: String) : ProcessListener {
        override fun onFinish(bundle: Bundle) {
            LogUtil.d("mirror RemoteTaskProgressManager", "onFinish")
            listenerMap.get(key)?.let { list ->
                list.forEach {
                    it.onFinish(bundle)
                }
            }
        }

        override fun onProcess(process: Int, bundle: Bundle) {
            LogUtil.d("mirror RemoteTaskProgressManager", "onProcess process" + process)
            listenerMap.get(key)?.let { list ->
                list.forEach {
                    it.onProcess(process, bundle)

                }
            }
        }

        override fun onStart(bundle: Bundle) {
            LogUtil.d("mirror RemoteTaskProgressManager", "onStart key" + key)
            listenerMap.get(key)?.let { list ->
                list.forEach {
                    it.onStart(bundle)
                }
            }
        }

        override fun onSubProcess(childProcess: Int, ParentProcess: Int, bundle: Bundle) {
            LogUtil.d(
                "mirror RemoteTaskProgressManager",
                "onSubProcess childProcess:" + childProcess + " ParentProcess:" + ParentProcess
            )
            listenerMap.get(key)?.let { list ->
                list.forEach {
                    it.onSubProcess(childProcess, ParentProcess, bundle)
                }
            }
        }

        override fun onTaskEvent(info: TaskInfo) {
            LogUtil.d("mirror RemoteTaskProgressManager", "onTaskEvent childProcess:" + info)
            listenerMap.get(key)?.let { list ->
                list.forEach {
                    it.onTaskEvent(info)
                }
            }
        }
    }
}
