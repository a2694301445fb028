/*
 * Exchanges request and acknowledgement packets with a peer device and turns them into local file
 * queries, transfer tasks and deletion results. handleReceivedPackage is the entry point for every
 * incoming packet. It first consumes the packet this side sent under the same sid, then sends cmd
 * 2 requests to checkTaskMsg and cmd 10 replies to the query or task result handling. checkTaskMsg
 * dispatches on the request method and replies with the request's own sid, so the peer can match
 * the answer. All state lives in synchronized companion maps and lists keyed by sid or remote task
 * id, and every caller of getInstance shares it. A sender must register a packet with
 * addSentSidPackage or addSentSidTask before sending, or the reply finds nothing to match.
 */
package com.syteza.filemanager.smartconnect.biz

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.FileManagerApplication
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.searchByParams
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.MediaStoreStorage
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.LimitedLinkedHashMap
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.TrackerEx

import app.taskdb.model.Task2

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID

import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import remote.files.ScUtils

import org.json.JSONArray
import org.json.JSONObject

import mirror.event.RemoteEventManager
import remotedevice.RemoteShareManager

import progress.RemoteTaskProgressManager

/**
 * Created only through getInstance. Because every collection is in the companion object, even a
 * directly constructed instance would read and write the same shared state.
 */
class SCDalsaDexAdapter {

    companion object {
        private const val TAG = "SCDalsaDexAdapter"

        /**
         * Volatile lets a thread that reads a non-null instance in the unlocked check see a fully
         * constructed object.
         */
        @Volatile
        private var instance: SCDalsaDexAdapter? = null
        /**
         * Every request sid ever seen by checkTaskMsg, used to drop repeated deliveries. Entries
         * leave only through removeReceivedTaskPackage or removeTaskRecords.
         */
        private val receivedTaskPackages: MutableMap<String, DalsaDex> = Collections.synchronizedMap(HashMap())
        /**
         * Tasks waiting for a cmd 10 acknowledgement, keyed by the sid they were sent under.
         * handleReceivedPackage removes the entry on the first reply, so a repeated
         * acknowledgement is ignored.
         */
        private val sentSidTasks: MutableMap<String, Task2> = Collections.synchronizedMap(HashMap())
        private val sentSidShareHupPackages: MutableMap<String, ShareHupPackage> = Collections.synchronizedMap(LimitedLinkedHashMap(8))
        /**
         * Request packets this side sent, keyed by sid. handleReceivedPackage removes the entry
         * for every incoming packet with that sid, so the request content is available to the
         * first reply only.
         */
        private val sentSidPackages: MutableMap<String, DalsaDex> = Collections.synchronizedMap(LimitedLinkedHashMap(8))
        /**
         * Maps a Long msgId to the sid of the packet it belongs to. removeSentMsgIdSid reads and
         * clears the entry in one call.
         */
        private val sentMsgIdSids: MutableMap<Long, String> = Collections.synchronizedMap(LimitedLinkedHashMap(20))
        /**
         * Start time in epoch milliseconds per remote task id. recordTaskStartTime stores it and
         * removeTaskStartTime returns and clears it, so elapsed time can be taken only once per
         * recording.
         */
        private val taskStartTimes: MutableMap<String, Long> = Collections.synchronizedMap(HashMap())
        /**
         * Plain lists, so duplicates are kept and each lookup is a linear scan under the list's
         * lock.
         */
        private val pendingRemoteTaskIds: MutableList<String> = Collections.synchronizedList(ArrayList())
        private val deletedRemoteTaskIds: MutableList<String> = Collections.synchronizedList(ArrayList())
        private val knownRemoteTaskIds: MutableList<String> = Collections.synchronizedList(ArrayList())

        // 将远端文件与传输任务绑定
        var remoteFileTasks: MutableMap<String, ArrayList<RemoteFileTaskInfo>> = Collections.synchronizedMap(HashMap())
            /**
             * The setter is private, so other code can add or remove entries inside the map but
             * cannot replace the map itself. The removeFileRet branch below removes matched
             * entries and drops a task key once its list is empty.
             */
            private set

        /**
         * The unlocked first read is the fast path once the instance exists. The second read
         * inside the lock on the companion object makes sure only one instance is ever
         * constructed, even under concurrent first calls.
         */
        fun getInstance(): SCDalsaDexAdapter {
            return instance ?: synchronized(this) {
                // double-checked locking
                instance ?: SCDalsaDexAdapter().also { instance = it }
            }
        }

    }

    /**
     * Handles a request packet. The sid is recorded, the local deRegId is checked, and then the
     * method name is dispatched. Query methods answer with a cmd 10 AckContent that carries the
     * request sid, result true, code "200" and the data. Transfer methods hand off to the task
     * sync adapters. Parse errors that are not caught here propagate to handleReceivedPackage,
     * which is also declared to throw.
     */
    @Throws(Exception::class)
    private fun checkTaskMsg(element: DalsaDex) {
        // Only the first packet with a given sid is processed. A redelivered packet falls to the
        // else branch at the end and is only logged.
        if (getReceivedTaskPackage(element.sid) == null) {
            val linkPkg = element
            // The sid is recorded before any work or validation. A packet that then fails the
            // deRegId check or the content type check stays recorded, and a resend under the same
            // sid is treated as a duplicate.
            addReceivedTaskPackage(element.sid, linkPkg)
            if (linkPkg.content is DalsaDex.RequestContent) {
                // The local deRegId is the sender id in every reply. Without it no reply can be
                // built, so the user is told and the request is dropped.
                val currentDeRegId = RemoteShareManager.getInstance(getAppContext()).localDeviceInfo?.deRegId
                if (currentDeRegId == null) {
                    // The toast is posted to the main looper because checkTaskMsg can run on a
                    // thread without a Looper, where a toast cannot be shown.
                    Handler(Looper.getMainLooper()).post {
                        ToastUtil.show(getAppContext(), getAppContext().getString(R.string.virtual_device_not_support))
                    }
                    LogUtil.e(TAG, "checkTaskMsg RemoteShareManager.getInstance(app).localDeviceInfo is null")
                    return
                }
                when((linkPkg.content as DalsaDex.RequestContent).method) {
                    "removeFile" -> {
                        // ack a response
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", null),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                        LogUtil.d(TAG, "removeFile", true)
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        val remoteTaskId = fileIdMap["taskId"]
                        // A missing "fileId" key becomes the text "null" through Any?.toString().
                        // JSONArray then rejects it, which lands in the catch block below.
                        val fileIdStr = fileIdMap["fileId"].toString()
                        Log.d(TAG, "checkTaskMsg: fileids -$fileIdStr")
                        val opDeviceType = fileIdMap["opDeviceType"]
                        try {
                            // Expects a JSON array of strings. For example, ["12","15"] becomes
                            // the list 12, 15, queued as one delete task under this request sid.
                            val fileArray = JSONArray(fileIdStr)
                            val fileIdList = ArrayList<String>()
                            for (i in 0 until fileArray.length()) {
                                fileIdList.add(fileArray.getString(i))
                            }
                            // An empty array queues nothing and sends no removeFileRet, so the
                            // peer gets only the "200" acknowledgement.
                            if (fileIdList.size > 0) {
                                ScTaskSyncAdapter.addDeleteTask(
                                    element.sid,
                                    fileIdList,
                                    remoteTaskId ?: "",
                                    linkPkg.sender.did,
                                    opDeviceType
                                )
                            }
                        } catch (e: Exception) {
                            // This is a new request to the peer, not a reply, so it gets a fresh
                            // random sid. It is stored with addSentSidPackage so the peer's
                            // acknowledgement can be matched in handleReceivedPackage. The whole
                            // raw id text is reported as fileIdFailed.
                            val newSid = UUID.randomUUID().toString()
                            val resultMap = JSONObject().apply {
                                put("taskId", remoteTaskId)
                                put("fileIdFailed", fileIdStr)
                            }
                            val rc = DalsaDex.RequestContent("superFile", "removeFileRet", resultMap)
                            val sender = DalsaDex.Sender(currentDeRegId, "")
                            val resp = DalsaDex(sid = newSid, cmd = 2.toByte(), content = rc, sender = sender)
                            addSentSidPackage(resp.sid, resp)
                            RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did, resp)
                            AppLogger.error(TAG, "deleteTask exception:${e.message}.fileIdList:$fileIdStr, sendMsg linkPkg:${resp.toJson()}")
                        }
                    }
                    "getRecentFileIndices" -> {
                        LogUtil.d(TAG, "${(linkPkg.content as DalsaDex.RequestContent).method} ")
                        // Passes -1 for type, subType and sourceType. This is the same value the
                        // category and source branches below use when their keys are missing.
                        val fileIndices = MediaStoreStorage.getFileIndicesByType(ContextUtil.getContext(), -1, -1, -1)
                        val data = ScUtils.toMirrorFilesJson(fileIndices)
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", data),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                    }
                    "thumbUpdated" -> {
                        // The only action for thumbUpdated is this acknowledgement plus a log of
                        // the "path" value, if one is present.
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", null),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                        LogUtil.d(TAG, "thumbUpdated", true)
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        fileIdMap["path"]?.also {
                            LogUtil.d(TAG, "thumbUpdated:$it", true)
                        }
                    }
                    "getSourceFiles" -> {
                        LogUtil.d(TAG, "${(linkPkg.content as DalsaDex.RequestContent).method} ")
                        // Answers with the quick entry app list from ScUtils, serialized to JSON,
                        // rather than with file indices.
                        val data = ScUtils.toAppFilesJson(ScUtils.getQuickEntryApps())
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", data),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                    }
                    "getFileIndicesByCate" -> {
                        LogUtil.d(TAG, "${(linkPkg.content as DalsaDex.RequestContent).method} ")
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        // Missing keys fall back to -1. A present but non-numeric value throws
                        // NumberFormatException out of checkTaskMsg, and no acknowledgement is
                        // sent.
                        val type = fileIdMap["type"]?.toInt() ?: -1
                        val subType = fileIdMap["subType"]?.toInt() ?: -1
                        val fileIndices = MediaStoreStorage.getFileIndicesByType(ContextUtil.getContext(), type, subType, -1)
                        val data = ScUtils.toMirrorFilesJson(fileIndices)
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", data),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                    }
                    "getFileIndicesBySource" -> {
                        LogUtil.d(TAG, "${(linkPkg.content as DalsaDex.RequestContent).method} ")
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        val type = fileIdMap["type"]?.toInt() ?: -1
                        val sourceType = fileIdMap["sourceType"]?.toInt() ?: -1
                        // Same query as the category branch, but the third filter is fixed at -1
                        // and the fourth takes sourceType.
                        val fileIndices = MediaStoreStorage.getFileIndicesByType(ContextUtil.getContext(), type, -1, sourceType)
                        val data = ScUtils.toMirrorFilesJson(fileIndices)
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", data),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                    }
                    "getRemoteFileCaterogeCount" -> {
                        LogUtil.d(TAG, "${(linkPkg.content as DalsaDex.RequestContent).method} json is:${(linkPkg.content as DalsaDex.RequestContent).toJson()}")
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        // The list is parsed outside runCatching, so a malformed "types" value
                        // propagates to the caller instead of being logged below.
                        val typesStr = fileIdMap["types"] as String?
                        val data = JSONArray(typesStr)
                        // Despite the name, this is a JSON object of name-to-count pairs. For
                        // example, types ["1","3"] gives keys "picture" and "audio". Codes outside
                        // 0 to 5 match no branch and are left out.
                        val typeArray = JSONObject()
                        val result = runCatching {
                            val typeNum = data.length()
                            for (i in 0 until typeNum) {
                                // Each element is cast to String. A numeric JSON element such as 1
                                // instead of "1" fails the cast, which is caught by runCatching.
                                val type = data.get(i) as String
                                when(type.toInt()) {
                                    0 -> {
                                        typeArray.put("other", MediaStoreStorage.countImages(ContextUtil.getContext(), type.toInt()))
                                    }
                                    1 -> {
                                        typeArray.put("picture", MediaStoreStorage.countImages(ContextUtil.getContext(), type.toInt()))
                                    }
                                    2 -> {
                                        typeArray.put("video", MediaStoreStorage.countImages(ContextUtil.getContext(), type.toInt()))
                                    }
                                    3 -> {
                                        typeArray.put("audio", MediaStoreStorage.countImages(ContextUtil.getContext(), type.toInt()))
                                    }
                                    4 -> {
                                        typeArray.put("document", MediaStoreStorage.countImages(ContextUtil.getContext(), type.toInt()))
                                    }
                                    5 -> {
                                        typeArray.put("zip", MediaStoreStorage.countImages(ContextUtil.getContext(), type.toInt()))
                                    }
                                }
                            }
                            // The acknowledgement is sent only after every type has been counted.
                            // Any failure inside the block leaves the peer without a reply and is
                            // only logged.
                            RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                                DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", typeArray),
                                    DalsaDex.Sender(currentDeRegId, ""))
                            )
                        }
                        result.onFailure {
                            LogUtil.d(TAG, "getRemoteFileCaterogeCount error:${it.message}", true)
                        }
                    }
                    "getFile" -> {
                        // The peer asks this device to upload one of its files, identified by the
                        // local file index id, for the peer's task.
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        val remoteTaskId = fileIdMap["taskId"]
                        // A non-numeric id throws out of checkTaskMsg. A missing id becomes null
                        // and takes the error branch below.
                        val remoteLocalFileId = fileIdMap["remoteLocalFileId"]?.toLong()
                        val deviceType = fileIdMap["downloadDeviceType"]
                        // Resume offset for the upload. It defaults to 0, which starts from the
                        // beginning of the file.
                        val offset = fileIdMap["fileOffset"]?.toLong() ?: 0L
                        if (!remoteTaskId.isNullOrEmpty() && remoteLocalFileId != null) {
                            val fileIdx = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(remoteLocalFileId)
                            // fileIdx is null when the id has no index row. The id and type then
                            // reach the tracking event as the text "null", and the upload task is
                            // still added.
                            val fileId = fileIdx?.getFileId().toString()
                            val fileName = fileIdx?.getFileName()
                            val fileType = fileIdx?.getFileType().toString()
                            TrackerEx.fileTransferEvent("Upload_Tasklist", "", "", "", "", fileId, fileName, fileType, remoteTaskId, deviceType, DeviceInfoUtils.getDeviceType(),
                                to = linkPkg.sender.did)
                            // The upload is registered under the request sid and the peer's did,
                            // so later traffic for it is tied to this request.
                            TaskSyncAdapter.addUploadTask(ContextUtil.getContext(), remoteLocalFileId, remoteTaskId, RemoteTaskUtil.TaskType.UPLOAD, element.sid, linkPkg.sender.did, deviceType, offset, true)
                        } else {
                            // Error path: runtime flags are reported as "T" or "F", a false
                            // acknowledgement with code "8" names the missing taskId or local file
                            // id, and logs are uploaded at once.
                            val runtimeEnv = RuntimeEnvHelper.collectRuntimeEnv()
                            TrackerEx.startUploadRuntimeEnvEvent(
                                if (runtimeEnv.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                if (runtimeEnv.isIgnoringBatteryOptimizations) "T" else "F",
                                if (runtimeEnv.notificationEnable) "T" else "F",
                                "",
                                if (runtimeEnv.networkAvailable) "T" else "F",
                                if (runtimeEnv.pushAvailable) "T" else "F"
                            )
                            TrackerEx.fileTransferEvent("eUpload", "request localFileId is ${remoteLocalFileId ?: "null"} or taskId is ${remoteTaskId ?: "null"}"
                                , "8", "F", "", "", "", "", "", deviceType, DeviceInfoUtils.getDeviceType(),
                                to = linkPkg.sender.did)

                            RemoteShareManager.getInstance(getAppContext()).sendDataPackage(
                                linkPkg.sender.did,
                                DalsaDex(
                                    element.sid,
                                    10.toByte(),
                                    DalsaDex.AckContent(
                                        false,
                                        "8",
                                        "request localFileId is ${remoteLocalFileId ?: "null"} or taskId is ${remoteTaskId ?: "null"}",
                                        null
                                    ),
                                    DalsaDex.Sender(currentDeRegId, "")
                                )
                            )
                            val msg = "upload task failed : request localFileId is null or taskId is null cmd:${element.cmd.toInt()} sid:${element.sid}"
                            LogUtil.d(TAG, "||:: $msg", true)
                            LogUploadUtil.uploadLogNow()

                        }
                    }
                    "putFile" -> {
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        val remoteTaskId = fileIdMap["taskId"]
                        val downloadUrl = fileIdMap["downloadUrl"]
                        // size and partNum are cast and parsed without defaults. A missing or
                        // non-numeric value throws before the taskId and URL check below, and the
                        // peer gets no acknowledgement.
                        val fileSize = (fileIdMap["size"] as String).toLong()
                        // Optional position of this transfer within the whole file. It defaults to
                        // 0.
                        val offsetInTotal = fileIdMap["offsetInTotal"]?.toLong() ?: 0L
                        val partNum = (fileIdMap["partNum"] as String).toInt()
                        // taskId and downloadUrl are both required. If either is missing, a false
                        // acknowledgement with code "8" is sent and no download starts.
                        if (remoteTaskId.isNullOrEmpty() || downloadUrl==null) {
                            RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                                DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(false,"8", "remoteTaskId:$remoteTaskId downloadUrl:$downloadUrl", null),
                                    DalsaDex.Sender(currentDeRegId, ""))
                            )
                            LogUtil.d(TAG, "remoteTaskId:$remoteTaskId downloadUrl:$downloadUrl", true)
                        } else {
                            // Starts the download here. The request sid and sender did are passed
                            // along so progress and results can be tied to this request.
                            TaskSyncAdapter.execDownloadTask(ContextUtil.getContext(), remoteTaskId, downloadUrl, partNum, fileSize, offsetInTotal, element.sid, linkPkg.sender.did, DeviceInfoUtils.getDeviceType())
                        }
                    }
                    "removeFileRet" -> {
                        // The peer reports the outcome of a deletion this device requested. The
                        // acknowledgement goes out before the lists are processed.
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(linkPkg.sender.did,
                            DalsaDex(element.sid, 10.toByte(), DalsaDex.AckContent(true,"200","", null),
                                DalsaDex.Sender(currentDeRegId, ""))
                        )
                        LogUtil.d(TAG, "removeFileRet", true)
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        // taskId is cast without a fallback, so a request without it throws after
                        // the acknowledgement has already been sent.
                        val remoteTaskId = fileIdMap["taskId"] as String

                        // The two id lists are processed in two passes, success first and then
                        // failure. Each pass removes its matched entries from remoteFileTasks for
                        // this task.
                        val fileIdSuccess = fileIdMap["fileIdSuccess"].toString()
                        val fileIdFailed = fileIdMap["fileIdFailed"].toString()

                        val fileArray = JSONArray(fileIdSuccess)
                        val fileIdList = mutableListOf<String>()
                        for (i in 0 until fileArray.length()) {
                            fileIdList.add(fileArray.getString(i))
                        }
                        // Stays null when no entry matches, which skips the removal, the
                        // notification and the tracking for this pass.
                        var infoList: ArrayList<RemoteFileTaskInfo>? = null

                        // Entries are matched by comparing remoteLocalFileId with the id strings
                        // from the JSON array, using string equality.
                        remoteFileTasks[remoteTaskId]?.forEach { fileTaskInfo ->
                            if (fileIdList.contains(fileTaskInfo.remoteLocalFileId)){
                                if (null == infoList) {
                                    infoList = arrayListOf()
                                }
                                infoList!!.add(fileTaskInfo)
                            }
                        }
                        if (null != infoList) {
                            remoteFileTasks[remoteTaskId]?.removeAll(infoList!!)
                            val remoteTaskInfo = remoteFileTasks[remoteTaskId]
                            // Dropping an emptied key keeps remoteFileTasks limited to tasks with
                            // outstanding files. If the success pass empties the task, the failure
                            // pass finds no list and does nothing.
                            if (remoteTaskInfo?.size!! <= 0) {
                                remoteFileTasks.remove(remoteTaskId)
                            }
                            if (infoList!!.size > 0) {
                                // The success pass notifies with 20000 and the failure pass below
                                // with 20001. For example, task T with files a, b and c, success
                                // ["a"] and failed ["c"], notifies [a] here, then [c], and leaves
                                // b under T.
                                RemoteEventManager.notifyDeletion(RemoteTaskUtil.TaskType.DELETE, 0, remoteTaskId, infoList!!,
                                    20000, ""
                                )
                                // Device info comes from the first matched entry's did and is used
                                // for every tracked event in this batch.
                                val deviceInfo = RemoteModel.getDeviceInfo(infoList!!.get(0).did)
                                infoList?.forEach {
                                    TrackerEx.deleteFileResultEvent("", "", "T", it.remoteLocalFileId,
                                        deviceInfo?.deletionReportDeviceType)
                                }
                            }

                        }

                        val failedFileArray = JSONArray(fileIdFailed)
                        val failedFileIds = mutableListOf<String>()
                        for (i in 0 until failedFileArray.length()) {
                            failedFileIds.add(failedFileArray.getString(i))
                        }
                        // Reset so the failure pass starts empty and does not reuse the success
                        // matches.
                        infoList = null

                        remoteFileTasks[remoteTaskId]?.forEach { fileTaskInfo ->
                            if (failedFileIds.contains(fileTaskInfo.remoteLocalFileId)){
                                if (null == infoList) {
                                    infoList = arrayListOf()
                                }
                                infoList!!.add(fileTaskInfo)
                            }
                        }
                        if (null != infoList) {
                            remoteFileTasks[remoteTaskId]?.removeAll(infoList!!)
                            val remoteTaskInfo = remoteFileTasks[remoteTaskId]
                            if (remoteTaskInfo?.size!! <= 0) {
                                remoteFileTasks.remove(remoteTaskId)
                            }
                            if (infoList!!.size > 0) {
                                RemoteEventManager.notifyDeletion(RemoteTaskUtil.TaskType.DELETE, 0, remoteTaskId, infoList!!,
                                    20001, ""
                                )
                                val deviceInfo = RemoteModel.getDeviceInfo(infoList!!.get(0).did)
                                infoList?.forEach {
                                    TrackerEx.deleteFileResultEvent("delete failed", "20001", "F", it.remoteLocalFileId,
                                        deviceInfo?.deletionReportDeviceType)
                                }
                            }

                        }
                    }
                    "cancelTask" -> {
                        // Only the request sid is passed on; the logged dataMap is not used.
                        LogUtil.d(TAG, "||:: cancelTask dataMap ${(linkPkg.content as DalsaDex.RequestContent).dataMap}", true)
                        cancelTaskBySid(element.sid)
                    }

                    "search" -> {
                        LogUtil.d(TAG, "${(linkPkg.content as DalsaDex.RequestContent).method} ")
                        val fileIdMap = (linkPkg.content as DalsaDex.RequestContent).dataMap
                        // keyword is required. A request without it throws NullPointerException
                        // out of checkTaskMsg, and no reply is sent.
                        val keyword = fileIdMap.get("keyword")!!
                        // Kotlin's String?.toBoolean() is true only for the text "true" in any
                        // letter case, so a missing flag means a plain text search.
                        val analyzed = fileIdMap.get("analyzed").toBoolean()
                        val model = CloudViewModel(getAppContext(), CloudRepository(getAppContext()))

                        var type: Int
                        var subType: Int
                        var startTime: Long
                        var endTime: Long
                        var location: String
                        var filter: String
                        var resultFilter: String? = ""
                        var result: List<BaseFileInfo>? = null
                        // When analyzed is true, keyword holds a JSON object of structured search
                        // parameters instead of plain text.
                        if (analyzed) {
                            try {
                                // Missing fields fall back to -1 for type and subType, 0 for the
                                // time bounds and an empty string for location and the inner
                                // keyword. For example, {"type":1,"keyword":"cat"} searches "cat"
                                // with type 1 and subType -1.
                                val jsonParams = JSONObject(keyword)
                                type = jsonParams.optInt("type", -1)
                                subType = jsonParams.optInt("subType", -1)
                                startTime = jsonParams.optLong("startTime", 0)
                                endTime = jsonParams.optLong("endTime", 0)
                                location = jsonParams.optString("location", "")
                                filter = jsonParams.optString("keyword", "")
                                LogUtil.d(
                                    TAG,
                                    "After opt params. analyzed:$analyzed, filter:$filter type:$type, subType:$subType, startTime:$startTime, endTime:$endTime, location:$location",
                                    true
                                )
                                // Only the local source is searched for a remote request.
                                val sources = arrayListOf<String>("LOCAL")
                                val isLocal = true
                                // Results arrive asynchronously through the listener, which sends
                                // the reply under the original sid. A non-success resource gives a
                                // null list, which is still serialized and acknowledged with
                                // "200".
                                model.searchByParams(
                                    filter,
                                    location,
                                    startTime,
                                    endTime,
                                    type,
                                    subType,
                                    sources,
                                    isLocal,
                                    listener = {
                                        resultFilter = it.data?.keyword
                                        result = if (it is Resource.Success) it.data?.files else null
                                        val data = ScUtils.toSearchResultsJson(result as MutableList<BaseFileInfo>?)
                                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(
                                            linkPkg.sender.did,
                                            DalsaDex(
                                                element.sid,
                                                10.toByte(),
                                                DalsaDex.AckContent(true, "200", "", data),
                                                DalsaDex.Sender(currentDeRegId, "")
                                            )
                                        )
                                    })
                            } catch (e: Exception) {
                                // Invalid JSON or a failure while starting the search is only
                                // logged, so the peer gets no reply for this sid.
                                AppLogger.error(TAG, e.stackTraceToString())
                            }
                        } else {
                            val sources = arrayListOf<String>("LOCAL")
                            val isLocal = true
                            // Plain text search over local files. The reply is sent from the
                            // completion handler under the original sid, just as in the analyzed
                            // branch.
                            model.search(keyword, sources, false, completionHandler = {
                                resultFilter = it.data?.keyword
                                result = if (it is Resource.Success) it.data?.files else null
                                val data = ScUtils.toSearchResultsJson(result as MutableList<BaseFileInfo>?)
                                RemoteShareManager.getInstance(getAppContext()).sendDataPackage(
                                    linkPkg.sender.did,
                                    DalsaDex(
                                        element.sid,
                                        10.toByte(),
                                        DalsaDex.AckContent(true, "200", "", data),
                                        DalsaDex.Sender(currentDeRegId, "")
                                    )
                                )
                            })
                        }
                    }

                    else -> {
                        // Unknown methods get a false acknowledgement with error code "5000". When
                        // such an acknowledgement comes back, handleReceivedPackage treats "5000"
                        // as "method not supported".
                        LogUtil.d(TAG, "method ${(linkPkg.content as DalsaDex.RequestContent).method} unsupported yet. ackOk for now", true)
                        RemoteShareManager.getInstance(getAppContext()).sendDataPackage(
                            linkPkg.sender.did,
                            DalsaDex(
                                linkPkg.sid,
                                10.toByte(),
                                DalsaDex.AckContent(
                                    false,
                                    "5000",
                                    "method:${(linkPkg.content as DalsaDex.RequestContent).method} unsupported yet",
                                    null
                                ),
                                DalsaDex.Sender(currentDeRegId, "")
                            )
                        )
                    }

                }
            } else {
                // A new sid whose content is not RequestContent has already been recorded, and it
                // is reported by throwing to the caller.
                LogUtil.d(TAG, "cmd 1 or 2 should take with BizContent", true)
                throw Exception("cmd 1 or 2 should take with BizContent")
            }
        } else {
            // Duplicate delivery: nothing is resent and no work is repeated. The packet is only
            // logged.
            val linkPkg = getReceivedTaskPackage(element.sid)!!
            val sid = linkPkg.sid
            val sCDalsaDexContent = element.content
            LogUtil.d(TAG, "checkTaskMsg linkPkg.sid${sid}, SCDalsaDex.content:${sCDalsaDexContent!!.toJson()} duplicated, return", true)
        }
    }

    private fun handleUnsupportedMethod(dalsaDexSId: String) {

    }

    fun cancelTaskBySid(sid: String) {
    }

    /**
     * The list keeps duplicates. An id added twice needs two removePendingRemoteTask calls before
     * isPendingRemoteTask returns false.
     */
    fun addPendingRemoteTask(taskId: String) { pendingRemoteTaskIds.add(taskId) }

    fun removePendingRemoteTask(taskId: String) { pendingRemoteTaskIds.remove(taskId) }

    /**
     * A second packet with the same sid replaces the stored one.
     */
    fun addReceivedTaskPackage(sid: String, scDalsaDex: DalsaDex) {
        with(receivedTaskPackages) {
            put(sid, scDalsaDex)
        }
        LogUtil.d(TAG, "addReceivedTaskSCDalsaDex receivedTaskSCLinkPackages sid:$sid")
    }

    /**
     * Non-null means the sid has already been handled. checkTaskMsg relies on this to skip
     * duplicates.
     */
    fun getReceivedTaskPackage(sid: String): DalsaDex? = receivedTaskPackages[sid]

    fun removeReceivedTaskPackage(sid: String) {
        with(receivedTaskPackages) {
            remove(sid)
        }
    }

    fun addSentMsgIdSidPair(msgId: Long, sid: String) {
        with(sentMsgIdSids) {
            put(msgId, sid)
        }
        LogUtil.d(TAG, "addSentMsgIdSidPair $sentMsgIdSids")
    }

    /**
     * Returns the sid and forgets the pair. A second call with the same msgId returns null.
     */
    fun removeSentMsgIdSid(msgId: Long): String? = sentMsgIdSids.remove(msgId)

    fun addSentSidShareHupPackage(sid: String, shareHupPkg: ShareHupPackage) {
        with(sentSidShareHupPackages) {
            put(sid, shareHupPkg)
        }
        LogUtil.d(TAG, "addSentSidShareHupPkgPair sentSidShareHupPkgPair $sentSidShareHupPackages")
    }

    fun removeSentShareHupPackage(sid: String): ShareHupPackage? = sentSidShareHupPackages.remove(sid)

    /**
     * Must be called before the packet is sent. handleReceivedPackage removes the entry on the
     * first incoming packet with this sid and uses its RequestContent to interpret the reply.
     */
    fun addSentSidPackage(sid: String, linkPkg: DalsaDex) {
        with(sentSidPackages) {
            put(sid, linkPkg)
        }
        LogUtil.d(TAG, "addSentSidSCLinkPkgPair sentSidSCLinkPkgPair $sentSidPackages")
    }

    fun removeSentPackage(sid: String): DalsaDex? =  sentSidPackages.remove(sid)

    /**
     * Registers a task waiting for its cmd 10 reply. handleReceivedPackage updates the task from
     * that reply and removes the entry.
     */
    fun addSentSidTask(sid: String, task: Task2) {
        with(sentSidTasks) {
            put(sid, task)
        }
    }

    fun getSentTask(sid: String): Task2? = sentSidTasks[sid]

    fun removeSentTask(sid: String) { sentSidTasks.remove(sid) }

    /**
     * Overwrites any earlier start time for the same remote task id.
     */
    fun recordTaskStartTime(remoteTaskId: String) {
        taskStartTimes[remoteTaskId] = System.currentTimeMillis()
    }

    fun removeTaskStartTime(remoteTaskId: String): Long? = taskStartTimes.remove(remoteTaskId)

    /**
     * Removes only the first occurrence of the id.
     */
    fun removeDeletedRemoteTask(taskId: String) {
        deletedRemoteTaskIds.remove(taskId)
    }

    fun isDeletedRemoteTask(remoteTaskId: String): Boolean {
        return knownRemoteTaskIds.contains(remoteTaskId)
    }

    /**
     * Linear scan of the synchronized list.
     */
    fun isPendingRemoteTask(remoteTaskId: String): Boolean {
        return pendingRemoteTaskIds.contains(remoteTaskId)
    }

    /**
     * 移除与该远端任务相关的记录
     */
    fun removeTaskRecords(remoteTaskId: String) {
        // An empty string stands for "no match". Only the first matching entry in each map is
        // removed, so a task id carried by two sids needs a second call.
        var receivedKey = ""

        // 找到接收任务中的匹配项
        for ((key, pkg) in receivedTaskPackages) {
            // Packets without RequestContent cannot carry a taskId and are skipped.
            val requestContent = pkg.content as? DalsaDex.RequestContent ?: continue
            // hasDataMap is checked before dataMap is read, and the match is on the "taskId"
            // value.
            if (requestContent.hasDataMap() && requestContent.dataMap["taskId"] == remoteTaskId) {
                receivedKey = key
                break
            }
        }

        // 执行接收任务移除
        if (receivedKey.isNotBlank()) {
            receivedTaskPackages.remove(receivedKey)
            LogUtil.d(TAG, "@@@removed receivedTaskSCLinkPackages with key $receivedKey remoteTaskId $remoteTaskId")
        }

        // Same sentinel for the sent side, where tasks are matched by their remoteTaskId field.
        var sentKey = ""

        // 找到发送任务中的匹配项
        for ((key, task) in sentSidTasks) {
            if (task.remoteTaskId == remoteTaskId) {
                sentKey = key
                break
            }
        }

        // 执行发送任务移除
        if (sentKey.isNotBlank()) {
            sentSidTasks.remove(sentKey)
            LogUtil.d(TAG, "@@@removed sentSidTaskPair with key $sentKey remoteTaskId $remoteTaskId")
        }
    }

    fun sendTaskNotice(task: Task2) {
        // Returns at once when the task has no share path. Otherwise it looks up the device by the
        // task's did and passes both to ScUtils.unmountShareHupFile.
        if (task.sharePath.isNullOrEmpty()) return
        val deviceInfo = RemoteModel.getDeviceInfo(task.did)
        ScUtils.unmountShareHupFile(deviceInfo, null, task.sharePath)
    }

    /**
     * Entry point for every incoming packet. cmd 2 goes to checkTaskMsg. cmd 10 is handled first
     * as a query reply, when a sent RequestContent matches, and otherwise as a task reply, when a
     * sent task matches. Any other cmd is only logged.
     */
    @Throws(Exception::class)
    fun handleReceivedPackage(recevSCDalsaDex: DalsaDex) {
        // Removed before anything else, even for cmd 2 and even if the deRegId check fails. Each
        // sent packet can therefore match at most one incoming packet.
        val sentPackage: DalsaDex? = removeSentPackage(recevSCDalsaDex.sid)
        val currentDeRegId = RemoteShareManager.getInstance(getAppContext()).localDeviceInfo?.deRegId
        // The same guard as in checkTaskMsg: without a local deRegId no reply can be addressed, so
        // the packet is dropped.
        if (currentDeRegId == null) {
            Handler(Looper.getMainLooper()).post {
                ToastUtil.show(getAppContext(), getAppContext().getString(R.string.virtual_device_not_support))
            }
            LogUtil.e(TAG, "handle RemoteShareManager.getInstance(app).localDeviceInfo id is null")
            return
        }
        when (recevSCDalsaDex.cmd) {
            2.toByte() -> {
                checkTaskMsg(recevSCDalsaDex)
            }
            10.toByte() -> {
                // Only replies to packets registered with addSentSidPackage reach this block. If
                // nothing was registered, handling goes straight to the task lookup below.
                sentPackage?.content?.let { s ->
                    when (s) {
                        is DalsaDex.RequestContent -> {
                            if (recevSCDalsaDex.content is DalsaDex.AckContent &&
                                (recevSCDalsaDex.content as DalsaDex.AckContent).errorCode == "5000"
                            ) {
                                LogUtil.w(TAG, "remote client don't support method:${s.method} yet.")
                                when(s.method) {
                                    "xxxx" -> {
                                        handleUnsupportedMethod(recevSCDalsaDex.sid)
                                    }
                                }
                                // A "5000" reply ends handling here, so no sent task registered
                                // under the same sid is processed.
                                return
                            } else if(recevSCDalsaDex.content is DalsaDex.AckContent) {
                                val ack = recevSCDalsaDex.content as DalsaDex.AckContent
                                val sid = recevSCDalsaDex.sid
                                val destDeRegId = recevSCDalsaDex.sender.did
                                when(s.method) {
                                    "search", "getSourceFiles", "getFileIndicesBySource", "getFileIndicesByCate", "getRecentFileIndices"-> {
                                        LogUtil.d(TAG, "${s.method} ")
                                        var files : JSONArray? = null
                                        val fileIdMap = ack.dataMap
                                        val filesStr = fileIdMap?.get("files")
                                        if (filesStr != null) {
                                            try {
                                                files = JSONArray(filesStr)
                                            } catch (e: Exception) {
                                                AppLogger.error(TAG, e.stackTraceToString())
                                            }
                                        }
                                        // Delivers the parsed list to RemoteShareManager, keyed by
                                        // the replying device's did and the request sid.
                                        RemoteShareManager.getInstance(ContextUtil.getContext()).notifyDataReady(destDeRegId, sid, files)
                                        return
                                    }
                                }
                            }
                        }
                    }
                }

                // Removed before the reply is inspected, so the task is dropped even when the
                // reply has no content.
                getSentTask(recevSCDalsaDex.sid)?.let { task ->
                    removeSentTask(recevSCDalsaDex.sid)
                    recevSCDalsaDex.content?.let { linkPkgRestContent ->
                        when (linkPkgRestContent) {
                            is DalsaDex.AckContent -> {
                                // Failure reply: the task gets the same status, result and end
                                // time as in the parameter-error branch. The error message is
                                // derived from the peer's code. The task is then saved, the
                                // failure count is raised, events are tracked, logs are uploaded
                                // and progress is finished.
                                if (!linkPkgRestContent.result) {
                                    LogUtil.w(
                                        TAG,
                                        "result is false after ack cmd 10 from remoteClient errorCode:${task.errMsg} sid:${recevSCDalsaDex.sid}"
                                    )
                                    val runtimeEnv = RuntimeEnvHelper.collectRuntimeEnv()
                                    LogUtil.d(
                                        TAG,
                                        "||:: result is false after ack cmd 10 from remoteClient errorCode:${task.errMsg} sid:${recevSCDalsaDex.sid} rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId}" +
                                                " \n battery no limit:${runtimeEnv.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnv.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnv.networkAvailable} push available:${runtimeEnv.pushAvailable}",
                                        true
                                    )
                                    val dao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                    task.status = 2
                                    task.result = 1
                                    task.errMsg =
                                        DownloadResult.getErrorMessage(
                                            linkPkgRestContent.errorCode?.toInt()
                                        )
                                    task.endTime = System.currentTimeMillis()
                                    dao.updateEntity(task)

                                    // The value returned by FileUtils.getSuffix feeds both
                                    // getFileType and the tracking events' file name field.
                                    val fileName = FileUtils.getSuffix(task.fileName)
                                    val fileType =
                                        SuffixConfigHelper.getConfig(
                                            ContextUtil.getContext()
                                        ).getFileType(fileName)
                                    MirrorTaskCount.incrementDownloadFail()

                                    val deviceInfo = RemoteModel.getDeviceInfo(task.did)
                                    TrackerEx.startDownloadRuntimeEnvEvent(
                                        if (runtimeEnv.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                        if (runtimeEnv.isIgnoringBatteryOptimizations) "T" else "F",
                                        if (runtimeEnv.notificationEnable) "T" else "F",
                                        task.remoteTaskId,
                                        if (runtimeEnv.networkAvailable) "T" else "F",
                                        if (runtimeEnv.pushAvailable) "T" else "F"
                                    )


                                    TrackerEx.fileTransferEvent("eDownload", task.errMsg, linkPkgRestContent.errorCode,
                                        "F", "", task.totalSize.toString(), fileName,
                                        fileType.toString(),
                                        task.remoteTaskId, task.dlDevice,
                                        deviceInfo?.reportDeviceType, task.did,
                                        trans_type = "public")
                                    val failMsg = "download task failed : remoteTaskId:${task.remoteTaskId} errorCode:${task.errMsg} sid:${recevSCDalsaDex.sid} msg:${
                                        DownloadResult.getErrorMessage(linkPkgRestContent.errorCode?.toInt())
                                    }"
                                    LogUtil.d(TAG, "||:: $failMsg", true)
                                    LogUploadUtil.uploadLogNow()
                                    RemoteTaskProgressManager.sendFinish(task)
                                    TrackerEx.fileTransferEvent(
                                        "Ask_Remote",
                                        "${task.errMsg}_${task.fileId}",
                                        task.errMsg,
                                        "F",
                                        "", "", "", "",
                                        task.remoteTaskId,
                                        task.dlDevice,
                                        deviceInfo?.reportDeviceType
                                    )
                                } else {
                                    // A success reply without a dataMap does nothing further. The
                                    // task has already been removed from sentSidTasks.
                                    linkPkgRestContent.dataMap?.let { params ->
                                        val size = params["size"]?.toLong()
                                        val partCount = params["partCount"]?.toInt()

                                        // Missing size or partCount fails the task just like a
                                        // failure reply. The peer is also sent a false
                                        // acknowledgement with code "8" under a fresh random sid
                                        // rather than the reply's sid.
                                        if (partCount == null || size == null) {
                                            LogUtil.w(
                                                TAG,
                                                "||:: download task param error from remoteClinet size and partCount can't be null sid:${recevSCDalsaDex.sid}"
                                            )
                                            val dao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                                            task.status = 2
                                            task.result = 1
                                            task.errMsg = ContextUtil.getContext().getString(R.string.error_param_error)
                                            task.endTime = System.currentTimeMillis()
                                            dao.updateEntity(task)

                                            val runtimeEnv = RuntimeEnvHelper.collectRuntimeEnv()
                                            val fileName = FileUtils.getSuffix(task.fileName)
                                            val fileType =
                                                SuffixConfigHelper.getConfig(
                                                    ContextUtil.getContext()
                                                )
                                                    .getFileType(fileName)
                                            MirrorTaskCount.incrementDownloadFail()

                                            val deviceInfo = RemoteModel.getDeviceInfo(task.did)
                                            TrackerEx.startDownloadRuntimeEnvEvent(
                                                if (runtimeEnv.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                                if (runtimeEnv.isIgnoringBatteryOptimizations) "T" else "F",
                                                if (runtimeEnv.notificationEnable) "T" else "F",
                                                task.remoteTaskId,
                                                if (runtimeEnv.networkAvailable) "T" else "F",
                                                if (runtimeEnv.pushAvailable) "T" else "F"
                                            )


                                            TrackerEx.fileTransferEvent("eDownload", task.errMsg, linkPkgRestContent.errorCode,
                                                "F", "", task.totalSize.toString(), fileName,
                                                fileType.toString(),
                                                task.remoteTaskId, task.dlDevice,
                                                deviceInfo?.reportDeviceType, task.did,
                                                trans_type = "public")
                                            val msg = "download task failed : param error from remoteClinet size and partCount can't be null remoteTaskId:${task.remoteTaskId} sid:${recevSCDalsaDex.sid}"
                                            LogUtil.d(TAG, "||:: $msg", true)
                                            LogUploadUtil.uploadLogNow()
                                            RemoteTaskProgressManager.sendFinish(task)
                                            val sid = UUID.randomUUID().toString()
                                            RemoteShareManager.getInstance(getAppContext()).sendDataPackage(
                                                recevSCDalsaDex.sender.did,
                                                DalsaDex(
                                                    sid,
                                                    10.toByte(),
                                                    DalsaDex.AckContent(
                                                        false,
                                                        "8",
                                                        "remoteTaskId:${task.remoteTaskId} download task param error from remoteClinet size and partCount can't be null",
                                                        null
                                                    ),
                                                    DalsaDex.Sender(
                                                        currentDeRegId,
                                                        ""
                                                    )
                                                )
                                            )
                                            TrackerEx.fileTransferEvent(
                                                "Ask_Remote",
                                                "download task param error from remoteClient size and partCount can't be null",
                                                "8",
                                                "F",
                                                "", "", "", "",
                                                task.remoteTaskId,
                                                task.dlDevice,
                                                deviceInfo?.reportDeviceType
                                            )
                                            return
                                        }
                                        // Both values are present: the request is tracked as
                                        // successful and the download is prepared under the reply
                                        // sid. For example, size "1048576" and partCount "4"
                                        // become 1048576L and 4.
                                        val deviceInfo = RemoteModel.getDeviceInfo(task.did)
                                        TrackerEx.fileTransferEvent("Ask_Remote", "", "0",
                                            "T",
                                            "", "", "",
                                            "",
                                            task.remoteTaskId, task.dlDevice,
                                            deviceInfo?.reportDeviceType
                                            )
                                        TaskSyncAdapter.prepareDownloadTask(ContextUtil.getContext(), recevSCDalsaDex.sid, size, partCount)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // cmd values other than 2 and 10 are only logged with their name from
                // DalsaDex.cmdName.
                LogUtil.d(
                    TAG,
                    "||:: Received:${recevSCDalsaDex.cmd.toInt()}-${DalsaDex.cmdName(recevSCDalsaDex.cmd)} sid:${recevSCDalsaDex.sid}",
                    true
                )
            }
        }
    }

    /**
     * Casts the context from FileManagerApplication to Application, so a context of any other type
     * would throw ClassCastException.
     */
    private fun getAppContext(): Application {
        return FileManagerApplication.getAppContext() as Application
    }

}
