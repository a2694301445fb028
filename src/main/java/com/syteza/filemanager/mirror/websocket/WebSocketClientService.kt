/*
 * Runs the mirror WebSocket feature as a started Android service, with static entry points that
 * switch it on and off. enableSuperFileFunction starts background index tasks and checks login and
 * device verification. It then either starts the service, whose onStart initialises
 * WebSocketManager, or calls init directly when the service is already running. While the service
 * lives, a MediaStore observer passes each change under the external files URI to
 * FileIndexDBManager. disableSuperFileFunction stops the service, releases the manager and sync
 * executors, and stops keep-alive only when nothing else needs it.
 */
package com.syteza.filemanager.mirror.websocket

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.IBinder
import android.provider.MediaStore
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.DelegateHolder
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import app.mirror.sync.FileIndexSyncAdapter
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import dalsadex.WebSocketManager
import push.MirrorPushHelper

class WebSocketClientService : Service() {
    /**
     * Kept so onDestroy can unregister the same instance; null before onCreate and after
     * onDestroy.
     */
    private var observer: ContentObserver? = null

    private fun registerObserver() {
        if (observer == null) {
            // A null handler means callbacks arrive on a binder thread rather than the main
            // thread. The observer is created and registered once per service instance. onDestroy
            // unregisters it.
            observer = object : ContentObserver(null) {
                // This overload passes the platform's change flags through, while the two-argument
                // overload below always reports 0 to onMediaChanged.
                override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
                    LogUtil.d(TAG, "1onChange uri $uri flags $flags")
                    FileIndexDBManager.getInstance(this@WebSocketClientService).onMediaChanged(uri,flags)
                }

                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    LogUtil.d(TAG, "2onChange uri $uri")
                    FileIndexDBManager.getInstance(this@WebSocketClientService).onMediaChanged(uri,0)
                }
            }
            // Passing true for notifyForDescendants means changes to individual item URIs below
            // the external files collection also reach onChange.
            contentResolver.registerContentObserver(
                MediaStore.Files.getContentUri("external"), true, observer!!)
        }
    }

    /**
     * Binding is not offered; the service is driven only through startService and stopService from
     * the companion functions.
     */
    override fun onBind(intent: Intent): IBinder? {
        LogUtil.i(TAG, "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.i(TAG, "onCreate")
        registerObserver()
    }

    override fun onDestroy() {
        LogUtil.d(TAG, "WebSocketClientService onDestroy", true)
        observer?.let { contentResolver.unregisterContentObserver(it) }
        observer = null
        super.onDestroy()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        // Runs on every start command, so each startService call made by enableSuperFileFunction
        // triggers init again.
        WebSocketManager.getInstance() .init()
        LogUtil.d(TAG, "WebSocketClientService onStart", true)
    }

    companion object {
        private const val TAG = "mirror WebSocketClientService"

        @Synchronized
        fun enableSuperFileFunction() {
            // Every public companion entry point returns at once while AppGlobals.initialFlag is
            // set.
            if(AppGlobals.initialFlag){
                return
            }
            // Background tasks start before the login and verification checks, so they run even
            // when the function returns without starting the service.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).startBackgroundTasks()
            val deviceVerifyResult = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
            val isUserLogin = LsfWrapper.isLoggedIn()
            LogUtil.d(
                TAG,
                "enableSuperFileFunction isUserLogin:$isUserLogin deviceVerifyResult:$deviceVerifyResult needVerify:${deviceVerifyResult?.needVerify}",
                true
            )
            // A missing verification record is treated the same as needVerify being true, and the
            // service is not started.
            if (!isUserLogin || deviceVerifyResult == null || deviceVerifyResult.needVerify) {
                return
            }
            // Both branches end in WebSocketManager.init: a newly started service calls it from
            // onStart, and an already running one gets it called here.
            if (!isServiceRunning(ContextUtil.getContext(),WebSocketClientService::class.java.canonicalName!!)) {
                ContextUtil.getContext().startService(
                    Intent(
                        ContextUtil.getContext(), WebSocketClientService::class.java
                    )
                )
            } else {
                WebSocketManager.getInstance().init()
            }
        }
        @Synchronized
        fun canStartService(): Boolean {
            if(AppGlobals.initialFlag){
                return false
            }
            // Returns false only when both conditions hold: the manager is connected or
            // initialising, and the service is in the running list. For example, a connected
            // manager with a stopped service gives true.
            if ((WebSocketManager.getInstance().isConnected() || WebSocketManager.getInstance()
                    .isInitializing())
                && isServiceRunning(ContextUtil.getContext(),WebSocketClientService::class.java.canonicalName!!)
            ) return false
            return true
        }

        fun disableSuperFileFunction() {
            if(AppGlobals.initialFlag){
                return
            }
            // The service is stopped first, then the manager is released and both sync executors
            // are shut down.
            ContextUtil.getContext().stopService(
            Intent(
                ContextUtil.getContext(),
                WebSocketClientService::class.java
            ))
            WebSocketManager.getInstance().release()

            FileIndexSyncAdapter.shutdownExecutor()
            TaskSyncAdapter.shutdown()


            val ongoingTaskCount:Int = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskCount
            val push = MirrorPushHelper.hasToken()
            // A null delegate counts as not running.
            val isFaceClusterTaskRunning = DelegateHolder.delegate?.isEnabled ?: false
            LogUtil.d(TAG,"disableSuperFileFunction ongoingTaskCount:${ongoingTaskCount} push:${push} OCRIsRunning:${AppGlobals.isKeepAlive()} isFaceClusterTaskRunning:${isFaceClusterTaskRunning}",true)
            // Keep-alive stops only when all three are idle: zero ongoing tasks, the keep-alive
            // flag off, and the face-cluster delegate not enabled. A single pending task keeps it
            // alive.
            if(ongoingTaskCount < 1 &&  !AppGlobals.isKeepAlive() && !isFaceClusterTaskRunning){
                BgKeepAliveUtil.stopKeepAliveService(ContextUtil.getContext())
            }
            // Background tasks stop last, after the task count above has been read.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).stopBackgroundTasks()
        }


        /**
         * 判断服务是否处于开启状态
         */
        private fun isServiceRunning(context: Context, serviceName: String): Boolean {
            if(AppGlobals.initialFlag){
                return false
            }
            var isRunning = false
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val serviceList: List<ActivityManager.RunningServiceInfo> =
                activityManager.getRunningServices(1000)
            if (serviceList.size <= 0) {
                return false
            }
            for (i in serviceList.indices) {
                // Compares against the class name, which equals the canonical name passed in for
                // this top-level class.
                if (serviceName == serviceList[i].service.className) {
                    isRunning = true
                    break
                }
            }
            return isRunning
        }
    }
}
