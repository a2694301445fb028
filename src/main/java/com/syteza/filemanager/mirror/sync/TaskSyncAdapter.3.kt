package com.syteza.filemanager.mirror.sync

import android.content.Context

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.ThreadUtil
import com.syteza.filemanager.utils.TrackerEx
import java.util.UUID
import org.json.JSONObject

object TaskSyncAdapter {

    fun addUploadTask(context: Context, id: Long, remoteTaskId: String,
              type:RemoteTaskUtil.TaskType,  sid:String, did:String, dlDevice:String?,
                      fileOffset: Long, firstTrigger :Boolean) {
        // The runtime environment is captured once on the calling thread; both the worker-thread
        // log and the failure trackers report this snapshot, not the state at upload time.
        val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()

        //根据fileId读取文件
        val fi = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(id)
        if (fi != null) {
            WakeLockManager.acquireWakeLockAndCheck()
            // fi.fileName is force-unwrapped, so a stored index row with a null file name throws
            // here, after the wake lock is already acquired and before any failure reply is sent.
            val fileIndex = FileIndexUploadTaskInfo(fi.id, fi.filePath, fi.fileName!!,
                fi.modifiedTimeMillis, remoteTaskId, 2,  "", type,
                sid, did, userId = LsfWrapper.getUserId().toLong(), dlDevice = dlDevice, fileOffset = fileOffset)
            fileIndex.setFirstTrigger(firstTrigger)
            // register status monitor
            RemoteTaskProgressManager.registerListenerToTaskMsgCenter(type)
            LogUtil.d("mirror TaskSyncAdapter", "addUploadTask before thread start remoteTaskId:" + remoteTaskId, true)
            // The upload runs on its own new thread; addUploadTask returns right after scheduling
            // it and does not wait for the result.
            ThreadUtil.runOnNewThread { // 真正代码逻辑
                LogUtil.d("mirror TaskSyncAdapter", "||:: addUploadTask start rmtTaskId:" + remoteTaskId +
                        " fileName:" + fi.fileName  + " fileId:" + fi.fileId + " \n battery no limit:"
                        + runtimeEnvData.isIgnoringBatteryOptimizations + " tempWhiteList available:"
                        + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                        + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                        + " push available:" + runtimeEnvData.pushAvailable
                        + "threadId:" + Thread.currentThread(), true)

                TaskSyncAdapter.upload(context, fileIndex) // 执行业务代码
            }
        } else {
            // When the file index is missing, the received link package for this sid is dropped so
            // it is not handled again.
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(sid)
            TrackerEx.getUploadFileInfoEvent("Get_LocalFile", "File not found in local database. remoteLocalFileId:" + id,
                    "1", "F", remoteTaskId, dlDevice, Devices.getCurrentOpDevice())

            LogUtil.w("mirror TaskSyncAdapter", "||:: addUploadTask File not found in local database. remoteLocalFileId:"
                    + id + " remoteTaskId:" + remoteTaskId)
            LogUtil.d("mirror TaskSyncAdapter", "||:: sendMsg upload confirm remoteTaskId:" + remoteTaskId + " sid:" + sid, true)

            TrackerEx.startUploadRuntimeEnvEvent(if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable)"T" else "F",
                if (runtimeEnvData.isIgnoringBatteryOptimizations)"T" else "F",
                if (runtimeEnvData.notificationEnable ) "T" else "F",remoteTaskId,
                if (runtimeEnvData.networkAvailable) "T" else "F", if (runtimeEnvData.pushAvailable ) "T" else "F")

            TrackerEx.fileTransferEvent("eUpload", RemoteBool.codeToMsg(3000),
                "3000", "F", "", null.toString(), null, null.toString(),
                remoteTaskId, dlDevice, Devices.getCurrentOpDevice(), did = did)

            FileUtils.deleteLeFileUploadCacheFile(null)
            // The sender is told the upload failed with code 3000 through a putFileRet message
            // addressed to did, with a fresh random UUID as the message id.
            DalsaDexAdapter.getInstance().sendMsg(DalsaDex(UUID.randomUUID().toString(), 2,
                DalsaDex.BizContent("superFile", "putFileRet",
                JSONObject().also {
                    it.put("taskId", remoteTaskId)
                    it.put("result", false)
                    it.put("errorCode", "3000")
                    it.put("errorMsg", RemoteBool.codeToMsg(3000))
                }
            ), destination = DalsaDex.Source(did, ""))
            )
            val dbManager = FileIndexDBManager.getInstance(ContextUtil.getContext())

            // The stored task row is closed only if one exists for remoteTaskId; the failure reply
            // above is sent either way.
            val task = dbManager.getByRemoteTaskId(remoteTaskId)
            if (task != null) {

                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                // The row is marked finished with result 1, and the failure counter is bumped only
                // when such a row is found.
                task.status = 2
                task.result = 1
                task.endTime = System.currentTimeMillis()
                task.errMsg = RemoteBool.codeToMsg(3000)
                taskDao.update(task)
                MirrorTaskCount.incrementUploadFail()

                RemoteTaskProgressManager.notifyTaskFinish(task)
            }
            // The remote file index is removed on a separate thread; any exception is logged and
            // ignored, so it never affects the reply already sent.
            ThreadUtil.runOnNewThread {
                try {
                    RemoteModel.removeFileIndex(arrayListOf(id.toString()))
                } catch (e: Exception) {
                    LogUtil.d("mirror TaskSyncAdapter", "fileIndex localFileId:" + id + " is not exist in local. delete current remote id failed", true)
                }
            }
        }
    }

}
