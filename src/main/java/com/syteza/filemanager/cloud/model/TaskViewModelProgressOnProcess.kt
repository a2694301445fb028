/*
 * Handles a progress callback whose details arrive in a Bundle, and ignores holder types other
 * than FILE and REMOTE. For remote tasks, it turns the byte counts into a "current/total" text and
 * pushes a TaskProgress. For file tasks, it sums the TaskGroup counters and posts the number of
 * unfinished tasks to the upload or download count. Both types then apply any finished-task id and
 * result arrays. Remote tasks also check the stored record to post a zero count once the task is
 * cancelled or complete.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import android.os.Bundle

import com.lenovo.leos.cloud.lcp.common.TaskGroup
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.utils.DataFormatUtils

suspend fun TaskViewModel.onProcessTask(process: Int,
    bundle: Bundle?) {
        LogUtil.d("TaskViewModel", "onProcess process${process} bundle${bundle}")
        // A null bundle does nothing beyond the log line.
        bundle?.let {
            val holderType = it.getInt("key_task_holder_type")
            if (holderType == MessageCenter.HolderType.FILE.Index() || holderType == MessageCenter.HolderType.REMOTE.Index()) {
                val taskType = it.getInt("key_task_task_type")
                // Missing keys fall back to defaults: an empty parentUuid, 0 for the sizes, and 0
                // for the int keys.
                val parentUuid = it.getString("key_parent_uuid", "")
                val taskId = it.getInt("key_task_id")
                val currentSize = it.getLong("key_current_size", 0L)
                val totalSize = it.getLong("key_total_size", 0L)
                if (holderType == MessageCenter.HolderType.REMOTE.Index()){
                    val curSpace = DataFormatUtils.formatFileSize(getApplication<Application>(),currentSize,1)
                    val totalSpace = DataFormatUtils.formatFileSize(getApplication<Application>(),totalSize,1)
                    // Despite its name, percent is two formatted sizes joined by a slash, not a
                    // percentage.
                    val percent =
                        "${curSpace}/${totalSpace}"
                    val type = TaskHolder.TaskType.valueOf(taskType)
                    updateTask(TaskViewModel.TaskProgress(parentUuid,taskId,process!!,percent), type)
                }else{
                    val taskGroup = it.getParcelable<TaskGroup>("key_task_group")
                    taskGroup?.let {
                        // For example, counters {total 5, success 2, failed 1} and {total 3,
                        // success 3, failed 0} give total 8 and done 6, so 2 is posted.
                        val infos = it.count.values
                        var total = 0
                        var doneTaskCount = 0
                        for (info: TaskGroup.Count in infos) {
                            total += info.total
                            doneTaskCount += (info.success + info.failed)
                        }
                        val unDoneTaskCount = total - doneTaskCount
                        // RESTORE maps to the upload count and BACK to the download count; other
                        // task types post nothing.
                        if (taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                            uploadCountLiveData.postValue(unDoneTaskCount)
                        } else if (taskType == TaskHolder.TaskType.BACK.ordinal) {
                            downloadCountLiveData.postValue(unDoneTaskCount)
                        }
                    }
                }
                val arrayIntTask = it.getIntArray("key_task_finish_taskid")
                val arrayTaskResult = it.getIntArray("key_task_finish_task_result")
                // The size check also passes when both arrays are missing, since null == null, so
                // the filters can receive two nulls.
                if(arrayTaskResult?.size == arrayIntTask?.size) {
                    if (taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                        filterRestoreFinishTasks(arrayIntTask, arrayTaskResult)
                    } else if (taskType == TaskHolder.TaskType.BACK.ordinal) {
                            filterBackupFinishTasks(arrayIntTask, arrayTaskResult)
                    }
                }
                if (holderType == MessageCenter.HolderType.REMOTE.Index()){
                    val task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskById(taskId)
                    // Sizes are equal when both size keys are absent (0 == 0), which also posts
                    // the zero count.
                    if (task != null && (task.status == 2 || currentSize == totalSize)) {
                        countLiveData.postValue(Resource.Success(0))
                    }
                }
            }
        }
    }
