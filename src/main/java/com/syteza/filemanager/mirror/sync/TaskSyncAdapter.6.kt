package com.syteza.filemanager.mirror.sync

import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.AsyncTaskScheduler
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.dao.TaskDao
import com.syteza.filemanager.mirror.data.entities.Task
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.nonetask.RemoteNoneTaskEventManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ListUtil
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.ThreadUtil
import java.io.File
import java.util.UUID
import java.util.function.Predicate
import org.json.JSONArray
import org.json.JSONObject

class TaskSyncAdapter private constructor() {

    companion object {
        private val TAG: String = "mirror TaskSyncAdapter"
        private val REQUEST_TAG_FORMAT: String = "%s@%s"

        private lateinit var mTaskScheduler: AsyncTaskScheduler
    }

    private fun generateRequestTag(clientId: String, taskId: Int): String {
        // Builds "clientId@taskId", for example "abc@42".
        return java.lang.String.format(REQUEST_TAG_FORMAT, clientId, taskId.toString())
    }

    /**
     * Returns false when the check throws, so a failure to read free space counts as not enough
     * space.
     */
    private fun checkSpace(needSize: Long): Boolean {
        var canRestore = false
        val dir = File(FileUtils.getLeFileDownloadDir())
        Logger.d("FileRestoreTask", "checkSpace ${dir.name} needSize $needSize")
        // 判断磁盘空间是否足够
        try {
            canRestore = FileUtils.checkSpace(dir, needSize)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("FileRestoreTask", "checkSpace $e")
        }
        return canRestore
    }

    fun manuInitDelete(remoteFileList: List<RemoteFileTaskInfo>): Result {
        var offlineDeleteTask: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>? = null
        val offlineDeviceInfo: Map<String, DeviceInfo?>? = RemoteModel.getOfflineDevices()
        val clonedRemoteFileList: MutableList<RemoteFileTaskInfo> =
            ArrayList<RemoteFileTaskInfo>(remoteFileList)
        val remoteDeleteTask: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>?
        for (remoteFileTaskInfo in remoteFileList) {
            if (offlineDeviceInfo != null) {
                val deviceInfo: DeviceInfo? =
                    offlineDeviceInfo.get(remoteFileTaskInfo.getDid())
                deviceInfo?.let { it ->
                    if (offlineDeleteTask == null) {
                        offlineDeleteTask = HashMap<String, ArrayList<RemoteFileTaskInfo?>?>()
                    }
                    var offlineTasks: ArrayList<RemoteFileTaskInfo?>? =
                        offlineDeleteTask!!.get(it.getDeRegId())
                    if (offlineTasks == null) {
                        offlineTasks = ArrayList<RemoteFileTaskInfo?>()
                        offlineDeleteTask!!.put(it.getDeRegId(), offlineTasks)
                    }
                    offlineTasks.add(remoteFileTaskInfo)
                    // Removing from the copy while iterating the original keeps the loop valid;
                    // the copy ends up holding only files whose device is not in the offline map.
                    clonedRemoteFileList.remove(remoteFileTaskInfo)
                }
            }
        }
        if (clonedRemoteFileList.size > 0) {
            remoteDeleteTask = HashMap<String, ArrayList<RemoteFileTaskInfo?>?>()
            for (remoteFileTaskInfo in clonedRemoteFileList) {
                var tasks: ArrayList<RemoteFileTaskInfo?>? =
                    remoteDeleteTask[remoteFileTaskInfo.getDid()]
                if (tasks == null) {
                    tasks = ArrayList<RemoteFileTaskInfo?>()
                    remoteDeleteTask.put(remoteFileTaskInfo.getDid(), tasks)
                }
                tasks.add(remoteFileTaskInfo)
            }
            // Sending runs on a new thread, so the returned Result only reports how files were
            // grouped; it does not mean any request was sent or answered.
            ThreadUtil.runOnNewThread(Runnable {
                for ((key, value) in remoteDeleteTask) {
                    // send at most 5 file ids per request
                    val taskLinkPackList = ListUtil.splitList(value, 5)
                    for (remoteFileTaskInfos in taskLinkPackList) {
                        var rmtTaskId: String? = ""

                        // The first entry's remote task id is reused for the whole chunk, and
                        // every entry in the chunk is then stamped with it, so one request carries
                        // a single task id for up to five files.
                        rmtTaskId = remoteFileTaskInfos[0]?.getRemoteTaskId()
                        if (TextUtils.isEmpty(rmtTaskId)) rmtTaskId = UUID.randomUUID().toString()
                        val sid: String = UUID.randomUUID().toString()
                        val fileIds: JSONArray = JSONArray()
                        for (remoteFileTaskInfo in remoteFileTaskInfos) {
                            remoteFileTaskInfo?.setRemoteTaskId(rmtTaskId)
                            fileIds.put(remoteFileTaskInfo?.getRemoteLocalFileId())
                        }

                        // The map is keyed by the chunk's task id but stores the device's full
                        // list, not just this chunk, so every chunk of one device points at the
                        // same list.
                        DalsaDexAdapter.deletingTaskInfoMap.put(rmtTaskId, value)

                        val opDeviceType: String = Devices.getCurrentOpDevice()
                        val jo = JSONObject()
                        jo.put("taskId", rmtTaskId)
                        jo.put("fileId", fileIds.toString())
                        jo.put("opDeviceType", opDeviceType)
                        val content: DalsaDex.AbsContent = DalsaDex.BizContent(
                            "superFile",
                            "removeFile", jo
                        )
                        val source: DalsaDex.Source =
                            DalsaDex.Source(remoteFileTaskInfos[0]?.getDid(), "")
                        val linkPack: DalsaDex = DalsaDex(
                            sid,
                            2.toByte(),
                            content,
                            null,
                            source
                        )
                        val task: Task = Task()
                        task.setRemoteTaskId(rmtTaskId!!)
                        task.setDid(remoteFileTaskInfos[0]?.getDid())
                        // The sid is registered against the task and the package before sending,
                        // so a reply or timeout for this sid can find both.
                        DalsaDexAdapter.getInstance().addSentSidTaskPair(sid, task)
                        DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, linkPack)

                        LogUtil.d(TAG, "manuInitDeleteTask sentMsg $linkPack", true)
                        DalsaDexAdapter.getInstance().sendMsg(linkPack)
                        // time out the delete request if no response arrives within 60s
                        mTaskScheduler.scheduleTask(
                            1005,
                            sid,
                            60000L
                        )
                    }
                }
            })
        } else {
            remoteDeleteTask = null
        }
        // 10003 signals that some files belong to offline devices and were not sent; those are
        // handed back to the caller in the offline map.
        if (offlineDeleteTask == null || offlineDeleteTask!!.isEmpty()) {
            return Result(
                10000,
                "",
                null,
                remoteDeleteTask
            )
        } else {
            LogUtil.d(TAG, offlineDeleteTask!!.values.toString(), true)
            return Result(
                10003,
                "",
                offlineDeleteTask,
                remoteDeleteTask
            )
        }
    }

    fun manualInitDownloadPreviewTask(remoteFileList: ArrayList<RemoteFileTaskInfo>): Result {
        // For an empty list nothing is registered or sent, yet the same OK result is still
        // returned.
        if (remoteFileList.isNotEmpty()) {
            RemoteNoneTaskEventManager.registerListenerToEventMsgCenter(RemoteTaskUtil.TaskType.PREVIEW)

            ThreadUtil.runOnNewThread(Runnable {
                LogUtil.d(TAG, "check is running before filtering.remoteFileList:" + remoteFileList)
                val dbManager: FileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())

                // Dirty preview tasks are cleared before the running ones are read, so the filter
                // below only compares against tasks still in the table.
                dbManager.removeDirtyTasks(RemoteTaskUtil.TaskType.PREVIEW.ordinal)
                var invisibleTasks: List<Task>? = null
                invisibleTasks =
                    dbManager.getInvisibleRunningTasks(RemoteTaskUtil.TaskType.PREVIEW.ordinal)

                if (invisibleTasks != null) {
                    // skip files that already have a running preview task
                    for (t in invisibleTasks) {
                        // A file is dropped when a running invisible preview task already has the
                        // same file id and did, so the same preview is not requested twice.
                        remoteFileList.removeIf(Predicate { x: RemoteFileTaskInfo ->
                            (x.remoteLocalFileId == t.fileId
                                    && x.did == t.did)
                        })
                    }
                    LogUtil.d(TAG, "check is running after filtering.remoteFileList:" + remoteFileList)
                }
                for (remoteFileInfo in remoteFileList) {
                    var rmtTaskId: String? = remoteFileInfo.remoteTaskId
                    if (TextUtils.isEmpty(rmtTaskId)) rmtTaskId = UUID.randomUUID().toString()
                    val sid: String = UUID.randomUUID().toString()

                    val dlDevice: String = Devices.getCurrentOpDevice()

                    // An existing task with this remote task id is reused and overwritten, so
                    // re-requesting a preview updates its row instead of adding a second one.
                    var task: Task? =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).getByRemoteTaskId(rmtTaskId!!)

                    if (task == null) {
                        task = Task()
                    }
                    val metaInfo: DeviceInfo? =
                        RemoteModel.getDeviceInfo(remoteFileInfo.did)
                    val deviceName: String? = metaInfo?.deviceName
                    val taskDao: TaskDao =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao

                    task.createTime = System.currentTimeMillis()
                    task.taskType = remoteFileInfo.type.ordinal
                    task.fileName = remoteFileInfo.fileName
                    task.filePath = remoteFileInfo.filePath
                    task.fileId = remoteFileInfo.remoteLocalFileId
                    task.thumbnail = remoteFileInfo.thumbnail
                    task.setRemoteTaskId(rmtTaskId)
                    task.setSid(sid)
                    task.setDid(remoteFileInfo.did)
                    task.didDes = deviceName ?: ""
                    task.dlDevice = dlDevice
                    task.userId = Devices.getUserId().toLong()
                    // Status -1 together with the invisible flag marks this as a background
                    // preview task rather than a download shown to the user.
                    task.status = -1
                    task.setInvisibleTask(true)
                    task.fileModifiedTime = remoteFileInfo.modifiedTime
                    taskDao.insert(task)
                    // When insert leaves the id unset, the row is read back by remote task id so
                    // the registered task carries its database id; if that lookup finds nothing,
                    // the later non-null assertion throws.
                    if (task.id <= 0L) {
                        task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                            .getByRemoteTaskId(rmtTaskId)
                    }
                    val jo = JSONObject()
                    jo.put("taskId", rmtTaskId)
                    jo.put(
                        "remoteLocalFileId",
                        remoteFileInfo.remoteLocalFileId
                    )
                    jo.put("downloadDeviceType", dlDevice)
                    // Asks the remote device for a thumbnail rather than the full file, which
                    // suits the preview task type registered above.
                    jo.put("getthumbnail", true)
                    val content: DalsaDex.AbsContent = DalsaDex.BizContent(
                        "superFile",
                        "getFile", jo
                    )
                    val source: DalsaDex.Source =
                        DalsaDex.Source(remoteFileInfo.did, "")
                    val linkPack: DalsaDex = DalsaDex(
                        sid,
                        2.toByte(),
                        content,
                        null,
                        source
                    )

                    DalsaDexAdapter.getInstance().addSentSidTaskPair(sid, task!!)
                    DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, linkPack)

                    LogUtil.d(TAG, "manualInitDownloadPreviewTask sentMsg $linkPack", true)
                    DalsaDexAdapter.getInstance().sendMsg(linkPack)
                    // time out the preview request if no response arrives within 30s
                    mTaskScheduler.scheduleTask(
                        1006,
                        sid,
                        30000L
                    )

                }
            })
        }
        // The OK result is returned right away; filtering, database writes and sending all happen
        // later on the background thread.
        return Result(
            10000,
            RemoteBool.RESULT_CODE_ADD_REMOTE_PROCESSING_OK_MSG
        )
    }

    /**
     * Offline groups are kept only for the four-argument constructor and are not exposed here; the
     * two-argument form leaves both maps null.
     */
    class Result {
        var statusCode: Int = 0
        var errMsg: String? = null
        private var offlineTaskInfo: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>? =
            null
        var onlineTaskInfo: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>?
            private set

        constructor(code: Int, msg: String?) {
            statusCode = code
            errMsg = msg
            onlineTaskInfo = null
        }

        constructor(
            code: Int,
            msg: String?,
            offlineTaskInfo: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>?,
            onlineTaskInfo: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>?
        ) {
            statusCode = code
            errMsg = msg
            this.offlineTaskInfo = offlineTaskInfo
            this.onlineTaskInfo = onlineTaskInfo
        }
    }

    interface Callback {
        fun onAllowRestore()
        fun onDenyRestore(msg: String?)
        fun onNotificationCheckNeedSpace(msg: String?)
    }
}
