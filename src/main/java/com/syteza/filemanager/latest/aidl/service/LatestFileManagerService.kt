/*
 * Bound service that hands out a binder whose one query, hasLatestFile, reports a stored boolean
 * flag, or false when it is unset. onBind returns the same binder instance each time.
 */
package com.syteza.filemanager.latest.aidl.service

import aidl.ILatestFileManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import java.util.concurrent.atomic.AtomicBoolean

class LatestFileManagerService : Service() {

    private val running = AtomicBoolean(false)

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onDestroy() {
        running.set(false)
        super.onDestroy()
    }

    private class ServiceBinder : ILatestFileManager.Stub() {
        /**
         * Calls readBoolean on every query rather than keeping a copy.
         */
        override fun hasLatestFile(): Boolean {
            return SettingTools.readBoolean("sp_key_latest_file_exist", false)
        }
    }

    private val binder = ServiceBinder()
}
