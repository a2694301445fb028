package com.syteza.filemanager.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.pathBrowser.PathBrowserType
import java.io.File

/**
 * Watches for the removal of the storage that a path browser shows (an SD card or an OTG drive)
 * while its owner lives, and then calls the listener. The receiver is dropped when the owner is
 * destroyed.
 */
class StorageRemovedManager(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val type: PathBrowserType
) {
    private val appContext = context.applicationContext
    private var listener: (() -> Unit)? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mountPath = intent.data?.path ?: return
            LogUtil.d("StorageRemovedManager", "${intent.action} $mountPath, browsing ${type.rootPath}")
            if (isUnder(type.rootPath, mountPath)) {
                listener?.invoke()
            }
        }
    }

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_MEDIA_EJECT)
            addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            addAction(Intent.ACTION_MEDIA_REMOVED)
            addAction(Intent.ACTION_MEDIA_BAD_REMOVAL)
            addDataScheme("file")
        }
        appContext.registerReceiver(receiver, filter)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    listener = null
                    appContext.unregisterReceiver(receiver)
                }
            }
        })
    }

    fun setOnStorageRemovedListener(listener: () -> Unit) {
        this.listener = listener
    }

    private fun isUnder(path: String, mountPath: String): Boolean {
        if (path.isEmpty()) return false
        val target = File(path).absolutePath
        val mount = File(mountPath).absolutePath
        return target == mount || target.startsWith(mount + File.separator)
    }
}
