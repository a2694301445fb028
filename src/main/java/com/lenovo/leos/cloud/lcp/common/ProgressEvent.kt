/*
 * Mutable snapshot of one task's progress, filled in by ProgressEventHelper and passed to
 * IProgressEvent listeners. The checks read raw status codes and remote fields, and which fields
 * matter depends on holderType.
 */
package com.lenovo.leos.cloud.lcp.common

import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder

class ProgressEvent {
    var uuid: String? = null
    var destUUID: String? = null
    var regId: String? = null
    var status: Int = 0
    var progress: Int = 0
    var taskType: TaskHolder.TaskType? = null
    var holderType: MessageCenter.HolderType? = null
    var remoteTaskResult: Int = 0
    var remoteTaskStatus: Int = -1
    var taskId: Int = -1

    /**
     * Remote holders are judged by progress and others by status, so a remote event with progress
     * 101 from onFinish counts as finished whatever its status.
     */
    fun isFinish(): Boolean {
        return if (holderType == MessageCenter.HolderType.REMOTE)
            progress >= 100
        else status == 4
    }

    fun isPaused(): Boolean {
        return status == 3
    }

    // remoteTaskStatus 2 = finished; remoteTaskResult 0 = success, 1 = failed
    fun isRemoteTaskFailed(): Boolean {

        return remoteTaskStatus == 2 && remoteTaskResult == 1
    }

    fun isRemoteTaskRunning(): Boolean {
        return remoteTaskStatus < 2
    }

    fun isRemoteTaskSuccessed(): Boolean {
        return remoteTaskStatus == 2 && remoteTaskResult == 0
    }


    /**
     * Only status codes 0, 4 and 6 count as not running, so a paused event with status 3 still
     * reports running.
     */
    fun isRunning(): Boolean {
        return !(status == 0
                || status == 4
                || status == 6)
    }

    override fun toString(): String {
        val sb = StringBuilder(" ProgressEvent : ")
        sb.append("uuid==").append(this.uuid)
        sb.append(", destUUID=").append(this.destUUID)
        sb.append(", status==").append(this.status)
        sb.append(", progress==").append(this.progress)
        sb.append(" taskType=").append(this.taskType)
        sb.append(" taskId ").append(this.taskId)
        return sb.toString()
    }
}
