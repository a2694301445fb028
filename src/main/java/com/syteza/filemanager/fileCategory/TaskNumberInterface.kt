package com.syteza.filemanager.fileCategory

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.cloud.model.TaskViewModel

interface TaskNumberInterface {

    fun getTaskViewModel(): TaskViewModel

    fun taskCountLiveData (): LiveData<Int> {
        return getTaskViewModel().taskTypeCountLiveData
            .map { map ->
                var total = 0
                map.forEach { (type, count) ->
                    if (type != TaskHolder.TaskType.PRIVATE_BACK) {
                        total += count
                    }
                }

                // Counts tasks of every type except PRIVATE_BACK, then adds mirror downloads and
                // uploads that are still pending: total minus canceled, failed and success for
                // each. For example, 10 total with 2 canceled, 1 failed and 5 success adds 2.
                total + (MirrorTaskCount.getDownloadCount().total - MirrorTaskCount.getDownloadCount().canceled - (MirrorTaskCount.getDownloadCount().failed)
                        - (MirrorTaskCount.getDownloadCount().success) + (
                        MirrorTaskCount.getUploadCount().total - MirrorTaskCount.getUploadCount().canceled
                                - (MirrorTaskCount.getUploadCount().failed) - (MirrorTaskCount.getUploadCount().success)
                        ))
            }.distinctUntilChanged()
    }
    fun bindTaskCount(
        lifecycleOwner: LifecycleOwner
    ) {

        // The observer is added once per call; calling this twice on the same owner registers two
        // observers.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // Each resume registers the shared notifier again, which an earlier
                        // owner's destroy may have unregistered, and replaces the shared listener,
                        // so only the most recently resumed owner requeries the running task count.
                        ProgressEventNotifier.register()
                        ProgressEventNotifier.setListener {
                            getTaskViewModel().queryRunningTaskCount(
                                MessageCenter.HolderType.FILE
                            )
                        }
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        LogUtil.d("jdoe","ON_DESTROY")
                        // Unregistering detaches the shared notifier from both helpers for every
                        // owner, not just this one; a later owner registers it again when it
                        // resumes.
                        ProgressEventNotifier.unregister()
                        // Removing the observer at destroy keeps the owner's lifecycle from
                        // holding this anonymous observer.
                        lifecycleOwner.lifecycle.removeObserver(this)
                    }

                    else -> {

                    }
                }
            }
        })


    }
}
