/*
 * Describes one upload task that links a local file, given by its id, path, name and modify time,
 * to a remote task. fileOffset and firstTrigger are the only mutable fields, and taskType is the
 * only field without a default.
 */
package app.mirror.sync

import com.syteza.filemanager.mirror.sync.RemoteTaskUtil

data class FileIndexUploadTaskInfo(
    val localFileId: Long = 0L,
    val filePath: String = "",
    val fileName: String = "",
    val modifyTime: Long = 0L,
    val remoteTaskId: String = "",
    val uploadType: Int = 2,
    val url: String = "",
    val taskType: RemoteTaskUtil.TaskType,
    val sid: String = "",
    val did: String = "",
    val lastUpdateUrlTime: Long? = null,
    val userId: Long = 0L,
    val dlDevice: String? = "",
    var fileOffset: Long = 0L,
    var firstTrigger: Boolean = true,
)
