/*
 * Clears the current user's file index data, starts the index background tasks, then enables the
 * super file function only when the WebSocket service may start.
 */
package com.syteza.filemanager.latest

import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.websocket.WebSocketClientService

fun SettingFragment.refreshFileIndexAndSocket() {
    FileIndexDBManager.getInstance(requireActivity()).cleanCurrentUserData()
    FileIndexDBManager.getInstance(requireActivity()).startBackgroundTasks()
    if (WebSocketClientService.canStartService()) {
        WebSocketClientService.enableSuperFileFunction()
    }
}
