/*
 * Binds to a remote gesture service and keeps one callback registered with it while at least one
 * listener exists. Adding a listener, removing one and each new connection all run
 * updateRegistration. It registers the shared callback when the set is non-empty and unregisters
 * it when the set is empty. Each onPaySuccess event from the service is passed to every current
 * listener as onGestureDetected. On disconnect the service reference is dropped, so listeners
 * added in the meantime are registered on the next connect.
 */
package app.gesture

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import obmeza.GestureCallback
import obmeza.GestureService
import com.syteza.sdk.service.foundation.ZuiServiceAbs
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Client for the system gesture service; its callback stays registered while listeners exist.
 */
class GestureServiceClient : ZuiServiceAbs() {

    private var gestureService: GestureService? = null
    /**
     * The copy-on-write set ignores duplicate listeners and lets the callback iterate while other
     * threads add or remove entries.
     */
    private val listeners = CopyOnWriteArraySet<GestureListener>()
    private var listening = false

    interface GestureListener {
        fun onGestureDetected()
    }

    fun addListener(zuiGestureListener: GestureListener) {
        Log.i("HostSdk-obmeza", "gesture addListener")
        listeners.add(zuiGestureListener)
        updateRegistration()
    }

    fun removeListener(zuiGestureListener: GestureListener) {
        Log.i("HostSdk-obmeza", "remove addListener")
        listeners.remove(zuiGestureListener)
        updateRegistration()
    }

    private fun updateRegistration() {
        // With no bound service there is nothing to register with; onConnect calls this again
        // once a binder arrives.
        if (gestureService == null) {
            listening = false
            return
        }

        if (listeners.isEmpty()) {
            try {
                gestureService?.unregisterCallback(gestureCallback)
                listening = false
            } catch (e: RemoteException) {
                Log.e("HostSdk-obmeza", e.toString())
            }
        } else {
            // Registering is repeated on every add while the set is non-empty; a RemoteException
            // is only logged and leaves the listening flag as it was.
            try {
                gestureService?.registerCallback(gestureCallback)
                listening = true
            } catch (e: RemoteException) {
                Log.e("HostSdk-obmeza", e.toString())
            }
        }
    }

    override fun onConnect(service: IBinder) {
        // asInterface wraps the raw binder in a proxy for the service interface.
        gestureService = GestureService.GestureServiceStub.asInterface(service)
        updateRegistration()
    }

    override fun onDisconnect() {
        gestureService = null
        listening = false
    }

    override val bindIntent: Intent get() {
        return Intent().setComponent(
            ComponentName(
                "com.syteza.cores",
                "com.syteza.cores.wus.service.PayGestureService"
            )
        )
    }

    private val gestureCallback = object : GestureCallback.GestureCallbackStub() {
        override fun onPaySuccess() {
            // Iterates over a snapshot, so a listener removed during delivery may still receive
            // this event.
            listeners.forEach { callback -> callback.onGestureDetected() }
        }
    }
}
