/*
 * Carries background task notifications through the message center in both directions. The notify
 * methods pack task results into a Bundle under fixed string keys and send it as a RemoteMessage
 * for one task type. EventDispatchListener receives such messages for the type it was registered
 * with and hands them to the RemoteEventListeners stored in eventListenerMap under its key.
 * Deletion results first update RemoteTaskUtil.hybridDeletingData before listeners hear of them,
 * while moves and other types pass straight through. Keys given to registerEventListener must
 * equal the dispatcher's key, which is the task type's toString().
 */
package com.syteza.filemanager.mirror.sync.nonetask

import android.os.Build
import android.os.Bundle
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.msgcenter.RemoteMessageCenterImpl
import com.syteza.filemanager.mirror.msgcenter.inter.RemoteMessageCenter
import com.syteza.filemanager.mirror.msgcenter.vo.RemoteMessage
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil.TaskType
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 无界面通知事件管理实现
 * 如预览事件逻辑就是在此类实现
 */
internal object RemoteNoneTaskEventManager {

    private const val TAG = "mirror RemoteNoneTaskEventManager"
    private val remoteMessageCenter: RemoteMessageCenter = RemoteMessageCenterImpl.getInstance()

    /**
     * Maps a dispatch key to its listeners. The copy-on-write lists let dispatch iterate while
     * listeners are added or removed on other threads.
     */
    private val eventListenerMap: MutableMap<String, CopyOnWriteArrayList<RemoteEventListener>> = Collections
        .synchronizedMap(HashMap<String, CopyOnWriteArrayList<RemoteEventListener>>())


    /**
     * Each call hands the message center a new dispatcher for this task type, keyed by the type's
     * toString().
     */
    fun registerListenerToEventMsgCenter(remoteTaskType: TaskType) {
        remoteMessageCenter.registerListener(remoteTaskType, EventDispatchListener(remoteTaskType.toString()))
    }

    fun unRegisterListenerToEventMsgCenter(remoteTaskType: TaskType) {
        remoteMessageCenter.unRegisterListener(remoteTaskType)
    }

    /**
     * Creates the list on first use of a key and skips a listener already present, so repeated
     * registration never causes double delivery. A null listener is ignored.
     */
    fun registerEventListener(key: String, listener: RemoteEventListener?) {
        if (listener != null) {
            var ls = eventListenerMap[key]
            if (ls == null) {
                ls = CopyOnWriteArrayList<RemoteEventListener>()
                eventListenerMap[key] = ls
            }

            if (!ls.contains(listener)) {
                ls.add(listener)
            }
        }
    }

    /**
     * Only the one listener goes; an emptied list stays in the map under its key.
     */
    fun unRegisterEventListener(key: String, listener: RemoteEventListener?) {
        if (listener != null) {
            val ls = eventListenerMap[key]
            ls?.remove(listener)
        }
    }

    /**
     * Drops the whole list; the next registerEventListener for this key starts a fresh one.
     */
    fun unRegisterAllListener(key: String) {
        eventListenerMap.remove(key)
    }

    /**
     * Only DELETE is accepted; any other type is logged and nothing is sent.
     */
    fun notifyDeletionEvent(
        taskType: TaskType, process: Int, remoteTaskId: String,
        resultData: ArrayList<RemoteFileTaskInfo>?, resultCode: Int, resultMsg: String?
    ) {
        if (taskType != TaskType.DELETE) {
            LogUtil.d(TAG, "inappropriate invoke notifyDeletionEvent with taskType:" + taskType, true)
            return
        }
        val bundle = Bundle()
        bundle.putInt("key_remote_none_task_type", taskType.ordinal)
        bundle.putString("key_remote_none_task_task_id", remoteTaskId)
        bundle.putInt("key_remote_none_task_process", process)
        bundle.putInt("key_remote_none_task_result_code", resultCode)
        bundle.putString("key_remote_none_task_result_msg", resultMsg)
        // If resultData is null or empty, handleDeletionData on the receiving side finds no list
        // and notifies no listener.
        bundle.putParcelableArrayList("key_remote_none_task_result_data", resultData)
        val remoteMessage = RemoteMessage.Builder(taskType).setProcess(process).setExtra(bundle).create()
        remoteMessageCenter.sendMsg(remoteMessage)
    }

    /**
     * Only MOVE is accepted. isEncrypt defaults to true, and an explicit null throws at the !!
     * below.
     */
    fun notifyMovingEvent(taskType: TaskType, process: Int, resultData: ArrayList<String>?,
                          dataType: String, resultCode: Int, resultMsg: String?, isEncrypt: Boolean? = true) {
        if (taskType != TaskType.MOVE) {
            LogUtil.d(TAG, "inappropriate invoke notifyMovingEvent with taskType:" + taskType, true)
            return
        }
        val bundle = Bundle()
        bundle.putInt("key_remote_none_task_type", taskType.ordinal)
        bundle.putInt("key_remote_none_task_process", process)
        bundle.putInt("key_remote_none_task_result_code", resultCode)
        bundle.putString("key_remote_none_task_result_msg", resultMsg)
        // When resultData is null the key is simply absent from the bundle.
        resultData?.let {
            bundle.putStringArrayList("key_remote_none_task_result_data", it)
        }
        bundle.putString("key_remote_none_task_data_type", dataType)
        bundle.putBoolean("key_remote_none_task_encrypt_type", isEncrypt!!)
        val remoteMessage = RemoteMessage.Builder(taskType).setProcess(process).setExtra(bundle).create()
        remoteMessageCenter.sendMsg(remoteMessage)
    }

    /**
     * Only PREVIEW is accepted. No process is set on the message.
     */
    fun notifyPreviewEvent(
        taskType: TaskType, previewType: Int, preivewKey: String,
        previewValue: String, resultCode: Int, resultMsg: String?
    ) {
        if (taskType != TaskType.PREVIEW) {
            LogUtil.d(TAG, "inappropriate invoke notifyPreviewEvent with taskType:" + taskType, true)
            return
        }
        val bundle = Bundle()
        // The preview key doubles as the uuid that RemoteNoneTaskEventHelper uses to pick its
        // cached PreviewEvent, so events with the same preview key share one object.
        bundle.putString("key_uuid",preivewKey)
        bundle.putInt("key_remote_none_task_type", taskType.ordinal)
        bundle.putInt("key_remote_none_task_preview_type", previewType)
        bundle.putString("key_remote_none_task_preview_key", preivewKey)
        bundle.putString("key_remote_none_task_preview_value", previewValue)
        bundle.putInt("key_remote_none_task_result_code", resultCode)
        bundle.putString("key_remote_none_task_result_msg", resultMsg)
        val remoteMessage = RemoteMessage.Builder(taskType).setExtra(bundle).create()
        remoteMessageCenter.sendMsg(remoteMessage)
    }

    class EventDispatchListener(var key: String) : RemoteEventListener {
        override fun onEvent(process: Int, bundle: Bundle?) {
            LogUtil.d(TAG, "onEvent info:" + bundle)
            // getInt yields 0 when the key is missing, so such a bundle is routed by whichever
            // TaskType has ordinal 0. A null bundle gives a null type and reaches the generic
            // branch, whose listeners receive null.
            val type: Int? = bundle?.getInt("key_remote_none_task_type")
            if (type != null && type == TaskType.DELETE.ordinal) {
                bundle?.let {
                    handleDeletionData(it, key, process)

                }
            } else if (type != null && type == TaskType.MOVE.ordinal) {
                bundle?.let {
                    handleMovingData(it, key, process)

                }
            } else {
                val listeners = eventListenerMap[key]
                if (listeners != null) {
                    for (l in listeners) {
                        l.onEvent(process, bundle)
                    }
                }
            }
        }

    }

    @Synchronized
    private fun handleDeletionData(bundle: Bundle, key: String, process: Int) {
        val listeners = eventListenerMap[key]
        val resultCode = bundle.getInt("key_remote_none_task_result_code")
        // Android 13 and later take the typed getParcelableArrayList; older versions use the
        // untyped overload.
        val remoteFileTaskInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArrayList(
                "key_remote_none_task_result_data",
                RemoteFileTaskInfo::class.java
            )
        } else {
            bundle.getParcelableArrayList<RemoteFileTaskInfo>("key_remote_none_task_result_data");
        }
        // With an empty or missing list, or no "REMOTE" entry, nothing changes and no listener is
        // notified.
        if (!remoteFileTaskInfoList.isNullOrEmpty()) {
            // The "REMOTE" entry is cast to a map from did to the files still pending deletion for
            // that did.
            val remoteDeletingData =
                RemoteTaskUtil.hybridDeletingData["REMOTE"] as HashMap<String, ArrayList<RemoteFileTaskInfo>>?
            remoteDeletingData?.let { it ->
                LogUtil.d(TAG, "onEvent before hybridDeletingData:" + RemoteTaskUtil.hybridDeletingData.values)
                // For 20002 and 20003 the whole group named by the first item's did is removed,
                // and the bundle's result data is replaced with that removed group. Listeners run
                // only if such a group existed. For example, a report [A(did=d1), B(did=d2)]
                // removes only d1's group.
                when (resultCode) {
                    // 按首个条目的 did 整组移出删除数据
                    20002,
                    20003 -> {
                        val entry = remoteFileTaskInfoList.first().did
                        val info = it.remove(entry)
                        bundle.putParcelableArrayList(
                            "key_remote_none_task_result_data", info)
                        LogUtil.d(
                            TAG,
                            "onEvent after hybridDeletingData:" + RemoteTaskUtil.hybridDeletingData.values
                        )
                        if (info != null&&listeners!=null) {
                            for (l in listeners) {
                                l.onEvent(process, bundle)
                            }
                        }
                    }
                    else -> {
                        // Other codes remove each reported file, matched on remoteLocalFileId and
                        // did, from every group. Groups left empty stay in the map; for example,
                        // d1 [f1, f2] with f1 reported becomes d1 [f2].
                        for (remoteFileTaskInfo in remoteFileTaskInfoList) {
                            for (values in it.values) {
                                if (values.size == 0) {
                                    continue
                                }
                                val did = values[0].did
                                values.removeIf { info ->
                                    info.remoteLocalFileId == remoteFileTaskInfo.remoteLocalFileId &&
                                            info.did == remoteFileTaskInfo.did
                                }
                            }
                        }

                        // The "REMOTE" entry is dropped only when the map holds no groups at all,
                        // which happens only after groups have been removed by the 20002/20003
                        // branch.
                        if (it.size <= 0) {
                            RemoteTaskUtil.hybridDeletingData.remove("REMOTE")
                            LogUtil.d(TAG, "onEvent remote deleting files is none", true)
                        }


                        LogUtil.d(
                            TAG,
                            "onEvent after hybridDeletingData:" + RemoteTaskUtil.hybridDeletingData.values
                        )
                        // Listeners get the original bundle, whatever the removal matched.
                        if (listeners != null) {
                            for (l in listeners) {
                                l.onEvent(process, bundle)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Move results change no shared state; they only pass to listeners, under the same lock as
     * deletions.
     */
    @Synchronized
    private fun handleMovingData(bundle: Bundle, key: String, process: Int) {
        val listeners = eventListenerMap[key]
        if (listeners != null) {
            for (l in listeners) {
                l.onEvent(process, bundle)
            }
        }
    }
}
