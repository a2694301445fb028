/*
 * Declares operations on task entries with no behaviour of its own; every one except retryRemote
 * takes a Tasks, while retryRemote takes a Task.
 */
package com.syteza.filemanager.cloud.view

import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.mirror.data.entities.Task

interface UserClickOps {
    fun clearAll()
    fun delete(task: Tasks)
    fun retry(task: Tasks)
    fun cancelAll()
    fun viewSuccessFile(task: Tasks)
    fun viewFailed()
    fun retryRemote(task: Task)
}
