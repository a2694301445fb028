/*
 * Prepares a file backup before the sync starts by expanding the selected URIs into a set of
 * SyncData entries, each aimed at a copy of the destination folder. onPreExecute only tests
 * whether any paths were given. onTaskExecute may first total the sizes against the cloud disk's
 * free space, then walks file-scheme folders to collect single files while skipping empty and
 * oversized ones. Afterwards it either marks every entry to overwrite, for a private backup, or
 * asks the server which entries already exist. Failures are reported through setResult codes, and
 * the collected entries are exposed through syncData for a caller to pass on to startSync.
 */
package com.lenovo.leos.cloud.lcp.task.filetasks

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.lenovo.leos.cloud.lcp.R
import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.task.BaseTask
import com.lenovo.leos.cloud.lcp.task.PreTask
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.impl.LcgFileImpl
import com.syteza.filemanager.sync.utils.ConflictStrategy
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject
import app.files.FileUtils
import java.io.File
import java.io.IOException

class FilesBackupPreTask(
    private val context: Context,
    private val paths: Collection<Uri>?,
    private val destFile: LcgFile,
    private val checkSpace: Boolean,
    private val initPath: String? = null,
    private val baseId: String? = null
) : BaseTask(), PreTask {


    companion object {

        const val TAG = "FilesBackupPreTask"

        /**
         * Rejects any networkType other than 0 or 1 with a RuntimeException, then packs context,
         * event, auto flag, task type and network environment into TaskParams.Files and passes
         * them with syncData to TaskCenterManager.startSync.
         */
        fun startSync(
            context: Context,
            syncData: Collection<SyncData<Uri, LcgFile>>,
            networkType: Int,
            trackEvent: TrackEvent,
            auto: Boolean = false,
            taskType: TaskHolder.TaskType = TaskHolder.TaskType.BACK
        ) {
            if (networkType != 1 && networkType != 0) {
                throw RuntimeException("networkType error")
            }

            val params = TaskParams.Files(context, trackEvent)
            params.setAuto(auto)
            params.setTaskType(taskType)
            params.setNetworkEnv(networkType)

            TaskCenterManager.startSync(params, syncData)
        }
    }

    /**
     * The task type depends only on whether baseId was given: non-null selects PRIVATE_BACK, which
     * later makes onTaskExecute skip the server duplicate check and force COVER on every entry.
     */
    init {
        type(MessageCenter.HolderType.FILE)
        if (this.baseId != null) {
            setTaskType(TaskHolder.TaskType.PRIVATE_BACK)
        } else {
            setTaskType(TaskHolder.TaskType.BACK)
        }

    }

    /**
     * Returns the live working set, so it is empty before onTaskExecute runs and reflects the most
     * recent run afterwards.
     */
    val syncData: Collection<SyncData<Uri, LcgFile>>
        get() = unFoldPaths

    /**
     * Insertion-ordered, so entries keep the walk order; whether two entries count as duplicates
     * depends on SyncData's equality.
     */
    private val unFoldPaths = linkedSetOf<SyncData<Uri, LcgFile>>()

    /**
     * Stays -1 until setNetworkEnv stores 0 or 1.
     */
    private var networkEnv = -1

    /**
     * When true, conflicts reported by the server are resolved as RENAME instead of staying
     * flagged as conflicts.
     */
    private var manualExec = false

    fun setManualExec(manualExec: Boolean) {
        this.manualExec = manualExec
    }

    override fun setNetworkEnv(networkEnv: Int) {
        // Any value other than 0 or 1 throws a RuntimeException with no message and keeps the
        // previous value.
        if (networkEnv != 0 && networkEnv != 1) {
            throw RuntimeException()
        } else {
            this.networkEnv = networkEnv
        }
    }

    override fun checkNet(): Boolean {
        return false
    }

    override fun onWait() {
        AppLogger.debug(TAG, "onWait")
        // Forces the task on instead of leaving it waiting.
        forceContinue()
    }

    override fun codeParse(code: Int): String {
        return when (code) {
            // Only 12000 gets its own message here; every other code falls back to the base class.
            12000 -> {
                "没有上传文件"
            }
            else -> {

                super.codeParse(code)
            }
        }
    }

    override fun resolveTrackType(event: TrackEvent?) {

    }

    override fun trackEventStart(event: TrackEvent?) {
        AppLogger.debug(TAG, "trackEventStart $event")
    }

    override fun trackEventEnd(event: TrackEvent?) {
        AppLogger.debug(TAG, "trackEventStart $event")
    }

    override fun getExtra(): String {
        return ""
    }

    override fun onInterceptExecTask() {
        // Records 12000, the same code that checkDuplicate sets for an empty source set.
        setResult(12000)
    }

    override fun needPersisted(): Boolean {
        return false
    }

    override fun getUUID(): String {
        // The current time in milliseconds, so two tasks created within the same millisecond share
        // an id.
        return System.currentTimeMillis().toString()
    }

    override fun alwaysWaiting(): Boolean {
        return false
    }

    override fun onNotify() {
        AppLogger.debug(TAG, "onNotify")
    }

    override fun onMobileConnected() {
        AppLogger.debug(TAG, "onMobileConnected")
    }

    override fun onDisconnected() {
        AppLogger.debug(TAG, "onDisconnected")
    }


    override fun onPreExecute(): Boolean {
        // True when there is nothing to back up, that is when paths is null or empty.
        val preExecState = paths == null || paths.isEmpty()
        AppLogger.debug(TAG, "onPreExecute $preExecState")
        return preExecState
    }


    override fun onTaskExecute() {
        val spaceConfig = SyncHolder.lcgDisk
        // Sizes are checked only when checkSpace is set and a disk config exists; refresh runs
        // first so available() is current.
        if (checkSpace && spaceConfig != null) {
            spaceConfig.refresh()

            var need: Long = 0
            paths!!.forEach {
                // For a file URI the size is the sum of all regular files under the path, which
                // for a single file is just its own length.
                val size = if (it.scheme == "file") {
                    File(it.path!!).walk().fold(0L) { p0, p1 ->
                        if (p1.isFile) {
                            p0 + p1.length()
                        } else {
                            p0
                        }
                    }
                } else {
                    // For this document provider the document id is used as a file path; if
                    // getDocumentId throws, the size comes from FileUtils instead.
                    if (it.scheme == "content" && it.authority == "com.syteza.filemanager.documents") {
                        try {
                            val realPath = DocumentsContract.getDocumentId(it)
                            File(realPath).length()
                        } catch (e: Exception) {
                            AppLogger.error(TAG, "onPreExecute $e")
                            FileUtils.getFileSizeFromUri(context, it)
                        }
                    } else {
                        FileUtils.getFileSizeFromUri(context, it)
                    }
                }

                need += size
            }

            AppLogger.debug(
                TAG,
                "need=${need}, ${spaceConfig.totalSize}, available=${spaceConfig.available()}"
            )

            // Example: need 5 GB against 3 GB available stores needSize = 5 GB, sets result 11 and
            // returns before any entry is built.
            if (need > spaceConfig.available()) {
                spaceConfig.needSize = need
                setResult(11)
                return
            }
        }

        // Cleared so a repeated run does not keep entries from an earlier run.
        unFoldPaths.clear()
        notifyProcess(0)
        var fileCount = 0

        paths!!.forEach { uri ->
            if (uri.scheme == "file") {
                // The parent of the chosen path is kept so relative paths include the chosen
                // folder's own name, e.g. choosing /sdcard/Docs gives parent /sdcard.
                val directoryPath = File(uri.path!!).parent
                File(uri.path!!).walk().forEach {
                    if (!it.isDirectory) {
                        // files larger than 20 GiB are skipped
                        if (it.length() > 20L * 1024L * 1024L * 1024L) {
                            // return@forEach skips only this file within the walk; a toast appears
                            // only when context is an Activity that is not finishing.
                            val activity = if (context is Activity) context as Activity else null
                            if (activity != null && !activity.isFinishing) {
                                activity.runOnUiThread {
                                    ToastUtils.showToast(activity, R.string.file_too_long)
                                }
                            }
                            return@forEach
                        } else if (it.length() <= 0L) {
                            val activity = if (context is Activity) context as Activity else null
                            if (activity != null && !activity.isFinishing) {
                                activity.runOnUiThread {
                                    ToastUtils.showToast(activity, R.string.file_too_small)
                                }
                            }
                            return@forEach
                        }

                        fileCount += 1

                        val data = SyncData<Uri, LcgFile>()
                        data.dest = LcgFileImpl.createWithFileId(destFile)
                        data.source = Uri.fromFile(it)
                        data.parentDir = directoryPath
                        data.initDir = initPath
                        // The limit is checked only for newly added file entries: once the set
                        // passes 20000, result 12022 is set and the whole method returns, leaving
                        // the set partly filled and unchecked.
                        if (unFoldPaths.add(data) && unFoldPaths.size > 20000) {
                            setResult(12022)
                            val activity = if (context is Activity) context as Activity else null
                            if (activity != null && !activity.isFinishing) {
                                activity.runOnUiThread {
                                    ToastUtils.showToast(activity, R.string.file_too_many)
                                }
                            }
                            return
                        }
                    }
                }
            } else {
                // Non-file URIs become one entry each with an empty parentDir, without size
                // filtering or the entry limit.
                val data = SyncData<Uri, LcgFile>()
                data.dest = LcgFileImpl.createWithFileId(destFile)
                data.source = uri
                data.parentDir = ""
                data.initDir = initPath
                unFoldPaths.add(data)
            }
        }

        // fileCount counts accepted walked files, so it differs from the set size when content
        // URIs were added or equal entries were dropped.
        AppLogger.debug(TAG, "find $fileCount but only backup ${unFoldPaths.size}")

        if (unFoldPaths.size <= 0) {
            val activity = if (context is Activity) context as Activity else null
            if (activity != null && !activity.isFinishing) {
                activity.runOnUiThread {
                    ToastUtils.showToast(activity, R.string.file_no_file_to_backup)
                }
            }
            setResult(12023)
            return
        }

        notifyProcess(80)

        // getTaskType returns an int, so it is compared with the enum's ordinal.
        if (getTaskType() == TaskHolder.TaskType.PRIVATE_BACK.ordinal) {
            unFoldPaths.forEach {
                it.isConflict = false
                it.op = ConflictStrategy.COVER
            }
        } else {
            checkDuplicate(unFoldPaths)
        }

    }

    private fun checkDuplicate(sources: MutableSet<SyncData<Uri, LcgFile>>) {

        // An empty set records 12000 and throws, stopping the task before any request.
        if (sources.isEmpty()) {
            setResult(12000)
            throw Exception("no files in paths")
        }

        val body = JSONObject()
        val files = JSONArray()
        body.put("files", files)
        sources.forEach {
            val baseId = it.dest.getFileId()
            if (baseId != null && it.dest.getFileId() != baseId) {
                setResult(12001)
                throw Exception("no files to multiple dest")
            }
            // The body holds a single baseDirectoryId, overwritten by each entry whose destination
            // has a file id.
            if (baseId != null) {
                body.put("baseDirectoryId", baseId)
            }
            val file = JSONObject()
            file.put("fileName", FileUtils.getFileNameFromPath(FileUtils.getFilePathFromUri(context, it.source)))
            // The URI is sent as clientAbsolutePath; the server echoes these strings back and they
            // are matched to entries by parsing each one into a Uri.
            file.put("clientAbsolutePath", it.source)
            val parentDir = it.parentDir
            file.put("subDirectoryPath", getRelativePath(parentDir, it.source, it.initDir))
            files.put(file)

        }

        val request = OkHttpFacade.post<String>("https://cloud-api.example/clouddiskapi/v1/backupCheck").upJson(body)

        val response = request.executeWithStrResponse()
        AppLogger.debug(TAG, "checkDuplicate response $response")
        val json = JSONObject(response)
        val resultOk = json.optBoolean("result", false)
        // A response without result true records -5 and leaves every entry unflagged.
        if (resultOk) {
            val data = json.getJSONArray("data")
            val length = data.length()
            for (i in 0 until length) {
                val element = data.getString(i)

                val data2 = sources.find { it.source == Uri.parse(element) }
                data2?.let {
                    it.isConflict = true
                    // With manualExec set, a reported conflict is cleared again and resolved by
                    // renaming.
                    if (manualExec) {
                        it.isConflict = false
                        it.op = ConflictStrategy.RENAME
                    }
                }
            }
        } else {
            setResult(-5)
        }
    }

    /**
     * For a file URI under parentDir, returns the directory part between parentDir and the file
     * name, prefixed with initDir and a slash when initDir is set. Example: parentDir /sdcard and
     * /sdcard/Docs/a/b.txt give /Docs/a. Content URIs get initDir or an empty string; any other
     * case records 12002 and throws.
     */
    private fun getRelativePath(parentDir: String, path: Uri, initDir: String?): String {


        if (path.scheme == "file" && path.path != null && path.path!!.startsWith(parentDir)) {

            val absPath = path.path!!

            val last = absPath.lastIndexOf("/")

            return if (initDir != null) {
                initDir + "/" + absPath.substring(parentDir.length, last)
            } else {
                absPath.substring(parentDir.length, last)
            }

        } else if (path.scheme != "content") {
            setResult(12002)
            throw Exception("path $path with bad parentDir $parentDir")
        }

        return if (initDir == null) {
            ""
        } else {
            initDir
        }
    }

    override fun parseResultFromException(e: Throwable): Int {

        // NullPointerException maps to 12000 and IOException, such as a failed backupCheck
        // request, maps to 699; everything else goes to the base class.
        if (e is NullPointerException) {
            return 12000
        } else if (e is IOException) {
            return 699
        }
        return super.parseResultFromException(e)
    }

}
