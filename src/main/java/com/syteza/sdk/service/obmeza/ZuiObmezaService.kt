/*
 * Connects to a remote pay-gesture service and fans its one remote callback out to any number of
 * local listeners. The callback is registered while a service handle exists and the listener set
 * is non-empty, and unregistered once the set empties. checkRemoteCallback recomputes this after
 * each connect, add and remove. On disconnect the handle is dropped, and the next onConnect
 * registers again if listeners remain.
 */
package com.syteza.sdk.service.obmeza

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.syteza.cores.obmeza.IObmeZaPayCallback
import com.syteza.cores.obmeza.IObmeZaPayGesture
import com.syteza.sdk.service.foundation.ZuiServiceAbs
import java.util.concurrent.CopyOnWriteArraySet

internal class ZuiObmezaService : ZuiServiceAbs() {
    private var obmezaService: IObmeZaPayGesture? = null        // Server 句柄
    /**
     * The binder thread can iterate this set while other threads add or remove listeners, and
     * adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<ObmezaListener>() // 回调监听
    private var isRemoteCbRegister: Boolean = false             // 当前已远端注册监听

    override fun onConnect(service: IBinder) {
        this.obmezaService = IObmeZaPayGesture.Stub.asInterface(service)
        checkRemoteCallback()
    }

    override fun onDisconnect() {
        this.obmezaService = null
        this.isRemoteCbRegister = false
    }

    override val bindIntent: Intent
        get() {
            return Intent().setComponent(ComponentName(CORE_SERVICE_PKG_NAME, CORE_SERVICE_CLASS))
        }

    /**
     * A single stub instance is reused, so register and unregister refer to the same remote
     * callback object.
     */
    private val mObmeZaPayCallback = object : IObmeZaPayCallback.Stub() {
        override fun obmezaCallback() {
            listeners.forEach {
                it.onObmeza()
            }
        }
    }

    /**
     * 拍拍回调，发生时被回调
     */
    interface ObmezaListener {
        fun onObmeza()
    }

    /**
     * 添加拍拍监听
     */
    fun addListener(zuiGestureListener: ObmezaListener) {
        Log.i(TAG, "gesture addListener")
        this.listeners.add(zuiGestureListener)
        checkRemoteCallback()
    }

    /**
     * 移除拍拍监听
     */
    fun removeListener(zuiGestureListener: ObmezaListener) {
        Log.i(TAG, "remove addListener")
        this.listeners.remove(zuiGestureListener)
        checkRemoteCallback()
    }

    // 远端监听回调
    private fun checkRemoteCallback() {
        // With no handle nothing can be sent; registration is retried when onConnect calls this
        // again.
        if (obmezaService == null) {
            this.isRemoteCbRegister = false
            return
        }

        if (listeners.isEmpty()) { // 监听列表为空 -> 取消订阅
            try {
                obmezaService?.unregisterObmeZaSensorCallBack(mObmeZaPayCallback)
                isRemoteCbRegister = false
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        } else { // 监听列表不空 -> 订阅
            try {
                // This runs on every add, so the same stub is passed to the remote side each time
                // a listener joins.
                obmezaService?.registerObmeZaSensorCallBack(mObmeZaPayCallback)
                isRemoteCbRegister = true
            } catch (e: RemoteException) {
                Log.e(TAG, e.toString())
            }
        }
    }
}
