package com.syteza.filemanager.mirror.sync.nonetask

import mirror.event.PreviewEvent

/**
 * 远端无界面任务事件监听
 * 此类任务都属于后台任务，无任何进度页面
 */
interface IRemoteNoneTaskEvent {

    /**
     * 任务通知事件
     */
    fun onNoneTaskEvent(event: PreviewEvent)
}
