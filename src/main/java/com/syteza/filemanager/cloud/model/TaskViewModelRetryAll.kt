/*
 * Retries every failed backup or restore item held by a TaskViewModel and reports the outcome
 * through retryResultLiveData. It picks the failed list from the restore or backup results
 * LiveData by task type, copies it, and checks the space reported by the repository. It then hands
 * the copy to repository.retry. Each return path posts exactly one Resource.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder.TaskType
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.model.TaskViewModel.RetryResult
import com.syteza.filemanager.sync.SyncHolder

/**
 * 重试所有失败项
 * 从 LiveData 中获取失败列表, 转为 selectedList
 */
suspend fun TaskViewModel.retryAll(params: TaskParams) {
        val failedList = if (params.taskType == TaskType.RESTORE) {
            restoreResultsLiveData.value
        } else {
            backupResultsLiveData.value
        }
        if (failedList == null) {
            // postValue can be called from any thread; LiveData delivers the value to observers on
            // the main thread.
            retryResultLiveData.postValue(Resource.Failure(Throwable("no failed Data in viewModel")))
            return
        }
        // The copy lets the retry work on a snapshot that later LiveData updates do not change.
        val selectedList = ArrayList(failedList)
        if (selectedList.isNullOrEmpty()) {
            retryResultLiveData.postValue(Resource.Failure(Throwable("no failed Data in viewModel")))
            return
        }
        val repository = repository
        //判断空间
        val userSpace = repository.queryUserSpace()
        // Free space is the first value minus the second; for example, 100 and 40 give 60. A first
        // value of zero or less means no limit, so both space checks below pass.
        var spaceSize = userSpace[0] - userSpace[1]
        if (userSpace[0] <= 0L) {
            spaceSize = Long.MAX_VALUE // 不限制
        }

        // Only the first item's taskType decides the check. A restore fails when free space is
        // zero or less, posting code 11 with the whole list in the result.
        if (selectedList.first().taskType == TaskType.RESTORE.ordinal && spaceSize <= 0) {
            retryResultLiveData.postValue(
                Resource.Failure(
                    Throwable("space  full"),
                    RetryResult(selectedList.size, null, selectedList),
                    11
                )
            )
            return
        }
        if (selectedList.first().taskType == TaskType.BACK.ordinal) {
            val totalSize = computeTotalSize(selectedList)
            // Backups compare the summed size with free space, for example 70 needed against 60
            // free. The shortfall size is kept on the disk for the space-full handling.
            if (totalSize > spaceSize) {
                SyncHolder.lcgDisk?.needSize = totalSize
                retryResultLiveData.postValue(
                    Resource.Failure(
                        Throwable("space full"),
                        RetryResult(selectedList.size, null, selectedList),
                        11
                    )
                )
                return
            }
        }
        // A non-null result supplies its first and second elements to RetryResult. A null result
        // is reported as a Cancel failure.
        val latestFailed = repository.retry(params, selectedList)
        if (latestFailed != null) {
            retryResultLiveData.postValue(
                Resource.Success(
                    RetryResult(
                        selectedList.size,
                        latestFailed[0],
                        latestFailed[1]
                    )
                )
            )
        } else {
            retryResultLiveData.postValue(Resource.Failure(Throwable("Cancel")))
        }
    }
