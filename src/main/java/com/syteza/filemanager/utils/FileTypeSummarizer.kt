package com.syteza.filemanager.utils

import com.syteza.filemanager.absstorage.FileInfo

/**
 * Sums up the kinds of files an operation handles, for the event reports.
 */
object FileTypeSummarizer {

    /**
     * The distinct extensions of the files in lower case, in first-seen order and joined by ",";
     * a folder counts as "folder" and a name without extension as "". Example: "jpg,pdf,folder".
     */
    @JvmStatic
    fun summarize(files: Collection<FileInfo>?): String {
        return files.orEmpty()
            .map { if (it.isDir) "folder" else FileUtils.getFileType(it.fileName ?: "") }
            .distinct()
            .joinToString(",")
    }
}
