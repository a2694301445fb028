/*
 * Gives subclasses a shared binding lifecycle. onInit stores the context and at once tries to bind
 * the component named by bindIntent. The connection callback then records the state and forwards
 * the binder to the subclass through onConnect or onDisconnect. Subclasses supply only bindIntent
 * and those two hooks.
 */
package com.syteza.sdk.service.foundation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import app.intent.IntentResolver

abstract class ZuiServiceAbs : ZuiService {
    // 是否绑定了服务
    private var isServiceConnect: Boolean = false

    // 服务连接状态回调的封装
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.i(TAG, "service($name) connected")

            try {
                // The flag is set before onConnect runs, so isBind is already true even if the
                // subclass throws RemoteException, which is only logged.
                isServiceConnect = true
                onConnect(service)
            } catch (e: RemoteException) {
                Log.e(TAG, "on connect error: $e")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.i(TAG, "service($name) disconnected")

            isServiceConnect = false
            onDisconnect()
        }
    }

    // 初始化所需的 Context
    private lateinit var ctx: Context

    override fun onInit(context: Context) {
        Log.i(TAG, "init service ${this::class.java.simpleName}")

        this.ctx = context

        bind()
    }

    /**
     * onInit must run first, because ctx is lateinit and reading it earlier throws.
     */
    override fun exists(): Boolean {
        return IntentResolver.isTargetExist(bindIntent, ctx)
    }

    override val context: Context
        get() {
            return ctx
        }

    // 绑定服务
    private fun bind() {
        val intent = bindIntent
        // When no component resolves, binding is skipped, so isBind stays false and onConnect
        // never runs.
        if (!IntentResolver.isTargetExist(intent, ctx)) {
            Log.i(TAG, "component not exists: ${intent.component}")
            return
        }

        try {
            // BIND_AUTO_CREATE starts the service if needed; the outcome arrives later through
            // serviceConnection.
            ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            Log.i(TAG, "start binding ${intent.component}")
        } catch (e: Exception) {
            Log.e(TAG, "bind service(${intent.component}) error: $e")
        }
    }

    // 解绑服务
    private fun unbind() {
        ctx.unbindService(serviceConnection)
        this.isServiceConnect = false
    }

    override val isBind: Boolean
        get() {
            return isServiceConnect
        }
}
