/*
 * Keeps a process-wide connection to the external AI file search service and warms it up.
 * ensureBound binds with the application context when no live proxy exists. onServiceConnected
 * stores the proxy and registers a death recipient. If AI search is enabled, it also asks the
 * service on an IO coroutine to preload its model and public data, once per process. When the
 * remote binder dies, the recipient clears the proxy and calls ensureBound again after two
 * seconds. service, bound and needPreload are written from binder callbacks, coroutines and
 * callers alike.
 */
package com.syteza.filemanager.aiFileService

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.mirror.model.RemoteModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AiSearchManager {

    /**
     * 进程级单例，服务端死亡时再次重连
     */
    var service : IAiFileSearchServiceInterface? = null
    /**
     * Result of the last bindService call; it is cleared on disconnect or binder death, and
     * unbindService does nothing while it is false.
     */
    private var bound = false
    /**
     * Set false only after preloadModelAndPublicData returns without throwing, so a failed preload
     * is tried again on the next connection.
     */
    private var needPreload = true

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, _service: IBinder) {
            service = IAiFileSearchServiceInterface.Stub.asInterface(_service)
            if (service != null) {
                // The death notification is what drives reconnection; a failure to link, such as
                // when the binder has already died, is ignored.
                runCatching { _service.linkToDeath(deathRecipient, 0) }
            }
            // The preload runs on an IO coroutine because onServiceConnected is called on the main
            // thread and the remote call may block.
            CoroutineScope(Dispatchers.IO).launch {
                if (RemoteModel.isSearchAiEnabled() && needPreload) {
                    runCatching {
                        service?.preloadModelAndPublicData()
                    }.apply {
                        exceptionOrNull()?.printStackTrace()
                    }.onSuccess {
                        needPreload = false
                    }.onFailure {
                        it.printStackTrace()
                        Log.e(
                            "AiSearchManager",
                            "onServiceConnected: preloadModelAndPublicData fail e:${it}"
                        )
                    }
                }
            }

        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            bound = false
        }
    }

    private fun bindService(context: Context) {
        val intent = Intent().apply {
            setClassName(
                "com.lenovo.aifileservice",
                "com.lenovo.aifileservice.externalInterface.search.AiFileSearchService"
            )
        }
        // bindService returns false when the service cannot be found or bound, and then no
        // connection callback follows.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)

    }

    fun ensureBound() {
        LogUtil.d("AiSearchManager", "bindAidlAndChangeState")
        // Binds with the application context so the connection is not tied to any Activity's
        // lifetime.
        val context = AppGlobals.getApplication() ?: run {
            Log.w("AiSearchManager", "bindAiFileService: context is null ")
            return
        }
        // Rebinds when the proxy is null or its binder has died.
        if (service == null || service?.asBinder()?.isBinderAlive == false) {
            bindService(context)
        }
    }

    fun unbindService() {
        if (!bound) return

        val context = AppGlobals.getApplication() ?: run {
            Log.w("AiSearchManager", "bindAiFileService: context is null ")
            return
        }
        runCatching { context.unbindService(serviceConnection) }.onFailure {
            it
                .printStackTrace()
            Log.w(
                "AiSearchManager",
                "unBindService: ${it.message}"
            )
        }
    }


    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            LogUtil.d("AiSearchManager", "binderDied")
            runCatching {
                bound = false
                service?.asBinder()?.unlinkToDeath(this, 0)
                service = null
                // 延迟重连（等待对端恢复）
                CoroutineScope(Dispatchers.IO).launch {
                    // The two-second wait gives the service process time to come back; ensureBound
                    // then finds service null and binds again.
                    delay(2000)
                    ensureBound()
                }
            }.onFailure {
                it.printStackTrace()
                Log.d("AiSearchManager", "binderDied: ${it.message}")
            }

        }
    }

}
