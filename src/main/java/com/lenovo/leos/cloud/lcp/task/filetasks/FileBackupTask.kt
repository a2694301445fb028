/*
 * Uploads one local file to a remote destination as a persistable task, for plain files, shared
 * documents, other content URIs and encrypted private-space files. A task is built either from
 * live SyncData or, through create, from a stored extra string that getExtra writes in the same
 * five-field layout. onPreExecute fills totalSize, fileName, dataModifyTime and filePath from the
 * source, and onTaskExecute then relies on those fields to pick an upload branch and call
 * dest.syncPush. Progress callbacks update totalSize, currentSize and the extras bundle that
 * getParams exposes, and failures are thrown as exceptions whose message parseResultFromException
 * maps to a result code.
 */
package com.lenovo.leos.cloud.lcp.task.filetasks

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import app.network2.CloseUtils
import com.lenovo.leos.cloud.lcp.ResultCode
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.PersistentTask
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.task.BaseTask
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent
import com.syteza.filemanager.sync.BackupRepository
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.impl.LcgFileImpl
import com.syteza.filemanager.sync.utils.ConflictStrategy
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.Tracker
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import app.files.FileUtils

/**
 * Two public constructors share a base constructor that sets context, privacySpaceDir and bundle,
 * and the private constructor rebuilds state from a stored extra string.
 */
class FileBackupTask : BaseTask {

    private val context: Context
    private var uuid: String? = null
    /**
     * Stays null only when a task is built with null data; onPreExecute and onTaskExecute
     * dereference it with !! and need it set.
     */
    private var data: SyncData<Uri, LcgFile>? = null
    private var destUUID: String? = null
    /**
     * Set by onPreExecute from the source and later overwritten by each progress event; -1 means
     * the size query gave no value.
     */
    private var totalSize: Long = 0
    private var fileName: String? = null
    private var currentSize: Long = 0
    /**
     * Holds only the extras of the latest progress event, because each event clears it before
     * copying in the new extras.
     */
    private var bundle: Bundle

    companion object {
        const val TAG = "FileBackupTask"

        /**
         * Field separator shared by getExtra and the private constructor, so no serialized field
         * may contain this sequence or the split count changes.
         */
        const val SPLITER = "@*@"

        /**
         * extra: sourceUri@*@dest@*@parentDir@*@op@*@initDir
         */
        fun create(context: Context, task: PersistentTask): FileBackupTask? {
            // Any failure while parsing the extra or the enum values is logged and turns into a
            // null result rather than a thrown exception.
            try {
                val ext = FileBackupTask(context, task.extra, task.taskType)
                ext.changeStatus(0, task.currentStatus)
                ext.setPuuid(task.parentUUID)
                ext.setEvent(TrackEvent(task.trackEvent))
                ext.taskId = task.taskId
                ext.group = task.group
                ext.setTaskType(TaskHolder.TaskType.valueOf(task.taskType))
                return ext
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "create $e")
                return null
            }
        }
    }

    private val privacySpaceDir: String

    /**
     * Parses the extra written by getExtra: source URI, destination JSON, parentDir, conflict
     * strategy name and initDir, in that order.
     */
    @Throws(Exception::class)
    private constructor(
        context: Context,
        extra: String,
        taskType: Int
    ) : this(context) {
        setTaskType(TaskHolder.TaskType.valueOf(taskType))
        // Kotlin's split keeps trailing empty strings, so an empty initDir still yields the fifth
        // element and the size check passes.
        val split = extra.split(SPLITER).toTypedArray()
        if (split.size != 5) {
            throw Exception("FileBackupTask extra $extra error")
        }
        // The data is only stored after isRightData accepts it, so a half-parsed object never
        // reaches the task.
        val data: SyncData<Uri, LcgFile> = SyncData<Uri, LcgFile>()
        data.source = Uri.parse(split[0])
        data.dest = LcgFileImpl.parseFromJson(split[1])
        data.parentDir = split[2]
        data.op = ConflictStrategy.valueOf(split[3])
        data.initDir = split[4]
        // Invalid data fails restoration, so create returns null for such a task.
        if (data.isRightData) {
            uuid = data.source.toString()
            destUUID = data.dest?.getFileId()
            this.data = data
        } else {
            throw Exception("FileBackupTask extra $extra error")
        }
    }

    /**
     * When data is null, uuid stays unset and getUUID cannot be used on this task.
     */
    constructor(context: Context, data: SyncData<Uri, LcgFile>?, taskType: Int) : this(context) {
        setTaskType(TaskHolder.TaskType.valueOf(taskType))
        this.data = data
        data?.let {
            uuid = data.source.toString()
            destUUID = data.dest?.getFileId()
        }
    }

    /**
     * Set in milliseconds by onPreExecute; -1 means unknown, and onTaskExecute then uses the
     * current time instead.
     */
    private var dataModifyTime: Long = -1

    /**
     * The encoded safe-box path is read once here and later stripped from private file paths to
     * form the remote subdirectory.
     */
    constructor(context: Context) {
        this.context = context
        privacySpaceDir = SafeBoxOperate.getInstance().encodePath
        bundle = Bundle()
    }

    /**
     * Always true; getExtra provides the string that create later parses back into a task.
     */
    override fun needPersisted(): Boolean {
        return true
    }

    override fun notifyFinish() {
        super.notifyFinish()
    }

    /**
     * The source URI string serves as the task's identity, so two tasks with the same source share
     * one UUID.
     */
    override fun getUUID(): String {
        return uuid!!
    }

    /**
     * Fills the size, name, modify time and path fields from one of three source kinds before the
     * upload runs.
     */
    override fun onPreExecute(): Boolean {
        val isRightData = data != null && data!!.isRightData
        AppLogger.debug(
            TAG,
            "onPreExecute ret $isRightData"
        )
        // File URIs are measured directly; content URIs are split into shared documents of this
        // app and all other providers.
        if (!(data!!.source.scheme == ContentResolver.SCHEME_FILE)) {
            // Only this provider's document IDs are read as file paths, so its URIs can be turned
            // into file URIs.
            if (data!!.source.scheme == ContentResolver.SCHEME_CONTENT &&
                data!!.source.authority == "com.syteza.filemanager.documents"
            ) {
                try {
                    // The document ID is treated as an absolute file path; if that fails, the
                    // catch falls back to a column query.
                    val documentId = DocumentsContract.getDocumentId(data!!.source)
                    AppLogger.warnAgain(TAG, "backup share file $documentId")
                    val file = File(documentId)
                    totalSize = file.length()
                    fileName = file.name
                    dataModifyTime = file.lastModified()
                    // Rewriting the source to a file URI makes onTaskExecute take the file branch,
                    // which uploads by path and records the file in BackupRepository.
                    data!!.source = Uri.fromFile(file)
                    filePath = documentId
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onPreExecute $e")
                    // The fallback asks the provider for size, display name and the document
                    // last-modified column, which the documents contract gives in milliseconds, so
                    // no scaling is applied.
                    val options: MutableMap<String, String> = HashMap()
                    FileUtils.queryColumnsToMap(
                        context,
                        data!!.source,
                        arrayOf(
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED
                        ),
                        options
                    )
                    fileName =
                        FileUtils.getFileNameFromPath(options[MediaStore.MediaColumns.DISPLAY_NAME])
                    // A missing or non-numeric size becomes -1, which the return check below
                    // reports.
                    totalSize = options[MediaStore.MediaColumns.SIZE]?.toLongOrNull() ?: -1
                    dataModifyTime =
                        options[DocumentsContract.Document.COLUMN_LAST_MODIFIED]?.toLongOrNull() ?: -1
                }
            } else {
                // Other content providers are queried through MediaStore columns; filePath stays
                // null here, so no BackupRepository insert happens for them.
                val options: MutableMap<String, String> = HashMap()
                FileUtils.queryColumnsToMap(
                    context,
                    data!!.source,
                    arrayOf(
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_MODIFIED
                    ),
                    options
                )
                fileName =
                    FileUtils.getFileNameFromPath(options[MediaStore.MediaColumns.DISPLAY_NAME])
                totalSize = options[MediaStore.MediaColumns.SIZE]?.toLongOrNull() ?: -1
                // MediaStore DATE_MODIFIED is in seconds, so it is scaled to milliseconds; for
                // example 5 becomes 5000.
                dataModifyTime = options[MediaStore.MediaColumns.DATE_MODIFIED]?.toLongOrNull()?.times(1000) ?: -1
            }
        } else {
            // For file URIs the modify time is not read, so dataModifyTime stays at its prior
            // value.
            filePath = data!!.source.path
            totalSize = getFileSize(data!!.source)
            fileName = getFileName(data!!.source)
        }

        AppLogger.debug(
            TAG,
            "filePath is $filePath , fileName $fileName, totalSize $totalSize"
        )
        // Returns true when the data is invalid, the size is unknown, or no file name was found.
        return !isRightData || totalSize < 0 || fileName.isNullOrEmpty()
    }

    /**
     * File URIs use the last path segment; other schemes ask FileUtils to resolve the name through
     * the context.
     */
    private fun getFileName(uri: Uri): String {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                File(uri.path).name
            }
            else -> {
                FileUtils.getFileNameFromUri(context, uri)
            }
        }
    }

    /**
     * File URIs use File.length, which gives 0 for a missing file, so such a file is rejected by
     * the size check in onTaskExecute.
     */
    private fun getFileSize(uri: Uri): Long {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                File(uri.path).length()
            }
            else -> {
                FileUtils.getFileSizeFromUri(context, uri)
            }
        }
    }

    /**
     * Needs onPreExecute to have run first, since it reads totalSize, fileName, filePath and
     * dataModifyTime. Checks the size limits, then uploads by path for file URIs or by stream with
     * precomputed hashes for content URIs.
     */
    @Throws(IOException::class, JSONException::class)
    override fun onTaskExecute() {
        // checkRunningState is called here and in every progress callback, so a cancel or pause
        // can stop the upload between events.
        checkRunningState()
        var seq = ""
        val dest = data!!.dest
        dest.setStrategy(data!!.op)
        if (data!!.op == ConflictStrategy.SKIP) {
            AppLogger.warnAgain(
                TAG,
                "skip " + data!!.source
            )
        }
        // Sizes over the limit or of zero or less set a result code and return without throwing,
        // so no upload is tried.
        val fileSize = totalSize
        if (fileSize > 21474836480L) {
            //最大允许20GB大小
            setResult(12021)
            return
        } else if (fileSize <= 0) {
            //上传文件大小小于等于0
            setResult(12023)
            return
        }
        // Resets the reported progress to 0 before hashing or upload begins.
        notifyProcess(0)
        AppLogger.debug(
            TAG,
            "backup on Thread " + Thread.currentThread()
        )
        // Passed to every syncPush call so the destination can handle private-space uploads apart
        // from normal ones.
        val privacyTask = taskType == TaskHolder.TaskType.PRIVATE_BACK.ordinal
        if (data!!.source.scheme == ContentResolver.SCHEME_FILE) {
            // For file URIs seq is the absolute path, and that path is what the non-private branch
            // uploads.
            seq = data!!.source.path!!
            val relativePath: String
            // Private files are placed by their path under the safe-box directory; others by their
            // path under parentDir, prefixed with initDir.
            relativePath = if (taskType == TaskHolder.TaskType.PRIVATE_BACK.ordinal) {
                getPrivateFileRelativePath(privacySpaceDir, data!!.source.path!!)
            } else {
                getRelativePath(data!!.parentDir, seq, data!!.initDir)
            }
            LogUtil.d(TAG, "relativePath is $relativePath")
            if (taskType == TaskHolder.TaskType.PRIVATE_BACK.ordinal) {
                LogUtil.d(TAG, "taskType == TaskType.PRIVATE_BACK.ordinal")
                val sourcePath = seq
                // The encrypted source is decrypted to a temporary file and that file is uploaded.
                // It is deleted on both the success and failure paths, including when an exception
                // is thrown from the progress callback.
                val decryptFile =
                    SafeBoxOperate.getInstance().preViewEncryptFile(sourcePath)
                if (decryptFile == null || !decryptFile.exists()) {
                    LogUtil.e(
                        TAG,
                        "sourcePath is $sourcePath decryptFile == null"
                    )
                    throw Exception("get decrypt file failed, encrypt path is:$seq")
                }
                LogUtil.d(TAG, "decryptFile != null && decryptFile.exists()")
                // The decrypted copy is uploaded by path, and its progress events update the same
                // fields as the other branches.
                val result = try {
                dest.syncPush(
                    decryptFile.path, privacyTask, hashMapOf("subDirectoryPath" to relativePath)
                ) { progress ->
                    checkRunningState()
                    totalSize = progress.totalSize
                    currentSize = progress.currentSize
                    progress.extra?.let {
                        // Clearing first keeps keys from an earlier event from outliving it in
                        // getParams.
                        bundle.clear()
                        bundle.putAll(it)
                    }
                    notifyProcess(progress.progress)
                }
                } finally {
                    if (decryptFile.exists()) {
                        decryptFile.delete()
                    }
                }
                if (!result.isSuccess) {
                    if (decryptFile.exists()) {
                        decryptFile.delete()
                    }
                    throw Exception(result.message)
                }
                if (decryptFile.exists()) {
                    decryptFile.delete()
                }
                // After a successful private upload the original encrypted path is recorded
                // asynchronously; the task does not wait for the insert.
                GlobalScope.launch {
                    filePath?.let {
                        LogUtil.d(
                            TAG,
                            "insert file $filePath"
                        )
                        BackupRepository.getInstance(context)
                            .insertFiles(arrayOf(File(it)))
                    }
                }
            } else {
                // Plain files are uploaded by path; the insert into BackupRepository runs inside
                // the callback and not after the call returns.
                val result = dest.syncPush(seq, privacyTask, hashMapOf("subDirectoryPath" to relativePath)) { progress ->
                    checkRunningState()
                    // The record is inserted only when the last progress event reports done and
                    // either the task progress already reads 100 or this event reports 100.
                    if (progress.isFinish && (getProcess() == 100 || progress.progress == 100)) {
                        GlobalScope.launch {
                            filePath?.let {
                                BackupRepository.getInstance(context)
                                    .insertFiles(arrayOf(File(it)))
                            }
                        }
                    }
                    totalSize = progress.totalSize
                    currentSize = progress.currentSize
                    progress.extra?.let {
                        bundle.clear()
                        bundle.putAll(it)
                    }
                    notifyProcess(progress.progress)
                }
                if (!result.isSuccess) {
                    throw Exception(result.message)
                }
            }
        } else {
            // For content URIs seq is only the URI path, used to derive the relative path; the
            // upload itself reads the stream.
            seq = data!!.source.getPath()!!
            val dest = data!!.dest
            val finalFileName = fileName!!
            // This stream is handed to syncPush; hashing reads a second stream opened on the same
            // URI, so this one is not consumed by it.
            val stream = openInputStream(context, data!!.source)
            val options: MutableMap<String, String> = HashMap()
            // Returns a map keyed by the algorithm names passed in, whose values fill the checksum
            // options below. While hashing, progress runs from 0 to 10; for example 512 of 1024
            // bytes reports 5.
            val streamWithSha256AndMd5 = CloseUtils.calculateHashes(
                openInputStream(context, data!!.source),
                arrayOf("crc", "SHA-256", "MD5")
            ) { current, total ->
                if (total > 0) {
                    //计算校验值阶段，进度为0~10
                    notifyProcess((current * 10 / total).toInt())
                }
            }

            val relativePath: String
            relativePath = if (taskType == TaskHolder.TaskType.PRIVATE_BACK.ordinal) {
                getPrivateFileRelativePath(privacySpaceDir, data!!.source.path!!)
            } else {
                getRelativePath(data!!.parentDir, seq, data!!.initDir)
            }

            // These options travel with the stream upload; a missing hash is sent as an empty
            // string.
            options["subDirectoryPath"] = relativePath
            options["fileChecksum"] = streamWithSha256AndMd5["MD5"] ?: ""
            options["fileHash"] = streamWithSha256AndMd5["SHA-256"] ?: ""
            options["fileCrc"] = streamWithSha256AndMd5["crc"] ?: ""

            // A value of zero or less means no modify time was found, so the current time is sent
            // instead.
            val lastUpdateTime = if (dataModifyTime <= 0L) {
                System.currentTimeMillis()
            } else {
                dataModifyTime
            }
            options["lastUpdateTime"] = lastUpdateTime.toString()
            // The upload is named after the file name from onPreExecute, because a content URI has
            // no usable file path.
            val result = dest.syncPush(finalFileName, privacyTask, stream, options) { progress ->
                checkRunningState()
                totalSize = progress.totalSize
                currentSize = progress.currentSize
                progress.extra?.let {
                    bundle.clear()
                    bundle.putAll(it)
                }
                notifyProcess(progress.progress)
            }
            if (!result.isSuccess) {
                throw Exception(result.message)
            }
        }
    }

    /**
     * Takes the part of path between the prefix and the last slash. With prefix "/sdcard/Docs/"
     * and path "/sdcard/Docs/sub/a.txt", begin is 13 and end is 16, giving "sub". path must start
     * with prefix and have a slash at or after the prefix's end, or substring throws.
     */
    private fun getPrivateFileRelativePath(prefix: String, path: String): String {
        val endIndex = path.lastIndexOf("/")
        return path.substring(prefix.length, endIndex)
    }

    /**
     * Builds the remote subdirectory from initPath and the directory part of path below parentDir.
     * An empty parentDir returns initPath as is, or "" when it is null.
     */
    @Throws(Exception::class)
    private fun getRelativePath(parentDir: String, path: String, initPath: String? = null): String {
        var initValue = initPath ?: ""
        // A path outside parentDir sets a result code and throws, which ends the task.
        if (parentDir.isNotEmpty()) {
            if (!path.startsWith(parentDir)) {
                setResult(12002)
                throw Exception("path $path with bad parentDir $parentDir")
            }
            // With initPath "Init", parentDir "/sdcard/Docs/" and path "/sdcard/Docs/sub/a.txt",
            // this gives "Init/sub"; with an empty initPath the slash is left out and the result
            // is "sub".
            initValue =
                (if (initValue.isNotEmpty()) "$initValue/" else "") + getPrivateFileRelativePath(
                    parentDir,
                    path
                )
        }
        // This becomes the subDirectoryPath option of the upload.
        return initValue
    }

    @Throws(FileNotFoundException::class)
    private fun openInputStream(context: Context, uri: Uri) =
        context.contentResolver.openInputStream(uri)

    /**
     * Set only for file sources and shared documents; when it is null, the BackupRepository
     * inserts above do nothing.
     */
    private var filePath: String? = null

    /**
     * The exceptions above carry the destination's result message, and a message found in
     * ResultCode.errorMap becomes that code; other messages fall back to the base mapping.
     */
    override fun parseResultFromException(e: Throwable?): Int {
        val code = ResultCode.errorMap[e?.message]
        if (code != null) {
            return code
        }
        return super.parseResultFromException(e)
    }

    /**
     * Writes the five fields that the private constructor parses back; a null or empty initDir is
     * written as an empty last field.
     */
    override fun getExtra(): String? {
        return (data?.source?.toString() ?: "") + SPLITER +
                (data?.dest?.toJson() ?: "") + SPLITER +
                (data?.parentDir ?: "") + SPLITER +
                data?.op + SPLITER +
                (if (data?.initDir.isNullOrEmpty()) "" else data?.initDir)
    }

    /**
     * Keys from the latest progress extras are added last, so they replace any base or size keys
     * that share a name.
     */
    override fun getParams(): Bundle {
        val p = super.getParams()
        p.putLong(
            "key_total_size",
            totalSize
        )
        p.putLong(
            "key_current_size",
            currentSize
        )
        p.putString(
            "key_file_name",
            fileName
        )
        p.putString("key_dest_file_id", destUUID)
        p.putAll(bundle)
        return p
    }

    /**
     * The task keeps waiting only while it is active and its last result is one isNeedRetry treats
     * as retryable.
     */
    override fun alwaysWaiting(): Boolean {
        return !isCanceled && !isPause && isNeedRetry
    }

    /**
     * Codes 601 to 699 and code 6 count as retryable, for example 650 or 6, but not 600 or 700.
     */
    override fun isNeedRetry(): Boolean {
        return (result in 601..699) || result == 6
    }

    override fun isNeedPolicy(): Boolean {
        return !isCanceled && !isPause
    }

    override fun checkNet(): Boolean {
        return !isCanceled && !isPause
    }

    override fun onNotify() {
        AppLogger.debug(TAG, "onNotify")
    }

    override fun onMobileConnected() {
        AppLogger.debug(TAG, "onMobileConnected")
    }

    override fun onWait() {
        AppLogger.debug(TAG, "onWait")
    }

    override fun onDisconnected() {
        AppLogger.debug(TAG, "onDisconnected")
    }

    override fun getSize(): Long {
        return totalSize
    }

    /**
     * With data present, the group is the file type found from the path of a file URI or the name
     * of a content URI; only without data is the base group used.
     */
    override fun getGroup(): String {
        data?.let {
            var fileType: String =
                getFileType(
                    if (data!!.source.scheme == ContentResolver.SCHEME_FILE) data!!.source.path
                    else FileUtils.getFileNameFromUri(context, data!!.source)
                )
            return fileType
        }
        return super.getGroup()
    }

    override fun onInterceptExecTask() {
        AppLogger.debug(TAG, "onInterceptExecTask $this")
    }

    /**
     * Reports the end of the upload under a tracker call chosen by file type, sending "1" with an
     * empty code when the result is 0, and "0" with the code otherwise, plus cost and totalSize.
     */
    override fun trackEventEnd(event: TrackEvent?) {
        data?.let {
            var fileType: String? =
                getFileType(
                    if (data!!.source.scheme == ContentResolver.SCHEME_FILE) data!!.source.path
                    else FileUtils.getFileNameFromUri(context, data!!.source)
                )
            // Any type other than the five listed is reported as a document.
            when (fileType) {
                "APK" -> Tracker.trackPackage(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "End_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    if (getResult() == 0) "1" else "0",
                    if (getResult() != 0) getResult().toString() else "",
                    cost.toString(),
                    totalSize.toString()
                )
                "Audio" -> Tracker.trackMusic(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "End_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    if (getResult() == 0) "1" else "0",
                    if (getResult() != 0) getResult().toString() else "",
                    cost.toString(),
                    totalSize.toString()
                )
                "Video" -> Tracker.trackVideo(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "End_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    if (getResult() == 0) "1" else "0",
                    if (getResult() != 0) getResult().toString() else "",
                    cost.toString(),
                    totalSize.toString()
                )
                "Picture" -> Tracker.trackPicture(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "End_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    if (getResult() == 0) "1" else "0",
                    if (getResult() != 0) getResult().toString() else "",
                    cost.toString(),
                    totalSize.toString()
                )
                "Zip" -> com.syteza.filemanager.utils.Tracker.trackZip(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "End_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    if (getResult() == 0) "1" else "0",
                    if (getResult() != 0) getResult().toString() else "",
                    cost.toString(),
                    totalSize.toString()
                )
                else -> Tracker.trackDocument(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "End_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    if (getResult() == 0) "1" else "0",
                    if (getResult() != 0) getResult().toString() else "",
                    cost.toString(),
                    totalSize.toString()
                )
            }
        }
    }

    /**
     * Same type dispatch as trackEventEnd, but only the event fields, a start action, the task key
     * and totalSize are sent; the outcome fields are null.
     */
    override fun trackEventStart(event: TrackEvent?) {
        data?.let {
            var fileType: String? =
                getFileType(
                    if (data!!.source.scheme == ContentResolver.SCHEME_FILE) data!!.source.path
                    else FileUtils.getFileNameFromUri(context, data!!.source)
                )
            when (fileType) {
                "APK" -> Tracker.trackPackage(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "Start_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    totalSize.toString()
                )
                "Audio" -> Tracker.trackMusic(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "Start_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    totalSize.toString()
                )
                "Video" -> Tracker.trackVideo(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "Start_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    totalSize.toString()
                )
                "Picture" -> Tracker.trackPicture(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "Start_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    totalSize.toString()
                )
                "Zip" -> com.syteza.filemanager.utils.Tracker.trackZip(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "Start_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    totalSize.toString()
                )
                else -> Tracker.trackDocument(
                    event?.paramSourcePN,
                    event?.paramForm,
                    "Start_Upload",
                    parentUUID + taskId,
                    null,
                    null,
                    null,
                    null,
                    null,
                    totalSize.toString()
                )
            }
        }
    }

    /**
     * Only logs the event; no track type is changed here.
     */
    override fun resolveTrackType(event: TrackEvent?) {
        AppLogger.debug(TAG, "resolveTrackType $event")
    }

}
