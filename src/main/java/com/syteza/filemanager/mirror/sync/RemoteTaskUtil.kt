package com.syteza.filemanager.mirror.sync

import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.utils.FileUtils
import java.io.File
import mirror.event.PreviewEvent

/**
 * Where the files of remote transfer tasks live, and the shared lists of files that a move or a
 * delete is still working on.
 *
 * A download is written into a hidden tmp file beside its target in the download folder, so that
 * the finished file can be renamed into place. Previews of remote files are kept in the preview
 * cache folder under the key "did_fileId_modifiedTime".
 */
object RemoteTaskUtil {

    /**
     * Kind of a remote task; tasks store its ordinal.
     */
    enum class TaskType {
        DOWNLOAD, UPLOAD, PREVIEW, DELETE, MOVE;

        companion object {
            /**
             * The type whose ordinal is value; an unknown value gives DOWNLOAD, the default type of
             * a stored task.
             */
            fun valueOf(value: Int): TaskType {
                return entries.getOrNull(value) ?: DOWNLOAD
            }
        }
    }

    /**
     * Files being moved into or out of the privacy space: "LOCAL" holds file paths, "CLOUD" holds
     * cloud file ids. Lists leave the map when their move ends.
     */
    val taskMap = HashMap<String, ArrayList<String>>()

    /**
     * Files of one delete that spans places: "LOCAL" holds an ArrayList of FileInfo, "CLOUD" an
     * ArrayList of LcgFile, "REMOTE" a HashMap from device id to the ArrayList of
     * RemoteFileTaskInfo still being deleted on that device.
     */
    val hybridDeletingData = HashMap<String, Any>()

    /**
     * Downloaded copy of a remote file: the file of that name in the download folder, when its
     * size is the remote size. Null when there is none.
     */
    fun getLocalPath(did: String?, fileId: String?, fileName: String?, fileSize: Long, modifiedTime: Long): String? {
        if (fileName.isNullOrEmpty()) {
            return null
        }
        val file = File(FileUtils.getLeFileDownloadDir(), fileName)
        return if (file.isFile && file.length() == fileSize) file.absolutePath else null
    }

    /**
     * The file that a download task writes into until all its bytes have arrived; a preview task
     * (invisible) writes into its preview tmp file.
     */
    fun getTmpFile(task: Task2): File {
        if (task.isInvisibleTask) return getPreviewTmpFile(task.userId.toString(), task.fileName, task.did, task.fileId, task.remoteTaskId)
        return File(FileUtils.getLeFileDownloadDir(), "." + task.fileName + "." + task.remoteTaskId + ".tmp")
    }

    /**
     * The file that a finished download task is renamed to; a preview task's is its preview in the
     * preview cache folder.
     */
    fun getTargetFile(task: Task2): File {
        if (task.isInvisibleTask) return File(FileUtils.getPreviewCacheDir(), getPreviewKey(task.did, task.fileId) + "_" + task.fileModifiedTime)
        return File(FileUtils.getLeFileDownloadDir(), task.fileName)
    }

    /**
     * The finished download of the task, or null while it is not there.
     */
    fun getDownloadedRemoteLeFile(task: Task2): File? {
        val file = getTargetFile(task)
        return if (file.isFile) file else null
    }

    /**
     * Removes what a download task leaves behind: its tmp file. The target file is kept.
     */
    fun clearCache(task: Task2) {
        val tmpFile = getTmpFile(task)
        if (tmpFile.exists()) {
            tmpFile.delete()
        }
    }

    /**
     * Key under which the preview of a remote file is announced.
     */
    fun getPreviewKey(did: String?, fileId: String?): String {
        return did + "_" + fileId
    }

    /**
     * Path of the cached preview of a remote file of that modification time, or null when it is
     * not cached.
     */
    fun getPreviewDownloadFileCache(did: String?, fileId: String?, modifiedTime: Long): String? {
        val file = File(FileUtils.getPreviewCacheDir(), getPreviewKey(did, fileId) + "_" + modifiedTime)
        return if (file.isFile && file.length() > 0) file.absolutePath else null
    }

    /**
     * The cached preview of a remote file as a preview event (type 2: the original), or null when
     * it is not cached yet.
     */
    fun getPreviewEvent(did: String?, fileId: String?, fileName: String?, fileSize: Long, modifiedTime: Long): PreviewEvent? {
        val path = getPreviewDownloadFileCache(did, fileId, modifiedTime) ?: return null
        return PreviewEvent(2, getPreviewKey(did, fileId), path)
    }

    /**
     * Asks the remote device again for the preview of a file; the result comes as a PreviewEvent.
     */
    fun retryDownload(did: String?, fileId: String?, fileName: String?, fileSize: Long, modifiedTime: Long, fileIndexId: String?) {
        TaskSyncAdapter.manualInitDownloadPreviewTask(arrayListOf(RemoteFileTaskInfo(
            remoteLocalFileId = fileId ?: "", fileName = fileName ?: "", fileSize = fileSize,
            type = TaskType.PREVIEW, did = did ?: "", modifiedTime = modifiedTime, fileIndexId = fileIndexId)))
    }

    /**
     * The file that a preview download writes into. Previews of the same remote file share the
     * cache folder of the user.
     */
    fun getPreviewTmpFile(userId: String?, fileName: String?, did: String?, fileId: String?, remoteTaskId: String): File {
        val dir = File(FileUtils.getPreviewCacheDir(), userId ?: "")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, "." + getPreviewKey(did, fileId) + "_" + remoteTaskId + ".tmp")
    }

    /**
     * Removes the file that the preview download of this piece wrote into.
     */
    fun deletePreviewDownloadPieceCache(taskInfo: DownloadTaskInfo) {
        val dir = File(FileUtils.getPreviewCacheDir())
        val name = "." + getPreviewKey(taskInfo.did, taskInfo.remoteLocalFileId) + "_" + taskInfo.remoteTaskId + ".tmp"
        dir.listFiles()?.forEach { userDir ->
            val file = if (userDir.isDirectory) File(userDir, name) else null
            if (file != null && file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Cached preview of a local file that was made for the device did, or null when none was
     * made for this modification time.
     */
    fun getPreviewUploadFile(did: String?, localFileId: String?, modifyTime: Long): String? {
        val file = previewUploadFile(did, localFileId, modifyTime)
        return if (file.isFile && file.length() > 0) file.absolutePath else null
    }

    /**
     * Removes the cached preview of a local file once it has been sent to the device did.
     */
    fun deletePreviewUploadFile(did: String?, localFileId: String?, modifyTime: Long) {
        val file = previewUploadFile(did, localFileId, modifyTime)
        if (file.exists()) {
            file.delete()
        }
    }

    private fun previewUploadFile(did: String?, localFileId: String?, modifyTime: Long): File {
        return File(File(FileUtils.getPreviewCacheDir(), "upload"), getPreviewKey(did, localFileId) + "_" + modifyTime)
    }
}
