package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.AsyncTaskScheduler
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.push.PushHelper
import com.syteza.filemanager.mirror.sync.nonetask.RemoteNoneTaskEventManager
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.filemanager.utils.net.Networks
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object TaskSyncAdapter {

    private const val TAG = "mirror TaskSyncAdapter"
    private const val NUMBER_OF_CORES = 3
    private const val KEEP_ALIVE_TIME: Long = 5
    /**
     * Given to AsyncTaskScheduler as the shutdown timeout, in seconds.
     */
    private const val SHUTDOWN_TIMEOUT_SECONDS = 140

    @Volatile
    private var executorService: ExecutorService? = null
    private val KEEP_ALIVE_TIME_UNIT: TimeUnit
    private val taskQueue: BlockingQueue<Runnable>
    private val sThreadFactory: ThreadFactory

    /**
     * This map is not synchronized; it is read and changed from the scheduler's task callback.
     */
    private lateinit var mLastTimeGetDownloadUrl: HashMap<String, Long>

    private const val BACKGROUND_TASK_CHECK_PUSH_UPLOAD_MSG_ACK_TIMEOUT = 1001
    private const val BACKGROUND_TASK_CHECK_GET_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT = 1002
    private const val BACKGROUND_TASK_CHECK_GET_DOWNLOADURL_MSG_ACK_TIMEOUT = 1003
    private const val BACKGROUND_TASK_CHECK_PUSH_PREVIEW_UPLOAD_MSG_ACK_TIMEOUT = 1004
    private const val BACKGROUND_TASK_CHECK_PUSH_DELETE_MSG_ACK_TIMEOUT = 1005
    private const val BACKGROUND_TASK_CHECK_GET_PREVIEW_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT = 1006
    private const val BACKGROUND_TASK_CHECK_SAME_LAN_ACK_TIMEOUT = 1007
    private const val BACKGROUND_TASK_START_HTTP_FILE_SERVICE_ACK_TIMEOUT = 1008

    private lateinit var mTaskScheduler: AsyncTaskScheduler

    /**
     * Synchronized because it is a shared list inside a singleton object, so it may be touched
     * from several threads at once.
     */
    private val errorTaskHandled = Collections.synchronizedList(ArrayList<String>())


    /**
     * Setup order matters: the executor is built after the queue and thread factory it relies on
     * are assigned.
     */
    init {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
        taskQueue = LinkedBlockingQueue()
        sThreadFactory = object : ThreadFactory {
            // Thread numbers start at 1 and only ever grow, so every thread this factory makes
            // gets a distinct name.
            private val mCount = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                return Thread(r, TAG + "#" + mCount.getAndIncrement())
            }
        }

        initExecutorService()

        mLastTimeGetDownloadUrl = HashMap()

        // Handles pushed messages whose acknowledgement did not arrive in time.
        mTaskScheduler = object : AsyncTaskScheduler("mirror TaskSyncAdapter", SHUTDOWN_TIMEOUT_SECONDS){
            // Each task id picks one kind of missing acknowledgement; arg is expected to be a
            // String, and any other type, or null, is quietly ignored.
            override fun onPerformTask(taskId: Int, arg: Any?) {
                when(taskId){
                    BACKGROUND_TASK_CHECK_PUSH_UPLOAD_MSG_ACK_TIMEOUT ->{
                        // A safe cast, so a wrong argument type leads to no action instead of an
                        // exception.
                        val sentSid = (arg as? String)
                        sentSid?.let{s ->
                            val sentTask = DalsaDexAdapter.getInstance().getSentTaskInfoBySid(s)
                            // When no sent task info remains for the sid, the acknowledgement must
                            // have been handled already, so nothing is reported.
                            sentTask?.let {
                                LogUtil.w(TAG, "push-upload-msg-ack timeout. Url msg pushed, "
                                        + "sentSid:" + s +", no feedback in 30 seconds."
                                        + "partNum:" + it.index
                                        + " filePath:" + it.filePath)
                                TrackerEx.transferCommonEvent("Push_Url_Fail", "Url msg pushed,no feedback in 30 seconds."
                                        + "partNum:" + it.index
                                        + " filePath:" + it.filePath, "PUSH_UPLOAD_MSG_ACK_TIMEOUT",
                                    it.remoteTaskId, it.dlDevice, Devices.getCurrentOpDevice());
                                val suffix = FileUtils.getFileExtension(it.fileName)
                                val fileType =
                                    SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext())
                                        .getFileType(suffix)
                                var runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                                TrackerEx.startUploadRuntimeEnvEvent(if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if(runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if(runtimeEnvData.notificationEnable) "T" else "F",
                                    it.remoteTaskId,
                                    if(runtimeEnvData.networkAvailable) "T" else "F",
                                    if(runtimeEnvData.pushAvailable) "T" else "F")
                                TrackerEx.fileTransferEvent("eUpload",
                                    "Url msg pushed,no feedback in 30 seconds", "PUSH_UPLOAD_MSG_ACK_TIMEOUT", "F",
                                    "", it.totalSize.toString(),suffix, fileType.toString(), it.remoteTaskId, it.dlDevice, Devices.getCurrentOpDevice(),
                                    null, it.did);
                                // The upload cache file for this name is deleted as soon as the
                                // acknowledgement is known to be missing, before the database row
                                // is marked failed.
                                FileUtils.deleteLeFileUploadCacheFile(it.fileName)
                                val log = "upload task failed : push-upload-msg-ack timeout rmtTaskId:" + it.remoteTaskId + " fileName:" + it.fileName + " fileId:" + it.localFileId +
                                        " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations +
                                        " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" + runtimeEnvData.networkAvailable + " push available:" + runtimeEnvData.pushAvailable
                                LogUtil.d(TAG, "||:: " +log, true)
                                LogUploadUtil.markLogWaitToReport()
                                val dalySql = FileIndexDBManager.getInstance(ContextUtil.getContext())
                                val task = dalySql.getByRemoteTaskId(it.remoteTaskId)
                                // Status 2 with result 1 marks the row as finished with an error;
                                // the same pair is set by the download timeout branches.
                                task?.let{ t ->
                                    t.status = 2
                                    t.result = 1
                                    t.errMsg = ContextUtil.getContext().getString(R.string.error_30s)
                                    t.endTime = System.currentTimeMillis()
                                    val values = t
                                    dalySql.getTaskDao().update(values)
                                    MirrorTaskCount.incrementUploadFail()
                                    RemoteTaskProgressManager.notifyTaskFinish(values)
                                }
                                // Both the sent task and its info are removed by sid, then the
                                // task and link package caches for the remote task, so a late
                                // acknowledgement has nothing to match.
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(s);
                                DalsaDexAdapter.getInstance().removeSentTaskInfoBySid(s);
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId)

                            }
                        }
                    }
                    BACKGROUND_TASK_CHECK_GET_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "get-download-brief-msg-ack timeout. download file request msg pushed,"
                                        + "sentSid:" + sid +",no feedback in 30 seconds."+"fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)
                                val suffix = FileUtils.getFileExtension(it.fileName)
                                val fileType = SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext()).getFileType(suffix)
                                val remoteDeviceInfo = RemoteModel.getDeviceInfo(it.did)

                                var msg = "get-download-brief-msg-ack timeout. download file request msg pushed,"
                                msg += "sentSid:" + sid +",no feedback in 30 seconds."+"fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes;
                                // Two transfer events are recorded for the same timeout, one
                                // tagged Ask_Remote and one tagged eDownload.
                                TrackerEx.fileTransferEvent("Ask_Remote", msg,
                                    "PUSH_DOWNLOAD_MSG_ACK_TIMEOUT",
                                    "F", "", it.totalSize.toString(),
                                    suffix, fileType.toString(), it.remoteTaskId, it.dlDevice,
                                    remoteDeviceInfo?.reportDeviceType);
                                var runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                                TrackerEx.startDownloadRuntimeEnvEvent(if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if(runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if(runtimeEnvData.notificationEnable) "T" else "F",
                                    it.remoteTaskId,
                                    if(runtimeEnvData.networkAvailable) "T" else "F",
                                    if(runtimeEnvData.pushAvailable) "T" else "F")
                                TrackerEx.fileTransferEvent("eDownload", msg,
                                    "PUSH_DOWNLOAD_MSG_ACK_TIMEOUT",
                                    "F", "", it.totalSize.toString(),
                                    suffix, fileType.toString(), it.remoteTaskId, it.dlDevice,
                                    remoteDeviceInfo?.reportDeviceType, it.did,
                                    null, "public");
                                val dalySql = FileIndexDBManager.getInstance(ContextUtil.getContext())
                                val task = dalySql.getByRemoteTaskId(it.remoteTaskId)
                                val errMsg = "download task failed : get-download-brief-msg-ack timeout rmtTaskId:" +
                                        it.remoteTaskId + " fileName:" + it.fileName + " fileId:" + it.fileId + "  battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations +
                                        " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" +
                                        Networks.isNetworkAvailable(ContextUtil.getContext()) + " push available:" + PushHelper.isPushAvailable()
                                LogUtil.d(TAG, "||:: " +errMsg, true)
                                LogUploadUtil.markLogWaitToReport()
                                // The failure is written only when a database row exists for this
                                // remote task; the sent-message records are cleared either way
                                // below.
                                task?.let{
                                    it.status = 2
                                    it.result = 1
                                    it.errMsg = ContextUtil.getContext().getString(R.string.error_30s_get_brief_downloadinfo_timeout)
                                    it.endTime = System.currentTimeMillis()
                                    val values = it;
                                    dalySql.getTaskDao().update(values);
                                    MirrorTaskCount.incrementDownloadFail()
                                    RemoteTaskProgressManager.notifyTaskFinish(values)
                                }

                                // Unlike the upload branch, only the sent task is removed by sid
                                // here; the sent task info is left as it is.
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId);
                            }
                        }
                    }
                    BACKGROUND_TASK_CHECK_GET_DOWNLOADURL_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            val dalySql = FileIndexDBManager.getInstance(ContextUtil.getContext())
                            // Here the scheduled argument is looked up as a remote task id, while
                            // the other branches treat it as a sent-message sid used with
                            // DalsaDexAdapter.
                            val task = dalySql.getByRemoteTaskId(it)
                            task?.let{
                                // A task already in status 2 has finished, so its last-request
                                // time is dropped and nothing further is reported; the early
                                // return also leaves onPerformTask without touching any other
                                // state.
                                if(it.status == 2){
                                    mLastTimeGetDownloadUrl.remove(sid)
                                    return
                                }
                                // Only a recorded, non-zero last request time can expire; with no
                                // entry or a zero entry this check does nothing, so the task stays
                                // pending until a later check finds a time set.
                                mLastTimeGetDownloadUrl.get(sid)?.let{ lastTime ->
                                    if(lastTime != 0L) {
                                        // The wait is measured from the last recorded request for
                                        // this sid, not from when this check was scheduled. For
                                        // example, a request recorded at 10,000 ms and checked at
                                        // 125,000 ms gives 115,000 ms, under 120,000, so nothing
                                        // happens yet.
                                        if((System.currentTimeMillis() - mLastTimeGetDownloadUrl.get(sid)!!) >= 120 * 1000){
                                            LogUtil.w(TAG, "get-downloadurl-msg-ack timeout. download url not get in 120 seconds."+"fileName:"+ it.fileName +
                                                    " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did + " didDes:" + it.didDes)
                                            val suffix = FileUtils.getFileExtension(it.fileName)
                                            val fileType = SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext()).getFileType(suffix)
                                            val remoteDeviceInfo = RemoteModel.getDeviceInfo(it.did)
                                            var msg = "get-downloadurl-msg-ack timeout. download url not get in 120 seconds."
                                            msg += "fileName:"+ it.fileName +
                                                    " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                                    + " didDes:" + it.didDes;

                                            // Wait_Url_Overtime is recorded with an empty result
                                            // flag, while the eDownload event below records F.
                                            TrackerEx.fileTransferEvent("Wait_Url_Overtime", msg,
                                                "Wait_Url_Overtime",
                                                "", "", it.totalSize.toString(),
                                                suffix, fileType.toString(), it.remoteTaskId, it.dlDevice,
                                                remoteDeviceInfo?.reportDeviceType);
                                            var runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                                            TrackerEx.startDownloadRuntimeEnvEvent(if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                                if(runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                                if(runtimeEnvData.notificationEnable) "T" else "F",
                                                it.remoteTaskId,
                                                if(runtimeEnvData.networkAvailable) "T" else "F",
                                                if(runtimeEnvData.pushAvailable) "T" else "F")
                                            TrackerEx.fileTransferEvent("eDownload", msg,
                                                "Wait_Url_Overtime",
                                                "F", "", it.totalSize.toString(),
                                                suffix, fileType.toString(), it.remoteTaskId, it.dlDevice,
                                                remoteDeviceInfo?.reportDeviceType, it.did,
                                                null, "public");
                                            val log = "download task failed : get-downloadurl-msg-ack timeout rmtTaskId:" + it.remoteTaskId +
                                                    " fileName:" + it.fileName + " fileId:" + it.fileId + "  battery no limit:" +
                                                    runtimeEnvData.isIgnoringBatteryOptimizations + " tempWhiteList available:" +
                                                    runtimeEnvData.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" +
                                                    runtimeEnvData.networkAvailable + " push available:" + runtimeEnvData.pushAvailable
                                            LogUtil.d(TAG, "||:: " +log, true)
                                            LogUploadUtil.markLogWaitToReport()

                                            // The task id is marked as overtime before its row is
                                            // failed, so DalsaDexAdapter can tell it apart from
                                            // tasks still waiting.
                                            DalsaDexAdapter.getInstance().addOvertimeTaskId(it.remoteTaskId);

                                            val values = dalySql.getTaskDao()
                                            it.status = 2
                                            it.result = 1
                                            it.errMsg = ContextUtil.getContext().getString(R.string.error_120s)
                                            it.endTime = System.currentTimeMillis()
                                            values.update(it)
                                            // Invisible tasks are previews; they raise a preview
                                            // event instead of counting as a failed download or
                                            // notifying task progress.
                                            if(!it.invisibleTask){//非预览
                                                MirrorTaskCount.incrementDownloadFail()
                                                RemoteTaskProgressManager.notifyTaskFinish(it)
                                            }else{
                                                RemoteNoneTaskEventManager.notifyPreviewEvent(RemoteTaskUtil.TaskType.PREVIEW,1,
                                                    RemoteTaskUtil.getPreviewKey(it.did,it.fileId),"",30003,"get-preview-downloadurl-msg-ack timeout")
                                                LogUtil.w("get-preview-downloadurl-msg-ack timeout")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    BACKGROUND_TASK_CHECK_PUSH_DELETE_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "get-delete-confirm-msg-ack timeout. delete request msg pushed,"
                                        + "sentSid:" + sid +",no feedback in 60 seconds."+"fileName:"+ it.fileName +
                                        " fileId:"+ it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)
                                //构造删除失败消息
                                var msg = "get-delete-confirm-msg-ack timeout. delete request msg pushed,"
                                msg += "sentSid:" + sid +",no feedback in 60 seconds."+"fileName:"+ it.fileName +
                                        " fileId:"+ it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes;
                                // The pending deletion list for this task is removed from the
                                // shared map even when it is empty, so one timeout clears it once.
                                val remoteTaskInfo = DalsaDexAdapter.deletingTaskInfoMap.get(it.remoteTaskId)
                                remoteTaskInfo?.let{array ->
                                    DalsaDexAdapter.deletingTaskInfoMap.remove(it.remoteTaskId)
                                    if(array.size > 0){
                                        RemoteNoneTaskEventManager.notifyDeletionEvent(RemoteTaskUtil.TaskType.DELETE, 0, it.remoteTaskId, array, 20001, "delete wait timeout")
                                        val remoteDeviceInfo =
                                            RemoteModel.getDeviceInfo(array.get(0).did)
                                        // One result event is recorded for each file in the
                                        // deletion list, all sharing the same timeout message and
                                        // code 20001.
                                        array.forEach(){
                                            TrackerEx.deleteFileResultEvent(msg,"20001", "F",
                                                it.remoteLocalFileId, remoteDeviceInfo?.deletionReportDeviceType)
                                        }
                                    }
                                }

                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId)
                            }
                        }
                    }

                    BACKGROUND_TASK_CHECK_GET_PREVIEW_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                var msg = "get-download-preview-brief-msg-ack timeout. download file request msg pushed,"
                                msg+=
                                    "sentSid:" + sid +",no feedback in 30 seconds."+"fileName:"+ it.fileName +
                                            " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                            + " didDes:" + it.didDes;
                                LogUtil.w(TAG, msg);
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId)
                                // A preview brief timeout updates no database row; it only clears
                                // the sent records and raises a preview event with code 30003.
                                RemoteNoneTaskEventManager.notifyPreviewEvent(RemoteTaskUtil.TaskType.PREVIEW,1,RemoteTaskUtil.getPreviewKey(it.did,it.fileId),"",30003,"downloadBriefTimeoutError")
                                LogUtil.w("download-preview-execute-failed-downloadBriefTimeoutError")
                            }
                        }
                    }

                    BACKGROUND_TASK_CHECK_SAME_LAN_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "checkSameLan-msg-ack timeout. go getFile procedure. sentSid:"
                                        + sid +",no feedback in 10 seconds." + "fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)

                                // The LAN check timing out is not a failure: the sent records for
                                // this sid are dropped and the download carries on through the
                                // getFile path.
                                Tracker.checkLAN("Check_LAN_Overtime", "","", it.remoteTaskId);
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                // Both the sent task and its link package are removed before
                                // continuing, so a late acknowledgement for this sid finds nothing
                                // left to act on.
                                DalsaDexAdapter.getInstance().removeSentLinkPkgBySid(sid)
                                continueDownloadTaskWithGetFileV2(it, true)
                            }
                        }
                    }

                    BACKGROUND_TASK_START_HTTP_FILE_SERVICE_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "startHttpFileService-msg-ack timeout. go getFile procedure. sentSid:"
                                        + sid +",no feedback in 10 seconds." + "fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)
                                // Like the LAN check, a missing acknowledgement of the HTTP file
                                // service start falls back to the getFile path instead of failing
                                // the task.
                                Tracker.checkLAN("Start_LAN_Service_Overtime", "","", it.remoteTaskId);
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().removeSentLinkPkgBySid(sid)
                                continueDownloadTaskWithGetFileV2(it, true)
                            }
                        }
                    }

                }
            }

        }

    }
}
