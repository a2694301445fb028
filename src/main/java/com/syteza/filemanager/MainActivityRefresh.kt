/*
 * Refreshes the shared cloud disk in SyncHolder when one is set.
 */
package com.syteza.filemanager

import com.syteza.filemanager.sync.SyncHolder

fun refreshSpaceConfig() {
    SyncHolder.lcgDisk?.refresh()
}
