/*
 * Builds names for per-task cache and temp files under the TaskPaths directories and deletes those
 * files once a task is done with them. Cache files are named from kind, uid, path, part and index
 * with a leading dot, and temp files from kind, uid, path and part. deleteCacheFiles removes every
 * cache file that belongs to a task, then that task's temp file. TaskType turns stored ordinals
 * back into enum constants.
 */
package com.syteza.filemanager.mirror.sync

import h2.Task
import h2.TaskInfo
import m2.TaskPaths
import java.io.File

object TaskUtil {
    fun deleteCacheFiles(task: Task) {
        // listFiles returns null when the directory is missing or cannot be read, which the check
        // below covers.
        var files = File(TaskPaths.cacheDir()).listFiles { f -> isCacheFileOf(task, f) }
        if (files != null) {
            for (f in files) {
                if (f.exists()) {
                    f.delete()
                }
            }
        }
        // Only the temp file for the task's current part is removed here, while the cache files
        // are matched for every part.
        deleteTempFile(task)
    }

    fun getTaskInfoCacheFile(taskInfo: TaskInfo): File {
        // With kind "up", uid "u1", path "a", part 2 and index 0 the name is ".up_u1_a_2_0.cache".
        var name =
            "." + taskInfo.kind +
                    "_" + taskInfo.uid +
                    "_" + taskInfo.path +
                    "_" + (taskInfo.part) +
                    "_" + (taskInfo.index) +
                    ".cache"
        return File(TaskPaths.cacheDir(), name)
    }


    fun getTaskInfoTempFile(taskInfo: TaskInfo): File {
        var name =
            (taskInfo.kind) +
                    "_" + (taskInfo.uid) +
                    "_" + (taskInfo.path) +
                    "_" + (taskInfo.part) +
                    ".tmp"
        return File(TaskPaths.tempDir(), name)
    }

    private fun deleteTempFile(task: Task) {
        var f = getTempFile(task)
        if (f.exists()) {
            f.delete()
        }
    }

    fun getTaskFile(task: Task): File {
        // The fields are ordered uid, path, kind here and there is no extension, unlike the .tmp
        // names.
        return File(
            TaskPaths.tempDir(),
            task.uid + "_" + task.path + "_" + task.kind,
        );
    }

    fun findTempFilePath(
        kind: String,
        uid: String,
        path: String,
    ): String? {
        // Returns the path only if a file exists there, otherwise null.
        var filePath = TaskPaths.tempDir() + "/" + kind + "_" + uid + "_" + path
        if (!File(filePath).exists()) {
            return null
        }
        return filePath
    }

    private fun getTempFile(task: Task): File {
        return File(
            TaskPaths.tempDir(),
            task.kind + "_" + task.uid + "_" + task.path + "_" + task.part + ".tmp"

        );
    }

    private fun isCacheFileOf(task: Task, file: File): Boolean {
        // Prefix match on kind, uid and path deletes every part and index of this task; the rest
        // of the name must be exactly "part_index", so a longer path of another task does not match.
        val prefix = "." + task.kind + "_" + task.uid + "_" + task.path + "_"
        // With prefix ".up_u1_a_", ".up_u1_a_2_0.cache" leaves "2_0" and matches, while
        // ".up_u1_a_b_2_0.cache" leaves "b_2_0" and is skipped.
        return (file.name.startsWith(prefix)) && (file.name.endsWith(
            ".cache"
        )) && file.name.removePrefix(prefix).removeSuffix(".cache").count { it == '_' } == 1
    }

    enum class TaskType {
        UPLOAD, DOWNLOAD;

        companion object {
            /**
             * Maps 0 to UPLOAD and 1 to DOWNLOAD by declaration order and throws for any other
             * number, so reordering the constants changes the mapping.
             */
            fun fromOrdinal(o: Int): TaskType {
                return when (o) {
                    UPLOAD.ordinal -> {
                        return UPLOAD
                    }
                    DOWNLOAD.ordinal -> {
                        return DOWNLOAD
                    }
                    else -> {
                        throw RuntimeException("unknown type $o")
                    }
                }
            }
        }
    }
}
