package com.syteza.filemanager.sync

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.sync.impl.LcgDiskImpl

/**
 * Holds the cloud disk of the signed-in user. The disk exists only after init; before that
 * lcgDisk is null and the cloud operations report "before LcgFS init".
 */
object SyncHolder {

    private const val TAG = "SyncHolder"

    @JvmStatic
    var lcgDisk: LcgDisk? = null
        private set

    /**
     * Creates the disk once; later calls keep the disk and its last space figures.
     */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        if (lcgDisk == null) {
            LogUtil.d(TAG, "init disk")
            lcgDisk = LcgDiskImpl()
        }
    }

    /**
     * Sets the disk up once the user has agreed to the terms.
     */
    @JvmStatic
    fun start(context: Context) {
        init(context)
    }

    /**
     * Forgets the space that pending transfers asked for, once the tasks are gone.
     */
    @JvmStatic
    fun clearSnap() {
        lcgDisk?.needSize = 0
    }

    /** Used space of the disk; 0 before init. */
    @JvmStatic
    fun getUsedSize(): Long = lcgDisk?.usedSize ?: 0L

    /** Quota of the disk; 0 before init. */
    @JvmStatic
    fun getTotalSize(): Long = lcgDisk?.totalSize ?: 0L
}
