/*
 * Keeps main-screen device-link state by pairing the saved first-use confirmation from
 * DeviceLinkConfig with the remote status service. A listener turns each remote connection change
 * into a boolean for the onConnectionChanged callback. The listener is removed when the view model
 * is cleared.
 */
package com.syteza.filemanager

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.syteza.filemanager.utils.AppLogger
import app.config.DeviceLinkConfig
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import app.filetransfer.RemoteStatusConnector

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private val connectionHelper: DeviceLinkConfig = DeviceLinkConfig.getInstance(application)
    /**
     * Null by default, so change events are dropped until a callback is assigned.
     */
    private var onConnectionChanged: ((Boolean) -> Unit)? = null
    /**
     * May be null when the service is unavailable, so every use is null-safe.
     */
    private val deviceManager: RemoteStatusConnector? = LenovoOneManager.instance().service(RemoteStatusConnector::class.java)
    private val connectionListener = object : RemoteStatusConnector.ConnectionListener {
        // Ignores the passed flag and reads the current remote value instead.
        override fun onConnectionChanged(connected: Boolean) {
            // state 1 means the device is connected
            val nowConnected = deviceManager?.fetchRemoteValue()?.connection == 1
            AppLogger.info("MainActivityViewModel", "DeviceLink connected: $nowConnected")
            // True only when the prompt is unconfirmed and the state is 1; for example, if the
            // prompt is confirmed and the device is connected, the callback still gets false.
            if (!isConnected() && nowConnected) {
                onConnectionChanged?.invoke(true)
            } else {
                onConnectionChanged?.invoke(false)
            }
        }
    }

    /**
     * Answers from the stored first-use confirmation, not from the live link.
     */
    private fun isConnected(): Boolean {
        return connectionHelper.isDialogConfirmed()
    }

    /**
     * The user confirmed the first-use prompt of opening files on the PC.
     */
    fun onFirstUseDialogConfirm() {
        connectionHelper.setDialogConfirmed()
    }

    /**
     * Detaches the listener so the service holds no reference after the view model is gone.
     */
    override fun onCleared() {
        deviceManager?.removeConnectionListener(connectionListener)
    }
}
