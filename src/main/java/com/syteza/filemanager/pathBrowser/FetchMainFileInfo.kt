/*
 * Fills a FileInfo from disk with its hidden flag, name, directory flag and the one attribute the
 * current sort needs, and returns null to drop the entry from the listing.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.sort.Sort

import java.nio.file.Files
import java.nio.file.Paths

internal fun fetchMainFileInfo(
    fileInfo: FileInfo,
    showHidden: Boolean,
    model: PathBrowserViewModel
): FileInfo? {
    try {
        val path = Paths.get(fileInfo.filePath).toAbsolutePath()
        fileInfo.isHidden = Files.isHidden(path)
        if (!showHidden && fileInfo.isHidden) {
            return null
        }

        val fileName = path.fileName.toString()
        fileInfo.fileName = fileName
        // Hidden recycle files are dropped even when showHidden is true.
        if (fileInfo.isHidden && FileUtils.isRecycleFile(fileInfo.fileName)) {
            return null
        }

        fileInfo.isDir = Files.isDirectory(path)
        // Only the field the active sort uses is read, and the other is set to -1; under SIZE,
        // directories keep whatever fileSize they already had.
        when (model.sortType) {
            Sort.SortType.TIME -> {
                fileInfo.modifiedTimeMillis = Files.getLastModifiedTime(path).toMillis()
                fileInfo.fileSize = -1
            }

            Sort.SortType.SIZE -> {
                if (!fileInfo.isDir) {
                    fileInfo.fileSize = Files.size(path)
                }
                fileInfo.modifiedTimeMillis = -1
            }

            else -> {
                fileInfo.fileSize = -1
                fileInfo.modifiedTimeMillis = -1
            }
        }

    } catch (e: Throwable) {
        // Any exception from resolving the path or reading its attributes discards just this
        // entry.
        LogUtil.e("PathBrowserViewModel", "get main FileInfo failed: $e")
        return null
    }

    return fileInfo
}
