/*
 * Bound Android service whose onBind returns the one AidlStub instance stored in its binder field.
 */
package com.syteza.filemanager.externalInterface

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AICommonService : Service() {
    private val binder = AidlStub()

    companion object {
        const val TAG = "AICommonService"
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }
}
