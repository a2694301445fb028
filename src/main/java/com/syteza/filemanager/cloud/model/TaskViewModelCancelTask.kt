/*
 * Cancels a task the user picked in the task list, taking one of two paths depending on the holder
 * type. For remote tasks, it loads the stored task record and reports cancel analytics. It then
 * either marks a download as finished with a user-cancel error and pushes zero progress, or
 * deletes an upload's temp cache file. After that it removes the task's stored items and rows and
 * notifies the peer device through one of two adapters. Every other holder type is handed to
 * TaskCenterManager, whose result goes back to the caller through ret[0], and the list is then
 * updated. Both paths end by showing the same toast.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import android.widget.Toast

import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper

import progress.RemoteTaskProgressManager
import dalsadex.DalsaDexAdapter

 /**
  * ret is used as an out-parameter: only ret[0] is written, and only on the non-remote path, so
  * the caller must pass an array of length at least 1. fileNameStr is used only in the toast text.
  */
 suspend fun TaskViewModel.cancelTaskAsync(holdType: MessageCenter.HolderType,taskId: Int,ret:IntArray,
    params: TaskParams, fileNameStr: String){
    if (holdType == MessageCenter.HolderType.REMOTE){
        val runtimeEnvData = RuntimeEnvHelper.collectRuntimeEnv()
        // If no record exists for taskId, all remote bookkeeping is skipped, but the toast is
        // still shown and the method returns.
        val task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskById(taskId)
        task?.let {
            // This holds the same local id as taskId; it is passed as a Long to deleteTasksBefore
            // further down.
            val invisibleTaskId = taskId
            val displayName = FileUtils.getFileNameFromPath(it.filePath)
            // The file type comes from the suffix of the display name and is sent only as a string
            // in reportTransferTask.
            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(displayName)
            // Only the DOWNLOAD ordinal takes this branch; any other taskType is handled as an
            // upload.
            if (task.taskType == RemoteTaskUtil.TaskType.DOWNLOAD.ordinal) {
                MirrorTaskCount.incrementDownloadCanceled()
                // The device lookup by did may return null, so the reported device type can be
                // null.
                val deviceInfo = RemoteModel.getDeviceInfo(task.did)
                TrackEvents.reportEventBlank(
                    "Cancel_dl",
                    "user canceled from tasklist", "user canceled",
                    "", task.remoteTaskId,
                    task.dlDevice, deviceInfo?.reportDeviceType
                )

                // Each runtime-environment flag is sent as "T" or "F"; the same snapshot taken
                // above also feeds the upload branch.
                TrackEvents.reportRuntimeEnvStatusA(
                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                    if (runtimeEnvData.notificationEnable) "T" else "F",
                    task.remoteTaskId,
                    if (runtimeEnvData.networkAvailable) "T" else "F",
                    if (runtimeEnvData.pushAvailable) "T" else "F")

                TrackEvents.reportTransferTask(
                    "eDownload", "user canceled from tasklist", "",
                    "Cancel", "", task.totalSize.toString(), displayName, fileType.toString(), task.remoteTaskId, task.dlDevice,
                    deviceInfo?.reportDeviceType, task.did
                )
                LogUtil.d("TaskViewModel","||:: download task failed : user canceled from tasklist. remoteTaskId:${task.remoteTaskId}, fileName:${task.filePath}",true)
                // Status 2 is also the value onProcessTask checks before posting a zero count.
                task.status = 2
                task.result = 1
                task.errMsg = ContextUtil.getContext().getString(com.syteza.filemanager.R.string.error_user_cancel)
                task.endTime = System.currentTimeMillis()
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(task)
                // Invisible tasks are saved but get no progress push; visible ones are sent with
                // their fraction reset to 0.
                if (!task.isInvisibleTask) {
                    task.fraction = 0F
                    RemoteTaskProgressManager.sendProgress(task)
                }
            }else{
                // The upload branch does not update the record or look up device info; it passes
                // the channel where the download report passes the device type.
                MirrorTaskCount.incrementUploadCanceled()

                TrackEvents.reportRuntimeEnvStatusB(
                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                    if (runtimeEnvData.notificationEnable) "T" else "F",
                    task.remoteTaskId,
                    if (runtimeEnvData.networkAvailable) "T" else "F",
                    if (runtimeEnvData.pushAvailable) "T" else "F")
                TrackEvents.reportTransferTask(
                    "eUpload", "user canceled from tasklist", "",
                    "Cancel", "", task.totalSize.toString(), displayName, fileType.toString(), task.remoteTaskId, task.dlDevice,
                    DeviceInfoUtils.getChannel(), to = task.did
                )
                // Only uploads delete a temp cache file here; downloads keep their files.
                FileUtils.deleteTempCacheFile(task.filePath)
                LogUtil.d("TaskViewModel","||:: upload task failed : user canceled from tasklist. remoteTaskId:${task.remoteTaskId}, fileName:${task.filePath}",true)
            }
            // Items are removed by remoteTaskId, while the next call removes rows by the local
            // task id.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTaskItems(task.remoteTaskId)
            FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTasksBefore(invisibleTaskId.toLong())
            // The cancel is sent over the SC link when AppGlobals.initialFlag is set, otherwise over
            // DalsaDexAdapter with an ack first.
            if (AppGlobals.initialFlag) {
                SCDalsaDexAdapter.getInstance().cancelTaskBySid(task.remoteTaskId)
                SCDalsaDexAdapter.getInstance().sendTaskNotice(task)
            } else {
                DalsaDexAdapter.getInstance().sendAck(task.remoteTaskId)
                DalsaDexAdapter.getInstance().sendCancelTask(task)
            }
        }
        // The label comes from params.taskType, not from the stored record's type.
        Toast.makeText(getApplication<Application>(),
            getApplication<Application>().getString(R.string.task_cancled_toast_text, fileNameStr, getTaskTypeLabel(params.taskType)), Toast.LENGTH_SHORT).show();
        // Returning here keeps remote tasks away from TaskCenterManager and leaves ret untouched.
        return

    }
    // Here ret[0] == 1 is treated as success; any other value leaves the list as it is.
    ret[0] = TaskCenterManager.cancelTask(params, taskId);
    if (ret[0] == 1) {
        //取消任务成功，更新画面
        filterTasks(params.taskType,taskId,true)
    }
    // The id is recorded as cancelled whatever the result, so a failed cancel is still tracked.
    addCancelledId(params.taskType,taskId)
    Toast.makeText(getApplication<Application>(),
        getApplication<Application>().getString(R.string.task_cancled_toast_text, fileNameStr, getTaskTypeLabel(params.taskType)), Toast.LENGTH_SHORT).show();
}
