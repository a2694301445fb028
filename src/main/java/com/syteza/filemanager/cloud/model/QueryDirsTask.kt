/*
 * Counts the files and total size under the given directories through the repository, then posts
 * the result as DirsInfo. Lists longer than five are split into three slices that are queried
 * concurrently and summed.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.sync.LcgFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.queryDirsTask(model: CloudViewModel, dirs: List<LcgFile>) {
    // 目录多于 5 个时分三段并行统计
    if (dirs.size > 5) {
        // Integer division: 7 dirs give an interval of 2, so the slices are [0,2), [2,4) and
        // [4,7), and the last slice takes the remainder.
        val interval = dirs.size / 3
        val dirsA = dirs.subList(0, interval)
        val dirsB = dirs.subList(interval, interval * 2)
        val dirsC = dirs.subList(interval * 2, dirs.size)
        // All three queries start before any await.
        val asyncA = async { CloudViewModel.getRepositoryOf(model).queryDirs(dirsA) }
        val asyncB = async { CloudViewModel.getRepositoryOf(model).queryDirs(dirsB) }
        val asyncC = async { CloudViewModel.getRepositoryOf(model).queryDirs(dirsC) }
        val resultA = asyncA.await()
        val resultB = asyncB.await()
        val resultC = asyncC.await()
        val count = resultA.fileCount + resultB.fileCount + resultC.fileCount
        val size = resultA.totalSize + resultB.totalSize + resultC.totalSize
        model.dirsInfoLiveData.postValue(CloudViewModel.DirsInfo(size, count))
    } else {
        // Five or fewer dirs, including an empty list, go through a single query.
        model.dirsInfoLiveData.postValue(CloudViewModel.getRepositoryOf(model).queryDirs(dirs))
    }
}
