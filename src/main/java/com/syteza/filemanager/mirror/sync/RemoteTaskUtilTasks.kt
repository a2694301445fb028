package com.syteza.filemanager.mirror.sync

import app.taskdb.model.FileIndex
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager

/**
 * True when the local file index of that id exists and has been synced, so other devices
 * may ask for the file.
 */
fun RemoteTaskUtil.checkFileValidation(localFileId: Long): Boolean {
    val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(localFileId)
    return fileIndex != null && fileIndex.sync == FileIndex.SYNC_UPLOADED
}

/**
 * Makes a download task start over for the older getFile request, which sends the file from
 * its first byte: the written bytes and pieces are dropped and the task is stored unstarted.
 */
fun RemoteTaskUtil.reInitDownloadTaskForGetFileV1(task: Task2): Task2 {
    clearCache(task)
    val dbManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
    dbManager.deleteTaskItems(task.remoteTaskId)
    task.currentSize = 0
    task.writeSize = 0
    task.fraction = 0f
    task.status = -1
    task.result = -1
    task.updateTime = System.currentTimeMillis()
    dbManager.taskDao.updateEntity(task)
    return task
}
