/*
 * Asks the external AI file service whether it lacks permissions and, if so, posts the permission
 * notification. checkPermissionOrBind checks at once when the cached binder is alive; otherwise it
 * binds, and onServiceConnected runs the check when the proxy arrives. It binds the same action
 * and package as AiFileServiceClient but keeps its own connection and proxy.
 */
package com.syteza.filemanager.aiFileService

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.lenovo.aifileservice.externalInterface.publicMediaSwitch.IAiFilePublicMediaSwitchInterface
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil

/**
 * 隐私权限检查
 */
object AiPermissionBinder {
    private var service: IAiFilePublicMediaSwitchInterface? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, _service: IBinder?) {
            service = IAiFilePublicMediaSwitchInterface.Stub.asInterface(_service)
            LogUtil.d("zhangsan", "connect: ${service == null}")
            // The check waits for this callback because bindService returns before any proxy
            // exists.
            checkPermission()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    private fun bindService(context: Context) {
        val intent = Intent("com.lenovo.aifileservice.PublicMediaSwitchService")
        intent.setPackage("com.lenovo.aifileservice") // 对应的数据交换组件包名
        try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Throwable) {
            LogUtil.e("PermissionManager", "bindService failed: $e")
        }
    }

    private fun checkPermission() {
        try {
            service?.let {
                // A remote call; if the binder has died or the call fails, control goes to the
                // catch below and the failure is only logged.
                val hasMissingPermission = it.isHavePermissionMissing
                if (hasMissingPermission) {
                    PermissionNotifier.showPermissionNotification(ContextUtil.getContext())
                }
            }
        } catch (e: Throwable) {
            LogUtil.d(
                "PermissionManager",
                "checkPermission failed: $e",
            )
        }

    }

    /**
     * 检查权限
     */
    @JvmStatic
    fun checkPermissionOrBind(context: Context) {
        LogUtil.d("zhangsan", "checkPermission")
        // A live cached binder is queried directly; a missing or dead one is rebound first.
        if (service != null && service!!.asBinder().isBinderAlive) {
            checkPermission()
        } else {
            bindService(context)
        }
    }


}
