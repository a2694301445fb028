/*
 * Routes remote task events from one shared FileTaskManager to listeners grouped by a string key.
 * subscribeTask gives the task manager a KeyRoutingListener, which picks a dispatch path from the
 * bundle's "key_remote_none_task_type" value. Deletion results first prune
 * RemoteTaskUtil.hybridDeletingData and then reach listeners. The notify methods build bundles
 * with the same keys and post them as RemoteTaskEvent, so posting and delivery share one key
 * scheme. A listener only hears events if it was added under the same string the
 * KeyRoutingListener was built with.
 */
package mirror.event

import android.os.Build
import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import taskprovider.FileTaskManagerProvider
import taskmanager.FileTaskManager
import remotemsg.RemoteTaskEvent

object RemoteEventManager {
    private const val TAG: String = "mirror RemoteNoneTaskEventManager"

    /**
     * Fetched once, when the object is first initialised, and used for every subscribe,
     * unsubscribe and post.
     */
    private val taskManager: FileTaskManager = FileTaskManagerProvider.getInstance()

    /**
     * Each list is a CopyOnWriteArrayList, so delivery loops walk a snapshot and are not disturbed
     * by addListener or removeListener running at the same time.
     */
    private val listenerMap: MutableMap<String, CopyOnWriteArrayList<BundleCallback>> =
        Collections.synchronizedMap(HashMap())

    /**
     * One instance per subscribeTask call; its key selects which listener list in listenerMap gets
     * the events.
     */
    class KeyRoutingListener(private var key: String) : BundleCallback {
        override fun deliver(
            type: Int,
            data: Bundle?,
        ) {
            LogUtil.d(TAG, "onEvent info:$data")
            // With null data this is null, matches neither DELETE nor MOVE, and falls to the last
            // branch, which passes null on.
            val itemId = data?.getInt("key_remote_none_task_type")
            if (itemId == RemoteTaskUtil.TaskType.DELETE.ordinal) {
                // data is not null here, because itemId was read from it.
                dispatchDeletion(data!!, key, type)
            }
            else if (itemId == RemoteTaskUtil.TaskType.MOVE.ordinal) {
                // Same delivery as the last branch, but taken under the object's lock, shared with
                // dispatchDeletion.
                dispatchToListeners(data, key, type)
            }
            else {
                val listeners = listenerMap[key]
                if (listeners != null) {
                    for (listener in listeners) {
                        listener.deliver(type, data)
                    }
                }
            }
        }
    }

    /**
     * Two entries count as the same task only when both remoteLocalFileId and did are equal.
     */
    private fun isSameTask(info1: RemoteFileTaskInfo, info2: RemoteFileTaskInfo): Boolean {
        return info1.remoteLocalFileId == info2.remoteLocalFileId && info1.did == info2.did
    }

    /**
     * Synchronized on RemoteEventManager, so deletion pruning and move delivery never run at once.
     */
    @Synchronized
    private fun dispatchDeletion(data: Bundle, key: String, type: Int) {
        val listeners = listenerMap[key]
        val resultCode = data.getInt("key_remote_none_task_result_code")
        // API 33 and later use the typed overload; older releases fall back to the deprecated
        // untyped one.
        val resultData =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelableArrayList(
                    "key_remote_none_task_result_data",
                    RemoteFileTaskInfo::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                data.getParcelableArrayList<RemoteFileTaskInfo>(
                    "key_remote_none_task_result_data"
                )
            }
        // A missing or empty result list ends here, and listeners are not told.
        if (resultData.isNullOrEmpty()) {
            return
        }
        // The "REMOTE" entry maps a did to its pending tasks; without it, listeners are not told.
        val tasks =
            RemoteTaskUtil.hybridDeletingData["REMOTE"] as HashMap<String, ArrayList<RemoteFileTaskInfo?>>? ?: return
        LogUtil.d(TAG, "onEvent before hybridDeletingData:${RemoteTaskUtil.hybridDeletingData.values}")
        // For codes 20002 and 20003 the whole list for the first result's did is dropped, e.g.
        // results [{did=d1}] with {d1:[x,y], d2:[z]} leave {d2:[z]}.
        if (resultCode == 20002 || resultCode == 20003) {
            val first = resultData.first()
            val removed = tasks.remove(first.did)
            // Listeners then see the dropped list, not the original results, and are told only if
            // an entry for that did existed.
            data.putParcelableArrayList("key_remote_none_task_result_data", removed)
            LogUtil.d(TAG,
                "onEvent after hybridDeletingData:${RemoteTaskUtil.hybridDeletingData.values}")
            if (removed != null && !listeners.isNullOrEmpty()) {
                for (listener in listeners) {
                    listener.deliver(type, data)
                }
            }
            return
        }
        // Otherwise every result is removed from each non-empty list by isSameTask, e.g.
        // {id=5,did=d1} turns d1:[{5,d1},{6,d1}] into d1:[{6,d1}].
        resultData.forEach { i: RemoteFileTaskInfo ->
            tasks.values.forEach { list: ArrayList<RemoteFileTaskInfo?> ->
                if (list.size != 0) {
                    val ref = list[0]
                    val str = ref!!.did
                    list.removeIf { ref: RemoteFileTaskInfo? ->
                        this.isSameTask(
                            i,
                            ref!!
                        )
                    }
                }
            }
        }
        // removeIf empties lists but keeps their keys, so the map's size here equals its size on
        // entry.
        if (tasks.size <= 0) {
            RemoteTaskUtil.hybridDeletingData.remove("REMOTE")
            LogUtil.d(TAG,
                "onEvent remote deleting files is none", true)
        }
        LogUtil.d(TAG,
            "onEvent after hybridDeletingData:${RemoteTaskUtil.hybridDeletingData.values}")
        // Listeners get the bundle with its original result data.
        if (!listeners.isNullOrEmpty()) {
            for (listener in listeners) {
                listener.deliver(type, data)
            }
        }
    }

    @Synchronized
    private fun dispatchToListeners(data: Bundle?, key: String, type: Int) {
        val listeners = listenerMap[key]
        if (listeners != null) {
            for (listener in listeners) {
                listener.deliver(type, data)
            }
        }
    }

    /**
     * 添加监听器
     * @param key 不一样的key，会有不一样的监听器
     */
    fun addListener(key: String, listener: BundleCallback?) {
        // A null listener is ignored.
        if (listener == null) {
            return
        }
        var listeners = listenerMap[key]
        // The list for a key is created on first use.
        if (listeners == null) {
            listeners = CopyOnWriteArrayList<BundleCallback>()
            listenerMap[key] = listeners
        }
        // Duplicates are skipped, so each listener is called once per event for a key.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun subscribeTask(remoteTaskType: RemoteTaskUtil.TaskType) {
        // The routing key is the enum's toString(); listeners must be added under that same string
        // to receive events.
        taskManager.subscribe(remoteTaskType, KeyRoutingListener(remoteTaskType.toString()))
    }

    /**
     * 移除监听器
     * @param key 不一样的key，会有不一样的监听器
     */
    fun removeListener(key: String, listener: BundleCallback?) {
        // A null listener is ignored.
        if (listener == null) {
            return
        }
        val listeners = listenerMap[key]
        // An emptied list stays in the map.
        listeners?.remove(listener)
    }

    fun unsubscribeTask(remoteTaskType: RemoteTaskUtil.TaskType) {
        // Only the task manager subscription is dropped; listenerMap keeps its entries.
        taskManager.unsubscribe(remoteTaskType)
    }

    fun notifyPreview(
        taskType: RemoteTaskUtil.TaskType,
        previewType: Int,
        preivewKey: String,
        previewValue: String,
        code: Int,
        msg: String?,
    ) {
        // The preview key is also stored as "key_uuid", which RemotePreviewEventHelper uses to
        // pick the pooled event.
        if (taskType == RemoteTaskUtil.TaskType.PREVIEW) {
            val bundle = Bundle()
            bundle.putString("key_uuid", preivewKey)
            bundle.putInt("key_remote_none_task_type", taskType.ordinal)
            bundle.putInt("key_remote_none_task_preview_type", previewType)
            bundle.putString("key_remote_none_task_preview_key", preivewKey)
            bundle.putString("key_remote_none_task_preview_value", previewValue)
            bundle.putInt("key_remote_none_task_result_code", code)
            bundle.putString("key_remote_none_task_result_msg", msg)
            taskManager.post(
                RemoteTaskEvent.Builder(taskType)
                    .setExtras(bundle)
                    .build()
            )
        } else {
            LogUtil.d(
                TAG,
                "inappropriate invoke notifyPreviewEvent with taskType:$taskType",
                true
            )
        }
    }

    fun notifyMove(
        taskType: RemoteTaskUtil.TaskType,
        process: Int,
        resultData: ArrayList<String>?,
        dataType: String,
        resultCode: Int,
        resultMsg: String?,
        isEncrypt: Boolean?,
    ) {
        if (taskType == RemoteTaskUtil.TaskType.MOVE) {
            val bundle = Bundle()
            bundle.putInt("key_remote_none_task_type", taskType.ordinal)
            bundle.putInt("key_remote_none_task_process", process)
            bundle.putInt("key_remote_none_task_result_code", resultCode)
            bundle.putString("key_remote_none_task_result_msg", resultMsg)
            // When resultData is null the key is left out, so receivers read null.
            if (resultData != null) {
                bundle.putStringArrayList("key_remote_none_task_result_data", resultData)
            }
            bundle.putString("key_remote_none_task_data_type", dataType)
            // isEncrypt must not be null despite its type, or this throws.
            bundle.putBoolean("key_remote_none_task_encrypt_type", isEncrypt!!)
            taskManager.post(
                RemoteTaskEvent.Builder(taskType)
                    .setProcess(process)
                    .setExtras(bundle)
                    .build()
            )
        } else {
            LogUtil.d(
                TAG,
                "inappropriate invoke notifyMovingEvent with taskType:$taskType",
                true
            )
        }
    }

    fun notifyDeletion(
        taskType: RemoteTaskUtil.TaskType,
        process: Int,
        remoteTaskId: String,
        resultData: ArrayList<RemoteFileTaskInfo>?,
        resultCode: Int,
        msg: String?,
    ) {
        // Any other task type is only logged and nothing is posted.
        if (taskType == RemoteTaskUtil.TaskType.DELETE) {
            val bundle = Bundle()
            bundle.putInt("key_remote_none_task_type", taskType.ordinal)
            bundle.putString("key_remote_none_task_task_id", remoteTaskId)
            bundle.putInt("key_remote_none_task_process", process)
            bundle.putInt("key_remote_none_task_result_code", resultCode)
            bundle.putString("key_remote_none_task_result_msg", msg)
            // Stored even when null; dispatchDeletion then returns early for a null or empty list.
            bundle.putParcelableArrayList("key_remote_none_task_result_data", resultData)
            taskManager.post(
                RemoteTaskEvent.Builder(taskType)
                    .setProcess(process)
                    .setExtras(bundle)
                    .build()
            )
        } else {
            LogUtil.d(
                TAG,
                "inappropriate invoke notifyDeletionEvent with taskType:$taskType",
                true
            )
        }
    }
}
