package com.syteza.filemanager.archive

import java.io.Serializable

/**
 * One entry of an archive: its path inside the archive ("a/b.txt", folders end with "/"), its
 * uncompressed size, its modification time in milliseconds, and whether it is a folder.
 */
data class FileItem(
    val filePath: String,
    val isDirectory: Boolean,
    val size: Long,
    val modifiedTime: Long,
    val isEncrypted: Boolean = false
) : Serializable {

    /** The last path segment, without a folder's trailing "/". */
    val fileName: String
        get() = filePath.trimEnd('/').substringAfterLast('/')
}
