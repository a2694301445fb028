/*
 * Runs a sync pass for the current user: performSync returns early when the context is null or
 * LsfWrapper reports the user offline, then picks initSync or markSynced by the volatile firstSync
 * flag.
 */
package com.syteza.filemanager.sync

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.PhoneInfo

object SyncAdapter {
    @Volatile
    private var firstSync: Boolean = false

    // ── Internal methods ──

    private fun initSync(context: Context) {
    }

    private fun markSynced(context: Context) {
        val strings = PhoneInfo.getImeiArray(context)
        // firstSync is cleared only when PhoneInfo returns an IMEI array; a null result leaves the
        // flag unchanged.
        if (strings == null) return
        firstSync = false
    }

    // ── Public API ──

    fun sync(context: Context?) {
        performSync(context)
    }

    fun performSync(context: Context?, forceResync: Boolean = false) {
        if (context == null) return
        if (!LsfWrapper.isOnline(context)) {
            LogUtil.w("SyncAdapter", "user logout")
            return
        }
        if (forceResync) firstSync = false
        if (firstSync) initSync(context) else markSynced(context)
    }
}
