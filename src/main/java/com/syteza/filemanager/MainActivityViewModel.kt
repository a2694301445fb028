package com.syteza.filemanager

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.syteza.filemanager.utils.AppLogger
import devicelink.DeviceLinkConfig
import locator.ServiceLocator
import transfer.TransferService

class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private val connectionHelper: DeviceLinkConfig = DeviceLinkConfig.get(application)
    private var onConnectionChanged: ((Boolean) -> Unit)? = null
    private val deviceManager: TransferService? = ServiceLocator.registry().resolve(TransferService::class.java)
    private val connectionListener = object : TransferService.ConnectionListener {
        override fun onStateChanged(connected: Boolean) {
            // state 1 means the device is connected
            val nowConnected = deviceManager?.getDeviceItem()?.state == 1
            AppLogger.info("MainActivityViewModel", "DeviceLink connected: $nowConnected")
            if (!isConnected() && nowConnected) {
                onConnectionChanged?.invoke(true)
            } else {
                onConnectionChanged?.invoke(false)
            }
        }
    }

    private fun isConnected(): Boolean {
        return connectionHelper.isDialogConfirmed()
    }

    override fun onCleared() {
        deviceManager?.removeListener(connectionListener)
    }
}
