package com.syteza.filemanager.search.config

import android.content.Context
import com.google.gson.Gson
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil

/**
 * The vector search configuration as the app applied it last (local) and as the server gives it
 * now (remote). The local one is kept apart from VectorConfigHelper's cache, so that a fresh fetch
 * can still be compared with the configuration that the stored vectors were made with.
 */
object VectorConfigureProvider {
    private const val TAG = "search VectorConfigureProvider"
    private const val PREF_NAME = "vector_configure_provider"
    private const val KEY_LOCAL_CONFIGURE = "key_local_configure"

    /**
     * Fetches the configuration from the server; null when the fetch failed.
     */
    fun getRemoteConfigure(): VectorConfigure? {
        val configure = VectorConfigHelper.fetchVectorConfig()
        // fetchVectorConfig marks a failed fetch as cached and gives the defaults back.
        return if (configure.cached) null else configure
    }

    /**
     * The configuration saved by the last saveLocalConfigure; null when none was saved.
     */
    fun getLocalConfigure(): VectorConfigure? {
        val json = ContextUtil.getContext()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOCAL_CONFIGURE, null) ?: return null
        return runCatching { Gson().fromJson(json, VectorConfigure::class.java) }
            .onFailure { LogUtil.e(TAG, "getLocalConfigure failed: ${it.message}") }
            .getOrNull()
    }

    fun saveLocalConfigure(configure: VectorConfigure) {
        ContextUtil.getContext()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LOCAL_CONFIGURE, Gson().toJson(configure))
            .apply()
    }

    /**
     * The configuration in use: the saved local one, else the one VectorConfigHelper loads.
     */
    fun getConfigure(): VectorConfigure = getLocalConfigure() ?: VectorConfigHelper.loadVectorConfig()

    /**
     * Loads the text and image model endpoints for the configuration in use.
     */
    fun applyConfigure() {
        val configure = getConfigure()
        LogUtil.d(TAG, "applyConfigure $configure")
        VectorConfigHelper.loadTextVectorRemoteInterface(configure)
        VectorConfigHelper.loadImageVectorRemoteInterface(configure)
    }
}
