/*
 * Binds to a transfer service through the component named in the bind intent and registers a
 * status callback when connected. The callback's flag updates the shared connected state and
 * notifies each listener, and a new listener receives the current state at once. settingsConfig is
 * set in onInit, so it must not be read before then. Transfers and remote reads go through the
 * service only while a reference is held.
 */
package app.filetransfer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.syteza.wifip2p.service.IFileOperation.Stub as TransferServiceStub
import wifip2p.callback.FileOperationCallback
import com.syteza.wifip2p.service.IFileOperation as ITransferService
import com.syteza.sdk.service.foundation.ZuiServiceAbs
import com.syteza.sdk.service.file.model.Remote
import com.syteza.sdk.service.file.task.TransferFileTask
import com.syteza.sdk.service.file.task.TransferTask
import java.util.concurrent.CopyOnWriteArraySet

class RemoteStatusConnector : ZuiServiceAbs() {

    interface ConnectionListener {
        fun onConnectionChanged(connected: Boolean)
    }

    /**
     * Written by the service callback and read by listener registration and fetchRemoteValue; it
     * stays false until flag 1 arrives.
     */
    private var connected = false
    private var remoteService: ITransferService? = null
    lateinit var settingsConfig: RemoteOpenChecker
        private set

    /**
     * A copy-on-write set, so duplicates are ignored and listeners can be removed while a
     * notification loop is running.
     */
    private val connectionListeners = CopyOnWriteArraySet<ConnectionListener>()

    private val remoteStatusCallback = object : FileOperationCallback.CallbackStub() {
        override fun onFinished(flag: Int) {
            // Flag 1 means connected and 0 means disconnected; any other flag leaves the state
            // unchanged, but listeners are still told the current value.
            when (flag) {
                1 -> connected = true
                0 -> connected = false
                else -> {
                }
            }
            connectionListeners.forEach { it.onConnectionChanged(connected) }
        }

        override fun onUpdate(flag: Int, extras: Bundle?) {
            // do nothing.
        }
    }

    override fun onConnect(service: IBinder) {
        remoteService = TransferServiceStub.asInterface(service)?.apply {
            registerCallback(remoteStatusCallback)
        }
    }

    override fun onDisconnect() {
        remoteService = null
    }

    override val bindIntent: Intent get() {
        return Intent().setComponent(
            ComponentName(
                "com.syteza.wifip2p",
                "com.syteza.wifip2p.RemoteStatusService"
            )
        )
    }

    override fun onInit(context: Context) {
        super.onInit(context)
        settingsConfig = RemoteOpenChecker(context.contentResolver)
    }

    fun addConnectionListener(connectionListener: ConnectionListener) {
        if (connectionListeners.contains(connectionListener)) {
            return
        }
        connectionListeners.add(connectionListener)
        connectionListener.onConnectionChanged(connected)
    }

    fun fetchRemoteValue(): Remote {
        // Returns defaults unless the service is bound and the link reported connected; if
        // remoteService is null, a null value is passed on.
        if (isBind && connected) {
            val value = remoteService?.getValue("remote")
            return Remote.fromBundle(if (connected) 1 else 0, value)
        }
        Log.w(
            "LinkSDK-File",
            "service bind: $isBind, link connection: $connected"
        )
        return Remote.default_()
    }

    fun removeConnectionListener(connectionListener: ConnectionListener) {
        if (connectionListeners.contains(connectionListener)) {
            connectionListeners.remove(connectionListener)
        }
    }

    /**
     * Only TransferFileTask tasks are sent; other task types are logged and ignored.
     */
    fun submitTransfer(transferTask: TransferTask) {
        if (transferTask is TransferFileTask) {
            sendTransfer(transferTask)
        } else {
            Log.e("LinkSDK-File", "unknown request ${transferTask.javaClass.simpleName}")
        }
    }

    private fun sendTransfer(payload: TransferFileTask) {
        // Does nothing when no service reference is held.
        remoteService?.sendFile(payload.uris, payload.toBundle())
    }

}
