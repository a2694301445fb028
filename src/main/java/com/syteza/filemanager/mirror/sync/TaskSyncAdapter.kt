/*
 * Runs remote file transfers and deletions for the mirror feature on behalf of other devices. Each
 * public entry point moves its work onto a background thread, then blocks on a Callable run in the
 * shared thread pool. The Callable's RemoteBool or result becomes reply messages sent through
 * DalsaDexAdapter, task and piece rows in FileIndexDBManager, counters, progress notifications and
 * tracking events. Every message that expects an answer is kept in DalsaDexAdapter under its sid,
 * and a delayed check is posted to mTaskScheduler; when it fires, the handler acts only if that
 * entry, or the URL timestamp in mLastTimeGetDownloadUrl, is still there. Interrupted downloads
 * resume by folding stored piece rows into one byte offset and dispatching the transfer again.
 */
package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import app.task.AsyncTaskScheduler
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
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.PushServiceHelper
import app.taskdb.model.FileIndex
import com.syteza.filemanager.mirror.sync.tasks.DeleteTaskCallable
import com.syteza.filemanager.mirror.sync.tasks.PreviewUploadTaskCallable
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ThreadUtils
import java.util.UUID
import java.util.concurrent.ThreadPoolExecutor
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject
import android.content.Context
import app.taskdb.model.DownloadTaskInfo
import com.syteza.filemanager.mirror.sync.tasks.PreUploadTaskCallable
import com.syteza.filemanager.mirror.sync.tasks.UploadTaskCallable
import java.util.concurrent.Future
import android.text.TextUtils
import app.account.TaskDao
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.utils.ListUtil
import java.io.File
import java.util.function.Predicate
import org.json.JSONArray
import app.account.TaskInfoDao
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.SettingUtils
import android.content.Intent
import android.net.Uri
import app.taskdb.model.LocalRecord
import com.syteza.filemanager.mirror.sync.tasks.DownloadTaskCallable
import com.syteza.filemanager.mirror.model.DeviceSummary
import com.syteza.filemanager.mirror.sync.tasks.DownloadTaskLanCallable

/**
 * Process-wide singleton. Its init block builds the thread pool, the timeout scheduler and the
 * in-memory maps on first access to the object. All later calls then share that single pool,
 * scheduler and timestamp map, whichever thread they come from.
 */
object TaskSyncAdapter {

    /**
     * Besides log lines, this tag names the pool threads ("mirror TaskSyncAdapter#1", "#2" and so
     * on). Many methods below repeat the same literal instead of TAG, so changing TAG does not
     * rename their log output.
     */
    private const val TAG = "mirror TaskSyncAdapter"
    private const val NUMBER_OF_CORES = 3
    private const val KEEP_ALIVE_TIME: Long = 5
    private const val SHUTDOWN_TIMEOUT_SECONDS = 140

    /**
     * Volatile, so a pool rebuilt by initExecutorService on one background thread is visible to
     * the others. Every method that submits work first checks isShutdown and rebuilds the pool. As
     * a result, shutdown() only lasts until the next transfer request arrives.
     */
    @Volatile
    private lateinit var executorService: ExecutorService
    /**
     * These three fields are assigned in the init block before initExecutorService runs, because
     * the pool constructor reads taskQueue and sThreadFactory. The same queue object is reused by
     * every pool that is rebuilt later.
     */
    private val KEEP_ALIVE_TIME_UNIT: TimeUnit
    private val taskQueue: BlockingQueue<Runnable>
    private val sThreadFactory: ThreadFactory

    /**
     * Every access to this map is synchronized on the map itself; it is read and changed from the
     * scheduler's task callback and from background threads.
     */
    private lateinit var mLastTimeGetDownloadUrl: HashMap<String, Long>

    /**
     * These ids are the task ids handed to mTaskScheduler.postDelayedWithData, and handleTask
     * dispatches on them. The posting code passes literal numbers (1001, 1003, 1005, 1006) rather
     * than these names, so a renumbered constant would no longer match its callers. The delays
     * used are: 1001 and 1002 after 30 s, 1003 after 120 s, 1005 after 60 s, 1006 after 30 s, and
     * 1007 and 1008 after 10 s.
     */
    private const val BACKGROUND_TASK_CHECK_PUSH_UPLOAD_MSG_ACK_TIMEOUT = 1001
    private const val BACKGROUND_TASK_CHECK_GET_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT = 1002
    private const val BACKGROUND_TASK_CHECK_GET_DOWNLOADURL_MSG_ACK_TIMEOUT = 1003
    private const val BACKGROUND_TASK_CHECK_PUSH_PREVIEW_UPLOAD_MSG_ACK_TIMEOUT = 1004
    private const val BACKGROUND_TASK_CHECK_PUSH_DELETE_MSG_ACK_TIMEOUT = 1005
    private const val BACKGROUND_TASK_CHECK_GET_PREVIEW_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT = 1006
    private const val BACKGROUND_TASK_CHECK_SAME_LAN_ACK_TIMEOUT = 1007
    private const val BACKGROUND_TASK_START_HTTP_FILE_SERVICE_ACK_TIMEOUT = 1008

    /**
     * Delayed checks posted here carry a String argument. For most ids that argument is the sid of
     * the outgoing message. For 1003 it is the remote task id of a download.
     */
    private lateinit var mTaskScheduler: AsyncTaskScheduler

    /**
     * Holds remote task ids whose download failure realDownload has already written to the
     * database, so a task with several failing pieces is failed and reported once. It is a
     * synchronized list because pieces finish on different pool callers. resetHandledTaskOutState
     * removes an id when the task is restarted; otherwise the next failure of the restarted task
     * would only be logged.
     */
    private val errorTaskHandled = Collections.synchronizedList(ArrayList<String>())


    /**
     * Order matters here: the unit, queue and factory must exist before initExecutorService, and
     * the timestamp map must exist before any scheduled 1003 check can run against it.
     */
    init {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
        taskQueue = LinkedBlockingQueue()
        sThreadFactory = object : ThreadFactory {
            // The counter starts at 1 and is never reset, so threads created by a rebuilt pool
            // keep numbering on from the previous pool's threads.
            private val mCount = AtomicInteger(1)

            override fun newThread(r: Runnable): Thread {
                return Thread(r, TAG + "#" + mCount.getAndIncrement())
            }
        }

        initExecutorService()

        mLastTimeGetDownloadUrl = HashMap()

        // Handles pushed messages whose acknowledgement did not arrive in time.
        mTaskScheduler = object : AsyncTaskScheduler("mirror TaskSyncAdapter", SHUTDOWN_TIMEOUT_SECONDS){
            // Called by the scheduler when a posted delay expires. Every branch casts arg with
            // `as?`, so a non-String argument makes that branch do nothing. Every branch except
            // 1003 first looks up the sid in DalsaDexAdapter. When a reply has already removed
            // that entry, the lookup returns null and the check is silently dropped.
            override fun handleTask(taskId: Int, arg: Any?) {
                when(taskId){
                    // Upload piece timeout, posted by realUpload 30 s after each non-last putFile.
                    // The lookup returns the piece info that realUpload stored with
                    // addSentSidTaskInfoPair. The branch then fails the whole upload task, not
                    // just the piece.
                    BACKGROUND_TASK_CHECK_PUSH_UPLOAD_MSG_ACK_TIMEOUT ->{
                        val sentSid = (arg as? String)
                        sentSid?.let{s ->
                            val sentTask = DalsaDexAdapter.getInstance().getSentTaskInfoBySid(s)
                            sentTask?.let {
                                LogUtil.w(TAG, "push-upload-msg-ack timeout. Url msg pushed, "
                                        + "sentSid:" + s +", no feedback in 30 seconds."
                                        + "partNum:" + it.index
                                        + " filePath:" + it.filePath)
                                TrackerEx.transferCommonEvent("Push_Url_Fail", "Url msg pushed,no feedback in 30 seconds."
                                        + "partNum:" + it.index
                                        + " filePath:" + it.filePath, "PUSH_UPLOAD_MSG_ACK_TIMEOUT",
                                    it.remoteTaskId, it.dlDevice, Devices.getCurrentOpDevice());
                                // The suffix and its configured file type are needed only for the
                                // tracking events below. An unknown suffix still yields whatever
                                // getFileType returns for it.
                                val suffix = FileUtils.getFileExtension(it.fileName)
                                val fileType =
                                    SuffixConfigHelper.getConfig(ContextUtil.getContext())
                                        .getFileType(suffix)
                                // A single runtime snapshot (whitelist, battery optimisation,
                                // notifications, network, push) feeds both the event and the log
                                // line. That way both describe the same moment.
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
                                // The upload cache file named after this file is removed before
                                // the task row is failed. A later retry therefore cannot pick up a
                                // partial cache from this attempt.
                                FileUtils.deleteLeFileUploadCacheFile(it.fileName)
                                val log = "upload task failed : push-upload-msg-ack timeout rmtTaskId:" + it.remoteTaskId + " fileName:" + it.fileName + " fileId:" + it.localFileId +
                                        " battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations +
                                        " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" + runtimeEnvData.networkAvailable + " push available:" + runtimeEnvData.pushAvailable
                                LogUtil.d(TAG, "||:: " +log, true)
                                LogUploadUtil.uploadLogNow()
                                // The task row is found by remote task id. If no row exists, the
                                // counters and the progress notification are skipped, but the sid
                                // cleanup below still runs.
                                val dalySql = FileIndexDBManager.getInstance(ContextUtil.getContext())
                                val task = dalySql.getTaskByRemoteId(it.remoteTaskId)
                                task?.let{ t ->
                                    t.status = 2
                                    // Failure is recorded as status 2 with result 1 plus an end
                                    // time; successful completion elsewhere in this object writes
                                    // status 2 with result 0. The same pair appears on every
                                    // failure path below that has a task row.
                                    t.result = 1
                                    t.errMsg = ContextUtil.getContext().getString(R.string.error_30s)
                                    t.endTime = System.currentTimeMillis()
                                    val values = t
                                    dalySql.taskDao.updateEntity(values)
                                    MirrorTaskCount.incrementUploadFail()
                                    RemoteTaskProgressManager.notifyTaskFinish(values)
                                }
                                // The sid is cleared from both the sent-task and sent-task-info
                                // maps, then the task's link-package cache is cleared. Nothing
                                // remains registered for this upload.
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(s);
                                DalsaDexAdapter.getInstance().removeSentTaskInfoBySid(s);
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId)

                            }
                        }
                    }
                    // Download brief timeout, armed by checkGetDownloadBriefMsgTimeout 30 s after
                    // a download request is pushed. Here the sid maps to a Task2 in the sent-task
                    // map, not to piece info.
                    BACKGROUND_TASK_CHECK_GET_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "get-download-brief-msg-ack timeout. download file request msg pushed,"
                                        + "sentSid:" + sid +",no feedback in 30 seconds."+"fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)
                                val suffix = FileUtils.getFileExtension(it.fileName)
                                val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(suffix)
                                // The remote device may be unknown. In that case reportDeviceType
                                // is passed as null to both events.
                                val remoteDeviceInfo = RemoteModel.getDeviceInfo(it.did)

                                var msg = "get-download-brief-msg-ack timeout. download file request msg pushed,"
                                msg += "sentSid:" + sid +",no feedback in 30 seconds."+"fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did +
                                        " didDes:" + it.didDes;
                                // The same message is reported twice, once as an "Ask_Remote"
                                // event and once as "eDownload". The second carries the remote
                                // device id and the "public" channel.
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
                                val task = dalySql.getTaskByRemoteId(it.remoteTaskId)
                                // Unlike the upload branch, network and push availability in this
                                // log line are read live from Networks and PushHelper. The runtime
                                // snapshot is not used for them.
                                val errMsg = "download task failed : get-download-brief-msg-ack timeout rmtTaskId:" +
                                        it.remoteTaskId + " fileName:" + it.fileName + " fileId:" + it.fileId + "  battery no limit:" + runtimeEnvData.isIgnoringBatteryOptimizations +
                                        " tempWhiteList available:" + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable + " NetworkAvailable:" +
                                        Networks.isNetworkAvailable(ContextUtil.getContext()) + " push available:" + PushHelper.isPushAvailable()
                                LogUtil.d(TAG, "||:: " +errMsg, true)
                                LogUploadUtil.uploadLogNow()
                                // The failure text is the brief-timeout string resource, which
                                // lets the UI distinguish this case from the 30 s upload timeout.
                                task?.let{
                                    it.status = 2
                                    it.result = 1
                                    it.errMsg = ContextUtil.getContext().getString(R.string.error_30s_get_brief_downloadinfo_timeout)
                                    it.endTime = System.currentTimeMillis()
                                    val values = it;
                                    dalySql.taskDao.updateEntity(values);
                                    MirrorTaskCount.incrementDownloadFail()
                                    RemoteTaskProgressManager.notifyTaskFinish(values)
                                }

                                // Only the sent-task map entry and the link cache are cleared
                                // here. No piece info was stored for this kind of request.
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId);
                            }
                        }
                    }
                    // Download URL timeout. execDownloadTask and prepareDownloadTask post it with
                    // GET_DOWNLOAD_URL_TIMEOUT whenever they store a timestamp for the task. The
                    // decision rests on that timestamp, not on the posting time.
                    BACKGROUND_TASK_CHECK_GET_DOWNLOADURL_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            val dalySql = FileIndexDBManager.getInstance(ContextUtil.getContext())
                            // Here the scheduled argument is looked up as a remote task id, while
                            // the other branches treat it as a sent-message sid used with
                            // DalsaDexAdapter.
                            val task = dalySql.getTaskByRemoteId(it)
                            task?.let{
                                // A task that already reached status 2 needs no watch. Its
                                // timestamp is dropped and `return` leaves handleTask entirely.
                                if(it.status == 2){
                                    synchronized(mLastTimeGetDownloadUrl) { mLastTimeGetDownloadUrl.remove(sid) }
                                    return
                                }
                                // A missing entry means the last part has arrived, so the check
                                // does nothing. Otherwise it fires only when 120 s have passed
                                // since the newest timestamp. Example: the URL for part 1 arrives
                                // at t=0 s and a check is posted for 120 s. The URL for part 2
                                // arrives at 50 s, which moves the timestamp to 50 s and posts a
                                // check for 170 s. At 120 s only 70 s have elapsed, so nothing
                                // happens; at 170 s exactly 120 s have elapsed and the task fails.
                                synchronized(mLastTimeGetDownloadUrl) { mLastTimeGetDownloadUrl.get(sid) }?.let{ lastTime ->
                                    if(lastTime != 0L) {
                                        if((System.currentTimeMillis() - lastTime) >= 120 * 1000){
                                            LogUtil.w(TAG, "get-downloadurl-msg-ack timeout. download url not get in 120 seconds."+"fileName:"+ it.fileName +
                                                    " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did + " didDes:" + it.didDes)
                                            val suffix = FileUtils.getFileExtension(it.fileName)
                                            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(suffix)
                                            val remoteDeviceInfo = RemoteModel.getDeviceInfo(it.did)
                                            var msg = "get-downloadurl-msg-ack timeout. download url not get in 120 seconds."
                                            msg += "fileName:"+ it.fileName +
                                                    " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did +
                                                    " didDes:" + it.didDes;

                                            // "Wait_Url_Overtime" is reported with an empty
                                            // success flag first. It is then repeated as a failed
                                            // "eDownload" event together with the runtime
                                            // snapshot.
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
                                            LogUploadUtil.uploadLogNow()

                                            // The task id is marked as overtime before its row is
                                            // failed, so DalsaDexAdapter can tell it apart from
                                            // tasks still waiting.
                                            DalsaDexAdapter.getInstance().addOvertimeTaskId(it.remoteTaskId);

                                            // `values` holds the TaskDao here, not an entity. The
                                            // Task2 is mutated in place and then written with
                                            // updateEntity.
                                            val values = dalySql.taskDao
                                            it.status = 2
                                            it.result = 1
                                            it.errMsg = ContextUtil.getContext().getString(R.string.error_120s)
                                            it.endTime = System.currentTimeMillis()
                                            values.updateEntity(it)
                                            // Visible tasks update the failure counter and
                                            // progress listeners. Invisible ones come from preview
                                            // requests: instead of counting a failure, the preview
                                            // listener keyed by device and file id gets result 1
                                            // with code 30003.
                                            if(!it.isInvisibleTask){//非预览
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

                    // Delete timeout, posted by manuInitDelete 60 s after each removeFile request.
                    // The Task2 under the sid only carries the remote task id and device id that
                    // manuInitDelete set.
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
                                        " fileId:"+ it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did +
                                        " didDes:" + it.didDes;
                                // The list of files stored for this delete request is taken out of
                                // deletingTaskInfoMap before it is reported. The outcome is
                                // therefore reported at most once, even if another path looks for
                                // it later.
                                val remoteTaskInfo = DalsaDexAdapter.deletingTaskInfoMap.get(it.remoteTaskId)
                                remoteTaskInfo?.let{array ->
                                    DalsaDexAdapter.deletingTaskInfoMap.remove(it.remoteTaskId)
                                    // An empty list sends no event at all. Otherwise the deletion
                                    // listener gets code 20001 with the whole list, and one "F"
                                    // result event is tracked per file.
                                    if(array.size > 0){
                                        RemoteNoneTaskEventManager.notifyDeletionEvent(RemoteTaskUtil.TaskType.DELETE, 0, it.remoteTaskId, array, 20001, "delete wait timeout")
                                        // Every list in deletingTaskInfoMap came from one device
                                        // group in manuInitDelete, so the first entry's device
                                        // stands for all the files.
                                        val remoteDeviceInfo =
                                            RemoteModel.getDeviceInfo(array.get(0).did)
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

                    // Preview brief timeout, posted by manualInitDownloadPreviewTask 30 s after
                    // its getFile request. The preview task row is left untouched; only the
                    // preview listener receives result 1 with code 30003.
                    BACKGROUND_TASK_CHECK_GET_PREVIEW_DOWNLOAD_BRIEF_MSG_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                var msg = "get-download-preview-brief-msg-ack timeout. download file request msg pushed,"
                                msg+=
                                    "sentSid:" + sid +",no feedback in 30 seconds."+"fileName:"+ it.fileName +
                                            " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did +
                                            " didDes:" + it.didDes;
                                LogUtil.w(TAG, msg);
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().cleanTaskAndLinkPkgCache(it.remoteTaskId)
                                RemoteNoneTaskEventManager.notifyPreviewEvent(RemoteTaskUtil.TaskType.PREVIEW,1,RemoteTaskUtil.getPreviewKey(it.did,it.fileId),"",30003,"downloadBriefTimeoutError")
                                LogUtil.w("download-preview-execute-failed-downloadBriefTimeoutError")
                            }
                        }
                    }

                    // LAN check timeout, armed by checkSameLanMsgTimeout for 10 s. The transfer is
                    // not failed. The sid is dropped from both sent maps and the download
                    // continues through the getFileV2 route with auto = true, which skips the
                    // manual-restart counters.
                    BACKGROUND_TASK_CHECK_SAME_LAN_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "checkSameLan-msg-ack timeout. go getFile procedure. sentSid:"
                                        + sid +",no feedback in 10 seconds." + "fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)

                                // Only an error event is tracked here. Failure counters and the
                                // task row are left for the getFileV2 path to update.
                                Tracker.trackError("Check_LAN_Overtime", "","", it.remoteTaskId);
                                DalsaDexAdapter.getInstance().removeSentTaskBySid(sid)
                                DalsaDexAdapter.getInstance().removeSentLinkPkgBySid(sid)
                                continueDownloadTaskWithGetFileV2(it, true)
                            }
                        }
                    }

                    // HTTP file service timeout, armed by checkStartHttpFileServiceMsgTimeout for
                    // 10 s. It falls back exactly like the LAN check above.
                    BACKGROUND_TASK_START_HTTP_FILE_SERVICE_ACK_TIMEOUT ->{
                        val sid = arg as? String
                        sid?.let{
                            DalsaDexAdapter.getInstance().getSentTaskBySid(it)?.let{
                                LogUtil.w(TAG, "startHttpFileService-msg-ack timeout. go getFile procedure. sentSid:"
                                        + sid +",no feedback in 10 seconds." + "fileName:"+ it.fileName +
                                        " fileId:"+it.fileId + " remoteTaskId:" + it.remoteTaskId + " did:" + it.did
                                        + " didDes:" + it.didDes)
                                Tracker.trackError("Start_LAN_Service_Overtime", "","", it.remoteTaskId);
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

    //收到url后的更新超时
    private const val GET_DOWNLOAD_URL_TIMEOUT = 2 * 60 * 1000L

    /**
     * Format used by generateRequestTag: first the client string, then the piece number, joined by
     * "@".
     */
    private const val REQUEST_TAG_FORMAT: String = "%s@%s"

    /**
     * Core size 3, maximum 6, 5 s keep-alive. With an unbounded LinkedBlockingQueue, a
     * ThreadPoolExecutor never grows past its core size, so at most three callables run at once
     * and the rest wait in the queue. Callers block on future.get(), so each waiting callable also
     * holds its calling background thread.
     */
    private fun initExecutorService() {
        executorService = ThreadPoolExecutor(3, 6, 5L, KEEP_ALIVE_TIME_UNIT, taskQueue, sThreadFactory)
    }

    /**
     * Clears every marker that makes realDownload give up silently: the handled-error record, the
     * cancelled id and the overtime id. Call it before restarting a task; otherwise the restarted
     * task's failures are ignored or only logged.
     */
    fun resetHandledTaskOutState(remoteTaskId: String) {
        removeHandledErrTask(remoteTaskId)
        DalsaDexAdapter.getInstance().removeCancelledTaskId(remoteTaskId)
        DalsaDexAdapter.getInstance().removeOvertimeTaskId(remoteTaskId)
    }

    private fun removeHandledErrTask(remoteTaskId: String) {
        errorTaskHandled.remove(remoteTaskId)
    }

    /**
     * An empty id list returns at once, without a wake-lock check or a reply. Otherwise the
     * wake-lock check starts on the caller's thread, and the DeleteTaskCallable is queued from a
     * background thread.
     */
    fun addDeleteTask(sid: String, fileIdList: ArrayList<Int>, remoteTaskId: String, did: String, opDevice: String?) {
        if (fileIdList.size > 0) {
            WakeLockManager.startWakeLockCheck()
            LogUtil.d(TAG, "addDeleteTask before thread start remoteTaskId:$remoteTaskId", true)
            ThreadUtils.runOnBackground {
                LogUtil.d(TAG, "addDeleteTask thread start remoteTaskId:$remoteTaskId, threadId:${Thread.currentThread()}", true)
                // The pool may have been shut down by shutdown(). It is rebuilt here so the delete
                // is not rejected.
                if (executorService.isShutdown) {
                    initExecutorService()
                }
                try {
                    // The temporary idle whitelist is requested before queuing, so the delete can
                    // proceed while the device idles.
                    PushServiceHelper.tryAddTempIdleWhiteList()
                    executorService.execute(
                        DeleteTaskCallable(
                            ContextUtil.getContext(),
                            sid,
                            fileIdList,
                            remoteTaskId,
                            did,
                            opDevice
                        )
                    )
                } catch (e: Exception) {
                    // execute throws if the pool rejects the callable. The received request for
                    // this sid is then dropped and only logged; no reply is sent from here.
                    DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(sid)
                    AppLogger.e(TAG, "execute addDeleteTask error:$e RemoteTaskId:$remoteTaskId")
                }
            }
        }
    }

    /**
     * JSONObject.put can throw JSONException while the not-found reply is being built; that is the
     * only reason for the throws clause.
     */
    @Throws(JSONException::class)
    fun addPreviewUploadTask(
        localFileId: Long,
        remoteTaskId: String,
        type: RemoteTaskUtil.TaskType,
        sid: String,
        did: String,
        dlDevice: String?
    ) {
        // The local file id from the remote request is resolved against the local file index. A
        // miss takes the error branch below, which replies with code 3002.
        val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(localFileId)
        if (fileIndex != null) {
            WakeLockManager.startWakeLockCheck()
            // uploadType 2 and an empty URL are fixed values for preview uploads. `fileName!!`
            // throws if the indexed row has no name, and that exception escapes to the caller
            // before any background work starts.
            val uploadTaskInfo = FileIndexUploadTaskInfo(
                localFileId = fileIndex.id,
                filePath = fileIndex.filePath,
                fileName = fileIndex.fileName!!,
                modifyTime = fileIndex.modifiedTimeMillis,
                remoteTaskId = remoteTaskId,
                uploadType = 2,
                url = "",
                taskType = type,
                sid = sid,
                did = did,
                userId = LsfWrapper.getUserId().toLong(),
                dlDevice = dlDevice
            )

            LogUtil.d(TAG, "addPreviewTask before thread start remoteTaskId:$remoteTaskId", true)
            ThreadUtils.runOnBackground {
                LogUtil.d(TAG, "addPreviewTask thread start remoteTaskId:$remoteTaskId, threadId:${Thread.currentThread()}", true)
                uploadPreview(uploadTaskInfo, fileIndex)
            }
        } else {
            LogUtil.w(TAG, "Get_LocalFile_Preview File not found in local database. remoteLocalFileId:$localFileId")
            // Because the preview cannot start, the requester receives a putFileRet with result
            // false and code 3002, addressed to its device id. No sent-map entry or timer is
            // registered for it.
            DalsaDexAdapter.getInstance().sendMsg(DalsaDex(sid, 2, DalsaDex.BizContent("superFile", "putFileRet", JSONObject().apply {
                put("taskId", remoteTaskId)
                put("result", false)
                put("errorCode", "3002")
                put("errorMsg", "addPreviewTask File not found in local database")
            }), to = DalsaDex.Source(did, "")))
            // The file no longer exists locally, so drop its remote index entry as well
            ThreadUtils.runOnBackground {
                try {
                    RemoteModel.removeFileIndex(ArrayList<String>().apply { add(localFileId.toString()) })
                } catch (e: Exception) {
                    LogUtil.d(TAG, "addPreviewUploadTask fileIndex localFileId:$localFileId is not exist in local. delete current remote id failed", true)
                }
            }
        }
    }

    /**
     * Runs on the background thread created by addPreviewUploadTask and blocks there until the
     * PreviewUploadTaskCallable finishes. Unlike upload, the whole file is sent as a single part,
     * with offset 0 and partNum 1.
     */
    private fun uploadPreview(uploadTaskInfo: FileIndexUploadTaskInfo, fileIndex: FileIndex) {
        LogUtil.d(TAG, "execute uploadPreview function", true)
        if (executorService.isShutdown) {
            initExecutorService()
        }
        try {
            PushServiceHelper.tryAddTempIdleWhiteList()
            // The start time is stored before submission; removeTaskStartTime reads and removes it
            // on success to compute the speed. On failure the entry stays in place.
            DalsaDexAdapter.getInstance().markTaskStartTime(uploadTaskInfo.remoteTaskId)
            val future = executorService.submit(PreviewUploadTaskCallable(ContextUtil.getContext(), uploadTaskInfo, fileIndex))
            val bool = future.get() as RemoteBool

            LogUtil.d(TAG, "uploadPreview sync complete. bool.success:${bool.success} bool.data:${bool.getData()?.toString()} bool.errcode:${bool.errMsg}")
            // On success the response data supplies downloadUrl and fileSize through optString and
            // optLong. Missing keys therefore become "" and 0 rather than exceptions.
            if (bool.success) {
                // Null data sends nothing and skips the wake-lock release. The finally block still
                // drops the received request.
                bool.getData()?.run {
                    val downloadUrl = optString("downloadUrl")
                    val fileSize = optLong("fileSize")
                    LogUtil.d(TAG, "uploadPreview upload the preview file:${uploadTaskInfo.fileName} success. uploadedPieceSize:$fileSize downloadUrl: $downloadUrl ")
                    // The putFile message gets a fresh random sid. apply registers it with
                    // addSentSidLinkPkgPair before sendMsg sees it, so the link-package entry
                    // exists before any reply can arrive.
                    DalsaDexAdapter.getInstance().sendMsg(DalsaDex(
                        UUID.randomUUID().toString(),
                        2,
                        DalsaDex.BizContent("superFile", "putFile", JSONObject().apply {
                            put("taskId", uploadTaskInfo.remoteTaskId)
                            put("downloadUrl", downloadUrl)
                            put("offsetInTotal", 0)
                            put("size", fileSize)
                            put("partNum", 1)
                        }),
                        to = DalsaDex.Source(uploadTaskInfo.did, "")
                    ).apply {
                        DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, this)
                    })

                    DalsaDexAdapter.getInstance().removeTaskStartTime(uploadTaskInfo.remoteTaskId)?.let { startTime ->
                        val totalTransferTime = System.currentTimeMillis() - startTime
                        // Speed is in KB/s and is rounded to two decimals only in the log text.
                        // Example: fileSize 2,097,152 bytes in 1,600 ms gives 2048 KB / 1.6 s =
                        // 1280 KB/s.
                        val speed = fileSize / 1024.0f / (totalTransferTime / 1000f)
                        LogUtil.d(TAG, "uploaded the preview file" +
                                "fileSize:$fileSize, costs:$totalTransferTime, average speed:${(100 * speed).roundToInt() / 100f}KB/s, remoteTaskId:${uploadTaskInfo.remoteTaskId}", true)
                    }
                    // After a successful send, the generated preview upload file for this device,
                    // file id and modify time is deleted. A later preview request for the same
                    // version therefore has to generate it again.
                    RemoteTaskUtil.deletePreviewUploadFile(uploadTaskInfo.did, uploadTaskInfo.localFileId.toString(), uploadTaskInfo.modifyTime)
                    WakeLockManager.postWakeLockCheck()
                }
            } else {
                // A failed callable is answered with a putFileRet that carries the callable's own
                // code and message, under a new random sid.
                DalsaDexAdapter.getInstance().sendMsg(DalsaDex(UUID.randomUUID().toString(), 2, DalsaDex.BizContent("superFile", "putFileRet", JSONObject().apply {
                    put("taskId", uploadTaskInfo.remoteTaskId)
                    put("result", false)
                    put("errorCode", bool.code)
                    put("errorMsg", bool.errMsg)
                }), to = DalsaDex.Source(uploadTaskInfo.did, "")))
            }
        } catch (e: Exception) {
            // An exception from the callable or from future.get is only logged. The requester gets
            // no reply from this path.
            AppLogger.e(TAG, "execute TaskCallable concurrent thread error$e RemoteTaskId:${uploadTaskInfo.remoteTaskId}")
        } finally {
            // Runs on every path, including success, so the received request for this sid is
            // always released once the preview attempt ends.
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(uploadTaskInfo.sid)
        }
    }

    /**
     * Entry point for a remote upload request. fileOffset is the number of bytes the requester
     * already has. firstTrigger decides whether upload sends the size acknowledgement and records
     * the start time.
     */
    fun addUploadTask(context: Context, id: Long, remoteTaskId: String,
              type:RemoteTaskUtil.TaskType,  sid:String, did:String, dlDevice:String?,
                      fileOffset: Long, firstTrigger :Boolean) {
        // The runtime snapshot is taken on the caller's thread. It is reused by the background log
        // line, so that line shows the state at request time.
        val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()

        //根据fileId读取文件
        val fi = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(id)
        if (fi != null) {
            WakeLockManager.startWakeLockCheck()
            // Positional arguments: file id, path, name, modify time, remote task id, uploadType
            // 2, empty URL, task type and sid; the rest are named. firstTrigger is not a
            // constructor parameter, so it is set after construction.
            val fileIndex = FileIndexUploadTaskInfo(fi.id, fi.filePath, fi.fileName!!,
                fi.modifiedTimeMillis, remoteTaskId, 2,  "", type,
                sid, did, userId = LsfWrapper.getUserId().toLong(), dlDevice = dlDevice, fileOffset = fileOffset)
            fileIndex.firstTrigger = firstTrigger
            // register status monitor
            RemoteTaskProgressManager.registerListenerToTaskMsgCenter(type)
            LogUtil.d("mirror TaskSyncAdapter", "addUploadTask before thread start remoteTaskId:" + remoteTaskId, true)
            ThreadUtils.runOnBackground { // 真正代码逻辑
                LogUtil.d("mirror TaskSyncAdapter", "||:: addUploadTask start rmtTaskId:" + remoteTaskId +
                        " fileName:" + fi.fileName  + " fileId:" + fi.fileId + " \n battery no limit:"
                        + runtimeEnvData.isIgnoringBatteryOptimizations + " tempWhiteList available:"
                        + runtimeEnvData.isAddTempIdleWhiteListServiceAvailable
                        + " NetworkAvailable:" + runtimeEnvData.networkAvailable
                        + " push available:" + runtimeEnvData.pushAvailable
                        + "threadId:" + Thread.currentThread(), true)

                // upload blocks this background thread until the pre-upload step and the first
                // realUpload call have both finished.
                TaskSyncAdapter.upload(context, fileIndex) // 执行业务代码
            }
        } else {
            // Missing local file: the received request is released first. The branch then tracks
            // the miss, replies with a putFileRet using code 3000, fails any matching task row,
            // and removes the stale id from the remote index.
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

            // `null.toString()` produces the text "null", so the size and file-type fields of this
            // event carry that string.
            TrackerEx.fileTransferEvent("eUpload", RemoteBool.codeToMsg(3000),
                "3000", "F", "", null.toString(), null, null.toString(),
                remoteTaskId, dlDevice, Devices.getCurrentOpDevice(), to = did)

            FileUtils.deleteLeFileUploadCacheFile(null)
            DalsaDexAdapter.getInstance().sendMsg(DalsaDex(UUID.randomUUID().toString(), 2,
                DalsaDex.BizContent("superFile", "putFileRet",
                JSONObject().also {
                    it.put("taskId", remoteTaskId)
                    it.put("result", false)
                    it.put("errorCode", "3000")
                    it.put("errorMsg", RemoteBool.codeToMsg(3000))
                }
            ), to = DalsaDex.Source(did, ""))
            )
            // A row exists only if the task was created earlier under this remote id. Without one,
            // the counters and the finish notification are skipped.
            val dbManager = FileIndexDBManager.getInstance(ContextUtil.getContext())

            val task = dbManager.getTaskByRemoteId(remoteTaskId)
            if (task != null) {

                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                task.status = 2
                task.result = 1
                task.endTime = System.currentTimeMillis()
                task.errMsg = RemoteBool.codeToMsg(3000)
                taskDao.updateEntity(task)
                MirrorTaskCount.incrementUploadFail()

                RemoteTaskProgressManager.notifyTaskFinish(task)
            }
            // The remote index no longer matches the local database, so the id is removed in the
            // background. A failure is only logged, because the reply has already been sent.
            ThreadUtils.runOnBackground {
                try {
                    RemoteModel.removeFileIndex(arrayListOf(id.toString()))
                } catch (e: Exception) {
                    LogUtil.d("mirror TaskSyncAdapter", "fileIndex localFileId:" + id + " is not exist in local. delete current remote id failed", true)
                }
            }
        }
    }

    /**
     * Runs the pre-upload task, sends the result back over the link, updates the
     * task record and reports the outcome, falling back to a failure report on error.
     */
    private fun upload(context: Context, uploadTaskInfo: FileIndexUploadTaskInfo) {
        LogUtil.d(TAG, "||:: execute upload function", true)
        if (executorService.isShutdown) {
            initExecutorService()
        }
        // submit sits outside the try. If the pool rejects the callable, the exception goes to the
        // background runnable rather than to the failure handling below.
        val future = executorService.submit(PreUploadTaskCallable(context, uploadTaskInfo))
        try {
            val result = future.get()
            LogUtil.d(TAG, "result $result")
            // resultCode 0 means the pre-upload step produced piece info for the first piece to
            // send. Any other code is reported back to the requester as the acknowledgement
            // failure.
            if (result.resultCode == 0) {
                PushServiceHelper.tryAddTempIdleWhiteList()

                // A zero result without piece info returns silently. No acknowledgement is sent
                // and the received request is not released.
                val taskInfo = result.taskInfo ?: return
                // Only the first trigger of a task records the start time and sends the type-10
                // acknowledgement with size and part count. Later triggers go straight to
                // realUpload.
                if (uploadTaskInfo.firstTrigger) {
                    DalsaDexAdapter.getInstance().markTaskStartTime(result.taskInfo!!.remoteTaskId)
                    // fileOffset大于零时，告知客户端实际上传的文件大小和分片数
                    val fileOffset = uploadTaskInfo.fileOffset
                    // With a non-zero offset the requester already has part of the file, so the
                    // acknowledgement reports the remainder. Example: totalSize 100 MB, fileOffset
                    // 40 MB and 7 pieces give size 60 MB and partCount 6.
                    if (fileOffset > 0) {
                        DalsaDexAdapter.getInstance()
                            .sendMsg(
                                DalsaDex(
                                    uploadTaskInfo.sid,
                                    10,
                                    DalsaDex.AckContent(true, "", "", JSONObject().apply {
                                        put("size", taskInfo.totalSize - uploadTaskInfo.fileOffset)
                                        put("partCount", taskInfo.totalPieceCount - 1)
                                    })
                                )
                            )
                    } else {
                        DalsaDexAdapter.getInstance()
                            .sendMsg(
                                DalsaDex(
                                    uploadTaskInfo.sid, 10,
                                    DalsaDex.AckContent(true, "", "", JSONObject().apply {
                                        put("size", taskInfo.totalSize)
                                        put("partCount", taskInfo.totalPieceCount)
                                    })
                                )
                            )
                    }
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    LogUtil.d(
                        TAG, """||:: sendMsg upload confirm remoteTaskId:${
                            result.taskInfo!!.remoteTaskId
                        } sid:${uploadTaskInfo.sid} filename:${taskInfo.fileName} size:${taskInfo.totalSize} partCount:${taskInfo.totalPieceCount}
 battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}""",
                        true
                    )
                }
                LogUtil.d(TAG, "realStartUpload")
                // realUpload sends exactly the piece it is given. Here that is the first piece
                // described by the pre-upload result.
                realUpload(result.taskInfo!!)
            } else {
                // The received request is released before the cancellation check. A cancelled task
                // still frees it, but gets no reply.
                DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(uploadTaskInfo.sid)
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(uploadTaskInfo.remoteTaskId)) {
                    return
                }
                // The acknowledgement goes back under the original request sid as type 10, with
                // success false and the numeric result code as text.
                DalsaDexAdapter.getInstance()
                    .sendMsg(
                        DalsaDex(
                            uploadTaskInfo.sid, 10,
                            DalsaDex.AckContent(false, result.resultCode.toString(), result.resultMsg, null)
                        )
                    )

                // The local file row is reread only for tracking. If it has vanished, the size and
                // type fields become the text "null" and the cache file name passed on is null.
                val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .getFileIndexById(uploadTaskInfo.localFileId)

                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                LogUtil.d(
                    TAG, """||:: upload task failed : remoteTaskId:${uploadTaskInfo.remoteTaskId} sid:${uploadTaskInfo.sid} filename:${uploadTaskInfo.fileName} battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}""", true)
                // 更新任务的状态
                FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(uploadTaskInfo.remoteTaskId)
                    ?.apply {
                        val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao

                        this.status = 2
                        this.result = 1
                        this.endTime = System.currentTimeMillis()
                        this.errMsg = RemoteBool.codeToMsg(result.resultCode)
                        taskDao.updateEntity(this)
                        MirrorTaskCount.incrementUploadFail()
                        RemoteTaskProgressManager.notifyTaskFinish(this)
                    }
                TrackerEx.startUploadRuntimeEnvEvent(
                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                    if (runtimeEnvData.notificationEnable) "T" else "F",
                    uploadTaskInfo.remoteTaskId,
                    if (runtimeEnvData.networkAvailable) "T" else "F",
                    if (runtimeEnvData.pushAvailable) "T" else "F"
                )
                TrackerEx.fileTransferEvent(
                    "eUpload",
                    result.resultMsg,
                    result.resultCode.toString(), "F", "",
                    fileIndex?.fileSize.toString(), fileIndex?.fileSuffix, fileIndex?.fileType.toString(), uploadTaskInfo.remoteTaskId, uploadTaskInfo.dlDevice,
                    Devices.getCurrentOpDevice(), to = uploadTaskInfo.did,
                )
                // The upload cache is removed after the failure has been recorded and tracked,
                // then the log is uploaded at once.
                FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
                LogUploadUtil.uploadLogNow()
            }
        } catch (e: Exception) {
            // 表示捕获到了上述代码的异常，直接向最客户端回复检查失败消息
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(uploadTaskInfo.sid)
            AppLogger.e(
                TAG, "execute PreUploadTaskCallable exception:${e.stackTraceToString()}"
            )
            // The cancellation check comes after the error log. A cancelled task then gets neither
            // an acknowledgement nor tracking, and in this exception path the task row is left as
            // it was.
            if (DalsaDexAdapter.getInstance().checkTaskCancelled(uploadTaskInfo.remoteTaskId)) {
                return
            }
            // The exception message fills both the code and message fields of the failed
            // acknowledgement, because no numeric code exists here.
            DalsaDexAdapter.getInstance()
                .sendMsg(
                    DalsaDex(
                        uploadTaskInfo.sid, 10,
                        DalsaDex.AckContent(
                            false, "PreUploadTaskCallable exception:${e.message}",
                            "PreUploadTaskCallable exception:${e.message}", null
                        )
                    )
                )
            val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getFileIndexById(uploadTaskInfo.localFileId)
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            LogUtil.d(
                TAG, "||:: upload task failed : remoteTaskId:${uploadTaskInfo.remoteTaskId} " +
                        "sid:${uploadTaskInfo.sid} filename:${uploadTaskInfo.fileName}" +
                        " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                        "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                        "NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}", true
            )
            TrackerEx.startUploadRuntimeEnvEvent(
                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                if (runtimeEnvData.notificationEnable) "T" else "F",
                uploadTaskInfo.remoteTaskId,
                if (runtimeEnvData.networkAvailable) "T" else "F",
                if (runtimeEnvData.pushAvailable) "T" else "F"
            )
            TrackerEx.fileTransferEvent(
                "eUpload",
                "PreUploadTaskCallable exception:${e.message}",
                "PreUploadTaskCallable exception:${e.message}", "F", "",
                fileIndex?.fileSize.toString(), fileIndex?.fileSuffix, fileIndex?.fileType.toString(), uploadTaskInfo.remoteTaskId, uploadTaskInfo.dlDevice,
                Devices.getCurrentOpDevice(), to = uploadTaskInfo.did,
            )
            FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
            LogUploadUtil.uploadLogNow()
        }
    }

    /**
     * Uploads the single piece described by taskInfo and sends its download URL to the requester.
     * isRetry suppresses the start event, so the event fires only once per task.
     */
    private fun realUpload(taskInfo: DownloadTaskInfo, isRetry: Boolean = false) {
        LogUtil.d("mirror TaskSyncAdapter","execute realUpload function", true)
        if (executorService.isShutdown) {
            initExecutorService()
        }
        // Only the first attempt at piece 1 reports "sUpload". Retries and later pieces would
        // otherwise report a new start for the same task.
        if (!isRetry && taskInfo.index == 1) {
            val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val fileIndex = dbMgr.getFileIndexById(taskInfo.localFileId)
            TrackerEx.startUploadEvent(
                "sUpload", fileIndex?.fileSize.toString(), fileIndex?.fileSuffix,
                fileIndex?.fileType.toString(), taskInfo.remoteTaskId, taskInfo.dlDevice,
                Devices.getCurrentOpDevice(), null, taskInfo.did
            )

            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            LogUtil.d("mirror TaskSyncAdapter", "||:: sUpload " +
                "runtime_env_status battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                "NetworkAvailable:${runtimeEnvData.networkAvailable} " +
                "notificationEnable:${runtimeEnvData.notificationEnable} " +
                "push available:${runtimeEnvData.pushAvailable}", true
            )
        }

        try {
            // The calling background thread waits here until the piece has been uploaded or has
            // failed.
            val future: Future<RemoteBool> = executorService.submit(
                UploadTaskCallable(ContextUtil.getContext(), taskInfo)
            )
            val bool: RemoteBool
            bool = future.get()

            LogUtil.d("mirror TaskSyncAdapter","||:: sync execute complete. " +
                    "bool.success:${bool.success} " +
                    "bool.data:${bool.getData()?.toString()} " +
                    "bool.errcode:${bool.errMsg}")
            if (bool.success) {
                // Success without response data ends quietly. No message, timer or row update
                // follows.
                val data = bool.getData() ?: return
                val downloadUrl = data.optString("downloadUrl")
                val uploadedPieceSize = data.optLong("fileSize")
                LogUtil.d("mirror TaskSyncAdapter","||:: upload the ${taskInfo.index}th piece success. "
                        + "uploadedPieceSize:$uploadedPieceSize "
                        + "currentPieceSize:${taskInfo.pieceSize} "
                        + "downloadUrl: $downloadUrl ")
                // Each piece message gets its own random sid, which keys the sent maps and the
                // 1001 timeout for that piece.
                val sid = UUID.randomUUID().toString()
                val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
                val task = dbMgr.getTaskByRemoteId(taskInfo.remoteTaskId)
                // Non-last pieces store their piece info under the sid for the 1001 handler to
                // read. The last piece has no such entry and no timer; its sid is kept in
                // lastPieceUploadedSidTaskPair instead.
                if (taskInfo.index != taskInfo.totalPieceCount) {
                    DalsaDexAdapter.getInstance().addSentSidTaskInfoPair(sid, taskInfo)
                }

                val obj = JSONObject()
                obj.put("taskId", taskInfo.remoteTaskId)
                obj.put("downloadUrl", downloadUrl)
                // offsetInTotal is the piece's start byte within the file and size is the planned
                // pieceSize, not the uploaded size from the response.
                obj.put("offsetInTotal", taskInfo.start)
                obj.put("size", taskInfo.pieceSize)
                obj.put("partNum", taskInfo.index)
                val pkg = DalsaDex(
                    sid,
                    2.toByte(),
                    DalsaDex.BizContent("superFile", "putFile", obj),
                    to = DalsaDex.Source(taskInfo.did, "")
                )
                // The package is registered before sending, so the link-package entry exists
                // before any reply can arrive for this sid.
                DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, pkg)
                DalsaDexAdapter.getInstance().sendMsg(pkg)
                if (taskInfo.index != taskInfo.totalPieceCount) {
                    mTaskScheduler.postDelayedWithData(
                        1001,
                        sid,
                        30000L
                    )
                }
                // The ordinal text is used only in log lines.
                val order = when (taskInfo.index) {
                    1 -> "1st"
                    2 -> "2nd"
                    3 -> "3rd"
                    else -> "${taskInfo.index}th"
                }

                LogUtil.d(
                    "mirror TaskSyncAdapter",
                    "||:: uploaded the $order piece of total ${taskInfo.totalPieceCount}.fileSize:$uploadedPieceSize, fileName:${taskInfo.fileName}, sendmsg sid:$sid remoteTaskId:${taskInfo.remoteTaskId}",
                    true
                )

                //well, all the pieces uploaded successfully
                if (taskInfo.index == taskInfo.totalPieceCount) {
                    // The stored start time is removed here. Without one, averageSpeed stays 0.
                    // Example: totalSize 52,428,800 bytes uploaded in 20,000 ms gives 51,200 KB /
                    // 20 s = 2560 KB/s.
                    val startTime =
                        DalsaDexAdapter.getInstance().removeTaskStartTime(taskInfo.remoteTaskId)
                    var averageSpeed = 0.0f
                    if (startTime != null) {
                        val costs = System.currentTimeMillis() - startTime
                        averageSpeed = (taskInfo.totalSize.toFloat() / 1024 / (costs / 1000f))
                        // Rounds to two decimals: 1234.5678 × 100 = 123456.78, roundToInt gives
                        // 123457, divided by 100 gives 1234.57.
                        averageSpeed = (averageSpeed * 100).roundToInt() / 100f
                        LogUtil.d(
                            "mirror TaskSyncAdapter",
                            "||:: uploaded success the $order piece of total " +
                                    "${taskInfo.totalPieceCount}.pieceSize:$uploadedPieceSize, " +
                                    "fileSize:${taskInfo.totalSize}, costs:$costs, " +
                                    "average speed:$averageSpeed" +
                                    "KB/s, remoteTaskId:${taskInfo.remoteTaskId}", true
                        )
                    }
                    // The success counter and the release of the original request happen even when
                    // no task row exists for the remote id.
                    MirrorTaskCount.incrementUploadSuccess()
                    DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(taskInfo.sid)
                    val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getFileIndexById(taskInfo.localFileId)

                    // The row fetched before the message was sent is marked status 2 with result 0
                    // and the computed speed.
                    task?.let {
                        val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        val taskDao = dbMgr.taskDao
                        it.status = 2
                        it.result = 0
                        it.endTime = System.currentTimeMillis()
                        it.averageSpeed = averageSpeed
                        taskDao.updateEntity(it)

                        // A finish id is registered only when the row's currentSize equals its
                        // totalSize. notifyProcess is called either way.
                        if (it.currentSize == it.totalSize) {
                            RemoteTaskProgressManager.addFinishId(it.id.toInt(), intArrayOf(it.status, it.result))
                        }
                        RemoteTaskProgressManager.notifyProcess(it)
                    }
                    // The last piece's sid is linked to its task row, so whatever handles the
                    // reply to that sid can find the task.
                    if (task != null) DalsaDexAdapter.lastPieceUploadedSidTaskPair[sid] = task
                    TrackerEx.fileTransferEvent(
                        "eUpload", "", "0", "T",
                        "$averageSpeed KB/s", taskInfo.totalSize.toString(),
                        fileIndex?.fileSuffix, fileIndex?.fileType.toString(),
                        taskInfo.remoteTaskId, taskInfo.dlDevice,
                        Devices.getCurrentOpDevice(), null, taskInfo.did
                    )
                    FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
                    WakeLockManager.postWakeLockCheck()
                }

            } else {
                //task won't retry if task is stopped
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)) {
                    return
                }
                //retry on error code 100120
                val errCode = bool.code
                // There is no retry counter. Each 100120 result recurses once more with isRetry =
                // true, which skips the start event, and restarts the wake-lock check first.
                if (errCode == 100120) {
                    val order = if (taskInfo.index == 1) "1st" else if (taskInfo.index == 2) "2nd" else if (taskInfo.index == 3) "3rd" else "${taskInfo.index}th"
                    LogUtil.w(
                        "mirror TaskSyncAdapter",
                        "||:: Retry upload the ${order}th piece of ${taskInfo.fileName}. RemoteTaskId:${taskInfo.remoteTaskId}"
                    )
                    //acquire wake lock before retrying
                    WakeLockManager.startWakeLockCheck()

                    //retry
                    realUpload(taskInfo, true)
                } else {
                    // Any other error ends the upload. The received request is released, a
                    // putFileRet with result false goes to the requester, and the row is failed
                    // and tracked.
                    DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(taskInfo.sid)
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    val errMsg = "upload task failed : " +
                            "rmtTaskId:${taskInfo.remoteTaskId} " +
                            "fileName:${taskInfo.fileName} " +
                            "fileId:${taskInfo.localFileId} " +
                            " errMsg:${bool.errMsg} " +
                            "errCode:${bool.code} " +
                            "battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                            "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                            "NetworkAvailable:${runtimeEnvData.networkAvailable} " +
                            "push available:${runtimeEnvData.pushAvailable}"
                    LogUtil.d("mirror TaskSyncAdapter", "||:: $errMsg", true)
                    //other no related errors
                    val taskId = taskInfo.remoteTaskId
                    // The failure message gets a new sid. Nothing is registered for it and no
                    // timeout is posted, because no answer is expected.
                    val sid = UUID.randomUUID().toString()
                    val obj = JSONObject()
                    obj.put("taskId", taskId)
                    obj.put("result", false)
                    obj.put("errorCode", bool.code)
                    obj.put("errorMsg", bool.errMsg)
                    val pkg = DalsaDex(
                        sid,
                        2.toByte(),
                        DalsaDex.BizContent("superFile", "putFileRet", obj),
                        to = DalsaDex.Source(taskInfo.did, "")
                    )
                    DalsaDexAdapter.getInstance().sendMsg(pkg)
                    val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    dbMgr.getTaskByRemoteId(taskInfo.remoteTaskId)?.let {
                        val taskDao = dbMgr.taskDao
                        it.status = 2
                        it.result = 1
                        it.endTime = System.currentTimeMillis()
                        it.errMsg = bool.errMsg.toString()
                        taskDao.updateEntity(it)
                        MirrorTaskCount.incrementUploadFail()
                        RemoteTaskProgressManager.notifyTaskFinish(it)
                    }
                    val dbMrg = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    val fileIndex = dbMrg.getFileIndexById(taskInfo.localFileId)
                    TrackerEx.startUploadRuntimeEnvEvent(
                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                        if (runtimeEnvData.notificationEnable) "T" else "F",
                        taskInfo.remoteTaskId,
                        if (runtimeEnvData.networkAvailable) "T" else "F",
                        if (runtimeEnvData.pushAvailable) "T" else "F"
                    )
                    TrackerEx.fileTransferEvent(
                        "eUpload", bool.errMsg, bool.code.toString(), "F", "",
                        taskInfo.totalSize.toString(), fileIndex?.fileSuffix,
                        fileIndex?.fileType.toString(), taskInfo.remoteTaskId, taskInfo.dlDevice,
                        Devices.getCurrentOpDevice(), null, taskInfo.did
                    )
                    FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
                    LogUploadUtil.uploadLogNow()
                }
            }
        } catch (e: Exception) {
            // On an exception no message is sent to the requester. The task row is failed with the
            // exception message, and file type and suffix are derived from the name because no
            // file index is read.
            val errMsg = e.stackTraceToString()
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            val eMsg = "upload task failed : " +
                    "Exception:$errMsg " +
                    "rmtTaskId:${taskInfo.remoteTaskId} " +
                    "fileName:${taskInfo.fileName} " +
                    "fileId:${taskInfo.localFileId} " +
                    "battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                    "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                    "NetworkAvailable:${runtimeEnvData.networkAvailable} " +
                    "push available:${runtimeEnvData.pushAvailable}"
            LogUtil.d("mirror TaskSyncAdapter", "||:: $eMsg", true)
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(taskInfo.sid)

            val fileSuffix = FileUtils.getFileExtension(taskInfo.fileName)
            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                .getFileType(fileSuffix)
            TrackerEx.startUploadRuntimeEnvEvent(
                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                if (runtimeEnvData.notificationEnable) "T" else "F",
                taskInfo.remoteTaskId,
                if (runtimeEnvData.networkAvailable) "T" else "F",
                if (runtimeEnvData.pushAvailable) "T" else "F"
            )
            TrackerEx.fileTransferEvent(
                "eUpload", "upload exception:${e.message}",
                "upload exception", "F", "", taskInfo.totalSize.toString(),
                fileSuffix, fileType.toString(), taskInfo.remoteTaskId, taskInfo.dlDevice,
                Devices.getCurrentOpDevice(), null, taskInfo.did
            )

            FileUtils.deleteLeFileUploadCacheFile(taskInfo.fileName)
            LogUploadUtil.uploadLogNow()
            val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
            dbMgr.getTaskByRemoteId(taskInfo.remoteTaskId)?.let {
                val taskDao = dbMgr.taskDao
                it.status = 2
                it.result = 1
                it.endTime = System.currentTimeMillis()
                it.errMsg = e.message.toString()
                taskDao.updateEntity(it)
                MirrorTaskCount.incrementUploadFail()
                RemoteTaskProgressManager.notifyTaskFinish(it)
            }

            AppLogger.e(
                "mirror TaskSyncAdapter",
                "execute TaskCallable concurrent thread error${errMsg} RemoteTaskId:${taskInfo.remoteTaskId}"
            )

        }
    }

    /**
     * Builds a piece tag from a client string and a piece number. Example: client "a.txt-7-R1" and
     * taskId 3 give "a.txt-7-R1@3".
     */
    private fun generateRequestTag(clientId: String, taskId: Int): String {
        return java.lang.String.format(REQUEST_TAG_FORMAT, clientId, taskId.toString())
    }

    /**
     * Checks free space in the download directory for needSize bytes. Any exception from the check
     * is logged and counts as not enough space.
     */
    private fun checkSpace(needSize: Long): Boolean {
        var canRestore = false
        val dir = File(FileUtils.getLeFileDownloadDir())
        AppLogger.d("FileRestoreTask", "checkSpace ${dir.name} needSize $needSize")
        // 判断磁盘空间是否足够
        try {
            canRestore = FileUtils.checkSpace(dir, needSize)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.e("FileRestoreTask", "checkSpace $e")
        }
        return canRestore
    }

    /**
     * Splits the requested deletions into files on offline devices, which are only returned, and
     * files on reachable devices, for which removeFile requests are sent in the background.
     * Returns code 10000 when no file is on an offline device, otherwise 10003 with the offline
     * groups as data. The reachable groups are passed as extra in both cases.
     */
    fun manuInitDelete(remoteFileList: List<RemoteFileTaskInfo>): Result {
        var offlineDeleteTask: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>? = null
        // The map is looked up by each file's device id. A file whose device is in it counts as
        // offline.
        val offlineDeviceInfo: Map<String, DeviceInfo?>? = RemoteModel.getOfflineDevices()
        val clonedRemoteFileList: MutableList<RemoteFileTaskInfo> =
            ArrayList<RemoteFileTaskInfo>(remoteFileList)
        val remoteDeleteTask: HashMap<String, ArrayList<RemoteFileTaskInfo?>?>?
        for (remoteFileTaskInfo in remoteFileList) {
            if (offlineDeviceInfo != null) {
                val deviceInfo: DeviceInfo? =
                    offlineDeviceInfo.get(remoteFileTaskInfo.did)
                // Offline files are grouped by the device's deRegId rather than by device id. They
                // are also removed from the clone, so they are not sent.
                deviceInfo?.let { it ->
                    if (offlineDeleteTask == null) {
                        offlineDeleteTask = HashMap<String, ArrayList<RemoteFileTaskInfo?>?>()
                    }
                    var offlineTasks: ArrayList<RemoteFileTaskInfo?>? =
                        offlineDeleteTask!!.get(it.deRegId)
                    if (offlineTasks == null) {
                        offlineTasks = ArrayList<RemoteFileTaskInfo?>()
                        offlineDeleteTask!!.put(it.deRegId, offlineTasks)
                    }
                    offlineTasks.add(remoteFileTaskInfo)
                    clonedRemoteFileList.remove(remoteFileTaskInfo)
                }
            }
        }
        // The reachable groups, keyed by device id, are built on the caller's thread before the
        // method returns. Only the sending happens later.
        if (clonedRemoteFileList.size > 0) {
            remoteDeleteTask = HashMap<String, ArrayList<RemoteFileTaskInfo?>?>()
            for (remoteFileTaskInfo in clonedRemoteFileList) {
                var tasks: ArrayList<RemoteFileTaskInfo?>? =
                    remoteDeleteTask[remoteFileTaskInfo.did]
                if (tasks == null) {
                    tasks = ArrayList<RemoteFileTaskInfo?>()
                    remoteDeleteTask.put(remoteFileTaskInfo.did, tasks)
                }
                tasks.add(remoteFileTaskInfo)
            }
            // Sending happens on a background thread, so the method can return before any request
            // has gone out.
            ThreadUtils.runOnBackground(Runnable {
                for ((key, value) in remoteDeleteTask) {
                    // send at most 5 file ids per request
                    val taskLinkPackList = ListUtil.splitList(value!!, 5)
                    for (remoteFileTaskInfos in taskLinkPackList) {
                        var rmtTaskId: String? = ""

                        // One remote task id covers each chunk: the first entry's id, or a new
                        // UUID if it is empty. It is then written into every entry of the chunk.
                        rmtTaskId = remoteFileTaskInfos[0]?.remoteTaskId
                        if (TextUtils.isEmpty(rmtTaskId)) rmtTaskId = UUID.randomUUID().toString()
                        val sid: String = UUID.randomUUID().toString()
                        val fileIds: JSONArray = JSONArray()
                        for (remoteFileTaskInfo in remoteFileTaskInfos) {
                            remoteFileTaskInfo?.remoteTaskId = rmtTaskId
                            fileIds.put(remoteFileTaskInfo?.remoteLocalFileId)
                        }

                        // deletingTaskInfoMap gets the device group's list under the chunk's task
                        // id. The 1005 handler takes this entry out when it reports a timeout.
                        DalsaDexAdapter.deletingTaskInfoMap.put(rmtTaskId!!, value as ArrayList<RemoteFileTaskInfo>)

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
                            DalsaDex.Source(remoteFileTaskInfos[0]!!.did, "")
                        // The fourth constructor argument is null and the fifth is the target
                        // device.
                        val linkPack: DalsaDex = DalsaDex(
                            sid,
                            2.toByte(),
                            content,
                            null,
                            source
                        )
                        // A minimal Task2 carrying only the remote task id and device id is stored
                        // under the sid. The 1005 handler needs just these to find the list and
                        // clear the cache.
                        val task: Task2 = Task2()
                        task.setRemoteTaskId(rmtTaskId!!)
                        task.setDid(remoteFileTaskInfos[0]?.did)
                        DalsaDexAdapter.getInstance().addSentSidTaskPair(sid, task)
                        DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, linkPack)

                        LogUtil.d(TAG, "manuInitDeleteTask sentMsg $linkPack", true)
                        // The 60 s timeout is posted only after sendMsg, with the same sid that
                        // keys the sent maps.
                        DalsaDexAdapter.getInstance().sendMsg(linkPack)
                        // time out the delete request if no response arrives within 60s
                        mTaskScheduler.postDelayedWithData(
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
        // An offline group map that is null or empty means every file was reachable.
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

    /**
     * Starts preview downloads in the background and returns code 10000 at once, even for an empty
     * list. Results reach the caller only through preview events, such as the 30003 timeout from
     * the 1006 handler.
     */
    fun manualInitDownloadPreviewTask(remoteFileList: ArrayList<RemoteFileTaskInfo>): Result {
        if (remoteFileList.isNotEmpty()) {
            // The preview listener is registered before the background work, so events from fast
            // failures are not lost.
            RemoteNoneTaskEventManager.registerListenerToEventMsgCenter(RemoteTaskUtil.TaskType.PREVIEW)

            ThreadUtils.runOnBackground(Runnable {
                LogUtil.d(TAG, "check is running before filtering.remoteFileList:" + remoteFileList)
                val dbManager: FileIndexDBManager = FileIndexDBManager.getInstance(ContextUtil.getContext())

                dbManager.updateTaskTime(RemoteTaskUtil.TaskType.PREVIEW.ordinal)
                var invisibleTasks: List<Task2>? = null
                invisibleTasks =
                    dbManager.getTasksByType(RemoteTaskUtil.TaskType.PREVIEW.ordinal)

                if (invisibleTasks != null) {
                    // skip files that already have a running preview task
                    for (t in invisibleTasks) {
                        // removeIf works on the list passed in. The caller's own list therefore
                        // loses every file that already has a preview task for the same file id
                        // and device.
                        remoteFileList.removeIf(Predicate { x: RemoteFileTaskInfo ->
                            (x.remoteLocalFileId == t.fileId
                                    && x.did == t.did)
                        })
                    }
                    LogUtil.d(TAG, "check is running after filtering.remoteFileList:" + remoteFileList)
                }
                for (remoteFileInfo in remoteFileList) {
                    // The requester's remote task id is used when present; otherwise a new UUID is
                    // generated.
                    var rmtTaskId: String? = remoteFileInfo.remoteTaskId
                    if (TextUtils.isEmpty(rmtTaskId)) rmtTaskId = UUID.randomUUID().toString()
                    val sid: String = UUID.randomUUID().toString()

                    val dlDevice: String = Devices.getCurrentOpDevice()

                    // An existing row with this remote id is reused and overwritten; otherwise a
                    // new Task2 is filled and inserted.
                    var task: Task2? =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(rmtTaskId!!)

                    if (task == null) {
                        task = Task2()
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
                    task.remark = remoteFileInfo.thumbnail
                    task.setRemoteTaskId(rmtTaskId)
                    task.setSid(sid)
                    task.setDid(remoteFileInfo.did)
                    task.didDes = deviceName ?: ""
                    task.dlDevice = dlDevice
                    task.userId = LsfWrapper.getUserId().toLong()
                    // New preview rows start with status -1 and are flagged invisible. Because of
                    // that flag, the download paths send preview events instead of updating
                    // counters and progress.
                    task.status = -1
                    task.setInvisibleTask(true)
                    task.fileModifiedTime = remoteFileInfo.modifiedTime
                    taskDao.insertEntity(task)
                    // An id of 0 or less after insertEntity means the entity was not given an id.
                    // The row is then reread by remote task id, so the sent map holds a row read
                    // back from the database.
                    if (task.id <= 0L) {
                        task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                            .getTaskByRemoteId(rmtTaskId)
                    }
                    val jo = JSONObject()
                    jo.put("taskId", rmtTaskId)
                    jo.put(
                        "remoteLocalFileId",
                        remoteFileInfo.remoteLocalFileId
                    )
                    jo.put("downloadDeviceType", dlDevice)
                    // getthumbnail true is the only field that separates this request from an
                    // ordinary getFile.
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

                    // The sid is linked to the task and to the package before sending. The 1006
                    // handler can then find the task when the 30 s pass without an answer.
                    DalsaDexAdapter.getInstance().addSentSidTaskPair(sid, task!!)
                    DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, linkPack)

                    LogUtil.d(TAG, "manualInitDownloadPreviewTask sentMsg $linkPack", true)
                    DalsaDexAdapter.getInstance().sendMsg(linkPack)
                    // time out the preview request if no response arrives within 30s
                    mTaskScheduler.postDelayedWithData(
                        1006,
                        sid,
                        30000L
                    )

                }
            })
        }
        return Result(
            10000,
            RemoteBool.RESULT_CODE_ADD_REMOTE_PROCESSING_OK_MSG
        )
    }

    interface Callback {
        fun onAllowRestore()
        fun onDenyRestore(msg: String?)
        fun onNotificationCheckNeedSpace(msg: String?)
    }

    /**
     * Resumes a download through the getFileV2 route from the bytes already on disk, and updates
     * the task row. It also dispatches executeGetFileTask. auto = true marks a fallback from
     * another path; false marks a restart by the user, which also resets markers and counters.
     */
    fun continueDownloadTaskWithGetFileV2(task: Task2, auto : Boolean) {
        LogUtil.d("mirror TaskSyncAdapter", "continueDownloadTaskWithGetFileV2")
        // currentSize from the row is the offset used only when no piece rows exist.
        var fileOffset : Long = task.currentSize
        val taskInfos : List<DownloadTaskInfo>? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskItems(task.remoteTaskId)
        // Recompute the resume offset from the stored piece records, up to the first unfinished piece
        if (taskInfos != null && taskInfos.isNotEmpty()) {
            var pSize : Long = 0
            var breakIndex = -1
            // Complete pieces add their full size, and the first incomplete piece adds its
            // currentSize and stops the sum. Example: pieces of 1 MB, 1 MB and 1 MB, where the
            // third has fraction 0.3 and currentSize 300 KB, give 2 MB + 300 KB.
            for (index : Int in taskInfos.indices) {
                val info : DownloadTaskInfo = taskInfos[index]
                if (info.fraction == 1.0f) {
                    pSize += info.pieceSize
                } else if (info.fraction < 1.0f) {
                    pSize += info.currentSize
                    breakIndex = index
                    LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileV2, after recheck " +
                            "fileOffset:$pSize breakIndex : $breakIndex", !auto)
                    break
                }
            }
            fileOffset = pSize
        }
        LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileV2, fileOffset:$fileOffset " +
                "taskId:${task.remoteTaskId} fileName:${task.fileName}")
        // All piece rows are deleted whatever the offset. From here on the task is described only
        // by its resume offset.
        FileIndexDBManager.getInstance(ContextUtil.getContext())
                .deleteTaskItems(task.remoteTaskId)
        if (fileOffset > 0) {
            val taskInfoDao: TaskInfoDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskItemDao
            // A single completed row, numbered 1, stands for everything already downloaded, so
            // later piece numbering starts after it. Example: offset 4 MB gives a row with
            // pieceSize, currentSize and writeSize of 4 MB and fraction 1.
            val info : DownloadTaskInfo = DownloadTaskInfo.fillAndGetDownloadTaskInfo(task)
            info.index = 1
            val tag = "${info.fileName}-${info.remoteLocalFileId}-${info.remoteTaskId}"
            info.tag = generateRequestTag(tag,1)
            info.timestamp = System.currentTimeMillis()
            info.pieceSize = fileOffset
            info.currentSize = fileOffset
            info.writeSize = fileOffset
            info.fraction = 1f
            info.timestamp = System.currentTimeMillis()
            info.modifyTime = info.timestamp
            taskInfoDao.insertEntity(info)
        }
        // Example: offset 3 MB of a 12 MB file gives fraction 0.25. A zero offset avoids dividing
        // by totalSize.
        var fraction : Float =  if (fileOffset <= 0) 0f else fileOffset.toFloat() / task.totalSize
        val tmpFile = RemoteTaskUtil.getTmpFile(task)
        // Without the temporary file the bytes counted above are gone, so the task restarts from
        // 0.
        if (!tmpFile.exists()) {
            LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileV2, " +
                    "tmpFile:${tmpFile.name} not exist, taskId:${task.remoteTaskId} " +
                    "fileOffset as 0", true)
            fileOffset = 0
            fraction = 0f
        }

        // Status 1 marks a resumed task and status -1 one that starts from scratch. result -1 and
        // an empty errMsg clear the previous failure.
        task.status = if (fileOffset > 0) 1 else -1
        task.updateTime = System.currentTimeMillis()
        task.currentSize = fileOffset
        task.writeSize = fileOffset
        task.fraction = fraction
        task.result = -1
        task.errMsg = ""
        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(task)

        // A user restart clears the skip markers, counts a new download and removes the finish id.
        // An automatic fallback only reports a continue event, and only when it resumes from a
        // non-zero offset.
        if (!auto) {
            resetHandledTaskOutState(task.remoteTaskId)
            MirrorTaskCount.incrementDownloadTotal(1)
            RemoteTaskProgressManager.removeFinishId(task.id.toInt())
        } else {
            if (fileOffset > 0) {
                val suffix : String = FileUtils.getFileExtension(task.fileName)
                val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(suffix)
                val deviceInfo : DeviceInfo? = RemoteModel.getDeviceInfo(task.did)
                TrackerEx.fileContinueTransferEvent("1", "public", task.currentSize.toString(),
                        task.totalSize.toString(), suffix, fileType.toString()
                        , task.remoteTaskId, task.dlDevice, deviceInfo?.reportDeviceType, task.did)
            }
        }
        RemoteTaskProgressManager.notifyProcess(task)
        // The row is written and progress notified before dispatching, so the dispatcher and the
        // listeners see the reset state.
        RemoteTaskDispatcher.getInstance().executeGetFileTask(task)
    }

    /**
     * LAN counterpart of the resume above. It computes the offset the same way, but inserts no
     * replacement piece row. It always resets the markers and counts a new download, then
     * dispatches executeGetFileTaskLan.
     */
    fun continueDownloadTaskWithGetFileLAN(task: Task2) {
        var fileOffset : Long = task.currentSize
        val taskInfos: List<DownloadTaskInfo>? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskItems(task.remoteTaskId)
        // Recompute the resume offset from the stored piece records, up to the first unfinished piece
        if (taskInfos != null && taskInfos.isNotEmpty()) {
            var pSize : Long = 0
            var breakIndex = -1
            for (index : Int in taskInfos.indices) {
                val info : DownloadTaskInfo = taskInfos[index]
                if (info.fraction == 1.0f) {
                    pSize += info.pieceSize
                } else if (info.fraction < 1.0f) {
                    pSize += info.currentSize
                    breakIndex = index
                    LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileLAN, after recheck " +
                            "fileOffset:$pSize breakIndex : $breakIndex", true)
                    break
                }
            }
            fileOffset = pSize
        }
        LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileLAN, fileOffset:$fileOffset " +
                "taskId:${task.remoteTaskId} fileName:${task.fileName}", true)
        FileIndexDBManager.getInstance(ContextUtil.getContext())
                .deleteTaskItems(task.remoteTaskId)
        // Example: offset 6 MB of 24 MB gives fraction 0.25. A missing temporary file resets both
        // offset and fraction to 0.
        var fraction : Float =  if (fileOffset <= 0) 0f else fileOffset.toFloat() / task.totalSize
        val tmpFile = RemoteTaskUtil.getTmpFile(task)
        if (!tmpFile.exists()) {
            LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileLAN, " +
                    "tmpFile:${tmpFile.name} not exist, taskId:${task.remoteTaskId} " +
                    "fileOffset as 0", true)
            fileOffset = 0
            fraction = 0f
        }

        task.status = if (fileOffset > 0) 1 else -1
        task.updateTime = System.currentTimeMillis()
        task.currentSize = fileOffset
        task.writeSize = fileOffset
        task.fraction = fraction
        task.result = -1
        task.errMsg = ""
        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(task)

        // LAN resumes always count as a new download, so the markers are cleared here
        // unconditionally.
        resetHandledTaskOutState(task.remoteTaskId)
        RemoteTaskProgressManager.removeFinishId(task.id.toInt())
        MirrorTaskCount.incrementDownloadTotal(1)
        if (fileOffset > 0) {
            val suffix : String = FileUtils.getFileExtension(task.fileName)
            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(suffix)
            val deviceInfo : DeviceInfo? = RemoteModel.getDeviceInfo(task.did)
            TrackerEx.fileContinueTransferEvent("0", "LAN", task.currentSize.toString(),
                    task.totalSize.toString(), suffix, fileType.toString()
                    , task.remoteTaskId, task.dlDevice, deviceInfo?.reportDeviceType, task.did)
        }
        RemoteTaskProgressManager.notifyProcess(task)
        RemoteTaskDispatcher.getInstance().executeGetFileTaskLan(task)
        // The toast is shown on the main thread and only when the download starts from 0.
        if (fileOffset <= 0) ThreadUtils.runOnMainThread {
            ToastUtil.show(ContextUtil.getContext(), R.string.retry_success_hint)
        }
    }

    /**
     * 手工发起一个下载任务
     * @param checkNetworkLimit 是否检查移动网络下的流量限制
     */
    fun manualInitDownloadTask(
        remoteFileList: List<RemoteFileTaskInfo>,
        checkNetworkLimit: Boolean
    ): Result {
        // Return codes: 10001 for an empty list, 10002 when space is short, 10004 when the traffic
        // limit needs confirmation (needSize as the message), 10003 when some files sit on offline
        // devices (message and grouped files), and 10000 otherwise. Codes 10002 and 10004 return
        // before anything is dispatched.
        if (remoteFileList.isEmpty()) {
            LogUtil.d(TAG, "manualInitDownloadTask remoteFileList is empty, return", true)
            return Result(
                10001,
                RemoteBool.RESULT_CODE_PARA_INVALID_MSG
            )
        }
        val listSize = remoteFileList.size
        //不超过5个文件时打印全部；否则打印个数和第一个文件的详细信息
        if (listSize <= 5) {
            LogUtil.d(TAG, "manualInitDownloadTask start remoteFileList:$remoteFileList", true)
        } else {
            LogUtil.d(TAG, "manualInitDownloadTask start remoteFileList size:" + listSize
                + " remoteFileList[0]:" + remoteFileList[0].toString(), true)
        }
        var needSize: Long = 0
        var offlineDevicesDes: ArrayList<String> = ArrayList()
        var offlineFileDes = ArrayList<String>()
        // Offline devices are looked up by device id. Offline files are grouped by deRegId into
        // offlineData for the 10003 result.
        val offlineDevices: Map<String, DeviceInfo>? = RemoteModel.getOfflineDevices()
        var offlineData: HashMap<String, ArrayList<RemoteFileTaskInfo>>? = null
        //复制一份列表，后续的过滤只修改副本，不影响原list
        var clonedRemoteFileList = ArrayList(remoteFileList)
        // The loop reads the original list and removes from the clone, so removing entries while
        // iterating causes no error.
        for (remoteFileInfo in remoteFileList) {
            if (offlineDevices != null) {//当前有离线设备，则标出
                val deviceInfo = offlineDevices[remoteFileInfo.did]
                if (deviceInfo != null) {
                    offlineDevicesDes.add(deviceInfo.deviceName)
                    offlineFileDes.add(remoteFileInfo.fileName)
                    if (offlineData == null) {
                        offlineData = HashMap()
                    }
                    if (offlineData[deviceInfo.deRegId] == null) {
                        offlineData[deviceInfo.deRegId] = ArrayList()
                    }
                    offlineData[deviceInfo.deRegId]!!.add(remoteFileInfo)
                    clonedRemoteFileList.remove(remoteFileInfo)
                }
            }
            //当文件的索引大小为0时，不将其加入到任务中、也不计算其占用的空间大小
            if (remoteFileInfo.fileSize <= 0) {
                clonedRemoteFileList.remove(remoteFileInfo)
                LogUtil.d(TAG, "fileIndex referred file size is 0 ignore:" + remoteFileInfo.fileName, true)
            }
        }
        //先排除掉离线设备上的文件和文件size为0的文件，再校验是否已在进行中
        LogUtil.d(TAG, "check is running before filtering.clonedRemoteFileList:$clonedRemoteFileList")
        // In-progress download tasks are matched by file id and device id. The same file is never
        // started twice.
        val runningTasks: List<Task2>? = FileIndexDBManager.getInstance(
            ContextUtil.getContext()
        ).getInProgressTasksByType(RemoteTaskUtil.TaskType.DOWNLOAD.ordinal)
        if (runningTasks != null) {
            for (task in runningTasks) {//查询是否之前已经在进行中
                clonedRemoteFileList.removeIf {
                    (it.remoteLocalFileId == task.fileId && it.did == task.did)
                }
            }
            LogUtil.d(TAG, "check is running after filtering.clonedRemoteFileList:$clonedRemoteFileList")
        }
        // Only files that survived all three filters count toward the space and traffic checks.
        // Example: files of 3 MB and 5 MB give needSize 8 MB.
        for (info in clonedRemoteFileList) {
            needSize += info.fileSize
        }
        // The space check runs even when every file was filtered out. needSize is then 0.
        if (!checkSpace(needSize)) {
            LogUtil.d(TAG, "manualInitDownloadTask current device space not enough, return", true)
            return Result(
                10002,
                RemoteBool.RESULT_CODE_SPACE_NOT_ENOUGH_MSG
            )
        }
        if (clonedRemoteFileList.size > 0) {
            // The traffic prompt applies only with a working non-Wi-Fi network, checkNetworkLimit
            // set, and needSize over the setting's threshold. It returns 10004 before any task is
            // created.
            if (Networks.isNetworkAvailable(ContextUtil.getContext()) && !Networks.isWIFI(
                    ContextUtil.getContext()
                )
                && checkNetworkLimit && SettingUtils.needShowTrafficLimitTip(ContextUtil.getContext(), needSize)
            ) {
                LogUtil.d(
                    TAG,
                    "manualInitDownloadTask reach network limit needSize:$needSize, return",
                    true
                )
                return Result(10004, needSize.toString())
            }
            // Tasks are created in the background, so the result code can return before any row
            // exists.
            ThreadUtils.runOnBackground {
                val taskList: MutableList<Task2> = ArrayList()
                val reportDataList: ArrayList<JSONObject> = ArrayList()
                val notFoundMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                for (remoteFileInfo in clonedRemoteFileList) {
                    // An earlier failed download of the same file, device and modified time is
                    // reused instead of creating a new row.
                    val task = FileIndexDBManager.getInstance(ContextUtil.getContext()).findFailedTask(
                        RemoteTaskUtil.TaskType.DOWNLOAD.ordinal,
                        remoteFileInfo.did,
                        remoteFileInfo.remoteLocalFileId,
                        remoteFileInfo.modifiedTime,
                        notFoundMsg
                    )
                    //step1：检查历史任务，没有就新建，
                    if (task != null) {
                        var fileOffset = task.currentSize
                        //获取该任务的所有分块，重新计算已下载的偏移量
                        val taskInfoList = FileIndexDBManager.getInstance(ContextUtil.getContext())
                            .getTaskItems(task.remoteTaskId)
                        if (taskInfoList != null && !taskInfoList.isEmpty()) {
                            var pSize: Long = 0
                            //遍历任务下的每一个块文件，计算可用的fileOffset，直到遇到未下载完成的块文件
                            for (i in taskInfoList.indices) {
                                val taskInfo = taskInfoList[i]
                                if (taskInfo.fraction == 1.0f) {//累加已下载完成的块的大小
                                    pSize += taskInfo.pieceSize
                                } else if (taskInfo.fraction < 1.0f) {//一旦中断，就先加上当前块中已下载到了哪里，然后退出循环
                                    pSize += taskInfo.currentSize
                                    LogUtil.d(
                                        TAG,
                                        "manualInitDownloadTask check failedTask, after recheck fileOffset:$pSize breakIndex : $i",
                                        true
                                    )
                                    break
                                }
                            }
                            fileOffset = pSize
                        }
                        LogUtil.d(
                            TAG,
                            "manualInitDownloadTask check failedTask, fileOffset:" + fileOffset + " taskId:" + task.remoteTaskId + " fileName:" + task.fileName,
                            true
                        )
                        // The old piece rows are deleted once the offset is known. Dispatch later
                        // builds fresh pieces starting from the task's currentSize.
                        FileIndexDBManager.getInstance(
                            ContextUtil.getContext()
                        ).deleteTaskItems(task.remoteTaskId)
                        //断点进度
                        var fraction = if (fileOffset <= 0) {
                            0.0f
                        } else {
                            fileOffset.toFloat() / task.totalSize.toFloat()
                        }
                        // Resuming is refused when the file index id, modified time or size
                        // differ, or when the temporary file is missing. The task then restarts
                        // from 0 with the new file's metadata.
                        if (task.fileIndexId != remoteFileInfo.fileIndexId || task.fileModifiedTime != remoteFileInfo.modifiedTime
                            || !RemoteTaskUtil.getTmpFile(task).exists() || task.totalSize != remoteFileInfo.fileSize
                        ) {
                            LogUtil.d(TAG, "manualInitDownloadTask check failedTask, fileIndexId(new:" + remoteFileInfo.fileIndexId +
                                    " old:" + task.fileIndexId + ") or fileModifiedTime(new:" + remoteFileInfo.modifiedTime +
                                    " old:" + task.fileModifiedTime + ") changed. update task, start from 0", true)
                            fileOffset = 0
                            fraction = 0f
                            task.fileIndexId = remoteFileInfo.fileIndexId ?: ""
                            task.totalSize = remoteFileInfo.fileSize
                            task.fileModifiedTime = remoteFileInfo.modifiedTime
                            task.fileName = remoteFileInfo.fileName
                            task.remark = remoteFileInfo.thumbnail
                        }
                        task.status = if (fileOffset > 0) 1 else -1
                        task.updateTime = System.currentTimeMillis()
                        task.currentSize = fileOffset
                        task.writeSize = fileOffset
                        task.fraction = fraction
                        // The sid is cleared because the previous request's sid no longer applies.
                        // A new one is assigned when the transfer is requested again.
                        task.sid = ""
                        task.result = -1
                        task.errMsg = ""
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(task)
                        // The restarted task's markers are cleared, so realDownload does not skip
                        // it as cancelled, overtime or already failed.
                        resetHandledTaskOutState(task.remoteTaskId)
                        RemoteTaskProgressManager.removeFinishId(task.id.toInt()) //task.id为long，这里转为int
                        RemoteTaskProgressManager.notifyProcess(task)
                        RemoteTaskProgressManager.registerListenerToTaskMsgCenter(
                            RemoteTaskUtil.TaskType.Companion.valueOf(
                                task.taskType
                            )
                        )
                        MirrorTaskCount.incrementDownloadTotal(1)
                        TrackerEx.clickEvent(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            "Download_Hit_Failedtask",
                            null,
                            null,
                            task.remoteTaskId
                        )
                        // A reused task is neither added to taskList nor reported as
                        // "Download_Tasklist"; it is picked up by the dispatch after the loop.
                        continue
                    }
                    //step2：创建新任务，
                    RemoteTaskProgressManager.registerListenerToTaskMsgCenter(remoteFileInfo.type)
                    // The requester's remote task id is used when present; otherwise a new UUID is
                    // generated. The id is also written back into remoteFileInfo.
                    val remoteTaskId: String =
                        if (!TextUtils.isEmpty(remoteFileInfo.remoteTaskId)) remoteFileInfo.remoteTaskId!! else UUID.randomUUID()
                            .toString()
                    //写入下载列表的表项中
                    val dlDevice = Devices.getCurrentOpDevice()
                    var fileTask: Task2? =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(
                            remoteTaskId
                        )
                    if (fileTask == null) {//如果不存在则新创建一个
                        fileTask = Task2()
                    }
                    val oppDevicInfo = RemoteModel.getDeviceInfo(remoteFileInfo.did)
                    val didDes: String? = oppDevicInfo?.deviceName
                    fileTask.createTime = System.currentTimeMillis()
                    fileTask.taskType = remoteFileInfo.type.ordinal
                    fileTask.fileName = remoteFileInfo.fileName
                    fileTask.filePath = remoteFileInfo.filePath
                    fileTask.fileId = remoteFileInfo.remoteLocalFileId
                    fileTask.remark = remoteFileInfo.thumbnail
                    fileTask.remoteTaskId = remoteTaskId
                    fileTask.did = remoteFileInfo.did
                    fileTask.didDes = didDes ?: ""
                    fileTask.dlDevice = dlDevice
                    fileTask.userId = LsfWrapper.getUserId().toLong()
                    //直接使用这个字段来标识“任务在初始化完成状态”
                    fileTask.status = -1
                    //因为后面开始下载时，可能需要对比是否与发送端的文件一致，所以这里要设置。
                    fileTask.fileModifiedTime = remoteFileInfo.modifiedTime
                    // totalSize and modified time are set now, so a later resume can compare them
                    // with the remote file as in the check above.
                    fileTask.totalSize = remoteFileInfo.fileSize
                    fileTask.fileIndexId = remoteFileInfo.fileIndexId ?: ""
                    // New rows are collected and inserted together after the loop, and only then
                    // dispatched.
                    taskList.add(fileTask)
                    MirrorTaskCount.incrementDownloadTotal(1)
                    val fileType = FileUtils.getFileExtension(fileTask.fileName)
                    val suffixConfig = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                    val fileTracker: Int =
                        suffixConfig.getFileType(fileType) //转换文件类型，用于埋点统计
                    remoteFileInfo.remoteTaskId = remoteTaskId
                    LogUtil.d(TAG, "||:: add to DownloadList:$remoteFileInfo")
                    //上报埋点信息
                    TrackerEx.fileTransferEvent(
                        "Download_Tasklist",
                        "",
                        "",
                        "",
                        "",
                        remoteFileInfo.fileSize.toString(),
                        fileType,
                        fileTracker.toString(),
                        remoteTaskId,
                        dlDevice,
                        if (oppDevicInfo == null) null else oppDevicInfo.reportDeviceType,
                        remoteFileInfo.did,
                        null,
                        null,
                        false
                    )
                    // Each new task is tracked as an event immediately and also added to one batch
                    // report, which is sent after the loop.
                    reportDataList.add(
                        Tracker.buildTransferReport(
                            "Download_Tasklist",
                            "",
                            "",
                            "",
                            "",
                            remoteFileInfo.fileSize.toString(),
                            fileType,
                            fileTracker.toString(),
                            remoteTaskId,
                            dlDevice,
                            if (oppDevicInfo == null) null else oppDevicInfo.reportDeviceType,
                            remoteFileInfo.did,
                            "",
                            ""
                        )
                    )
                }
                ReportHelper.getInstance().report(reportDataList)
                // Insertion happens before dispatch, so the dispatcher finds the new rows.
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.insert(taskList)
                RemoteTaskDispatcher.getInstance().dispatch()
            }
        }
        // The offline result is returned even when other files were dispatched in the background.
        // Offline files have priority in what the caller sees.
        if (offlineDevicesDes.isNotEmpty() && offlineFileDes.isNotEmpty()) {
            offlineDevicesDes = ArrayList(offlineDevicesDes.distinct())
            val size = offlineDevicesDes.size
            var offlineMsg: String
            var offlineDevice: String
            val coutnt = offlineFileDes.size
            // Duplicate device names are removed first. One device is shown alone; two or more
            // show only the first two, joined by "、".
            offlineDevice = when (size) {
                1 -> offlineDevicesDes[0]
                2 -> (offlineDevicesDes[0]+ "、" + offlineDevicesDes[1])
                else -> (offlineDevicesDes[0]+ "、" + offlineDevicesDes[1])
            }
            // Only the first offline file is named. With more than one file, the plural string
            // also receives the number of offline files.
            var offlineFile: String = offlineFileDes[0] + " "
            offlineMsg = if (coutnt > 1) {
                ContextUtil.getContext().getString(
                    R.string.download_result_cannot_get_files,
                    offlineDevice,
                    offlineFile,
                    coutnt
                )
            } else {
                ContextUtil.getContext()
                    .getString(R.string.download_result_cannot_get_file, offlineDevice, offlineFile)
            }
            LogUtil.d(TAG, "||:: manualInitDownloadTask offline msg:$offlineMsg", true)
            return Result(10003, offlineMsg, offlineData)
        }
        return Result(
            10000,
            RemoteBool.RESULT_CODE_ADD_REMOTE_PROCESSING_OK_MSG
        )
    }

    /**
     * Handles the URL for one download part sent by the remote device. It checks the task and
     * piece rows, acknowledges the sid, watches for the next URL, stores the piece details and
     * downloads the piece. Every path runs on a background thread.
     */
    fun execDownloadTask(
        context: Context,
        remoteTaskId: String,
        downloadUrl: String,
        partNum: Int,
        partSize: Long,
        offsetInTotal: Long,
        sid: String,//本次请求下载数据块的sid
        did: String,
        dlDevice: String?
    ) {
        ThreadUtils.runOnBackground {
            WakeLockManager.startWakeLockCheck()

            val task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskByRemoteId(remoteTaskId)
            LogUtil.w(
                TAG,
                "||:: execDownloadTask prepare to download the ${partNum}'s part." +
                        "current taskStatus:${task?.status} taskResult:${task?.result}" +
                        "remoteTaskId:${remoteTaskId}"
            )//todo 可能overwrite相关 导致不存在 pc端先回复taskId 兼容 导致没找到
            // Without a task row, the requester gets a getFileRet with result false. The message
            // is the cancellation text for cancelled tasks and a "task does not exist" string
            // otherwise.
            if (task == null) {
                //cancel错误提示
                val errMsg = if (DalsaDexAdapter.getInstance().checkTaskCancelled(remoteTaskId)) {
                    RemoteBool.codeToMsg(3007)
                } else {
                    AppLogger.e(
                        TAG,
                        "||:: execDownloadTask inited task not found. sth. error, try find out. remoteTaskId:${remoteTaskId}"
                    )
                    context.getString(R.string.error_download_task_unexist)
                }

                DalsaDexAdapter.getInstance().sendMsg(
                    DalsaDex(
                        UUID.randomUUID().toString(),
                        2.toByte(),
                        DalsaDex.BizContent(
                            "superFile",
                            "getFileRet", JSONObject().apply {
                                put("taskId", remoteTaskId)
                                put("result", false)
                                put("errorCode",  "")
                                put("errorMsg", errMsg)
                            }
                        ),
                        to = DalsaDex.Source(
                            did,
                            ""
                        )
                    )
                )
                return@runOnBackground
            }

            //已经完成的 就不应该处理获取url了
            if (task.status == 2 && task.result == 1) {
                // A task already failed answers the URL with its stored error message. Nothing is
                // downloaded and the sid is not acknowledged.
                DalsaDexAdapter.getInstance().sendMsg(
                    DalsaDex(
                        UUID.randomUUID().toString(),
                        2.toByte(),
                        DalsaDex.BizContent(
                            "superFile",
                            "getFileRet",
                            JSONObject().apply {
                                put("taskId", task.remoteTaskId)
                                put("result", false)
                                put("errorCode", "")
                                put("errorMsg", task.errMsg)
                            }
                        ),
                        to = DalsaDex.Source(
                            task.did,
                            ""
                        )
                    )
                )
                return@runOnBackground
            }

            // The piece row is matched by task id and part number. These rows are created by
            // prepareDownloadTask or the resume code.
            val taskInfo = FileIndexDBManager.getInstance(context)
                .getTaskItemByIndex(remoteTaskId, partNum)
            if (taskInfo == null) {
                LogUtil.w(
                    TAG,
                    "||:: execDownloadTask the ${partNum}'s part taskInfo not found." +
                            " remoteTaskId:${remoteTaskId} partNum:${partNum}"
                )
                //已经完成的 就不应该处理获取url了
                if (task.status == 2 && task.result == 1) {
                    DalsaDexAdapter.getInstance().sendMsg(
                        DalsaDex(
                            UUID.randomUUID().toString(),
                            2.toByte(),
                            DalsaDex.BizContent(
                                "superFile",
                                "getFileRet",
                                JSONObject().apply {
                                    put("taskId", task.remoteTaskId)
                                    put("result", false)
                                    put("errorCode", "")
                                    put("errorMsg", task.errMsg)
                                }
                            ),
                            to = DalsaDex.Source(
                                task.did,
                                ""
                            )
                        )
                    )
                    return@runOnBackground
                }

                // With the task still active but no piece row, the request is only logged. No
                // acknowledgement or reply is sent.
                AppLogger.e(
                    TAG,
                    "||:: need track cause. execDownloadTask the ${partNum}'s part taskInfo not found." +
                            "but taskStatus:${task.status} taskResult:${task.result}" +
                            "remoteTaskId:${remoteTaskId}"
                )
                return@runOnBackground
            }

            //1.发送响应
            DalsaDexAdapter.getInstance().ackOk(sid)//todo 视情况延迟
            LogUtil.i(TAG, "sendMsg ok---sid:$sid taskId:$remoteTaskId partNum:$partNum", true)

            // The last part ends the URL watch. Every other part stores the current time and posts
            // another 120 s check, so the check fires only if no further URL arrives in time.
            if (partNum == task.totalPartCount) {
                LogUtil.d(TAG, "||:: execDownloadTask got last part:$partNum, total:${task.totalPartCount}", true)
                synchronized(mLastTimeGetDownloadUrl) { mLastTimeGetDownloadUrl.remove(remoteTaskId) }
            } else {
                // 1003: get-url timeout task
                synchronized(mLastTimeGetDownloadUrl) { mLastTimeGetDownloadUrl[remoteTaskId] = System.currentTimeMillis() }
                mTaskScheduler.postDelayedWithData(
                    1003,
                    remoteTaskId,
                    GET_DOWNLOAD_URL_TIMEOUT
                )
            }

            //2.开始下载，更新任务下的一个分段下载状态
            val taskInfoDao = FileIndexDBManager.getInstance(context).taskItemDao
            // URL, size, sid, device and start offset from the remote message are stored on the
            // piece row before downloading. The download callable uses these values.
            taskInfo.url = downloadUrl
            taskInfo.pieceSize = partSize
            taskInfo.sid = sid
            taskInfo.did = did
            taskInfo.dlDevice = dlDevice
            taskInfo.start = offsetInTotal
            taskInfoDao.updateEntity(taskInfo)

            //3.添加屏幕状态白名单
            PushServiceHelper.tryAddTempIdleWhiteList()

            //4.开始下载
            realDownload(taskInfo, false, task.isInvisibleTask)
        }
    }

    /**
     * 选择文件并opt close后 计算下载任务
     */
    fun prepareDownloadTask(
        context: Context,
        sid: String,//起始请求sid
        size: Long,
        totalPartCount: Int
    ) {
        // Builds the piece rows for a download once the remote side reports the size and part
        // count. It finds the task by the request sid, arms the URL timeout, updates the task to
        // status 0 and inserts one row per part.
        ThreadUtils.runOnBackground {
            //todo 可以删除旧记录 总之本质就是resume
            val task: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskBySid(sid)
            // A missing row is only logged. Nothing is replied and no timeout is armed.
            if (task == null) {
                AppLogger.e(
                    TAG,
                    "||:: prepareDownloadTask inited task not found. sth. error, try find out"
                )
                return@runOnBackground
            }

            // 1003: get-url timeout task
            synchronized(mLastTimeGetDownloadUrl) { mLastTimeGetDownloadUrl[task.remoteTaskId] = System.currentTimeMillis() }
            mTaskScheduler.postDelayedWithData(1003, task.remoteTaskId, GET_DOWNLOAD_URL_TIMEOUT)

            var ttPartCount = totalPartCount
            var ttSize = size
            val taskInfos =
                FileIndexDBManager.getInstance(context).getTaskItems(task.remoteTaskId)
            // With older piece rows present, the download resumes. One extra part holds the bytes
            // already downloaded, and they are added to the size. Example: 4 MB already downloaded
            // and the remote reporting 6 MB in 3 parts give totalSize 10 MB and 4 parts.
            if (!taskInfos.isNullOrEmpty()) {
                ttPartCount += 1//+1 最后一次即时获取
                ttSize += task.currentSize

                // Old rows are deleted before the new set is built, so part numbers cannot
                // collide.
                FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .deleteTaskItems(task.remoteTaskId)
                LogUtil.w(
                    TAG,
                    "prepareDownloadTask remove old taskInfos. remoteTaskId:${task.remoteTaskId} " +
                            "taskInfos?. old partCount:${taskInfos.size} new partCount${ttPartCount}" +
                            " new totalSize $ttSize"
                )
            }

            //1.均要更新task
            val taskDao = FileIndexDBManager.getInstance(context).taskDao
            task.updateTime = System.currentTimeMillis()
            task.totalSize = ttSize
            task.totalPartCount = ttPartCount
            // Status 0 marks a task whose parts are known but whose URLs have not arrived yet.
            task.status = 0
            taskDao.updateEntity(task)

            //2.添加或更新taskInfos
            val arr = ArrayList<DownloadTaskInfo>()
            if (taskInfos.isNullOrEmpty()) {
                LogUtil.w(TAG, "||:: prepareDownloadTask inited taskInfos")
                // New downloads get one row per part, numbered from 1 to totalPartCount, with tags
                // built by generateRequestTag.
                for (i in 1..task.totalPartCount) {
                    arr.add(
                        DownloadTaskInfo.fillAndGetDownloadTaskInfo(task).apply {
                            index = i
                            tag = generateRequestTag("$fileName-${remoteLocalFileId}-${remoteTaskId}", index)
                            timestamp = System.currentTimeMillis()
                        }
                    )
                }
            } else {
                LogUtil.w(TAG, "||:: prepareDownloadTask init to be continued taskInfos")
                //这种情况只补0是远远不足的
                arr.add(
                    DownloadTaskInfo.fillAndGetDownloadTaskInfo(task).apply {
                        // Row 1 covers the downloaded bytes as a finished piece. In the example
                        // above it is 4 MB with fraction 1, and rows 2 to 4 wait for URLs.
                        index = 1
                        tag = generateRequestTag("$fileName-${remoteLocalFileId}-${remoteTaskId}", index)
                        timestamp = System.currentTimeMillis()
                        pieceSize = task.currentSize
                        currentSize = task.currentSize
                        writeSize = task.currentSize
                        fraction = 1f
                        timestamp = System.currentTimeMillis()
                        modifyTime = timestamp
                    }
                )
                for (i in 2..ttPartCount) {
                    arr.add(
                        DownloadTaskInfo.fillAndGetDownloadTaskInfo(task).apply {
                            index = i
                            tag = generateRequestTag("$fileName-${remoteLocalFileId}-${remoteTaskId}", index)
                            timestamp = System.currentTimeMillis()
                        }
                    )
                }
            }
            if (arr.isNotEmpty()) {
                FileIndexDBManager.getInstance(context).taskItemDao.insert(arr)
            }
        }
    }

    /**
     * Downloads one piece by blocking on DownloadTaskCallable. On full completion it renames the
     * temporary file into place; otherwise it writes the partial progress. On error it fails the
     * task, sends preview events for invisible tasks, or retries on code 100121.
     */
    private fun realDownload(taskInfo: DownloadTaskInfo, isRetry: Boolean = false, isPreview: Boolean = false) {
            var task: Task2? = null
            var errMsg = ""
            LogUtil.d(TAG, "download ${taskInfo.toJsonString()}")

            if (executorService.isShutdown) {
                initExecutorService()
            }
            // The start time and "sDownload" are recorded only for the first attempt at piece 1 of
            // a visible task, so the speed covers the whole file.
            if (!isRetry && taskInfo.index == 1 && !isPreview) {
                DalsaDexAdapter.getInstance().markTaskStartTime(taskInfo.remoteTaskId)
                val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                val suffix = FileUtils.getFileExtension(taskInfo.fileName)
                val fileType =
                    SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(
                        suffix
                    )

                TrackerEx.fileTransferEvent(
                    "sDownload", "", "", "", "",
                    taskInfo.totalSize.toString(),
                    suffix,
                    fileType.toString(),
                    taskInfo.remoteTaskId,
                    taskInfo.dlDevice,
                    devInfo?.reportDeviceType,
                    taskInfo.did,
                    null,
                    "public"
                )
                LogUtil.d(TAG, "sDownload ${taskInfo.remoteTaskId}", true)

            }

            // submit sits outside the try, so a rejected submission reaches the background
            // runnable rather than the catch below.
            val future = executorService.submit(
                DownloadTaskCallable(
                    ContextUtil.getContext(),
                    taskInfo
                )
            )
            try {
                val bool = future.get()
                val data = bool.getData()
                LogUtil.d(TAG, "||:: sync complete. bool.success:${bool.success} bool.data:$data bool.errcode:${bool.errMsg}")

                // A failure is ignored when the task was cancelled, its file was deleted, or it
                // was already failed by the 1003 overtime check. These markers are cleared only by
                // resetHandledTaskOutState.
                if (!bool.success) {
                    if(DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)){
                        return
                    }
                    if (DalsaDexAdapter.getInstance().checkDeletedFileTaskId(taskInfo.remoteTaskId)) {
                        return
                    }
                    if (DalsaDexAdapter.getInstance().checkTaskOvertime(taskInfo.remoteTaskId)) {
                        return
                    }
                    // retry the failed task
                    if (bool.code == 100121) {
                        val numStr = when (taskInfo.index) {
                            1 -> "1st"
                            2 -> "2nd"
                            3 -> "3rd"
                            else -> "${taskInfo.index}th"
                        }
                        LogUtil.w(TAG,
                            "||:: Retry download the $numStr piece of ${taskInfo.fileName}. RemoteTaskId:${taskInfo.remoteTaskId}")
                        WakeLockManager.startWakeLockCheck()
                        // Code 100121 retries the same piece with isRetry = true. The wake-lock
                        // check restarts first, and there is no retry counter.
                        realDownload(taskInfo, true)
                        return
                    }

                    // The task row is reread after the callable, so the failure is written to the
                    // latest row.
                    task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getTaskByRemoteId(taskInfo.remoteTaskId)
                    if (task != null) {
                        // the same failed task may be reported several times; handle it only once
                        if (errorTaskHandled.contains(taskInfo.remoteTaskId)) {
                            LogUtil.w(TAG, "||:: @@@download error task ${taskInfo.remoteTaskId} already handled")
                        } else {
                            // The id is added before the row update, so a second failing piece of
                            // the same task only logs.
                            errorTaskHandled.add(taskInfo.remoteTaskId)
                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                            errMsg = "download task failed : download error" +
                                    " rmtTaskId:${task.remoteTaskId}" +
                                    " fileName:${task.fileName}" +
                                    " fileId:${task.fileId}" +
                                    " errMsg:${bool.errMsg}" +
                                    " errCode:${bool.code}" +
                                    " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                                    " tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                                    " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                                    " push available:${runtimeEnvData.pushAvailable}"
                            LogUtil.d(TAG, "||:: $errMsg", true)
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                task.status = 2
                                task.result = 1
                                task.endTime = System.currentTimeMillis()
                                task.errMsg = bool.errMsg.toString()
                                updateEntity(task)
                                // Visible tasks update the failure counter, progress listeners,
                                // two tracking events and the log upload. Invisible tasks report
                                // preview result 1 with code 30001 and return at once.
                                if (!task.isInvisibleTask) {
                                    MirrorTaskCount.incrementDownloadFail()

                                    RemoteTaskProgressManager.notifyTaskFinish(task)
                                    val downloadSuffix = FileUtils.getFileExtension(taskInfo.fileName)
                                    val downloadFileType = SuffixConfigHelper.getConfig(
                                        ContextUtil.getContext()
                                    ).getFileType(downloadSuffix)
                                    val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                    TrackerEx.fileTransferEvent(
                                    "Filepart_dl_Fail",
                                    bool.errMsg,
                                    bool.errMsg,
                                    "",
                                    "",
                                    taskInfo.totalSize.toString(),
                                    downloadSuffix,
                                    downloadFileType.toString(),
                                    taskInfo.remoteTaskId,
                                    taskInfo.dlDevice,
                                    devInfo?.reportDeviceType
                                    )
                                    TrackerEx.startDownloadRuntimeEnvEvent(
                                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                        if (runtimeEnvData.notificationEnable) "T" else "F",
                                        task.remoteTaskId,
                                        if (runtimeEnvData.networkAvailable) "T" else "F",
                                        if (runtimeEnvData.pushAvailable) "T" else "F"
                                    )
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        bool.errMsg,
                                        bool.errMsg,
                                        "F",
                                        "",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType,
                                        taskInfo.did,
                                        null,
                                        "public"
                                    )
                                    LogUploadUtil.uploadLogNow()
                                } else {
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 1,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId), "",
                                        30001, "downloadError")
                                    LogUtil.w("download-preview-execute-failed 5")
                                    // This return skips the wake-lock release at the end of the
                                    // try.
                                    return
                                }
                            }
                        }
                    }
                } else {
                    // On success the row must exist. `!!` turns a missing row into an exception
                    // handled by the catch below.
                    task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getTaskByRemoteId(taskInfo.remoteTaskId)!!
                    val tmpFile = RemoteTaskUtil.getTmpFile(task)
                    var avgSpeed = 0.0f
                    // The file counts as complete only when both the temporary file length and the
                    // row's currentSize equal totalSize. Otherwise this call just finished a piece
                    // and the download continues.
                    if (tmpFile.length() == task.totalSize && task.currentSize == task.totalSize) {
                        // The temporary file is renamed to the target path. A failed rename fails
                        // the task even though all bytes arrived.
                        if (!tmpFile.renameTo(RemoteTaskUtil.getTargetFile(task))) {
                            AppLogger.e(TAG, "download-execute-rename-error------------>")
                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                            errMsg = "download task failed : rename error" +
                                    " rmtTaskId:${task.remoteTaskId}" +
                                    " fileName:${task.fileName}" +
                                    " fileId:${task.fileId}" +
                                    " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                                    "  tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                                    " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                                    " push available:${runtimeEnvData.pushAvailable}"
                            LogUtil.d(TAG, "||:: $errMsg", true)

                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                task.currentSize = tmpFile.length()
                                task.updateTime = System.currentTimeMillis()
                                task.endTime = task.updateTime
                                task.status = 2
                                task.result = 1
                                task.errMsg =
                                    ContextUtil.getContext().getString(R.string.error_rename_error)
                                // The extra marker records that the download completed but the
                                // rename failed, which the plain failure status cannot show.
                                task.extra = "DOWNLOAD_COMPLETE_RENAME_FAILED"
                                updateEntity(task)
                                // The cache for this task is cleared on both rename results.
                                RemoteTaskUtil.clearCache(task)
                                if (!task.isInvisibleTask) {
                                    MirrorTaskCount.incrementDownloadFail()
                                    RemoteTaskProgressManager.notifyTaskFinish(task)
                                    TrackerEx.startDownloadRuntimeEnvEvent(
                                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                        if (runtimeEnvData.notificationEnable) "T" else "F",
                                        task.remoteTaskId,
                                        if (runtimeEnvData.networkAvailable) "T" else "F",
                                        if (runtimeEnvData.pushAvailable) "T" else "F"
                                    )
                                    val downloadSuffix = FileUtils.getFileExtension(taskInfo.fileName)
                                    val downloadFileType = SuffixConfigHelper.getConfig(
                                        ContextUtil.getContext()
                                    ).getFileType(downloadSuffix)
                                    val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        bool.errMsg,
                                        bool.errMsg,
                                        "F",
                                        "",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType,
                                        taskInfo.did,
                                        null,
                                        "public"
                                    )
                                    TrackerEx.fileTransferEvent(
                                        "Result_Check_Fail",
                                        "rename failed",
                                        "rename failed",
                                        "",
                                        "",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType
                                    )
                                    LogUploadUtil.uploadLogNow()
                                } else {
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 1,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId), "",
                                        30004, "renameError"
                                    )
                                    LogUtil.w("||:: download preview task failed download-preview-execute-rename-error------------>")
                                }
                            }
                            return
                        } else {
                            // Example: totalSize 10,485,760 bytes in 4,000 ms gives 10,240 KB / 4
                            // s = 2560 KB/s. The value is then rounded to two decimals.
                            val startTime = DalsaDexAdapter.getInstance().removeTaskStartTime(taskInfo.remoteTaskId)
                            if (startTime != null) {
                                val costs = System.currentTimeMillis() - startTime
                                val costTime: Float = costs / 1000.0f
                                avgSpeed = taskInfo.totalSize / 1024.0f / costTime
                                avgSpeed = (avgSpeed * 100).roundToInt() / 100.0f//保留小数点后两位
                                LogUtil.d(
                                    TAG,
                                    "downloaded ${taskInfo.fileName} of total ${taskInfo.totalPieceCount}.pieceSize:${taskInfo.pieceSize}, fileSize:${taskInfo.totalSize}, costs:$costs, " +
                                            "average speed:${avgSpeed}KB/s", true
                                )
                            }

                            RemoteTaskUtil.clearCache(task)
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                task.status = 2
                                task.result = 0
                                task.averageSpeed = avgSpeed
                                task.endTime = System.currentTimeMillis()
                                updateEntity(task)
                                // Visible tasks update the success counter and progress, refresh
                                // local records, send a media scan broadcast, send a preview event
                                // and track the speed. Invisible tasks report preview result 1
                                // with code 30000 and the cache path.
                                if (!task.isInvisibleTask) {
                                    MirrorTaskCount.incrementDownloadSuccess()
                                    RemoteTaskProgressManager.notifyProcess(task)
                                    // The LocalRecord is filled from task fields stored under
                                    // other names: fileId as localPath, remote task id as
                                    // remotePath, did as fileName, didDes as thumbPath, filePath
                                    // as md5 and fileName as extra. Times and size come from the
                                    // downloaded file. realDownloadLan builds the record with the
                                    // same mapping, and the two must stay alike.
                                    RemoteTaskUtil.getDownloadedRemoteLeFile(task)?.run {
                                        FileIndexDBManager.getInstance(ContextUtil.getContext())
                                            .removeInvalidRecords(LocalRecord().apply {
                                                this.localPath = task.fileId
                                                this.remotePath = task.remoteTaskId
                                                this.startTime = this@run.lastModified()
                                                this.fileName = task.did
                                                this.thumbPath = task.didDes
                                                this.md5 = task.filePath
                                                this.extra = task.fileName
                                                this.endTime = this@run.length()
                                                this.updateTime = task.fileModifiedTime
                                                this.createTime = this@run.lastModified()
                                                this.uniqueKey = this@run.name
                                            })
                                    }
                                    // The media scanner broadcast makes the new file visible to
                                    // other apps right away.
                                    ContextUtil.getContext().sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(RemoteTaskUtil.getTargetFile(task))
                                        )
                                    )
                                    // Visible downloads still notify preview listeners, with
                                    // result 2 and the cache path, so an open preview of the same
                                    // file can use the original.
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 2,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId),
                                        RemoteTaskUtil.getPreviewDownloadFileCache(
                                            task.did, task.fileId, task.fileModifiedTime) ?: "",
                                            0, "download preview-origin success")
                                    val downloadSuffix = FileUtils.getFileExtension(task.fileName)
                                    val downloadFileType =
                                        SuffixConfigHelper.getConfig(ContextUtil.getContext())
                                            .getFileType(downloadSuffix)
                                    val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        "",
                                        "0",
                                        "T",
                                        "$avgSpeed KB/s",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType,
                                        taskInfo.did,
                                        null,
                                        "public"
                                    )
                                    LogUtil.d(TAG, "||:: download task${task.toJsonString()} complete", true)
                                    WakeLockManager.postWakeLockCheck()
                                } else {
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 1,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId),
                                        RemoteTaskUtil.getPreviewDownloadFileCache(
                                            task.did, task.fileId, task.fileModifiedTime) ?: "",
                                        30000, "download preview success")
                                    LogUtil.w("download-preview-execute-success")
                                    return
                                }
                            }
                        }
                    } else {
                        // A finished piece that does not complete the file only stores the
                        // temporary file's length as currentSize. It returns without releasing the
                        // wake lock, because more pieces will follow.
                        task.let {
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                it.currentSize = tmpFile.length()
                                it.updateTime = System.currentTimeMillis()
                                updateEntity(it)
                                LogUtil.d(
                                    "||:: download-execute-tmpFile:${tmpFile.absolutePath} length:${tmpFile.length()} task.fraction:${task.fraction} " +
                                            "task.currentSize:${task.currentSize} " +
                                            "task.totalSize${task.totalSize} ${taskInfo.index}th piece", true
                                )
                            }
                        }
                        return
                    }
                }
                // Reached after failures of visible tasks and after visible successes. Preview
                // outcomes and partial pieces return earlier.
                WakeLockManager.postWakeLockCheck()

            } catch (e: Exception) {
                // Exceptions are not checked against errorTaskHandled. Each exception fails and
                // reports the task again.
                task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .getTaskByRemoteId(taskInfo.remoteTaskId)
                val exceptionMsg = e.stackTraceToString()
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                errMsg = "download task failed : Exception:$exceptionMsg" +
                        "  rmtTaskId:${task?.remoteTaskId}" +
                        " fileName:${task?.fileName}" +
                        " fileId:${task?.fileId}" +
                        "  battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                        " tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                        " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                        " push available:${runtimeEnvData.pushAvailable}"
                LogUtil.d(TAG, "||:: $errMsg", true)

                if (task != null) {
                    task.run {
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                            // Inside these two run blocks, the unqualified status, result and
                            // endTime resolve to the Task2 receiver and not to the DAO. The row is
                            // written with updateEntity.
                            status = 2
                            result = 1
                            endTime = System.currentTimeMillis()
                            task.errMsg = e.message.toString()
                            updateEntity(task)

                            if (!task.isInvisibleTask) {
                                MirrorTaskCount.incrementDownloadFail()
                                RemoteTaskProgressManager.notifyTaskFinish(task)
                                val downloadSuffix = FileUtils.getFileExtension(taskInfo.fileName)
                                val downloadFileType =
                                    SuffixConfigHelper.getConfig(ContextUtil.getContext())
                                        .getFileType(downloadSuffix)
                                val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                TrackerEx.fileTransferEvent(
                                    "Filepart_dl_Fail",
                                    "download exception:${exceptionMsg}",
                                    "download exception",
                                    "",
                                    taskInfo.totalSize.toString(),
                                    "",
                                    downloadSuffix,
                                    downloadFileType.toString(),
                                    taskInfo.remoteTaskId,
                                    taskInfo.dlDevice,
                                    devInfo?.reportDeviceType
                                )
                                AppLogger.e(TAG, "||:: execute TaskCallable concurrent thread error${exceptionMsg}")
                                TrackerEx.startDownloadRuntimeEnvEvent(
                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                    task.remoteTaskId,
                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                )
                                TrackerEx.fileTransferEvent(
                                    "eDownload",
                                    "download exception:${exceptionMsg}",
                                    "download exception",
                                    "F",
                                    "",
                                    taskInfo.totalSize.toString(),
                                    downloadSuffix,
                                    downloadFileType.toString(),
                                    taskInfo.remoteTaskId,
                                    taskInfo.dlDevice,
                                    devInfo?.reportDeviceType,
                                    taskInfo.did,
                                    null,
                                    "public"
                                )
                                LogUploadUtil.uploadLogNow()
                            } else {
                                // Invisible tasks report preview result 1 with code 30001, tagged
                                // "downloadError2".
                                RemoteNoneTaskEventManager.notifyPreviewEvent(
                                    RemoteTaskUtil.TaskType.PREVIEW, 1,
                                    RemoteTaskUtil.getPreviewKey(task.did, task.fileId), "",
                                    30001, "downloadError2")
                                LogUtil.w("download-preview-execute-failed 4")
                            }
                        }
                    }
                }
            }
        }

    /**
     * 端侧从fileDB里获取该条task信息，在新线程中开始局域网下载
     */
    fun execDownloadTaskLan(remoteTaskId: String, lanServerEntry: DeviceSummary? = null) {
        // Starts a LAN download for an existing task row in the background. The missing-task and
        // already-failed cases are only logged; no message is sent.
        ThreadUtils.runOnBackground {
            WakeLockManager.startWakeLockCheck()
            val context = ContextUtil.getContext()
            val task: Task2? = FileIndexDBManager.getInstance(context).getTaskByRemoteId(remoteTaskId)
            LogUtil.w(
                TAG,
                "||:: LAN execDownloadTaskLan to download task:${task?.remoteTaskId} start:${task?.currentSize}.current taskStatus:${task?.status} taskResult:${task?.result}remoteTaskId:$remoteTaskId"
            )
            if (task == null) {
                val errMsg: String?
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(remoteTaskId)) {
                    // 3007: task was cancelled by the user
                    errMsg = RemoteBool.codeToMsg(3007)
                } else {
                    AppLogger.e(
                        TAG,
                        "||:: LAN execDownloadTaskLan inited task not found. sth. error, try find out. remoteTaskId:$remoteTaskId"
                    )
                    errMsg = ContextUtil.getContext().getString(R.string.error_download_task_unexist)
                }
                LogUtil.w(
                    TAG,
                    "||:: LAN execDownloadTaskLan inited task not found. $errMsg. remoteTaskId:$remoteTaskId"
                )
                return@runOnBackground
            }

            // A task already failed is not downloaded again here. It has to be restarted through
            // the resume paths, which reset its status.
            if (task.status == 2 && task.result == 1) {
                AppLogger.e(
                    TAG,
                    "||:: LAN execDownloadTaskLan task status here shouldn't be finished or failed, try find out!!. remoteTaskId:$remoteTaskId"
                )
                return@runOnBackground
            }

            PushServiceHelper.tryAddTempIdleWhiteList()
            // The LAN callable gets the server entry directly. Without one, the callable is given
            // null.
            realDownloadLan(task, lanServerEntry)
        }
    }

    /**
     * Blocks on DownloadTaskLanCallable. Any failure except the three final codes, and any
     * exception, falls back to the getFileV2 download route instead of failing.
     */
    private fun realDownloadLan(task: Task2, lanServerEntry: DeviceSummary? = null, isRetryDownload: Boolean = false) {
        LogUtil.d(TAG, "LAN realDownloadLan $task")
        if (executorService.isShutdown) {
            initExecutorService()
        }
        val future = executorService.submit(
            DownloadTaskLanCallable(
                ContextUtil.getContext(), lanServerEntry, task, isRetryDownload
            )
        )
        try {
            val bool = future.get() as RemoteBool
            LogUtil.d(
                TAG,
                "||:: sync complete. LAN bool.success:${bool.success} bool.data:${bool.getData()?.toString()} bool.errcode:${bool.errMsg}"
            )
            val indexDBManager: FileIndexDBManager =
                FileIndexDBManager.getInstance(ContextUtil.getContext())
            // The row is read after the callable has finished, so the checks below use the stored
            // row rather than the task object passed in.
            val updateTask = indexDBManager.getTaskByRemoteId(task.remoteTaskId)
            if (!bool.success) {
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(task.remoteTaskId)) {
                    return
                }
                if (DalsaDexAdapter.getInstance().checkDeletedFileTaskId(task.remoteTaskId)) {
                    return
                }
                // Code 7100 dispatches the LAN task again, 7101 repeats it here with
                // isRetryDownload, and 7200 switches to getFileV2.
                if (bool.code == 7100) {
                    LogUtil.w(TAG, "||:: LAN re run download task through LAN remoteTaskId:${task.remoteTaskId}  fileName:${task.fileName}")
                    RemoteTaskDispatcher.getInstance().executeGetFileTaskLan(task)
                    return
                }
                if (bool.code == 7101) {
                    LogUtil.w(TAG, "||:: LAN Retry download task remoteTaskId:${task.remoteTaskId}  fileName:${task.fileName}")
                    WakeLockManager.startWakeLockCheck()
                    realDownloadLan(task, isRetryDownload = true)
                    return
                } else if (bool.code == 7200) {
                    LogUtil.w(TAG, "||:: LAN run getFileV2 when lan unavailable at first time.remoteTaskId:${task.remoteTaskId}  fileName:${task.fileName}")
                    continueDownloadTaskWithGetFileV2(task, true)
                    return
                } else if (bool.code == 3000 ||
                    bool.code == 7004 ||
                    bool.code == 3012) {
                    // Codes 3000, 7004 and 3012 end the task. Progress is reset to 0 and the cache
                    // is cleared, so a later retry starts from scratch.
                    updateTask!!.status = 2
                    updateTask.result = 1
                    updateTask.errMsg = bool.errMsg.toString()
                    updateTask.endTime = System.currentTimeMillis()
                    updateTask.fraction = 0f
                    updateTask.currentSize = 0
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(
                        updateTask
                    )
                    MirrorTaskCount.incrementDownloadFail()
                    RemoteTaskUtil.clearCache(updateTask)
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    val sb = StringBuilder()
                    sb.append("download task failed : LAN realDownloadLan download error")
                        .append(" rmtTaskId:${updateTask.remoteTaskId}")
                        .append(" fileName:${updateTask.fileName}")
                        .append(" fileId:${updateTask.fileId}")
                    sb.append(" errMsg:${bool.errMsg}")
                        .append(" errCode:${bool.code}")
                        .append(" battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}")
                        .append(" tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}")
                        .append(" NetworkAvailable:${runtimeEnvData.networkAvailable}")
                        .append(" push available:${runtimeEnvData.pushAvailable}")
                    TrackerEx.startDownloadRuntimeEnvEvent(
                        if ((runtimeEnvData.isAddTempIdleWhiteListServiceAvailable)) "T" else "F",
                        if ((runtimeEnvData.isIgnoringBatteryOptimizations)) "T" else "F",
                        if ((runtimeEnvData.notificationEnable)) "T" else "F",
                        updateTask.remoteTaskId,
                        if ((runtimeEnvData.networkAvailable)) "T" else "F",
                        if ((runtimeEnvData.pushAvailable)) "T" else "F"
                    )
                    val fileSuffix = FileUtils.getFileExtension(updateTask.fileName)
                    val suffixConfig = SuffixConfigHelper.getConfig(
                        ContextUtil.getContext()
                    )
                    val fileType = suffixConfig.getFileType(fileSuffix)
                    val device = RemoteModel.getDeviceInfo(updateTask.did)
                    TrackerEx.fileTransferEvent(
                        "eDownload",
                        "LAN " + bool.errMsg,
                        "LAN " + bool.errMsg,
                        "F",
                        "",
                        updateTask.totalSize.toString(),
                        fileSuffix,
                        fileType.toString(),
                        updateTask.remoteTaskId,
                        updateTask.dlDevice,
                        device?.reportDeviceType,
                        updateTask.did,
                        null,
                        "LAN"
                    )
                    LogUtil.d(TAG, "||:: $sb", true)
                    LogUploadUtil.uploadLogNow()
                    RemoteTaskProgressManager.notifyTaskFinish(updateTask)
                    WakeLockManager.postWakeLockCheck()
                    return
                }
                // Every other failure code resumes through getFileV2 with auto = true.
                continueDownloadTaskWithGetFileV2(task, true)
                return
            }
            val tmpFile = RemoteTaskUtil.getTmpFile(updateTask!!)
            // The download is incomplete unless both the file length and currentSize equal
            // totalSize. Only the length is stored, and the method returns without a failure.
            if (tmpFile.length() != updateTask.totalSize || updateTask.currentSize != updateTask.totalSize) {
                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                updateTask.currentSize = tmpFile.length()
                updateTask.updateTime = System.currentTimeMillis()
                taskDao.updateEntity(updateTask)
                LogUtil.d(
                    "||:: LAN download-execute-tmpFile:" + tmpFile.absolutePath + " length:" + tmpFile.length() + " task.fraction:" + updateTask.fraction + " task.currentSize:" + updateTask.currentSize + " task.totalSize" + updateTask.totalSize,
                    true
                )
                return
            }
            // A failed rename fails the task with the same extra marker as the public download
            // route.
            if (!tmpFile.renameTo(RemoteTaskUtil.getTargetFile(updateTask))) {
                AppLogger.e(TAG, "LAN download-execute-rename-error------------>")
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                val sb = StringBuilder()
                sb.append("download task failed : LAN rename error")
                    .append(" rmtTaskId:${updateTask.remoteTaskId}")
                    .append(" fileName:${updateTask.fileName}")
                    .append(" fileId:${updateTask.fileId}")
                sb.append(" battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}")
                    .append("  tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}")
                    .append(" NetworkAvailable:${runtimeEnvData.networkAvailable}")
                    .append(" push available:${runtimeEnvData.pushAvailable}")
                LogUtil.d(TAG, "||:: $sb", true)
                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                updateTask.currentSize = tmpFile.length()
                updateTask.updateTime = System.currentTimeMillis()
                updateTask.endTime = updateTask.updateTime
                updateTask.status = 2
                updateTask.result = 1
                updateTask.errMsg = ContextUtil.getContext()
                    .getString(R.string.error_rename_error)
                updateTask.extra = "DOWNLOAD_COMPLETE_RENAME_FAILED"
                taskDao.updateEntity(updateTask)
                MirrorTaskCount.incrementDownloadFail()
                RemoteTaskProgressManager.notifyTaskFinish(updateTask)
                TrackerEx.startDownloadRuntimeEnvEvent(
                    if ((runtimeEnvData.isAddTempIdleWhiteListServiceAvailable)) "T" else "F",
                    if ((runtimeEnvData.isIgnoringBatteryOptimizations)) "T" else "F",
                    if ((runtimeEnvData.notificationEnable)) "T" else "F",
                    updateTask.remoteTaskId,
                    if ((runtimeEnvData.networkAvailable)) "T" else "F",
                    if ((runtimeEnvData.pushAvailable)) "T" else "F"
                )
                val fileSuffix = FileUtils.getFileExtension(updateTask.fileName)
                val suffixConfig = SuffixConfigHelper.getConfig(
                    ContextUtil.getContext()
                )
                val fileType = suffixConfig.getFileType(fileSuffix)
                val device = RemoteModel.getDeviceInfo(updateTask.did)
                TrackerEx.fileTransferEvent(
                    "eDownload",
                    bool.errMsg,
                    bool.errMsg,
                    "F",
                    "",
                    updateTask.totalSize.toString(),
                    fileSuffix,
                    fileType.toString(),
                    updateTask.remoteTaskId,
                    updateTask.dlDevice,
                    device?.reportDeviceType,
                    updateTask.did,
                    null,
                    "LAN"
                )
                TrackerEx.fileTransferEvent(
                    "Result_Check_Fail", "rename failed", "rename failed", "", "",
                    updateTask.totalSize.toString(),
                    fileSuffix,
                    fileType.toString(),
                    updateTask.remoteTaskId,
                    updateTask.dlDevice, device?.reportDeviceType
                )
                LogUploadUtil.uploadLogNow()
                return
            }
            var speed = 0f
            // Speed is computed only when a start time was recorded. Example: 20,971,520 bytes in
            // 5,000 ms gives 20,480 KB / 5 s = 4096 KB/s.
            DalsaDexAdapter.getInstance().removeTaskStartTime(updateTask.remoteTaskId)?.also { start ->
                val current = System.currentTimeMillis()
                val costs = current - start
                speed = updateTask.totalSize / 1024f / (costs / 1000f)

                speed = (speed * 100).roundToInt() / 100f
                LogUtil.d(
                    TAG,
                    "LAN downloaded ${updateTask.fileName} currentSize:${updateTask.currentSize}, fileSize:${updateTask.totalSize}, costs:$costs, average speed:${speed}KB/s",
                    true
                )
            }
            // The cache is cleared before the success is written, just as in realDownload.
            RemoteTaskUtil.clearCache(updateTask)
            val indexDB = FileIndexDBManager.getInstance(ContextUtil.getContext())
            indexDB.taskDao.run {
                updateTask.status = 2
                updateTask.result = 0
                updateTask.averageSpeed = speed
                updateTask.endTime = System.currentTimeMillis()
                updateEntity(updateTask)
            }
            MirrorTaskCount.incrementDownloadSuccess()
            RemoteTaskProgressManager.notifyProcess(updateTask)
            val localRecordFile: File? = RemoteTaskUtil.getDownloadedRemoteLeFile(updateTask)
            if (localRecordFile != null) {
                indexDB.removeInvalidRecords(LocalRecord().apply {
                    this.localPath = updateTask.fileId
                    this.remotePath = updateTask.remoteTaskId
                    this.startTime = localRecordFile.lastModified()
                    this.fileName = updateTask.did
                    this.thumbPath = updateTask.didDes
                    this.md5 = updateTask.filePath
                    this.extra = updateTask.fileName
                    this.endTime = localRecordFile.length()
                    this.updateTime = updateTask.fileModifiedTime
                    this.createTime = localRecordFile.lastModified()
                    this.uniqueKey = localRecordFile.name
                })
            }
            // The media scan and the preview event follow the row update. Listeners then see the
            // finished state.
            ContextUtil.getContext().sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(RemoteTaskUtil.getTargetFile(updateTask))
                )
            )
            // Notifies the preview listeners keyed by device and file id: the original is the
            // downloaded file.
            RemoteNoneTaskEventManager.notifyPreviewEvent(
                RemoteTaskUtil.TaskType.PREVIEW,
                2, RemoteTaskUtil.getPreviewKey(updateTask.did, updateTask.fileId),
                RemoteTaskUtil.getTargetFile(updateTask).absolutePath,
                0,
                "download preview-origin success"
            )
            val fileSuffix = FileUtils.getFileExtension(updateTask.fileName)
            val suffixConfig = SuffixConfigHelper.getConfig(
                ContextUtil.getContext()
            )
            val fileType = suffixConfig.getFileType(fileSuffix)
            val device = RemoteModel.getDeviceInfo(updateTask.did)
            // The channel argument "LAN" separates these events from the "public" ones sent by
            // realDownload.
            TrackerEx.fileTransferEvent(
                "eDownload", "", "0",
                "T",
                speed.toString() + " KB/s",
                updateTask.totalSize.toString(),
                fileSuffix,
                fileType.toString(),
                updateTask.remoteTaskId,
                updateTask.dlDevice,
                device?.reportDeviceType,
                updateTask.did,
                null,
                "LAN"
            )
            LogUtil.d(
                TAG,
                "||:: LAN download task taskId:" + updateTask.remoteTaskId + " complete",
                true
            )
            WakeLockManager.postWakeLockCheck()
        } catch (exception: Exception) {
            // The row is reread only for the log text. The exception then hands the task to
            // getFileV2 without failing it.
            val errorTask = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(task.remoteTaskId)
            val exceptionMsg = exception.stackTraceToString()
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            val sb = StringBuilder()
            sb.append("LAN realDownloadLan Exception:${exceptionMsg}")
                .append("  rmtTaskId:${errorTask?.remoteTaskId}")
                .append(" fileName:${errorTask?.fileName}")
                .append(" fileId:${errorTask?.fileId}")
                .append("  battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}")
                .append(" tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}")
                .append(" NetworkAvailable:${runtimeEnvData.networkAvailable}")
                .append(" push available:${runtimeEnvData.pushAvailable}")
            LogUtil.d(TAG, "||:: $sb", true)
            continueDownloadTaskWithGetFileV2(task, true)
        }
    }

    /**
     * shutdownNow interrupts running callables and removes queued ones. Any later submitting call
     * rebuilds the pool through initExecutorService.
     */
    fun shutdown() {
        if (!executorService.isShutdown) {
            executorService.shutdownNow();
        }
    }

    /**
     * 30秒未收到回应算作超时
     */
    fun checkGetDownloadBriefMsgTimeout(sid:String) {
        // Handled by the 1002 branch, which fails the task unless the sid's sent-task entry has
        // been removed by then.
        mTaskScheduler.postDelayedWithData(1002, sid, 30000)
    }

    /**
     * 发送同一局域网信息请求
     *
     * 10秒未收到回复，认为超时
     */
    fun checkSameLanMsgTimeout(sid:String){
        // Handled by the 1007 branch, which falls back to the getFileV2 route without failing the
        // task.
        mTaskScheduler.postDelayedWithData(1007, sid, 10000)
    }

    /**
     * 请求启动http文件服务
     * 10秒未收到回复，认为超时
     */
    fun checkStartHttpFileServiceMsgTimeout(sid:String){
        // Handled by the 1008 branch, which falls back to the getFileV2 route just like the LAN
        // check.
        mTaskScheduler.postDelayedWithData(1008, sid, 10000)
    }

    /**
     * 返回结果
     */
    data class Result(var resultCode: Int, var resultMsg: String? , val data:Any? = null ,val extra:Any? = null)
}
