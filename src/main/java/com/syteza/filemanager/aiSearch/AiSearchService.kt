/*
 * Hosts AiSearchBinder as a bound service and returns one shared binder instance to every client.
 * onCreate binds AiSearchManager and onDestroy unbinds it. Start requests return START_NOT_STICKY,
 * so the system does not recreate the service after killing it.
 */
package com.syteza.filemanager.aiSearch

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.syteza.filemanager.aiFileService.AiSearchManager

class AiSearchService : Service() {
    private val tag = "AiSearchService"
    private val binder = AiSearchBinder()
    override fun onBind(intent: Intent): IBinder {
        return binder
    }
    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    override fun onCreate() {
        super.onCreate()
        AiSearchManager.ensureBound()
    }

    override fun onDestroy() {
        super.onDestroy()
        AiSearchManager.unbindService()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

}
