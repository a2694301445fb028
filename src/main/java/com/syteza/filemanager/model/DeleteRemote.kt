/*
 * Starts delete tasks for remote files through one of two sync adapters. The collection is passed
 * as a list copy, and the adapter's Result is returned.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter

/**
 * AppGlobals.initialFlag selects the ScTaskSyncAdapter path; either way the result is wrapped as
 * Success.
 */
fun deleteRemote(remoteFileTaskInfo: Collection<RemoteFileTaskInfo>): Resource<TaskSyncAdapter.Result> {
    // A false flag sends the delete to the manual-init method on TaskSyncAdapter.
    return if (!AppGlobals.initialFlag) {
        Resource.Success(TaskSyncAdapter.manuInitDelete(remoteFileTaskInfo.toList()))
    } else{
        Resource.Success(ScTaskSyncAdapter.initDeleteTasks(remoteFileTaskInfo.toList()))
    }

}
