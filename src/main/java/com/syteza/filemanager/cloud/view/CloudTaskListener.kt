package com.syteza.filemanager.cloud.view

import com.lenovo.leos.cloud.lcp.ui.Tasks
import app.taskdb.model.Task2

interface CloudTaskListener {
    fun onClear()
    fun onLoadStart()
    fun onRefresh()
    fun onTaskAdded(task: Tasks)
    fun onTaskChanged(task: Tasks)
    /**
     * Receives the stored record of a remote task whose progress row was tapped.
     */
    fun onTaskError(error: Task2)
    fun onTaskRemoved(task: Tasks)
}
