package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.ScreenConfig
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import app.mirror.sync.TaskSyncAdapter

/**
 * ScreenConfig.initialFlag selects the ScTaskSyncAdapter path; either way the result is wrapped as
 * Success.
 */
fun deleteRemote(remoteFileTaskInfo: Collection<RemoteFileTaskInfo>): Resource<TaskSyncAdapter.TaskResult> {
    return if (!ScreenConfig.initialFlag) {
        Resource.Success(TaskSyncAdapter.deleteRemoteFiles(remoteFileTaskInfo.toList()))
    } else{
        Resource.Success(ScTaskSyncAdapter.initDeleteTasks(remoteFileTaskInfo.toList()))
    }

}
