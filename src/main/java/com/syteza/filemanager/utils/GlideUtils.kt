package com.syteza.filemanager.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide request managers that also load the app's own models: app icons of APK files and of
 * installed packages.
 */
object GlideUtils {

    @Volatile
    private var loadersRegistered = false

    /**
     * The request manager of [context]; the first call adds the app-icon loader to Glide's
     * registry.
     */
    @JvmStatic
    fun withContext(context: Context): RequestManager {
        registerLoaders(context)
        return Glide.with(context)
    }

    /**
     * The request manager tied to the lifecycle of [context], for lists that clear and reload
     * their rows.
     */
    @JvmStatic
    fun getTrackedRequestManager(context: Context): RequestManager = withContext(context)

    private fun registerLoaders(context: Context) {
        if (loadersRegistered) return
        synchronized(this) {
            if (loadersRegistered) return
            val appContext = context.applicationContext
            Glide.get(appContext).registry.prepend(
                AppIconModel::class.java,
                Drawable::class.java,
                AppIconLoaderFactory(appContext)
            )
            loadersRegistered = true
        }
    }
}
