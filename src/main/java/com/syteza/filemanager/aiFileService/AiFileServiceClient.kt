/*
 * Turns the external AI file service's public-media vector feature on or off through a bound AIDL
 * interface. If the cached binder is alive, bindAndChangeState applies the state at once.
 * Otherwise it stores the state in pendingState, keeps a weak reference to the caller's context
 * and binds, and onServiceConnected applies the stored state once the proxy arrives. unbindService
 * goes through the same weakly held context, so it only unbinds while that context is still
 * reachable.
 */
package com.syteza.filemanager.aiFileService

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.lang.ref.WeakReference

object AiFileServiceClient {

    /**
     * Held weakly so this singleton does not keep an Activity or other context alive; it is set
     * when a bind starts and cleared after unbinding.
     */
    private var contextRef: WeakReference<Context>? = null

    private var service: IAiFilePublicMediaSwitchInterface? = null


    /**
     * Last state requested while no live binder existed; it is applied again each time
     * onServiceConnected fires, including after a reconnect.
     */
    private var pendingState: Boolean = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, _service: IBinder?) {
            // asInterface yields null for a null binder, and in that case changeSwitchState does
            // nothing.
            service = IAiFilePublicMediaSwitchInterface.Stub.asInterface(_service)
            LogUtil.d(
                "AiSwitchManager",
                "connect: ${service != null}",
            )
            changeSwitchState(pendingState)
        }


        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            LogUtil.d(
                "AiSwitchManager",
                "disconnect:",
            )
        }
    }

    private fun bindService(context: Context) {
        try {
            LogUtil.d("AiSwitchManager", "bindService: IAiFilePublicMediaSwitchInterface")
            val intent = Intent("com.lenovo.aifileservice.PublicMediaSwitchService")
            intent.setPackage("com.lenovo.aifileservice") // 对应的数据交换组件包名
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.w("AiSwitchManager", "bindService: ${e.message}")
        }

    }

    /**
     * 切换状态
     *
     * @param state true:开启，false:关闭
     */
    private fun changeSwitchState(state: Boolean) {
        try {
            service?.let {
                LogUtil.d(
                    "AiSwitchManager",
                    "changeSwitchState: $state",
                )
                if (state) {
                    // When enabling, missing permissions only trigger a notification; the feature
                    // is still switched on right after.
                    if (it.isHavePermissionMissing) {
                        PermissionNotifier.showPermissionNotification(ContextUtil.getContext())
                    }
                    it.turnOnPublicMediaVector()
                } else {
                    it.turnOffPublicMediaVector()
                }
            }

        } catch (e: Throwable) {
            e.printStackTrace()
            Log.w("AiSwitchManager", "changeSwitchState: ${e.message}")
        }
    }


    /**
     * 绑定服务并改变开关状态
     */
    fun bindAndChangeState(context: Context, state: Boolean) {
        LogUtil.d("AiSwitchManager", "bindAidlAndChangeState")
        // The cached proxy is reused only while its binder is alive; a dead one leads to a fresh
        // bind with the state deferred.
        if (service != null && service!!.asBinder().isBinderAlive) {
            changeSwitchState(state)
        } else {
            pendingState = state
            // Stored before binding, because bindService receives its context back through
            // getContext3.
            contextRef = WeakReference(context)
            bindService(getContext3()!!)
        }
    }

    fun getContext3(): Context? {
        return contextRef?.get()
    }

    fun unbindService() {
        runCatching {
            val context = getContext3()
            if (context != null) {
                LogUtil.d("AiSwitchManager", "unBindService: IAiFilePublicMediaSwitchInterface")
                // contextRef is cleared only after unbinding succeeds, so a failed unbind leaves
                // the context in place for another attempt.
                context.unbindService(serviceConnection)
                contextRef = null
            }

        }.apply {
            exceptionOrNull()?.printStackTrace()
        }.onFailure {
            Log.w("AiSwitchManager", "unBindService: ${it.message}")
        }

    }

}
