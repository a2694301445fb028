/*
 * Totals the size and file count of a selection, asking repository.queryDir for each directory's
 * totals and counting each plain file as one.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.sync.LcgFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.queryDirsInfo(files: Collection<LcgFile>, repository: CloudRepository): CloudViewModel.DirsInfo {
    var totalSize: Long = 0
    var totalCount = 0
    for (localFile in files) {
        // Once the scope is cancelled, the remaining files are skipped and the partial totals are
        // returned.
        if (!this.isActive) {
            continue
        }
        if (localFile.isDirectory)  {
            val fileInfo = repository.queryDir(localFile)
            totalSize += fileInfo.size
            totalCount += fileInfo.count
        } else {
            totalCount++
            totalSize += localFile.size
        }
    }
    return CloudViewModel.DirsInfo(totalSize, totalCount)
}
