/*
 * Binds to the file-transfer app's service by explicit component. When connected, it wraps the
 * binder and registers a callback. The callback tracks whether the peer device is connected and
 * pushes every change to registered listeners. onInit must run before getConfig, because the
 * settings object is created there. File tasks are forwarded over the binder. getRemote asks the
 * service for peer details only while both the binding and the peer connection are up.
 */
package com.syteza.sdk.service.file

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.syteza.sdk.service.file.model.Remote
import com.syteza.sdk.service.file.task.TransferFileTask
import com.syteza.sdk.service.file.task.TransferTask
import com.syteza.sdk.service.file.x.transferService
import com.syteza.sdk.service.foundation.ZuiServiceAbs
import com.syteza.wifip2p.IFileOperationCallback
import com.syteza.wifip2p.service.IFileOperation

import java.util.concurrent.CopyOnWriteArraySet

class ZuiTransferService : ZuiServiceAbs() {

    /**
     * Written from binder callbacks and onDisconnect, and read by getRemote and by newly added
     * listeners.
     */
    private var isLenovoOneConnect = false

    private lateinit var settingsConfig: SettingsConfig

    private var transferService: IFileOperation? = null

    /**
     * A copy-on-write set lets callbacks iterate over it while other threads add or remove
     * listeners, and it ignores duplicates.
     */
    private val connectionListenerSet: MutableSet<ConnectionListener> = CopyOnWriteArraySet<ConnectionListener>()

    private val mLenovoOneOperationCb = object : IFileOperationCallback.Stub() {
        override fun onConnectionStateChange(connectionState: Int) {
            // 0 means disconnected and 1 means connected. Any other code keeps the previous state,
            // but listeners are still told the current value.
            when (connectionState) {
                0    -> isLenovoOneConnect = false
                1    -> isLenovoOneConnect = true
                else -> {
                    // Do nothing.
                }
            }
            connectionListenerSet.forEach {
                it.onConnectionChange(isLenovoOneConnect)
            }
        }

        override fun onSendFileStatus(fileStatus: Int, bundle: Bundle?) {
        }
    }


    override fun onInit(context: Context) {
        super.onInit(context)
        val contentResolver = context.contentResolver
        settingsConfig = SettingsConfig(contentResolver)
    }

    override val bindIntent: Intent get() {
        return Intent().setComponent(
            ComponentName(
                FILE_TRANSFER_PACKAGE_NAME,
                FILE_TRANSFER_SERVICE_CLASS
            )
        )
    }

    @Throws(RemoteException::class)
    override fun onConnect(service: IBinder) {
        // The callback is registered straight away so that connection changes reported after
        // binding reach the listeners.
        transferService = service.transferService()
        transferService?.registerCallback(mLenovoOneOperationCb)
    }

    override fun onDisconnect() {
        transferService = null
        // Listeners hear about a lost binding only if the peer was connected, so they never get a
        // repeated false.
        if (isLenovoOneConnect) {
            isLenovoOneConnect = false
            connectionListenerSet.forEach {
                it.onConnectionChange(false)
            }
        }
    }

    fun submit(transferTask: TransferTask) {
        if (transferTask is TransferFileTask) {
            // Inside this branch, the smart cast selects the private TransferFileTask overload
            // rather than recursing into this method.
            submit(transferTask)
        } else {
            Log.e(TAG, "unknown request ${transferTask::class.java.simpleName}")
        }
    }

    private fun submit(task: TransferFileTask) {
        val uri = task.uris
        // If the binder is not connected, the task is dropped without an error.
        transferService?.sendFile(uri, task.toBundle())
    }

    fun getRemote(): Remote {
        return if (isBind && isLenovoOneConnect) {
            Remote.fromBundle(
                connection = if (isLenovoOneConnect) 1 else 0,
                bundle = transferService?.getValue("remote")
            )
        } else {
            Log.w(
                TAG,
                "service bind: $isBind, lenovo one connection: $isLenovoOneConnect"
            )
            // Used whenever the binding or the peer connection is missing.
            Remote.default_()
        }
    }

    fun getConfig(): SettingsConfig {
        // Throws if onInit has not yet run, because the property is lateinit.
        return settingsConfig
    }

    fun addConnectionListener(connectionListener: ConnectionListener) {
        if (!connectionListenerSet.contains(connectionListener)) {
            connectionListenerSet.add(connectionListener)
            // A new listener receives the current state immediately, so it does not wait for the
            // next change.
            connectionListener.onConnectionChange(isLenovoOneConnect)
        }
    }

    fun removeConnectionListener(connectionListener: ConnectionListener) {
        if (connectionListenerSet.contains(connectionListener)) {
            // Removing a listener that was never added is a no-op.
            connectionListenerSet.remove(connectionListener)
        }
    }

    interface ConnectionListener {
        fun onConnectionChange(isConnect: Boolean)
    }
}
