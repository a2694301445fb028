package com.syteza.filemanager.common

import app.backup.model.SyncStat

/**
 * What the tip banner over a local folder shows: the sync state of the folder's app, the bytes
 * backed up so far, and whether backup waits for Wi-Fi or the cloud space is full.
 * [type] is 0 when there is nothing to show, 1 for the app's sync tip, 2 when backup waits for
 * Wi-Fi and 3 when the cloud space is full.
 */
data class TipType(
    val stat: SyncStat?,
    val syncSize: Long?,
    val wifiOnly: Boolean = false,
    val spaceFull: Boolean = false
) {
    val type: Int
        get() = when {
            stat == null -> 0
            spaceFull -> 3
            wifiOnly -> 2
            else -> 1
        }
}
