package dalsadex

import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.LimitedLinkedHashMap
import org.json.JSONObject
import java.util.Collections
import java.util.UUID

/**
 * Keeps the packages and tasks that wait for a reply over the websocket of this package, and the
 * ids of tasks that were cancelled, whose file was deleted or that ran out of time.
 */
class DalsaDexAdapter {
    companion object {
        const val TAG = "mirror DalsaDexAdapter"
        private val receivedDalsaDexes: MutableMap<String, DalsaDex> =
            Collections.synchronizedMap(HashMap<String, DalsaDex>())
        private val sentSidTasks: MutableMap<String, Task2> =
            Collections.synchronizedMap(HashMap<String, Task2>())
        private val sentSidDalsaDexes: MutableMap<String, DalsaDex> =
            Collections.synchronizedMap(LimitedLinkedHashMap<String, DalsaDex>(8))
        private val taskStartTimes: MutableMap<String, Long> =
            Collections.synchronizedMap(HashMap<String, Long>())
        private val canceledTaskIds: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        private val failedTaskIds: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        private val completedTaskIds: MutableList<String> = Collections.synchronizedList(ArrayList<String>())

        @Volatile
        private var instance: DalsaDexAdapter? = null
        fun getInstance(): DalsaDexAdapter {
            return instance ?: synchronized(this) { instance ?: DalsaDexAdapter().also { instance = it } }
        }
    }

    /**
     * Returns whether the socket took the text; it does not tell that the peer got it.
     */
    fun sendDalsaDex(dalsaDex: DalsaDex): Boolean {
        return WebSocketManager.getInstance().sendMessage(dalsaDex.toJson())
    }

    fun addSentTask(sid: String, task: Task2) {
        sentSidTasks[sid] = task
    }

    fun addSentDalsaDex(sid: String, dalsaDex: DalsaDex) {
        // At most 8 packages are kept; the oldest is dropped first.
        sentSidDalsaDexes[sid] = dalsaDex
        LogUtil.d(TAG, "addSentDalsaDex sid:$sid")
    }

    fun removeReceivedDalsaDex(sid: String) {
        receivedDalsaDexes.remove(sid)
    }

    fun recordTaskStartTime(remoteTaskId: String) {
        taskStartTimes[remoteTaskId] = System.currentTimeMillis()
    }

    fun isCanceledTask(remoteTaskId: String): Boolean = canceledTaskIds.contains(remoteTaskId)

    /** True once the peer reported that the file of the task was deleted. */
    fun isFailedTask(remoteTaskId: String): Boolean = failedTaskIds.contains(remoteTaskId)

    /** True once the peer finished the task on its side, so a piece still running is outdated. */
    fun isCompletedTask(remoteTaskId: String): Boolean = completedTaskIds.contains(remoteTaskId)

    /**
     * Marks the task as cancelled, so the running transfer stops at its next check.
     */
    fun cancelTask(remoteTaskId: String) {
        canceledTaskIds.add(remoteTaskId)
    }

    /**
     * Drops the task from the tasks that wait for a reply.
     */
    fun removeTask(task: Task2) {
        synchronized(sentSidTasks) {
            sentSidTasks.entries.removeAll { it.value.remoteTaskId == task.remoteTaskId }
        }
    }

    /**
     * Removes every received package, sent task and sent package that belongs to the task, and
     * its start time.
     */
    fun removeTaskPairs(remoteTaskId: String) {
        synchronized(receivedDalsaDexes) {
            receivedDalsaDexes.entries.removeAll { taskIdOf(it.value) == remoteTaskId }
        }
        val sids = synchronized(sentSidTasks) {
            val matched = sentSidTasks.filterValues { it.remoteTaskId == remoteTaskId }.keys.toList()
            matched.forEach { sentSidTasks.remove(it) }
            matched
        }
        sids.forEach { sentSidDalsaDexes.remove(it) }
        taskStartTimes.remove(remoteTaskId)
        LogUtil.d(TAG, "removeTaskPairs remoteTaskId:$remoteTaskId sids:$sids")
    }

    /**
     * Answers the request that started the task with a bare cmd 10.
     */
    fun sendAck(remoteTaskId: String) {
        val sid = synchronized(receivedDalsaDexes) {
            receivedDalsaDexes.entries.firstOrNull { taskIdOf(it.value) == remoteTaskId }?.key
        } ?: return
        sendDalsaDex(DalsaDex(sid, 10.toByte()))
    }

    /**
     * Asks the peer to cancel the task. The request is kept under a new sid until its reply comes.
     */
    fun sendCancelTask(task: Task2) {
        val sid = UUID.randomUUID().toString()
        val bizContent = DalsaDex.BizContent("superFile", "cancelTask", JSONObject().put("taskId", task.remoteTaskId))
        val dalsaDex = DalsaDex(sid, 1.toByte(), bizContent, to = DalsaDex.Endpoint(task.did, ""))
        addSentTask(sid, task)
        addSentDalsaDex(sid, dalsaDex)
        sendDalsaDex(dalsaDex)
    }

    /**
     * Handles a package that came in over the websocket. A reply (any cmd but 1 and 2) ends the
     * wait of the package sent under its sid; an error cmd also drops the task that waited on it.
     * A request is kept under its sid until it is answered; a resent sid is ignored.
     */
    fun dispatch(received: DalsaDex) {
        val sid = received.sid
        val cmd = received.cmd.toInt()
        if (cmd != 1 && cmd != 2) {
            sentSidDalsaDexes.remove(sid)
            if (cmd != 9 && cmd != 10) {
                sentSidTasks.remove(sid)
            }
            return
        }
        val content = received.content
        if (content !is DalsaDex.BizContent) {
            LogUtil.d(TAG, "cmd 1 or 2 should take with BizContent", true)
            return
        }
        if (receivedDalsaDexes.containsKey(sid)) {
            LogUtil.d(TAG, "dispatch sid:$sid duplicated, return", true)
            return
        }
        receivedDalsaDexes[sid] = received
        val remoteTaskId = taskIdOf(received)
        LogUtil.d(TAG, "dispatch method:${content.method} remoteTaskId:$remoteTaskId", true)
        if (remoteTaskId.isNullOrEmpty()) return
        when (content.method) {
            "cancelTask" -> {
                canceledTaskIds.add(remoteTaskId)
                removeTaskPairs(remoteTaskId)
                sendDalsaDex(DalsaDex(sid, 10.toByte()))
            }
            "putFileRet" -> {
                // Code 3000: the file of the task is gone on the peer.
                if (content.dataMap["errorCode"] == "3000") {
                    failedTaskIds.add(remoteTaskId)
                }
                removeTaskPairs(remoteTaskId)
                sendDalsaDex(DalsaDex(sid, 10.toByte()))
            }
            "getFileRet" -> {
                completedTaskIds.add(remoteTaskId)
                removeTaskPairs(remoteTaskId)
                sendDalsaDex(DalsaDex(sid, 9.toByte()))
            }
        }
    }

    private fun taskIdOf(dalsaDex: DalsaDex): String? {
        val content = dalsaDex.content
        return if (content is DalsaDex.BizContent && content.hasDataMap()) content.dataMap["taskId"] else null
    }
}
