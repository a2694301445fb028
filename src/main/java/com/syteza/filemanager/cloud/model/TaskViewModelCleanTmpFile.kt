/*
 * Looks up a stored task by id and clears its cached data through RemoteTaskUtil; an unknown id
 * does nothing.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil

 suspend fun TaskViewModel.cleanTmpFileAsync(taskId: Int){
    val task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskById(taskId)
    task?.let {
        RemoteTaskUtil.clearCache(it)
    }
}
