/*
 * Dispatches packets that arrive over the WebSocket connection for remote file transfer,
 * acknowledges them, and moves the matching local task to its next step or to a failed or
 * cancelled end state. Packets are matched by sid: before a request goes out, its sid is stored
 * with the task and a copy of the packet in the companion maps, and when a reply with the same sid
 * comes back, handle removes those pairs and uses them to read the reply. Incoming requests (cmd 1
 * or 2) are de-duplicated by sid in checkTaskMsg and then routed by method name to upload,
 * download, delete, cancel, LAN and device-management paths. Failure paths write the task row,
 * bump counters, send tracking events and notify progress listeners. The string codes this class
 * puts in its acknowledgements are the same codes its reply handling reads when a peer runs this
 * code.
 */
package com.syteza.filemanager.mirror.websocket

import dalsadex.WebSocketManager
import android.os.Looper
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.Task2
import app.taskdb.model.DownloadTaskInfo
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService
import com.syteza.filemanager.mirror.lan.httpserver.IHttpCallBack
import com.syteza.filemanager.mirror.lan.httpserver.DeviceCache
import com.syteza.filemanager.mirror.lan.utils.IpUtils
import com.syteza.filemanager.mirror.model.DeviceSummary
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskDispatcher
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.checkFileValidation
import com.syteza.filemanager.mirror.sync.reInitDownloadTaskForGetFileV1
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil.TaskType
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import com.syteza.filemanager.mirror.sync.nonetask.RemoteNoneTaskEventManager
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.LimitedLinkedHashMap
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.TrackerEx
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.UUID

/**
 * There is one shared instance, from getInstance, and it has no fields of its own. All state used
 * to match replies lives in the companion, so every caller sees the same maps whichever reference
 * it holds.
 */
class DalsaDexAdapter {
    companion object {
        const val TAG = "mirror DalsaDexAdapter"
        /**
         * Incoming request packets keyed by sid. checkTaskMsg uses it to drop a second packet with
         * a sid it has already seen, and cleanTaskAndLinkPkgCache removes the entry whose
         * BizContent carries a given taskId. synchronizedMap locks each single get, put and
         * remove.
         */
        private val receivedTaskLinkPackages: MutableMap<String, DalsaDex> =
            Collections.synchronizedMap(HashMap<String, DalsaDex>())
        /**
         * Maps the sid of a sent message to its DownloadTaskInfo. When a cmd 10 reply arrives for
         * that sid, handle either ends the task as cancelled, if its id is in cancelledTaskId, or
         * starts the upload through TaskSyncAdapter.addUploadTask with offset 0.
         */
        private val sentSidTaskInfoPair: MutableMap<String, DownloadTaskInfo> =
            Collections.synchronizedMap(HashMap<String, DownloadTaskInfo>())
        /**
         * Maps the sid of a sent request to the Task2 it concerns. cancelTask, the LAN request
         * path in handle and outside callers fill it through addSentSidTaskPair. Each reply branch
         * in handle reads it with getSentTaskBySid and removes the pair, so a repeated reply finds
         * nothing and causes no second update.
         */
        private val sentSidTaskPair: MutableMap<String, Task2> =
            Collections.synchronizedMap(HashMap<String, Task2>())
        /**
         * Copies of sent packets that have had no answer yet, keyed by sid. handle removes the
         * entry before it looks at the reply, so it knows which method the reply answers.
         * getNeedReSendLinkPkg exposes the values. The map is built on LimitedLinkedHashMap with 8
         * as its argument.
         */
        private val sentSidLinkPkgPair: MutableMap<String, DalsaDex> =
            Collections.synchronizedMap(LimitedLinkedHashMap<String, DalsaDex>(8))

        /**
         * Start time in milliseconds per remote task id, written by markTaskStartTime. In this
         * class only the three accessors below use it.
         */
        private val taskStartTime: MutableMap<String, Long> =
            Collections.synchronizedMap(HashMap<String, Long>())
        /**
         * Remote task ids the peer cancelled with a cancelTask request. It is a list, so adding
         * the same id twice keeps two entries, and removeCancelledTaskId drops only one of them.
         */
        private val cancelledTaskId: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        /**
         * Remote task ids flagged through addOvertimeTaskId. This class only stores them and
         * answers queries about them.
         */
        private val overtimeTaskId: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        /**
         * Remote task ids whose putFileRet carried errorCode 3000. Other code queries them through
         * checkDeletedFileTaskId. This class has no way to remove an id once it is added.
         */
        private val deleteTaskFileTaskId: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
        /**
         * Pending remote deletions: remote task id to the RemoteFileTaskInfo items that have no
         * answer yet. This class only reads and trims it. removeFileRet removes the answered items
         * and drops the key once the list is empty. Replies saying the method is unsupported, or
         * that the peer is offline, drop the whole key and report every remaining item as failed.
         */
        var deletingTaskInfoMap: MutableMap<String, ArrayList<RemoteFileTaskInfo>> =
            Collections.synchronizedMap(HashMap<String, ArrayList<RemoteFileTaskInfo>>())
        /**
         * Upload tasks whose last part has been sent, keyed by the sid of that send. handle
         * removes the entry when any packet with that sid arrives and sends an
         * Upload_LastPiece_Ackback event, whatever the packet's cmd is.
         */
        val lastPieceUploadedSidTaskPair: MutableMap<String, Task2> =
            Collections.synchronizedMap(HashMap<String, Task2>())

        /**
         * Volatile, so the unlocked read in getInstance sees an instance that another thread has
         * fully built and published.
         */
        @Volatile
        private var instance: DalsaDexAdapter? = null
        /**
         * Double-checked locking. The first read avoids taking the lock once the instance exists.
         * The second read, inside synchronized, stops two threads that both saw null from each
         * building an instance.
         */
        fun getInstance(): DalsaDexAdapter {
            return instance ?: synchronized(this) { instance ?: DalsaDexAdapter().also { instance = it } }
        }
    }

    /**
     * Entry point for each received packet, chosen by cmd. 1 and 2 are requests passed to
     * checkTaskMsg, 10 is an acknowledgement that may carry a result, and 11 to 14 are treated as
     * failures. Any other cmd only triggers the two lookups at the top. Many branches return
     * early, so code further down runs only when no earlier branch has handled the reply.
     */
    fun handle(recevDalsaDex: DalsaDex) {
        // Removed first and always, so the pending copy of our request is gone whatever the reply
        // says. The copy tells the cmd 10 and 11-14 branches which method this reply answers. Null
        // means the sid was never stored, was already answered, or was cleared by
        // clearSentLinkPkgBySid.
        val sentLinkPkg = removeSentLinkPkgBySid(recevDalsaDex.sid)

        // Tracking only. A packet answering the final upload part is reported before normal
        // processing, and remove makes sure it is reported once per sid.
        val lastPieceUploadTask = lastPieceUploadedSidTaskPair.remove(recevDalsaDex.sid)
        if (lastPieceUploadTask != null) {
            val fileSuffix = FileUtils.getFileExtension(lastPieceUploadTask.filePath)
            val fileType = SuffixConfigHelper.getConfigOrDefault().getFileType(fileSuffix)
            Tracker.trackTransferStat(
                "Upload_LastPiece_Ackback",
                lastPieceUploadTask.totalPartCount.toString(),
                fileSuffix,
                fileType.toString(),
                lastPieceUploadTask.totalSize.toString(),
                lastPieceUploadTask.remoteTaskId,
                lastPieceUploadTask.dlDevice, Devices.getCurrentOpDevice(),
                lastPieceUploadTask.did
            )
        }
        // cmd is converted with toInt so the when can match plain integer constants.
        when (recevDalsaDex.cmd.toInt()) {
            1, 2 -> {
                // Requests from the peer. De-duplication and the switch on method name happen in
                // checkTaskMsg.
                checkTaskMsg(recevDalsaDex)
            }

            10 -> {
                // Each acknowledgement is answered first with a bare cmd 9 through ackack. The
                // peer therefore gets that answer even when a later branch returns early or finds
                // nothing to do.
                ackack(recevDalsaDex.sid)

                // Only replies to our own BizContent requests go through this block. Replies for
                // sids with no stored packet go straight to the task-info and task lookups below.
                sentLinkPkg?.let {
                    it.content?.let { content ->
                        if (content is DalsaDex.BizContent) {
                            // 适配低版本客户端
                            if (recevDalsaDex.content == null) {
                                // A reply with no content to removeFile or checkSameLan is treated
                                // as "method unsupported", and the branch returns, so the task
                                // handling below never sees it. A reply with no content to any
                                // other method falls through.
                                if (content.method == "removeFile" ) {
                                    val errorMsg = "remote client don't support method:removeFile yet. 8.0 or older version"
                                    LogUtil.w(TAG, errorMsg)
                                    // Reports every pending deletion item for this request's task
                                    // as failed with 20002 and drops the task id from
                                    // deletingTaskInfoMap.
                                    handleUnsupportedRemoveFile(recevDalsaDex.sid)
                                    return
                                } else if (content.method == "checkSameLan") {
                                    val errorMsg = "remote client don't support method:checkSameLan yet. 8.0 or older version"
                                    LogUtil.w(TAG, errorMsg)
                                    // Read only to put the remote task id on the error report.
                                    // handleUnsupportedCheckSameLan removes the sid pair itself.
                                    val task = getSentTaskBySid(recevDalsaDex.sid)
                                    Tracker.trackError("Check_LAN_Fail", "", errorMsg, task?.remoteTaskId ?: "")
                                    // Moves this download onto the getFile method, using a task
                                    // rebuilt for it.
                                    handleUnsupportedCheckSameLan(recevDalsaDex.sid)
                                    return
                                }
                            }

                            // 适配高版本客户端
                            recevDalsaDex.content?.let { defaultContent ->
                                if (defaultContent is DalsaDex.AckContent) {
                                    // checkTaskMsg's else branch sends 5000 for a method it does
                                    // not know, so a peer running this code answers an unknown
                                    // method this way. Only removeFile and checkSameLan get a
                                    // fallback. For any other method the reply is logged and
                                    // dropped here, because of the return below.
                                    if (defaultContent.errorCode == "5000") {
                                        val errorMsg = "remote client don't support method:"
                                                .plus(content.method).plus(" yet. 8.1 or later")
                                        LogUtil.w(TAG, errorMsg)
                                        when (content.method) {
                                            "removeFile" -> handleUnsupportedRemoveFile(recevDalsaDex.sid)
                                            "checkSameLan" -> {
                                                val task = getSentTaskBySid(recevDalsaDex.sid)
                                                Tracker.trackError("Check_LAN_Fail", "", errorMsg, task?.remoteTaskId ?: "")
                                                handleUnsupportedCheckSameLan(recevDalsaDex.sid)
                                            }
                                        }
                                        return
                                    }
                                    // Reached when the code is not 5000. Both named methods return
                                    // at the end of their block, so their replies never reach the
                                    // general task handling further down. Replies for other
                                    // methods fall through to it.
                                    when (content.method) {
                                        "checkSameLan" -> {
                                            // 校验失败Server直接返回失败码
                                            if (!defaultContent.result) {
                                                // The task was stored against this sid when the
                                                // checkSameLan request was sent. If it is gone
                                                // (already answered or cleaned), the failure is
                                                // ignored.
                                                val task = getSentTaskBySid(recevDalsaDex.sid)
                                                task?.run {
                                                    // Removed before any other work, so a repeated reply
                                                    // cannot fail or restart the task a second time.
                                                    removeSentTaskBySid(recevDalsaDex.sid)

                                                    // The peer's error message is used when present. The
                                                    // localized 502 string is only the default.
                                                    val errorMsg = defaultContent.errorMsg ?: ContextUtil.getContext()
                                                            .getString(R.string.error_remote_502)
                                                    Tracker.trackError(
                                                        "Check_LAN_Fail",
                                                        defaultContent.errorCode,
                                                        errorMsg,
                                                        remoteTaskId
                                                    )

                                                    // These are the two codes this class's own
                                                    // checkSameLan request branch sends: 3012 when the
                                                    // file index entry fails checkFileValidation, and
                                                    // 3000 when the index row is missing or its file is
                                                    // not on disk. For those two the download is failed
                                                    // outright. Every other code falls back to getFile
                                                    // V2.
                                                    when (defaultContent.errorCode) {
                                                        //校验LAN，返回 3000、3012 说明文件一定不存在，不用继续走文件了
                                                        "3000", "3012" -> {
                                                            // Drops any cached request, task info and task entry
                                                            // still tied to this remote task id, so a late
                                                            // packet for it finds nothing to act on.
                                                            cleanTaskAndLinkPkgCache(remoteTaskId)
                                                            val taskDao =
                                                                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                                            // Status 2 is the value the cancel paths check
                                                            // before skipping a task as already ended. Progress
                                                            // fields are zeroed so the row shows no partial
                                                            // transfer.
                                                            status = 2
                                                            result = 1

                                                            this.errMsg = errorMsg
                                                            endTime = System.currentTimeMillis()
                                                            fraction = 0f
                                                            currentSize = 0L
                                                            // The row is saved before the counters, cache
                                                            // clearing and listener notification run.
                                                            taskDao.updateEntity(this)
                                                            MirrorTaskCount.incrementDownloadFail()

                                                            // Clears the cached data kept for this download.
                                                            RemoteTaskUtil.clearCache(this)

                                                            // Runtime state (power optimisation, whitelist,
                                                            // notifications, network, push) is read once and
                                                            // sent as T or F flags with the failure.
                                                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                                                            TrackerEx.startDownloadRuntimeEnvEvent(
                                                                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                                                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                                                if (runtimeEnvData.notificationEnable) "T" else "F",
                                                                remoteTaskId,
                                                                if (runtimeEnvData.networkAvailable) "T" else "F",
                                                                if (runtimeEnvData.pushAvailable) "T" else "F"
                                                            )

                                                            val fileSuffix = FileUtils.getFileExtension(fileName)
                                                            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                                                                .getFileType(fileSuffix)

                                                            // The device record supplies the report type. If no
                                                            // device is found, that field is sent as null.
                                                            val device = RemoteModel.getDeviceInfo(did)
                                                            TrackerEx.fileTransferEvent(
                                                                "eDownload",
                                                                errorMsg,
                                                                errorMsg,
                                                                "F",
                                                                "",
                                                                totalSize.toString(),
                                                                fileSuffix,
                                                                fileType.toString(),
                                                                remoteTaskId,
                                                                dlDevice,
                                                                device?.reportDeviceType,
                                                                did,
                                                                trans_type = "LAN"
                                                            )
                                                            // The sent request's dataMap is added to the log
                                                            // text only when isDataMapInitialized reports it
                                                            // set. Otherwise an empty string is added.
                                                            val msg = "download task failed : LAN "
                                                                    .plus(errorMsg).plus(
                                                                        " ${
                                                                            if (content.isDataMapInitialized()) content.dataMap else ""
                                                                        }"
                                                                    )
                                                            LogUtil.d(TAG, "||:: $msg", true)
                                                            // Uploads the collected logs straight after the
                                                            // failure.
                                                            LogUploadUtil.uploadLogNow()
                                                            RemoteTaskProgressManager.notifyTaskFinish(this)
                                                        }

                                                        else -> {
                                                            // Any other code, such as 7000 for "not on the same
                                                            // LAN", ends up on the getFile V2 route with true as
                                                            // the second argument.
                                                            LogUtil.d(
                                                                TAG, "checkSameLan errorCode:" +
                                                                        "${defaultContent.errorCode}" +
                                                                        " errorMsg:" + errorMsg, true
                                                            )
                                                            TaskSyncAdapter.continueDownloadTaskWithGetFileV2(
                                                                this,
                                                                true
                                                            )
                                                        }
                                                    }

                                                }
                                            } else {
                                                // Success path. data holds the peer's indexed file
                                                // size and its local network info, built by the
                                                // checkSameLan request branch of this class. When
                                                // data is null nothing happens, and the sid's task
                                                // pair stays in the map.
                                                val data = defaultContent.data
                                                if (data != null) {
                                                    // optLong gives 0 when size is absent. The peer
                                                    // writes size only when it is positive, and
                                                    // totalSize is overwritten below only for a positive
                                                    // value.
                                                    val size = data.optLong("size") //同网络文件，校验后的大小
                                                    val task = getSentTaskBySid(recevDalsaDex.sid)
                                                    task?.run {
                                                        removeSentTaskBySid(recevDalsaDex.sid)
                                                        try {
                                                            // localNetInfo carries ip, broadcast and maskLen.
                                                            // optInt turns the peer's string maskLen into an
                                                            // int, and gives 0 when the key is absent. maskLen
                                                            // is null only when localNetInfo itself is missing,
                                                            // and then the same-LAN test fails.
                                                            val localNetInfo =
                                                                data.optJSONObject("localNetInfo")
                                                            val ip = localNetInfo?.optString("ip")
                                                            localNetInfo?.optString("broadcast")
                                                            val maskLen =
                                                                localNetInfo?.optInt("maskLen")

                                                            // Both sides get the mask length from
                                                            // IpUtils.calcNetMaskInt on their own netmask, so
                                                            // the values compare directly. Example: the peer
                                                            // sends "24", the local result is also 24, and
                                                            // isInSameLAN accepts the peer's ip, so the LAN path
                                                            // is taken. A local 16 against the peer's 24 falls
                                                            // back to getFile V2.
                                                            val mask =
                                                                IpUtils.getNetmask(ContextUtil.getContext())
                                                            val maskInt = IpUtils.calcNetMaskInt(mask)
                                                            if (IpUtils.isInSameLAN(ip) && maskLen != null && maskLen == maskInt) {
                                                                // A new sid for the startHttpFileService request, so
                                                                // its reply can be matched by the
                                                                // startHttpFileService branch below.
                                                                val sid = UUID.randomUUID()
                                                                // host is the ip the peer reported and taskId is the
                                                                // remote task id. The peer's startHttpFileService
                                                                // handler reads both and refuses with 7001 if host
                                                                // is empty.
                                                                val bizContentData = JSONObject().apply {
                                                                    put("host", ip)
                                                                    put("taskId", remoteTaskId)
                                                                }
                                                                val startHttpFileServerContent =
                                                                    DalsaDex.BizContent(
                                                                        "superFile",
                                                                        "startHttpFileService",
                                                                        bizContentData
                                                                    )
                                                                val target = DalsaDex.Source(did, "")
                                                                // cmd 2 makes this a request on the peer, and to
                                                                // sends it to the task's device.
                                                                val linkPkg = DalsaDex(
                                                                    sid.toString(),
                                                                    2,
                                                                    startHttpFileServerContent,
                                                                    to = target
                                                                )

                                                                LogUtil.d(TAG, "LAN sendStartHttpFileServerMsg", true)

                                                                // The sid pairs and the timeout check are set up
                                                                // only when sendMsg reports success. If the send
                                                                // fails, the task goes straight to getFile V2 and
                                                                // nothing is left behind for this sid.
                                                                if (sendMsg(linkPkg)) {
                                                                    if (size > 0) {
                                                                        // A positive size from the peer replaces the task's
                                                                        // totalSize before the task is stored for the next
                                                                        // reply.
                                                                        totalSize = size
                                                                    }
                                                                    addSentSidTaskPair(
                                                                        sid.toString(),
                                                                        this
                                                                    )
                                                                    addSentSidLinkPkgPair(
                                                                        sid.toString(),
                                                                        linkPkg
                                                                    )
                                                                    // Runs after both pairs are stored under this sid,
                                                                    // so the timeout check is started for a sid that
                                                                    // already has its task and packet recorded.
                                                                    TaskSyncAdapter.checkStartHttpFileServiceMsgTimeout(
                                                                        sid.toString()
                                                                    ) //延时检测如果超时还没有返回startHttpFileService，就继续走getFile业务
                                                                } else {
                                                                    LogUtil.d(
                                                                        TAG,
                                                                        "LAN sendStartHttpFileServerMsg failed.".plus(
                                                                            "  "
                                                                        )
                                                                            .plus(linkPkg)
                                                                            .plus(
                                                                                " continueDownloadTask V2. "
                                                                            ), true
                                                                    )
                                                                    // Reported under Start_LAN_Service_Fail, separate
                                                                    // from the Check_LAN_Fail reports used when the
                                                                    // address comparison itself fails.
                                                                    val errorMsg =
                                                                        "LAN sendStartHttpFileServerMsg failed."
                                                                    Tracker.trackError(
                                                                        "Start_LAN_Service_Fail",
                                                                        "",
                                                                        errorMsg,
                                                                        remoteTaskId
                                                                    )
                                                                    TaskSyncAdapter.continueDownloadTaskWithGetFileV2(
                                                                        this,
                                                                        true
                                                                    ) // send msg failed, continue task.
                                                                }
                                                            } else {
                                                                // A different subnet, a different mask length, a
                                                                // missing ip or missing localNetInfo all end here.
                                                                // The result is tracked and the task falls back to
                                                                // getFile V2.
                                                                val errorMsg =
                                                                    "LAN local compare not same lan"
                                                                LogUtil.d(TAG, errorMsg, true)
                                                                Tracker.trackError(
                                                                    "Check_LAN_Fail",
                                                                    "",
                                                                    errorMsg,
                                                                    remoteTaskId
                                                                )
                                                                // local decide
                                                                TaskSyncAdapter.continueDownloadTaskWithGetFileV2(
                                                                    this,
                                                                    true
                                                                )
                                                            }
                                                        } catch (e: Exception) {
                                                            // Any exception in the address checks, packet
                                                            // building or sending is logged and tracked, and the
                                                            // task is still handed to getFile V2.
                                                            AppLogger.e(
                                                                TAG,
                                                                e.stackTraceToString()
                                                            )
                                                            Tracker.trackError(
                                                                "Check_LAN_Fail",
                                                                "",
                                                                e.message,
                                                                remoteTaskId
                                                            )
                                                            // check failed
                                                            TaskSyncAdapter.continueDownloadTaskWithGetFileV2(
                                                                this,
                                                                true
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                            // The reply is fully handled even when no task was
                                            // found, so returning keeps it out of the general task
                                            // handling below.
                                            return
                                        }
                                        "startHttpFileService" -> {
                                            // fail
                                            if (!defaultContent.result) {
                                                val task = getSentTaskBySid(recevDalsaDex.sid)
                                                task?.let {
                                                    removeSentTaskBySid(recevDalsaDex.sid)
                                                    val errorMsg = defaultContent.errorMsg
                                                        ?: ContextUtil.getContext()
                                                            .getString(R.string.error_remote_502)
                                                    Tracker.trackError(
                                                        "Start_LAN_Service_Fail",
                                                        defaultContent.errorCode,
                                                        errorMsg,
                                                        task.remoteTaskId
                                                    )
                                                    LogUtil.d(
                                                        TAG,
                                                        "startHttpFileService failed. errorCode:" +
                                                                "${defaultContent.errorCode}".plus(" errorMsg:")
                                                                    .plus(errorMsg), true
                                                    )
                                                    TaskSyncAdapter.continueDownloadTaskWithGetFileV2(
                                                        task,
                                                        true
                                                    )
                                                }
                                            } else {
                                                // success
                                                val data = defaultContent.data
                                                // Success reply. fileHttpUrl and aesKey are the two
                                                // fields the peer's startHttpFileService callback
                                                // puts in its ack. optString gives an empty string
                                                // when either is absent.
                                                data?.let {
                                                    val httpUrl = it.optString("fileHttpUrl")
                                                    val key = it.optString("aesKey")

                                                    val task = getSentTaskBySid(recevDalsaDex.sid)

                                                    task?.run {
                                                        removeSentTaskBySid(recevDalsaDex.sid)
                                                        // Registers progress listening for this task's type
                                                        // before the LAN download is started.
                                                        RemoteTaskProgressManager.registerListenerToTaskMsgCenter(
                                                            TaskType.valueOf(taskType)
                                                        )
                                                        val rmtTaskId = remoteTaskId
                                                        val deviceId = did
                                                        // DeviceSummary carries the LAN server details:
                                                        // deviceName holds the HTTP URL, deviceModel holds
                                                        // the AES key, and lastUpdateTime is set to now.
                                                        // execDownloadTaskLan receives them in that form.
                                                        val lanServerEntry = DeviceSummary()
                                                        lanServerEntry.deviceId = deviceId
                                                        lanServerEntry.deviceName = httpUrl
                                                        lanServerEntry.deviceModel = key
                                                        lanServerEntry.lastUpdateTime =
                                                            System.currentTimeMillis()
                                                        TaskSyncAdapter.execDownloadTaskLan(
                                                            rmtTaskId,
                                                            lanServerEntry
                                                        )
                                                    }
                                                }


                                            }
                                            // Fully handled here, like the checkSameLan reply, so
                                            // nothing further in handle runs for this sid.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached for any cmd 10 not handled above. A DownloadTaskInfo stored under this
                // sid means the ack answers our earlier message for that task. The next step
                // depends on whether the peer cancelled the task in the meantime.
                val downloadTaskInfo = getSentTaskInfoBySid(recevDalsaDex.sid)
                downloadTaskInfo?.let {
                    removeSentTaskInfoBySid(recevDalsaDex.sid)
                    // The cancel list is filled by the peer's cancelTask request. If the id is in
                    // it, the task is ended as cancelled instead of the upload starting.
                    if (checkTaskCancelled(it.remoteTaskId)) {
                        cleanTaskAndLinkPkgCache(it.remoteTaskId)
                        val tk =
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(it.remoteTaskId)
                        // Status 2 means another path already ended the task, so only a warning is
                        // logged and the cancel counters are not bumped twice.
                        if (tk != null && tk.status == 2) {
                            LogUtil.w(
                                TAG,
                                "||:: @@@task ${it.remoteTaskId} already canceled"
                            )
                        } else {
                            tk?.apply {
                                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                status = 2
                                result = 1
                                errMsg =
                                    ContextUtil.getContext().getString(R.string.error_user_cancel)
                                endTime = System.currentTimeMillis()
                                taskDao.updateEntity(this)
                                // taskType holds an ordinal. Downloads count the cancellation and
                                // clear their cache; any other type counts an upload cancellation.
                                if (taskType == TaskType.DOWNLOAD.ordinal) {
                                    MirrorTaskCount.incrementDownloadCanceled()
                                    RemoteTaskUtil.clearCache(this)
                                } else {
                                    MirrorTaskCount.incrementUploadCanceled()
                                }
                                RemoteTaskProgressManager.notifyTaskFinish(this)
                            }
                        }
                    } else {
                        // Not cancelled, so the upload starts with offset 0 and false as the last
                        // argument. The getFile request paths pass the requested offset and true
                        // instead.
                        TaskSyncAdapter.addUploadTask(
                            ContextUtil.getContext(),
                            it.localFileId,
                            it.remoteTaskId,
                            TaskType.valueOf(it.taskType),
                            it.sid,
                            it.did,
                            it.dlDevice,
                            0,
                            false
                        )
                    }
                }

                // Looked up separately from the task-info branch above. An ack whose sid is in
                // both maps is handled by both.
                val task = getSentTaskBySid(recevDalsaDex.sid)
                task?.run {
                    removeSentTaskBySid(recevDalsaDex.sid)
                    // Only AckContent replies are acted on. Other or null content just loses its
                    // sid pair.
                    recevDalsaDex.content?.let { tc ->
                        if (tc is DalsaDex.AckContent) {
                            // The peer refused or failed the request, and the task row is closed
                            // with a message built from the peer's errorCode. errorCode must be
                            // numeric or null, because toInt throws on other text.
                            if (!tc.result) {
                                LogUtil.w(
                                    TAG,
                                    "result is false after ack cmd 10 from remoteClient errorCode:"
                                            + "${this.errMsg}".plus(" sid:")
                                        .plus(recevDalsaDex.sid)
                                )
                                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                                LogUtil.d(
                                    TAG,
                                    "||:: result is false after ack cmd 10 from remoteClient errorCode:"
                                            + "${this.errMsg} sid:${recevDalsaDex.sid} rmtTaskId:" +
                                            "${this.remoteTaskId} fileName:${this.fileName} fileId:${this.fileId}" +
                                            " \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                                            " tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                                            " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                                            " push available:${runtimeEnvData.pushAvailable}", true
                                )
                                // Saved before the visibility check, so hidden preview tasks are
                                // closed in the database too.
                                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                status = 2
                                result = 1
                                errMsg = RemoteBool.codeToMsg(tc.errorCode?.toInt())
                                endTime = System.currentTimeMillis()
                                taskDao.updateEntity(this)
                                // Visible tasks get counters, tracking, a log upload, a finish
                                // notification and an Ask_Remote event. Invisible (preview) tasks
                                // only raise a preview event with code 30001.
                                if (!isInvisibleTask) {
                                    val fileSuffix = FileUtils.getFileExtension(fileName)
                                    val fileType =
                                        SuffixConfigHelper.getConfig(
                                            ContextUtil.getContext()
                                        )
                                            .getFileType(fileSuffix)
                                    // taskType is compared with TaskType.DOWNLOAD.ordinal. Any
                                    // other value is handled as an upload.
                                    if (taskType == TaskType.DOWNLOAD.ordinal) {
                                        MirrorTaskCount.incrementDownloadFail()
                                        val device = RemoteModel.getDeviceInfo(did)
                                        TrackerEx.startDownloadRuntimeEnvEvent(
                                            if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                            if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                            if (runtimeEnvData.notificationEnable) "T" else "F",
                                            remoteTaskId,
                                            if (runtimeEnvData.networkAvailable) "T" else "F",
                                            if (runtimeEnvData.pushAvailable) "T" else "F"
                                        )
                                        TrackerEx.fileTransferEvent(
                                            "eDownload",
                                            errMsg,
                                            tc.errorCode,
                                            "F",
                                            "",
                                            totalSize.toString(),
                                            fileSuffix,
                                            fileType.toString(),
                                            remoteTaskId,
                                            dlDevice,
                                            device?.reportDeviceType,
                                            did,
                                            trans_type = "public"
                                        )
                                        // The log line repeats errMsg and the text of the code,
                                        // both from RemoteBool.codeToMsg on the same errorCode.
                                        val msg =
                                            "download task failed : remoteTaskId:" +
                                                    "${remoteTaskId} errorCode:${errMsg}".plus(" sid:")
                                                        .plus(recevDalsaDex.sid).plus(
                                                            " msg:"
                                                        )
                                                        .plus(RemoteBool.codeToMsg(tc.errorCode?.toInt()))
                                        LogUtil.d(TAG, "||:: $msg", true)
                                        LogUploadUtil.uploadLogNow()
                                    } else {
                                        MirrorTaskCount.incrementUploadFail()
                                        TrackerEx.startUploadRuntimeEnvEvent(
                                            if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                            if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                            if (runtimeEnvData.notificationEnable) "T" else "F",
                                            remoteTaskId,
                                            if (runtimeEnvData.networkAvailable) "T" else "F",
                                            if (runtimeEnvData.pushAvailable) "T" else "F"
                                        )
                                        //upload
                                        TrackerEx.fileTransferEvent(
                                            "eUpload",
                                            errMsg,
                                            tc.errorCode,
                                            "F",
                                            "",
                                            totalSize.toString(),
                                            fileSuffix,
                                            fileType.toString(),
                                            remoteTaskId,
                                            dlDevice,
                                            ul_device = Devices.getCurrentOpDevice(),
                                            to = did
                                        )
                                        val msg =
                                            "upload task failed : remoteTaskId:" +
                                                    "${remoteTaskId} errorCode:${errMsg}".plus(" sid:")
                                                        .plus(recevDalsaDex.sid).plus(
                                                            " msg:"
                                                        )
                                                        .plus(RemoteBool.codeToMsg(tc.errorCode?.toInt()))
                                        LogUtil.d(TAG, "||:: $msg", true)
                                        // Upload failures also delete the upload cache file for
                                        // this file name before the log upload.
                                        FileUtils.deleteLeFileUploadCacheFile(this.fileName)
                                        LogUploadUtil.uploadLogNow()
                                    }
                                    RemoteTaskProgressManager.notifyTaskFinish(this)
                                    val device = RemoteModel.getDeviceInfo(did)
                                    // Ask_Remote records the result of asking the peer. On failure
                                    // its label is errMsg and fileId joined by an underscore, and
                                    // the result flag is F.
                                    TrackerEx.fileTransferEvent(
                                        "Ask_Remote",
                                        "${errMsg}" + "_" + "$fileId",
                                        errMsg,
                                        "F",
                                        "",
                                        "",
                                        "",
                                        "",
                                        remoteTaskId,
                                        dlDevice,
                                        device?.reportDeviceType
                                    )
                                } else {
                                    // The preview key comes from the device id and file id, so the
                                    // waiting preview can match the failure to its request.
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        TaskType.PREVIEW,
                                        1,
                                        RemoteTaskUtil.getPreviewKey(did, fileId),
                                        "",
                                        30001,
                                        "downloadError errCode:".plus(tc.errorCode).plus(
                                            " msg:"
                                        )
                                            .plus(RemoteBool.codeToMsg(tc.errorCode?.toInt()))
                                    )

                                    LogUtil.w("download-preview-execute-failed 1")
                                }
                            } else {
                                // Success. The peer returns size and partCount as strings in
                                // dataMap, and both must be present to prepare the download. A
                                // value that is not numeric makes toLong or toInt throw.
                                tc.dataMap?.let { dataMap ->
                                    val size = dataMap["size"]?.toLong()
                                    val partCount = dataMap["partCount"]?.toInt()
                                    // isthumbnail true marks a preview. The task is flagged
                                    // invisible and saved, so any later failure is reported as a
                                    // preview event rather than counted.
                                    val isThumbnail = dataMap["isthumbnail"]?.toBoolean()
                                    if (partCount != null && size != null) {
                                        if (isThumbnail == true) { //preview task
                                            val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                            this.isInvisibleTask = true
                                            taskDao.updateEntity(this)
                                        } else {
                                            // A successful Ask_Remote event is sent only for
                                            // visible tasks, with code 0 and result T.
                                            val device = RemoteModel.getDeviceInfo(did)
                                            TrackerEx.fileTransferEvent(
                                                "Ask_Remote",
                                                "", "0",
                                                "T",
                                                "",
                                                "",
                                                "",
                                                "",
                                                remoteTaskId,
                                                dlDevice,
                                                device?.reportDeviceType
                                            )
                                        }
                                        // prepareDownloadTask gets the sid, not the task, so the
                                        // rest of the download is matched by the same sid.
                                        // Example: size "1048576" and partCount "4" give 1048576L
                                        // and 4.
                                        TaskSyncAdapter.prepareDownloadTask(
                                            ContextUtil.getContext(),
                                            recevDalsaDex.sid,
                                            size,
                                            partCount
                                        )
                                    } else {
                                        // A missing size or partCount fails the task as a
                                        // parameter error using the localized error_param_error
                                        // string.
                                        LogUtil.w(
                                            TAG,
                                            "||:: download task param error from remoteClinet size and partCount can't be null"
                                                .plus(" sid:")
                                                .plus(recevDalsaDex.sid)
                                        )
                                        val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                        status = 2
                                        result = 1
                                        errMsg =
                                            ContextUtil.getContext()
                                                .getString(R.string.error_param_error)
                                        endTime = System.currentTimeMillis()
                                        taskDao.updateEntity(this)


                                        // As with other failures, visible tasks get counters,
                                        // tracking and a reply to the peer, while invisible tasks
                                        // only raise a preview event.
                                        if (!isInvisibleTask) {
                                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                                            val fileSuffix =
                                                FileUtils.getFileExtension(fileName)
                                            val fileType =
                                                SuffixConfigHelper.getConfig(
                                                    ContextUtil.getContext()
                                                )
                                                    .getFileType(fileSuffix)
                                            if (taskType == TaskType.DOWNLOAD.ordinal) {
                                                MirrorTaskCount.incrementDownloadFail()
                                                val device = RemoteModel.getDeviceInfo(did)
                                                TrackerEx.startDownloadRuntimeEnvEvent(
                                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                                    remoteTaskId,
                                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                                )
                                                TrackerEx.fileTransferEvent(
                                                    "eDownload",
                                                    errMsg,
                                                    tc.errorCode,
                                                    "F",
                                                    "",
                                                    totalSize.toString(),
                                                    fileSuffix,
                                                    fileType.toString(),
                                                    remoteTaskId,
                                                    dlDevice,
                                                    device?.reportDeviceType,
                                                    did,
                                                    trans_type = "public"
                                                )
                                                val msg =
                                                    "download task failed : param error from remoteClinet size and partCount can't be null remoteTaskId:${remoteTaskId} sid:${recevDalsaDex.sid}"
                                                LogUtil.d(TAG, "||:: $msg", true)
                                                LogUploadUtil.uploadLogNow()
                                            } else {
                                                MirrorTaskCount.incrementUploadFail()
                                                TrackerEx.startUploadRuntimeEnvEvent(
                                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                                    remoteTaskId,
                                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                                )
                                                //upload
                                                TrackerEx.fileTransferEvent(
                                                    "eUpload",
                                                    errMsg,
                                                    tc.errorCode,
                                                    "F",
                                                    "",
                                                    totalSize.toString(),
                                                    fileSuffix,
                                                    fileType.toString(),
                                                    remoteTaskId,
                                                    dlDevice,
                                                    ul_device = Devices.getCurrentOpDevice(),
                                                    to = did
                                                )

                                                val msg =
                                                    "upload task failed : remoteTaskId param error remoteTaskId:${remoteTaskId} sid:${recevDalsaDex.sid}}"
                                                FileUtils.deleteLeFileUploadCacheFile(
                                                    this.fileName
                                                )
                                                LogUtil.d(TAG, "||:: $msg", true)
                                                LogUploadUtil.uploadLogNow()
                                            }


                                            // The finish notification goes out after the counters
                                            // and tracking events for both download and upload.
                                            RemoteTaskProgressManager.notifyTaskFinish(this)
                                            val device = RemoteModel.getDeviceInfo(did)


                                            // The peer is told on a new sid with a cmd 10 ack
                                            // carrying result false and code 8. The packet has no
                                            // to field.
                                            val sid = UUID.randomUUID()
                                            val packProgressContent =
                                                DalsaDex.AckContent(
                                                    false,
                                                    "8",
                                                    ("remoteTaskId:" + "$remoteTaskId download task param error from remoteClinet size and partCount can't be null"),
                                                    null
                                                )
                                            val msgPack =
                                                DalsaDex(
                                                    sid = sid.toString(),
                                                    cmd = 10,
                                                    content = packProgressContent
                                                )
                                            sendMsg(msgPack)

                                            TrackerEx.fileTransferEvent(
                                                "Ask_Remote",
                                                "download task param error from remoteClient size and partCount can't be null",
                                                "8",
                                                "F",
                                                "",
                                                "",
                                                "",
                                                "",
                                                remoteTaskId,
                                                dlDevice,
                                                device?.reportDeviceType
                                            )
                                        } else {
                                            RemoteNoneTaskEventManager.notifyPreviewEvent(
                                                TaskType.PREVIEW,
                                                1,
                                                RemoteTaskUtil.getPreviewKey(did, fileId),
                                                "",
                                                30001,
                                                "downloadError cmd:".plus(recevDalsaDex.cmd).plus(
                                                    " remoteClient size and partCount can't be null"
                                                )
                                            )
                                            LogUtil.w("download-preview-execute-failed 2")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // cmd 11 to 14 mean the request that used this sid failed. DalsaDex.cmdToMsg supplies
            // the text logged and stored as the task's error.
            11, 12, 13, 14 -> {
                LogUtil.d(TAG, "||:: Received:${recevDalsaDex.cmd}-${DalsaDex.cmdToMsg(recevDalsaDex.cmd)} sid:${recevDalsaDex.sid}", true)
                // Answered with cmd 9 first, just like cmd 10, before the failure is processed.
                ackack(recevDalsaDex.sid)
                // If our request had a target device, that device's DeviceCache entry is removed
                // for each of these commands, not only for removeFile.
                sentLinkPkg?.let {
                    it.content?.let { content ->
                        it.to?.did?.run {
                            LogUtil.w(TAG, "||:: ServerCache.delServerCache after get 13")
                            DeviceCache.removeEntry(this)
                        }
                        if (content is DalsaDex.BizContent) {
                            // A failed removeFile reports every pending item for the task as
                            // failed with 20003, then returns without touching any Task2 row.
                            if (content.method == "removeFile") {
                                LogUtil.w(TAG, "||:: remote client error or offline")
                                getSentTaskBySid(recevDalsaDex.sid)?.let { task ->
                                    removeSentTaskBySid(recevDalsaDex.sid)
                                    val remoteTaskItems =
                                        deletingTaskInfoMap[task.remoteTaskId]
                                    remoteTaskItems?.apply {
                                        deletingTaskInfoMap.remove(task.remoteTaskId)
                                        if (size > 0) {
                                            RemoteNoneTaskEventManager.notifyDeletionEvent(
                                                TaskType.DELETE,
                                                0,
                                                task.remoteTaskId,
                                                this,
                                                20003,
                                                "remote client error or offline cmd:".plus(recevDalsaDex.cmd)
                                            )
                                            // One device lookup, from the first item, supplies the
                                            // report type for all items. The size check above
                                            // guarantees that item exists.
                                            val device = RemoteModel.getDeviceInfo(this[0].did)
                                            this.forEach {
                                                TrackerEx.deleteFileResultEvent(
                                                    "delete failed remote offline or error",
                                                    "20003",
                                                    "F",
                                                    it.remoteLocalFileId,
                                                    device?.deletionReportDeviceType
                                                )
                                            }
                                        }
                                    }
                                }
                                return
                            }
                        }
                    }
                }

                // For other requests, the Task2 stored for the sid only supplies the remote task
                // id. The row is read again from the database by that id, and the updates go to
                // that fresh copy.
                val task = getSentTaskBySid(recevDalsaDex.sid)
                task?.run {
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    LogUtil.d(
                        TAG, "||:: cmd:${recevDalsaDex.cmd} ${this.errMsg} sid:${recevDalsaDex.sid}" +
                                " rmtTaskId:${this.remoteTaskId} fileName:${this.fileName} fileId:${this.fileId}" +
                                " \n battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                                " tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                                " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                                " push available:${runtimeEnvData.pushAvailable}", true
                    )
                    removeSentTaskBySid(recevDalsaDex.sid)
                    val tk =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)
                    // If the database has no row for the remote task id, processing ends with no
                    // further effect.
                    tk?.run {
                        status = 2
                        result = 1
                        errMsg = DalsaDex.cmdToMsg(recevDalsaDex.cmd)
                        endTime = System.currentTimeMillis()
                        val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                        taskDao.updateEntity(this)
                        // Visible tasks are counted and tracked by direction. Invisible ones raise
                        // a preview event with 30002, unlike the 30001 used on the cmd 10 failure
                        // paths.
                        if (!isInvisibleTask) {
                            val fileSuffix = FileUtils.getFileExtension(this.fileName)
                            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                                .getFileType(fileSuffix)
                            if (taskType == TaskType.DOWNLOAD.ordinal) {
                                MirrorTaskCount.incrementDownloadFail()
                                TrackerEx.startDownloadRuntimeEnvEvent(
                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                    remoteTaskId,
                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                )
                                val device = RemoteModel.getDeviceInfo(did)
                                // The download failure event carries the numeric cmd as its code.
                                TrackerEx.fileTransferEvent(
                                    "eDownload",
                                    errMsg,
                                    recevDalsaDex.cmd.toString(),
                                    "F",
                                    "",
                                    totalSize.toString(),
                                    fileSuffix,
                                    fileType.toString(),
                                    remoteTaskId,
                                    dlDevice,
                                    device?.reportDeviceType,
                                    did
                                )
                                val msg = "download task failed : remoteTaskId:${remoteTaskId} cmd:${recevDalsaDex.cmd}" +
                                        " msg:${DalsaDex.cmdToMsg(recevDalsaDex.cmd)} sid:${recevDalsaDex.sid}"
                                LogUtil.d(TAG, "||:: $msg", true)
                                LogUploadUtil.uploadLogNow()
                            } else {
                                MirrorTaskCount.incrementUploadFail()
                                // The upload failure event carries a fixed code 3002, with the cmd
                                // in its message text.
                                TrackerEx.startUploadRuntimeEnvEvent(
                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                    remoteTaskId,
                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                )
                                //upload
                                TrackerEx.fileTransferEvent(
                                    "eUpload",
                                    "cmd is:${recevDalsaDex.cmd}",
                                    "3002",
                                    "F",
                                    "",
                                    totalSize.toString(),
                                    fileSuffix,
                                    fileType.toString(),
                                    remoteTaskId,
                                    dlDevice,
                                    ul_device = Devices.getCurrentOpDevice(),
                                    to = did
                                )
                                // Upload failures delete the upload cache file for this file name.
                                FileUtils.deleteLeFileUploadCacheFile(this.fileName)
                                val msg = "upload task failed : remoteTaskId:${remoteTaskId} cmd:${recevDalsaDex.cmd}" +
                                        " sid:${recevDalsaDex.sid} msg:${DalsaDex.cmdToMsg(recevDalsaDex.cmd)}"
                                LogUtil.d(TAG, "||:: $msg", true)
                                LogUploadUtil.uploadLogNow()
                            }
                            RemoteTaskProgressManager.notifyTaskFinish(this)
                        } else {
                            RemoteNoneTaskEventManager.notifyPreviewEvent(
                                TaskType.PREVIEW, 1,
                                RemoteTaskUtil.getPreviewKey(did, fileId), "",
                                30002,
                                "downloadError cmd:${recevDalsaDex.cmd}"
                            )
                            LogUtil.w("download-preview-execute-failed 3")
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when the peer cannot run checkSameLan. The sid pair is removed, an "unsupported"
     * download event is sent, and the download is rebuilt for the getFile method and handed to
     * RemoteTaskDispatcher. If the caller is the main thread, the rebuild and dispatch run through
     * ThreadUtils.runOnBackground; otherwise they run inline.
     */
    private fun handleUnsupportedCheckSameLan(sid: String) {
        val task = getSentTaskBySid(sid)
        task?.run {
            removeSentTaskBySid(sid)
            // Device, suffix and file type are worked out once, before the thread choice, and both
            // branches reuse them.
            val device = RemoteModel.getDeviceInfo(did)
            val fileSuffix = FileUtils.getFileExtension(fileName)
            val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                .getFileType(fileSuffix)
            TrackerEx.fileTransferEvent(
                "eDownload",
                "CheckSameLan unsupported by remote client",
                "",
                "unsupported",
                "",
                totalSize.toString(),
                fileSuffix,
                fileType.toString(),
                remoteTaskId,
                dlDevice,
                device?.reportDeviceType,
                did,
                trans_type = "public"
            )
            val msg = "download task failed : CheckSameLan unsupported by remote client." +
                    " remoteTaskId:$remoteTaskId, fileName:$fileName" +
                    ", sid:$sid"
            LogUtil.d(TAG, "||:: $msg", true)

            // The method name given to executeGetFileTask with the task rebuilt by
            // reInitDownloadTaskForGetFileV1.
            val method = "getFile"
            // The current thread is compared with the main Looper's thread. Both branches run the
            // same three steps; only the thread differs.
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                val tk = RemoteTaskUtil.reInitDownloadTaskForGetFileV1(this)
                LogUtil.d(TAG, "||:: re add to DownloadList task:$tk")
                // Download_Tasklist reports the rebuilt task, using its own totalSize,
                // remoteTaskId, dlDevice and did rather than the original task's.
                TrackerEx.fileTransferEvent(
                    "Download_Tasklist",
                    "",
                    "",
                    "",
                    "",
                    tk.totalSize.toString(),
                    fileSuffix,
                    fileType.toString(),
                    tk.remoteTaskId,
                    tk.dlDevice,
                    device?.reportDeviceType,
                    tk.did
                )
                RemoteTaskDispatcher.getInstance().executeGetFileTask(tk, method)
            } else {
                ThreadUtils.runOnBackground {
                    val tk = RemoteTaskUtil.reInitDownloadTaskForGetFileV1(this)
                    LogUtil.d(TAG, "||:: re add to DownloadList task:$tk")
                    TrackerEx.fileTransferEvent(
                        "Download_Tasklist",
                        "",
                        "",
                        "",
                        "",
                        tk.totalSize.toString(),
                        fileSuffix,
                        fileType.toString(),
                        tk.remoteTaskId,
                        tk.dlDevice,
                        device?.reportDeviceType,
                        tk.did
                    )
                    RemoteTaskDispatcher.getInstance().executeGetFileTask(tk, method)
                }
            }
        }
    }

    /**
     * Used when the peer cannot run removeFile. The sid pair is removed, and every pending
     * deletion item for the task is reported as failed with 20002, both to listeners and as one
     * tracking event per item.
     */
    private fun handleUnsupportedRemoveFile(sid: String) {
        val task = getSentTaskBySid(sid)
        task?.run {
            removeSentTaskBySid(sid)
            val remoteTaskItems =
                deletingTaskInfoMap[remoteTaskId]
            remoteTaskItems?.apply {
                // The whole task id is dropped from the pending map before reporting, so later
                // removeFileRet packets for it find nothing.
                deletingTaskInfoMap.remove(remoteTaskId)
                if (size > 0) {
                    RemoteNoneTaskEventManager.notifyDeletionEvent(
                        TaskType.DELETE,
                        0,
                        remoteTaskId,
                        this,
                        20002,
                        "remote client not support"
                    )
                    // The device is looked up once from the first item. The size check above
                    // guarantees this[0] exists.
                    val device = RemoteModel.getDeviceInfo(this[0].did)
                    this.forEach {
                        TrackerEx.deleteFileResultEvent(
                            "delete failed remote unsupported",
                            "20002",
                            "F",
                            it.remoteLocalFileId,
                            device?.deletionReportDeviceType
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends a bare cmd 9 on the given sid. handle sends it for every cmd 10 and 11-14 it receives,
     * and the getFileRet branch uses it as its answer.
     */
    fun ackack(sid: String) {
        val packAck = DalsaDex(sid = sid, cmd = 9)
        WebSocketManager.getInstance().sendMessage(packAck.toJsonString())
    }

    /**
     * Sends a bare cmd 10 with no content, which is an acknowledgement with no result fields. The
     * putFileRet branch answers with it.
     */
    fun ackOk(sid: String) {
        val packAck = DalsaDex(sid = sid, cmd = 10)
        WebSocketManager.getInstance().sendMessage(packAck.toJsonString())
    }

    /**
     * Handles one request from the peer. It stores the packet by sid to reject duplicates,
     * requires BizContent, then switches on method. Most branches answer on the same sid with a
     * cmd 10 ack, so the peer's handle can match it to its request. A few send nothing back here:
     * getFile and getFileV2 on success, refreshFileList and changeSmartSearchSwitch.
     */
    private fun checkTaskMsg(dalsaDex: DalsaDex) {
        val sid = dalsaDex.sid
        val existPack = getReceivedDalsaDexBySid(sid)
        // The first packet with a sid is stored and processed. A second packet with that sid is
        // logged and ignored, so no task is queued twice. The entry stays until
        // removeReceivedDalsaDexById or cleanTaskAndLinkPkgCache removes it.
        if (existPack == null) {
            addReceivedTaskDalsaDex(sid, dalsaDex)
        } else {
            LogUtil.d(
                TAG, "checkTaskMsg linkPkg.sid".plus(sid)
                    .plus(", dalsaDex.content:".plus(dalsaDex.content!!.toJsonString())).plus(" duplicated, return"), true
            )
            return
        }
        val bizContent = dalsaDex.content

        // Requests must carry BizContent. Anything else throws, but only after it has been stored
        // by sid, so the same packet sent again is dropped as a duplicate.
        if (bizContent !is DalsaDex.BizContent) {
            LogUtil.d(TAG, "cmd 1 or 2 should take with BizContent", true)
            throw Exception("cmd 1 or 2 should take with BizContent")
        }
        when (bizContent.method) {
            "getFile" -> {
                bizContent.dataMap?.let { dataMap ->
                    val remoteTaskId = dataMap.get("taskId")
                    val localFileId = dataMap.get("remoteLocalFileId")?.toLong()
                    val downloadDeviceType = dataMap.get("downloadDeviceType")
                    // fileOffset defaults to 0 when absent and is passed on as the offset for a
                    // normal upload.
                    val offset = dataMap.get("fileOffset")?.toLong() ?: 0
                    // getthumbnail true asks for a preview, which becomes a preview upload task
                    // instead of a normal one.
                    val invisibleTask = dataMap.get("getthumbnail")?.toBoolean()
                    if (invisibleTask != null && invisibleTask) {
                        // A non-empty taskId and a remoteLocalFileId are both required. toLong
                        // above throws on text that is not a number.
                        if (!remoteTaskId.isNullOrEmpty() && localFileId != null) {
                            TaskSyncAdapter.addPreviewUploadTask(
                                localFileId,
                                remoteTaskId,
                                TaskType.UPLOAD,
                                sid,
                                dalsaDex.from!!.did,
                                downloadDeviceType
                            )
                        } else {
                            val msg = "upload preview task failed : request localFileId is null or taskid is null"
                                .plus(" cmd:${dalsaDex.cmd}")
                                .plus(" sid:${dalsaDex.sid}")
                            LogUtil.d(TAG, "||:: $msg", true)
                            // Refused on the request's own sid with result false and code 8, so
                            // the peer's cmd 10 handling marks its task failed.
                            val packProgressContent =
                                DalsaDex.AckContent(
                                    false,
                                    "8",
                                    "request localFileId is null",
                                    null
                                )
                            val msgPack =
                                DalsaDex(
                                    sid = sid,
                                    cmd = 10,
                                    content = packProgressContent
                                )
                            sendMsg(msgPack)

                            LogUploadUtil.uploadLogNow()
                        }
                    } else {
                        if (!remoteTaskId.isNullOrEmpty() && localFileId != null) {
                            // The file index row is read only to fill the tracking event. A
                            // missing row turns size and type into the text "null", and the upload
                            // is still queued.
                            val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(localFileId)
                            val fileSize = fileIndex?.fileSize.toString()
                            val fileSuffix = fileIndex?.fileSuffix
                            val fileType = fileIndex?.fileType.toString()
                            TrackerEx.fileTransferEvent(
                                "Upload_Tasklist",
                                "",
                                "",
                                "",
                                "",
                                fileSize,
                                fileSuffix,
                                fileType,
                                remoteTaskId,
                                dl_device = downloadDeviceType,
                                ul_device = Devices.getCurrentOpDevice(),
                                to = dalsaDex.from!!.did
                            )
                            // The requested offset and true mark an upload the peer asked for. The
                            // upload started after our own ack passes 0 and false.
                            TaskSyncAdapter.addUploadTask(
                                ContextUtil.getContext(),
                                localFileId,
                                remoteTaskId,
                                TaskType.UPLOAD,
                                sid,
                                dalsaDex.from!!.did,
                                downloadDeviceType,
                                offset,
                                true
                            )
                        } else {
                            // The rejection is tracked with an empty task id, because the request
                            // may not have had one.
                            val runtimeEnvData= RuntimeEnvDataUtil.getRuntimeEnvData()
                            TrackerEx.startUploadRuntimeEnvEvent(
                                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                if (runtimeEnvData.notificationEnable) "T" else "F",
                                "",
                                if (runtimeEnvData.networkAvailable) "T" else "F",
                                if (runtimeEnvData.pushAvailable) "T" else "F"
                            )
                            // The message names both fields and prints "null" for a missing one.
                            // Example: no remoteLocalFileId and taskId "t1" give "request
                            // localFileId is null or taskId is t1".
                            val errMsg = "request localFileId is ".plus(localFileId ?: "null")
                                .plus(" or taskId is ").plus(remoteTaskId ?: "null")
                            //upload
                            TrackerEx.fileTransferEvent(
                                "eUpload",
                                errMsg,
                                "8",
                                "F",
                                "",
                                "",
                                "",
                                "",
                                "",
                                downloadDeviceType,
                                ul_device = Devices.getCurrentOpDevice(),
                                to = dalsaDex.from!!.did
                            )

                            // The same text goes back to the peer with result false and code 8 on
                            // the request's sid.
                            val packProgressContent =
                                DalsaDex.AckContent(
                                    false,
                                    "8",
                                    "request localFileId is ".plus(localFileId ?: "null").plus(" or taskId is ").plus(remoteTaskId ?: "null"),
                                    null
                                )
                            val msgPack =
                                DalsaDex(
                                    sid = sid,
                                    cmd = 10,
                                    content = packProgressContent
                                )
                            sendMsg(msgPack)

                            val msg = "upload task failed : request localFileId is null or taskId is null"
                                .plus(" cmd:${dalsaDex.cmd}")
                                .plus(" sid:${dalsaDex.sid}")
                            LogUtil.d(TAG, "||:: $msg", true)
                            LogUploadUtil.uploadLogNow()
                        }
                    }
                }
            }
            "getFileV2" -> {
                getFileV2(bizContent, dalsaDex)
            }
            "removeFile" -> {
                // removeFile is acknowledged as accepted before the ids are parsed. A parse
                // failure is reported separately, through the removeFileRet request built in the
                // catch below.
                val packProgressContent =
                    DalsaDex.AckContent(true, "200", "", null)
                val packAck =
                    DalsaDex(
                        sid = sid,
                        cmd = 10,
                        content = packProgressContent
                    )
                sendMsg(packAck)
                LogUtil.d(TAG, "removeFile", true)
                val dataMap = bizContent.dataMap
                // dataMap is read with !!, so a request without one throws here after the ack has
                // already been sent.
                val remoteTaskId = dataMap!!["taskId"] as String?
                val fileId = dataMap["fileId"]
                val opDeviceType = dataMap["opDeviceType"]
                dataMap.let { map ->
                    map["fileId"]?.let {
                        try {
                            // fileId is JSON array text, and each element is parsed to Int.
                            // Example: ["3","17"] gives [3, 17]. An element such as "x", or a
                            // malformed array, throws and goes to the catch.
                            val fileIdsArray = JSONArray(it)
                            val fileIdList = ArrayList<Int>()
                            for (i in 0 until fileIdsArray.length()) {
                                val id = fileIdsArray.getString(i).toInt()
                                fileIdList.add(id)
                            }
                            // An empty array queues nothing and sends no removeFileRet.
                            if (fileIdList.size > 0) {
                                // The deletion is queued under the request sid with the sender's
                                // did and opDeviceType. A missing taskId becomes an empty string.
                                val sendDeviceId = dalsaDex.from!!.did
                                TaskSyncAdapter.addDeleteTask(
                                    sid,
                                    fileIdList,
                                    remoteTaskId ?: "",
                                    sendDeviceId,
                                    opDeviceType
                                )
                            }
                        } catch (e: Exception) {
                            // On a parse failure, the raw fileId value is returned whole as
                            // fileIdFailed, in a new removeFileRet request (cmd 2, new sid) sent
                            // to the sender. The packet is stored in sentSidLinkPkgPair before
                            // sending, so the peer's ack can be matched in handle.
                            val uuid = UUID.randomUUID()
                            val newData = JSONObject().apply {
                                put("taskId", remoteTaskId)
                                put("fileIdFailed", fileId)
                            }
                            val retContent = DalsaDex.BizContent(
                                "superFile",
                                "removeFileRet",
                                newData
                            )
                            val target = DalsaDex.Source(dalsaDex.from!!.did, "")
                            val linkPkg = DalsaDex(
                                uuid.toString(),
                                2,
                                retContent,
                                to = target
                            )
                            addSentSidLinkPkgPair(linkPkg.sid, linkPkg)
                            sendMsg(linkPkg)

                            AppLogger.e(
                                TAG,
                                "deleteTask exception:${e.message}.fileIdList:$fileId, sendMsg linkPkg:${linkPkg.toJsonString()}"
                            )
                        }
                    }
                }
            }
            //super file回应
            "removeFileRet" -> {
                // removeFileRet is the peer's answer to a deletion we asked for. It is
                // acknowledged first, then its success and failure lists are applied to
                // deletingTaskInfoMap.
                val packAck =
                    DalsaDex(
                        sid = sid,
                        cmd = 10,
                        content = DalsaDex.AckContent(true, "200", "", null)
                    )
                sendMsg(packAck)
                LogUtil.d(TAG, "removeFileRet", true)
                val dataMap = bizContent.dataMap
                // taskId is required. A missing dataMap or taskId throws here after the ack.
                val remoteTaskId = dataMap!!["taskId"]!!
                val fileIdSuccess = dataMap["fileIdSuccess"] // JSONArray
                val fileIdFailed = dataMap["fileIdFailed"] // JSONArray
                // Items whose remoteLocalFileId is in fileIdSuccess leave the pending list and are
                // reported with 20000. Example: pending ids 5, 6 and 7 with fileIdSuccess
                // ["5","7"] report 5 and 7 and leave 6. A later fileIdFailed ["6"] empties the
                // list and drops the task id from the map.
                if (fileIdSuccess != null) {
                    val fileIdsArray = JSONArray(fileIdSuccess)
                    val fileIdList = mutableListOf<String>()
                    for (i in 0 until fileIdsArray.length()) {
                        fileIdList.add(fileIdsArray.getString(i))
                    }
                    val remoteTaskItems =
                        deletingTaskInfoMap[remoteTaskId]
                    remoteTaskItems?.apply {
                        val readyForRemoveList = ArrayList<RemoteFileTaskInfo>()
                        this.forEach {
                            if (fileIdList.contains(it.remoteLocalFileId)) {
                                readyForRemoveList.add(it)
                            }
                        }
                        if (readyForRemoveList.isNotEmpty()) {
                            // removeAll with a set removes exactly the matched items. When nothing
                            // is left, the task id key is removed so no empty list stays in the
                            // map.
                            this.removeAll(readyForRemoveList.toSet())
                            if (size <= 0) deletingTaskInfoMap.remove(remoteTaskId)
                            if (readyForRemoveList.size > 0) {
                                RemoteNoneTaskEventManager.notifyDeletionEvent(
                                    TaskType.DELETE,
                                    0,
                                    remoteTaskId,
                                    readyForRemoveList,
                                    20000,
                                    ""
                                )
                                // One device lookup, from the first removed item, supplies the
                                // report type for all of them.
                                val device = RemoteModel.getDeviceInfo(readyForRemoveList[0].did)
                                readyForRemoveList.forEach {
                                    TrackerEx.deleteFileResultEvent(
                                        "",
                                        "",
                                        "T",
                                        it.remoteLocalFileId,
                                        device?.deletionReportDeviceType
                                    )
                                }
                            }
                        }
                    }
                }
                // Failed ids go through the same matching and are reported with 20001. Ids that
                // match no pending item are ignored, and an unknown task id does nothing.
                if (fileIdFailed != null) {
                    val fileIdsArray = JSONArray(fileIdFailed)
                    val fileIdList = mutableListOf<String>()
                    for (i in 0 until fileIdsArray.length()) {
                        fileIdList.add(fileIdsArray.getString(i))
                    }
                    val remoteTaskItems =
                        deletingTaskInfoMap[remoteTaskId]
                    remoteTaskItems?.apply {
                        val readyForRemoveList = ArrayList<RemoteFileTaskInfo>()
                        this.forEach {
                            if (fileIdList.contains(it.remoteLocalFileId)) {
                                readyForRemoveList.add(it)
                            }
                        }
                        if (readyForRemoveList.isNotEmpty()) {
                            this.removeAll(readyForRemoveList.toSet())
                            if (size <= 0) deletingTaskInfoMap.remove(remoteTaskId)
                            if (readyForRemoveList.size > 0) {
                                RemoteNoneTaskEventManager.notifyDeletionEvent(
                                    TaskType.DELETE,
                                    0,
                                    remoteTaskId,
                                    readyForRemoveList,
                                    20001,
                                    ""
                                )
                                val device = RemoteModel.getDeviceInfo(readyForRemoveList[0].did)
                                readyForRemoveList.forEach {
                                    TrackerEx.deleteFileResultEvent(
                                        "delete failed",
                                        "20001",
                                        "F",
                                        it.remoteLocalFileId,
                                        device?.deletionReportDeviceType
                                    )
                                }
                            }
                        }
                    }
                }
            }
            //super file 开始传输批复
            "putFile" -> {
                // putFile gives one part to download. size and partNum are read with !!, so a
                // missing one throws here. Only a missing taskId or downloadUrl gets the code 8
                // reply below.
                val dataMap = bizContent.dataMap
                if (dataMap != null) {
                    val remoteTaskId = dataMap["taskId"]
                    val downloadUrl = dataMap["downloadUrl"]
                    val partSize = dataMap["size"]!!.toLong()
                    // offsetInTotal defaults to 0 when absent.
                    val offsetInTotal = dataMap["offsetInTotal"]?.toLong() ?: 0
                    val partNum = dataMap["partNum"]!!.toInt()
                    if (!remoteTaskId.isNullOrEmpty() && downloadUrl != null) {
                        // The part is downloaded using the request's sid and sender, with the
                        // current device passed as the operating device.
                        TaskSyncAdapter.execDownloadTask(
                            ContextUtil.getContext(),
                            remoteTaskId,
                            downloadUrl,
                            partNum,
                            partSize,
                            offsetInTotal,
                            sid,
                            dalsaDex.from!!.did,
                            Devices.getCurrentOpDevice()
                        )
                    } else {
                        // The refusal repeats both values, so a null shows up as "null" in the
                        // message the peer gets.
                        val packProgressContent =
                            DalsaDex.AckContent(
                                false,
                                "8",
                                "remoteTaskId:" + remoteTaskId + " downloadUrl:" + downloadUrl,
                                null
                            )
                        val msgPack =
                            DalsaDex(
                                sid = sid,
                                cmd = 10,
                                content = packProgressContent
                            )
                        sendMsg(msgPack)

                        LogUtil.d(
                            TAG,
                            "remoteTaskId:" + remoteTaskId + " downloadUrl:" + downloadUrl, true
                        )
                    }
                }
            }

            "cancelTask" -> {
                // Handles the peer cancelling a transfer. The id goes into the cancel list first,
                // so a later ack for that task is turned into a cancellation by handle. Then
                // caches are cleaned and the task row is ended.
                LogUtil.d(
                    TAG,
                    "||:: cancelTask dataMap ${bizContent.dataMap}",
                    true
                )
                bizContent.dataMap?.let { dataMap ->
                    val remoteTaskId = dataMap["taskId"]
                    if (!remoteTaskId.isNullOrEmpty()) {
                        addCancelledTaskId(remoteTaskId)
                        cleanTaskAndLinkPkgCache(remoteTaskId)
                        // 不管此taskid是否在处理，一律置为canceled
                        val tk =
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)
                        // A task that has already ended returns at once, which also skips the cmd
                        // 10 at the end of this branch. Every other case reaches that ack,
                        // including an unknown task id or a null dataMap.
                        if (tk != null && tk.status == 2) {
                            LogUtil.w(
                                TAG,
                                "@@@receive cancelTask task $remoteTaskId already canceled"
                            )
                            return
                        }
                        // The row is ended as cancelled with the localized user-cancel message.
                        // Downloads also clear their cache and send remote-cancel events; uploads
                        // delete their upload cache file.
                        tk?.apply {
                            status = 2
                            result = 1
                            errMsg =
                                ContextUtil.getContext()
                                    .getString(R.string.error_user_cancel)
                            endTime = System.currentTimeMillis()
                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                            val device = RemoteModel.getDeviceInfo(did)
                            val fileSuffix = FileUtils.getFileExtension(fileName)
                            val fileType = SuffixConfigHelper.getConfig(
                                ContextUtil.getContext()
                            )
                                .getFileType(fileSuffix)
                            val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                            taskDao.updateEntity(this)
                            if (taskType == TaskType.DOWNLOAD.ordinal) {
                                MirrorTaskCount.incrementDownloadCanceled()
                                RemoteTaskUtil.clearCache(this)

                                TrackerEx.fileTransferEvent(
                                    "Remote_cancel_dl",
                                    "remote user canceled",
                                    "remote user canceled",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    remoteTaskId,
                                    dlDevice,
                                    device?.reportDeviceType
                                )

                                AppLogger.e(
                                    TAG,
                                    "||:: @@@task ${remoteTaskId} cancelled by remote user"
                                )
                                TrackerEx.startDownloadRuntimeEnvEvent(
                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                    remoteTaskId,
                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                )
                                TrackerEx.fileTransferEvent(
                                    "eDownload",
                                    "remote user canceled",
                                    "",
                                    "Remote_Cancel",
                                    "",
                                    totalSize.toString(),
                                    fileSuffix,
                                    fileType.toString(),
                                    remoteTaskId,
                                    dlDevice,
                                    device?.reportDeviceType,
                                    did,
                                    trans_type = "public"
                                )
                                val msg =
                                    "download task failed : remote user canceled." +
                                            " remoteTaskId:$remoteTaskId, fileName:$fileName" +
                                            ", sid:${sid}"
                                LogUtil.d(TAG, "||:: $msg", true)
                            } else {
                                MirrorTaskCount.incrementUploadCanceled()
                                TrackerEx.startUploadRuntimeEnvEvent(
                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                    remoteTaskId,
                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                )

                                TrackerEx.fileTransferEvent(
                                    "eUpload",
                                    "remote user canceled",
                                    "",
                                    "Remote_Cancel",
                                    "",
                                    totalSize.toString(),
                                    fileSuffix,
                                    fileType.toString(),
                                    remoteTaskId,
                                    dlDevice,
                                    ul_device = Devices.getCurrentOpDevice(),
                                    to = did
                                )
                                FileUtils.deleteLeFileUploadCacheFile(fileName)
                                val msg =
                                    "upload task failed : remote user canceled." +
                                            " remoteTaskId:$remoteTaskId, fileName:$fileName" +
                                            ", sid:${sid}"
                                LogUtil.d(TAG, "||:: $msg", true)
                            }
                            RemoteTaskProgressManager.notifyTaskFinish(this)
                        }
                    }
                }
                // A bare cmd 10 confirming the cancel on the request's sid.
                val packAck =
                    DalsaDex(sid = sid, cmd = 10)
                sendMsg(packAck)
            }

            "checkSameLan" -> {
                // Answers a peer asking whether a LAN transfer is possible. The requested file
                // must pass index validation and exist on disk. Then the sender's samePublicIp
                // decides between sending local network info and sending code 7000. The
                // checkSameLan reply handling in handle reads these codes.
                LogUtil.d(TAG, "||:: LAN checkSameLan dataMap ${bizContent.dataMap}", true)
                // An empty or missing remoteLocalFileId skips both file checks and leaves size at
                // 0.
                val remoteLocalFileId =
                    bizContent.dataMap["remoteLocalFileId"]
                var size = 0L
                if (!TextUtils.isEmpty(remoteLocalFileId)) {
                    // 检测本地fileIndex中是否存在 remote 发送过来的fileId
                    if (!RemoteTaskUtil.checkFileValidation(remoteLocalFileId!!.toLong())) {
                        val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                        TrackerEx.startUploadRuntimeEnvEvent(
                            if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                            if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                            if (runtimeEnvData.notificationEnable) "T" else "F",
                            "",
                            if (runtimeEnvData.networkAvailable) "T" else "F",
                            if (runtimeEnvData.pushAvailable) "T" else "F"
                        )
                        val errMsg = "request localFileId is ".plus(remoteLocalFileId)
                            .plus("}, ").plus("REMOTE_RESULT_UPLOAD_FILEINDEX_NOT_SYNCED")

                        TrackerEx.fileTransferEvent(
                            "eUpload",
                            errMsg,
                            "8",
                            "F",
                            "",
                            "",
                            "",
                            "",
                            "",
                            "",
                            ul_device = Devices.getCurrentOpDevice(),
                            to = dalsaDex.from!!.did
                        )

                        val packAck =
                            DalsaDex(
                                sid = sid,
                                cmd = 10,
                                content = DalsaDex.AckContent(
                                    false,
                                    "3012",
                                    RemoteBool.codeToMsg(3012),
                                    null
                                )
                            )
                        sendMsg(packAck)

                        val msg =
                            "upload task failed : LAN request "
                                .plus("localFileId is ").plus(remoteLocalFileId)
                                .plus("}, fileIndex not synced.").plus(" cmd:${dalsaDex.cmd}")
                                .plus(" sid:${dalsaDex.sid}")
                        LogUtil.d(TAG, "||:: $msg", true)
                        LogUploadUtil.uploadLogNow()
                        return
                    } else {
                        val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(remoteLocalFileId.toLong())
                        // The index row must exist and its filePath must exist on disk. A miss on
                        // either is answered with 3000. The indexed size is kept for the reply.
                        val fileExists = fileIndex?.let { File(it.filePath).exists() } ?: false
                        size = fileIndex?.fileSize ?: 0
                        if ((fileIndex == null || !fileExists)) {
                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                            TrackerEx.startUploadRuntimeEnvEvent(
                                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                if (runtimeEnvData.notificationEnable) "T" else "F",
                                "",
                                if (runtimeEnvData.networkAvailable) "T" else "F",
                                if (runtimeEnvData.pushAvailable) "T" else "F"
                            )
                            val errMsg = "request localFileId is ".plus(remoteLocalFileId)
                                .plus("}, ").plus("fileIndex is null or File not exist")

                            TrackerEx.fileTransferEvent(
                                "eUpload",
                                errMsg,
                                "8",
                                "F",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                ul_device = Devices.getCurrentOpDevice(),
                                to = dalsaDex.from!!.did
                            )

                            val packAck =
                                DalsaDex(
                                    sid = sid,
                                    cmd = 10,
                                    content = DalsaDex.AckContent(
                                        false,
                                        "3000",
                                        RemoteBool.codeToMsg(3000),
                                        null
                                    )
                                )
                            sendMsg(packAck)

                            val msg =
                                "upload task failed : LAN request "
                                    .plus("localFileId is ").plus(remoteLocalFileId)
                                    .plus("}, ").plus("fileIndex is null or File not exist.")
                                    .plus(" cmd:${dalsaDex.cmd}")
                                    .plus(" sid:${dalsaDex.sid}")
                            LogUtil.d(TAG, "||:: $msg", true)
                            LogUploadUtil.uploadLogNow()
                            return
                        }
                    }
                }
                // samePublicIp comes with the sender's source in the packet. A missing source
                // counts as not on the same LAN.
                val sameLAN = dalsaDex.from?.samePublicIp ?: false
                if (sameLAN) {
                    // This device's IP and netmask are read only on the same-LAN path.
                    val hostAddr = IpUtils.getIpAddress(ContextUtil.getContext())

                    val mask = IpUtils.getNetmask(ContextUtil.getContext())

                    val packAck =
                        DalsaDex(
                            sid = sid,
                            cmd = 10,
                            content = DalsaDex.AckContent(
                                true,
                                "",
                                "",
                                JSONObject().apply {
                                    // size is added only when positive; the requester overwrites
                                    // totalSize only for a positive size. maskLen is sent as a
                                    // string, and the requester reads it back with optInt.
                                    if (size > 0L) {
                                        put("size", size)
                                    }
                                    // broadcast is always sent as an empty string.
                                    put("localNetInfo", JSONObject().apply {
                                        put("ip", hostAddr)
                                        put("broadcast", "")
                                        put("maskLen", IpUtils.calcNetMaskInt(mask).toString())
                                    })

                                }
                            )
                        )
                    sendMsg(packAck)
                } else {
                    // 7000 is not 3000 or 3012, so the requester falls back to getFile V2.
                    val packAck = DalsaDex(
                        sid = sid,
                        cmd = 10,
                        content = DalsaDex.AckContent(
                            false,
                            "7000",
                            RemoteBool.codeToMsg(7000),
                            null
                        )
                    )
                    sendMsg(packAck)
                    LogUtil.d(TAG, "||:: LAN Not in the same Lan", true)
                }
            }

            "startHttpFileService" -> {
                // Starts the local HTTP file service for the requesting device and task. The
                // answer is sent later from the callback, on the captured sid: fileHttpUrl and
                // aesKey on success, 7001 on failure.
                LogUtil.d(TAG, "||:: LAN startHttpFileService dataMap ${bizContent.dataMap}", true)
                val dataMap = bizContent.dataMap
                val host = dataMap.get("host")
                val taskId = dataMap.get("taskId").toString()
                if (!host.isNullOrEmpty() && taskId.isNotEmpty()) {
                    val httpFileService = HttpFileService.getInstance()
                    // HttpFileService.getInstance must return an instance, because !! throws on
                    // null.
                    val inHttpFileService: HttpFileService = httpFileService!!
                    inHttpFileService.apply {
                        startService(
                            object : IHttpCallBack {
                                override fun callBack(isSus: Boolean, ip: String?, key: String?) {
                                    if (isSus) {
                                        val packAck =
                                            DalsaDex(
                                                sid = sid,
                                                cmd = 10,
                                                content = DalsaDex.AckContent(
                                                    true,
                                                    "",
                                                    "",
                                                    JSONObject().apply {
                                                        put("fileHttpUrl", "http://$ip/getFileStream")
                                                        put("aesKey", key)
                                                    }
                                                )
                                            )
                                        sendMsg(packAck)
                                    } else {
                                        val packAck = DalsaDex(
                                            sid = sid,
                                            cmd = 10,
                                            content = DalsaDex.AckContent(
                                                false,
                                                "7001",
                                                RemoteBool.codeToMsg(7001),
                                                null
                                            )
                                        )
                                        sendMsg(packAck)
                                        val msg = "Lan server launch failed : LAN request start httpserver host:$host failed." +
                                                " cmd:${dalsaDex.cmd}" +
                                                " sid:${dalsaDex.sid}"
                                        LogUtil.d(TAG, "||:: $msg", true)
                                    }
                                }
                            }, dalsaDex.from!!.did, taskId
                        )
                    }
                } else {
                    // A missing host or empty taskId is refused at once with the same 7001 used
                    // for a failed start.
                    val packAck = DalsaDex(
                        sid = sid,
                        cmd = 10,
                        content = DalsaDex.AckContent(
                            false,
                            "7001",
                            RemoteBool.codeToMsg(7001),
                            null
                        )
                    )
                    sendMsg(packAck)
                    val msg = "Lan server launch failed 2 : LAN request start httpserver host:$host failed." +
                            " cmd:${dalsaDex.cmd}" +
                            " sid:${dalsaDex.sid}"
                    LogUtil.d(TAG, "||:: $msg", true)
                }
            }

            //super file 结果汇报
            "putFileRet" -> {
                // The peer reports that a putFile transfer ended with an error. Caches for the
                // task are cleaned, errorCode 3000 also records the id in the deleted-file list,
                // and the task is failed with the peer's message or the localized 502 string.
                LogUtil.d(TAG, "||:: putFileRet dataMap ${bizContent.dataMap}", true)
                bizContent.dataMap?.let { dataMap ->
                    val remoteTaskId = dataMap["taskId"]
                    val errMsg = dataMap["errorMsg"]
                        ?: ContextUtil.getContext()
                            .getString(R.string.error_remote_502)
                    if (!remoteTaskId.isNullOrEmpty()) {
                        cleanTaskAndLinkPkgCache(remoteTaskId)
                        if (dataMap["errorCode"] == "3000") {
                            // 添加到删除列表
                            addDeletedFileTaskId(remoteTaskId)
                        }
                        val tk =
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)
                        tk?.run {
                            status = 2
                            result = 1
                            this.errMsg = errMsg
                            endTime = System.currentTimeMillis()
                            // Only visible tasks are saved here. An invisible task has its fields
                            // set in memory but is not written, and only a preview event is
                            // raised.
                            if (!isInvisibleTask) {
                                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                taskDao.updateEntity(this)
                                // Downloads count a failure, clear their cache and send tracking
                                // events. Uploads only count the failure.
                                if (taskType == TaskType.DOWNLOAD.ordinal) {
                                    MirrorTaskCount.incrementDownloadFail()
                                    RemoteTaskUtil.clearCache(this)

                                    val runtimeEnvData= RuntimeEnvDataUtil.getRuntimeEnvData()
                                    TrackerEx.startDownloadRuntimeEnvEvent(
                                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                        if (runtimeEnvData.notificationEnable) "T" else "F",
                                        this.remoteTaskId,
                                        if (runtimeEnvData.networkAvailable) "T" else "F",
                                        if (runtimeEnvData.pushAvailable) "T" else "F"
                                    )
                                    val fileSuffix = FileUtils.getFileExtension(fileName)
                                    val fileType = SuffixConfigHelper.getConfig(
                                        ContextUtil.getContext()
                                    )
                                        .getFileType(fileSuffix)
                                    val device = RemoteModel.getDeviceInfo(did)
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        errMsg,
                                        errMsg,
                                        "F",
                                        "",
                                        totalSize.toString(),
                                        fileSuffix,
                                        fileType.toString(),
                                        remoteTaskId,
                                        dlDevice,
                                        device?.reportDeviceType,
                                        did,
                                        trans_type = "public"
                                    )
                                    val msg = "download task failed : putFileRet dataMap ".plus(
                                        if (bizContent.isDataMapInitialized()) bizContent.dataMap else ""
                                    )
                                    LogUtil.d(TAG, "||:: $msg", true)
                                    LogUploadUtil.uploadLogNow()
                                } else {
                                    MirrorTaskCount.incrementUploadFail()
                                }
                                RemoteTaskProgressManager.notifyTaskFinish(this)
                            } else {
                                RemoteNoneTaskEventManager.notifyPreviewEvent(
                                    TaskType.PREVIEW,
                                    1,
                                    RemoteTaskUtil.getPreviewKey(did, fileId),
                                    "",
                                    30001,
                                    "downloadError putFileRet ".plus(
                                        "remoteTaskId"
                                    )
                                        .plus(remoteTaskId).plus(" msg:").plus(
                                            errMsg
                                        )
                                )
                                LogUtil.w("download-preview-execute-failed")
                            }
                        }
                    }
                }

                // ackOk runs after every path of this branch, including a null dataMap or an empty
                // taskId.
                ackOk(sid)
            }

            "getFileRet" -> {
                // The peer reports a getFile failure. The task is closed with the peer's message,
                // or the localized remote download error, and counted as an upload failure. The
                // answer is ackack (cmd 9), not cmd 10.
                LogUtil.d(TAG, "||:: getFileRet dataMap ${bizContent.dataMap}", true)
                bizContent.dataMap?.let { dataMap ->
                    val remoteTaskId = dataMap["taskId"]
                    val errMsg = dataMap["errorMsg"]
                        ?: ContextUtil.getContext()
                            .getString(R.string.error_remote_download_error)
                    if (!remoteTaskId.isNullOrEmpty()) {
                        cleanTaskAndLinkPkgCache(remoteTaskId)
                        val tk =
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)
                        tk?.run {
                            status = 2
                            result = 1
                            this.errMsg = errMsg
                            endTime = System.currentTimeMillis()
                            val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                            taskDao.updateEntity(this)
                            MirrorTaskCount.incrementUploadFail()
                            RemoteTaskProgressManager.notifyTaskFinish(this)
                        }
                    }
                }

                ackack(sid)
            }

            "refreshFileList" -> {
                // Only logs; nothing is sent back for this method.
                LogUtil.d(
                    TAG,
                    "no need to handle ${bizContent.method} yet. ackOk for now"
                )
            }

            "changeSmartSearchSwitch" -> {
                // Notifies search-state listeners. No acknowledgement is sent.
                LogUtil.d(TAG, "changeSmartSearchSwitch")
                RemoteModel.notifySearchAiStateChanged()
            }

            "refreshDeviceList" -> {
                // Acknowledged first. Then the stored verification status for the current user is
                // passed to listeners.
                val packAck = DalsaDex(sid = sid, cmd = 10)
                sendMsg(packAck)
                val devicestatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(Devices.getUserId())
                RemoteModel.notifyVerifyStatus(devicestatus)
            }

            "removeDevice" -> {
                // The peer removed this device. After acknowledging, the super file function is
                // turned off and listeners get a null verification status.
                val packAck = DalsaDex(sid = sid, cmd = 10)
                sendMsg(packAck)
                LogUtil.d(
                    TAG,
                    "||:: current device is removed by remote. need stop all the super function",
                    true
                )

                WebSocketClientService.disableSuperFileFunction()
                RemoteModel.notifyVerifyStatus(null)

                TrackerEx.pageContentEventR(action = "Remove")
            }

            "bindDeviceByQr" -> {
                // The whole dataMap is passed to the bind-result listeners after the ack.
                val packAck = DalsaDex(sid = sid, cmd = 10)
                sendMsg(packAck)
                RemoteModel.notifyBindDeviceResult(bizContent.dataMap)
                LogUtil.d(TAG, "cbindDeviceByQr", true)
            }

            "scanQr" -> {
                val packAck = DalsaDex(sid = sid, cmd = 10)
                sendMsg(packAck)
                val dataMap = bizContent.dataMap
                // Only type deviceOfflineTipRefresh is acted on. Other types are acknowledged and
                // otherwise ignored.
                dataMap["type"]?.let {
                    when (it) {
                        "deviceOfflineTipRefresh" -> {
                            RemoteModel.notifyPhoneScanOfflineResult(dataMap)
                            LogUtil.d(TAG, "cscanQr_deviceOfflineTipRefresh", true)
                        }
                    }
                }
            }

            else -> {
                // Unknown methods get result false with code 5000. The requesting side in handle
                // reads that as "unsupported" and, for removeFile and checkSameLan, switches to a
                // fallback.
                LogUtil.d(
                    TAG,
                    "method ${bizContent.method} unsupported yet. ackOk for now",
                    true
                )
                val packAck =
                    DalsaDex(
                        sid = sid,
                        cmd = 10,
                        content = DalsaDex.AckContent(
                            false,
                            "5000",
                            "method:${bizContent.method} unsupported yet",
                            null
                        )
                    )
                sendMsg(packAck)
            }
        }
    }

    /**
     * The same request handling as getFile, with one addition for normal uploads. An existing task
     * for the id has its handled state reset and its status set to 1 and reported as progress, and
     * then the upload is queued again. Preview requests and refusals behave as in getFile.
     */
    private fun getFileV2(bizContent: DalsaDex.BizContent, dalsaDex: DalsaDex) {
        bizContent.dataMap?.let { dataMap ->
            val remoteTaskId = dataMap["taskId"]
            val localFileId = dataMap["remoteLocalFileId"]?.toLong()
            val downloadDeviceType = dataMap["downloadDeviceType"]
            val offset = dataMap["fileOffset"]?.toLong() ?: 0
            val invisibleTask = dataMap["getthumbnail"]?.toBoolean()
            if (invisibleTask != null && invisibleTask) {
                if (!remoteTaskId.isNullOrEmpty() && localFileId != null) {
                    TaskSyncAdapter.addPreviewUploadTask(
                        localFileId,
                        remoteTaskId,
                        TaskType.UPLOAD,
                        dalsaDex.sid,
                        dalsaDex.from!!.did,
                        downloadDeviceType
                    )
                } else {
                    val msg = "upload preview task failed : request localFileId is null or taskid is null"
                        .plus(" cmd:${dalsaDex.cmd}")
                        .plus(" sid:${dalsaDex.sid}")
                    LogUtil.d(TAG, "||:: $msg", true)
                    val packProgressContent =
                        DalsaDex.AckContent(false, "8", "request localFileId is null", null)
                    val msgPack =
                        DalsaDex(
                            sid = dalsaDex.sid,
                            cmd = 10,
                            content = packProgressContent
                        )
                    sendMsg(msgPack)

                    LogUploadUtil.uploadLogNow()
                }
            } else {
                if (!remoteTaskId.isNullOrEmpty() && localFileId != null) {
                    // 收到 sub-device 发送的 getfileV2 重置start，FINISH标志
                    TaskSyncAdapter.resetHandledTaskOutState(remoteTaskId)
                    // Status 1 is set only on the row read here and passed to notifyProcess. This
                    // code does not save it to the database.
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)?.apply {
                        this.status = 1
                        RemoteTaskProgressManager.notifyProcess(this)
                    }
                    val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(localFileId)
                    val fileSize = fileIndex?.fileSize.toString()
                    val fileSuffix = fileIndex?.fileSuffix
                    val fileType = fileIndex?.fileType.toString()
                    TrackerEx.fileTransferEvent(
                        "Upload_Tasklist",
                        "",
                        "",
                        "",
                        "",
                        fileSize,
                        fileSuffix,
                        fileType,
                        remoteTaskId,
                        dl_device = downloadDeviceType,
                        ul_device = Devices.getCurrentOpDevice(),
                        to = dalsaDex.from!!.did
                    )
                    // Uses the requested offset and true, like getFile.
                    TaskSyncAdapter.addUploadTask(
                        ContextUtil.getContext(),
                        localFileId,
                        remoteTaskId,
                        TaskType.UPLOAD,
                        dalsaDex.sid,
                        dalsaDex.from!!.did,
                        downloadDeviceType,
                        offset,
                        true
                    )
                } else {
                    val runtimeEnvData= RuntimeEnvDataUtil.getRuntimeEnvData()
                    TrackerEx.startUploadRuntimeEnvEvent(
                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                        if (runtimeEnvData.notificationEnable) "T" else "F",
                        "",
                        if (runtimeEnvData.networkAvailable) "T" else "F",
                        if (runtimeEnvData.pushAvailable) "T" else "F"
                    )
                    val errMsg = "request localFileId is ".plus(localFileId ?: "null")
                        .plus(" or taskId is ").plus(remoteTaskId ?: "null")

                    //upload
                    TrackerEx.fileTransferEvent(
                        "eUpload",
                        errMsg,
                        "8",
                        "F",
                        "",
                        "",
                        "",
                        "",
                        "",
                        downloadDeviceType,
                        ul_device = Devices.getCurrentOpDevice(),
                        to = dalsaDex.from!!.did
                    )

                    // Refused on the request's sid with result false and code 8, with both field
                    // values in the message.
                    val lp =
                        DalsaDex(
                            sid = dalsaDex.sid,
                            cmd = 10,
                            content = DalsaDex.AckContent(
                                false,
                                "8",
                                "request localFileId is ".plus(localFileId ?: "null")
                                    .plus(" or taskId is ").plus(remoteTaskId ?: "null"),
                                null
                            )
                        )
                    sendMsg(lp)
                    val msg = "upload task failed : request localFileId is null or taskId is null"
                        .plus(" cmd:${dalsaDex.cmd}")
                        .plus(" sid:${dalsaDex.sid}")
                    LogUtil.d(TAG, "||:: $msg", true)
                    LogUploadUtil.uploadLogNow()
                }
            }
        }
    }

    /**
     * Serializes the packet and sends it through the shared WebSocketManager, returning its send
     * result. The LAN request path uses the result to decide whether to keep the sid pairs. Most
     * callers in this class ignore it.
     */
    fun sendMsg(dalsaDex: DalsaDex): Boolean {
        return WebSocketManager.getInstance().sendMessage(dalsaDex.toJsonString())
    }

    /**
     * Asks the peer to cancel a task by sending a cmd 1 cancelTask request, on a new sid, to the
     * task's device. The sid pairs are stored before sending, so handle finds them even if the
     * answer comes straight back. The reply then ends up in the cmd 10 or 11-14 handling like any
     * other task reply.
     */
    fun cancelTask(task: Task2) {
        // 把此taskId对应的sid加到task map，收到ack之后，删除掉这个taskisd
        val sid = UUID.randomUUID()

        val dataMap = JSONObject().apply {
            put("taskId", task.remoteTaskId)
        }
        val bizContent = DalsaDex.BizContent(
            "superFile",
            "cancelTask",
            dataMap
        )
        val target = DalsaDex.Source(task.did, "")
        val dalsaDex = DalsaDex(
            sid = sid.toString(),
            cmd = 1,
            content = bizContent,
            to = target
        )
        addSentSidTaskPair(sid.toString(), task)
        addSentSidLinkPkgPair(sid.toString(), dalsaDex)
        sendMsg(dalsaDex)
    }

    /**
     * Stores the DownloadTaskInfo for a sid, so handle can start or cancel the upload when the
     * peer acknowledges. The log prints the whole map.
     */
    fun addSentSidTaskInfoPair(sid: String, taskInfo: DownloadTaskInfo) {
        sentSidTaskInfoPair[sid] = taskInfo
        LogUtil.d(TAG, "addSentSidTaskInfoPair sentSidTaskPair $sentSidTaskInfoPair")

    }

    /**
     * Reads without removing. handle removes the entry itself once it acts on it.
     */
    fun getSentTaskInfoBySid(sid: String): DownloadTaskInfo? {
        return sentSidTaskInfoPair.get(sid)
    }

    fun removeSentTaskInfoBySid(sid: String) {
        sentSidTaskInfoPair.remove(sid)
    }

    fun addSentSidTaskPair(sid: String, task: Task2) {
        sentSidTaskPair[sid] = task
    }

    fun getSentTaskBySid(sid: String): Task2? {
        return sentSidTaskPair[sid]
    }

    /**
     * Stores a sent packet under its sid. handle takes it back out on the first reply with that
     * sid.
     */
    fun addSentSidLinkPkgPair(sid: String, linkPkg: DalsaDex) {
        sentSidLinkPkgPair.put(sid, linkPkg)
        LogUtil.d(TAG, "addSentSidLinkPkgPair sentSidLinkPkgPair $sentSidLinkPkgPair")
    }

    fun removeSentLinkPkgBySid(sid: String): DalsaDex? {
        return sentSidLinkPkgPair.remove(sid)
    }

    /**
     * Empties the pending-packet map, so replies arriving afterwards can no longer be matched to
     * the method they answer.
     */
    fun clearSentLinkPkgBySid() {
        sentSidLinkPkgPair.clear()
    }

    /**
     * Returns the map's live values view, not a copy. It changes as replies remove entries.
     */
    fun getNeedReSendLinkPkg(): Collection<DalsaDex> {
        return sentSidLinkPkgPair.values
    }

    /**
     * Each reply branch removes the pair here, which is how a sid is acted on only once.
     */
    fun removeSentTaskBySid(sid: String) {
        sentSidTaskPair.remove(sid)
    }


    /**
     * Overwrites any earlier start time for the same id.
     */
    fun markTaskStartTime(remoteTaskId: String) {
        taskStartTime[remoteTaskId] =
            System.currentTimeMillis()
    }

    fun getTaskStartTime(remoteTaskId: String): Long? {
        return taskStartTime[remoteTaskId]
    }

    /**
     * Returns the removed start time, or null if none was stored.
     */
    fun removeTaskStartTime(remoteTaskId: String): Long? {
        return taskStartTime.remove(remoteTaskId)
    }

    /**
     * Stored by checkTaskMsg before the request is processed. Later packets with this sid are then
     * treated as duplicates.
     */
    fun addReceivedTaskDalsaDex(sid: String, dalsaDex: DalsaDex) {
        receivedTaskLinkPackages[sid] = dalsaDex
        LogUtil.d(TAG, "addReceivedTaskDalsaDex receivedTaskLinkPackages sid:$sid")
    }

    fun getReceivedDalsaDexBySid(sid: String): DalsaDex? {
        return receivedTaskLinkPackages[sid]
    }

    fun removeReceivedDalsaDexById(sid: String) {
        receivedTaskLinkPackages.remove(sid)
    }

    /**
     * Drops cached state for one remote task id from three maps: the received request whose
     * BizContent dataMap has that taskId, the sent task info and the sent task. Each scan stops at
     * the first match, so at most one entry per map is removed and a second sid for the same task
     * stays. sentSidLinkPkgPair and the id lists are not touched.
     */
    fun cleanTaskAndLinkPkgCache(remoteTaskId: String) {
        // remove from ReceivedTaskLinkPackages
        var removeKey = ""
        for (key in receivedTaskLinkPackages.keys) {
            val lp = receivedTaskLinkPackages[key]
            val content = lp?.content
            // isDataMapInitialized is checked before dataMap is read, so requests without a set
            // dataMap are skipped rather than read.
            if (content is DalsaDex.BizContent && content.isDataMapInitialized()
                && content.dataMap["taskId"] == remoteTaskId
            ) {
                removeKey = key
                break
            }
        }
        // removeKey starts empty and stays empty when nothing matched, so a blank key means no
        // match.
        if (!removeKey.isNullOrBlank()) {
            receivedTaskLinkPackages.remove(removeKey)
            LogUtil.d(
                TAG,
                "@@@removed receivedTaskLinkPackages with key $removeKey remoteTaskId $remoteTaskId"
            )
        }

        // remove from sentSidTaskInfoPair
        removeKey = ""
        for (key in sentSidTaskInfoPair.keys) {
            val downloadTaskInfo = sentSidTaskInfoPair.get(key)
            if (downloadTaskInfo?.remoteTaskId == remoteTaskId) {
                removeKey = key
                break
            }
        }
        if (!removeKey.isNullOrBlank()) {
            sentSidTaskInfoPair.remove(removeKey)
            LogUtil.d(TAG, "@@@removed sentSidTaskInfoPair with key $removeKey remoteTaskId $remoteTaskId")
        }

        // remove from sentSidTaskPair
        removeKey = ""
        for (key in sentSidTaskPair.keys) {
            val taskInfo = sentSidTaskPair.get(key)
            if (taskInfo?.remoteTaskId == remoteTaskId) {
                removeKey = key
                break
            }
        }
        if (!removeKey.isNullOrBlank()) {
            sentSidTaskPair.remove(removeKey)
            LogUtil.d(TAG, "@@@removed sentSidTaskPair with key $removeKey remoteTaskId $remoteTaskId")
        }
    }


    /**
     * Checked by handle when an ack arrives for a stored task info, and that task is then ended as
     * cancelled.
     */
    fun addCancelledTaskId(remoteTaskId: String) {
        cancelledTaskId.add(remoteTaskId)
    }

    fun removeCancelledTaskId(remoteTaskId: String) {
        cancelledTaskId.remove(remoteTaskId)
    }

    /**
     * A linear search of the list. The id stays after the check, so every later ack for that task
     * is also turned into a cancellation until removeCancelledTaskId is called.
     */
    fun checkTaskCancelled(remoteTaskId: String): Boolean {
        return cancelledTaskId.contains(remoteTaskId)
    }


    fun addOvertimeTaskId(remoteTaskId: String) {
        overtimeTaskId.add(remoteTaskId)
    }

    fun removeOvertimeTaskId(remoteTaskId: String) {
        overtimeTaskId.remove(remoteTaskId)
    }

    /**
     * True while at least one copy of the id is still in the list.
     */
    fun checkTaskOvertime(remoteTaskId: String): Boolean {
        return overtimeTaskId.contains(remoteTaskId)
    }

    fun addDeletedFileTaskId(remoteTaskId: String) {
        deleteTaskFileTaskId.add(remoteTaskId)
    }

    /**
     * This class never removes ids from this list, so once the answer is true it stays true for
     * the life of the process.
     */
    fun checkDeletedFileTaskId(remoteTaskId: String): Boolean {
        return deleteTaskFileTaskId.contains(remoteTaskId)
    }


}
