/*
 * Keeps the SDK module services: each is initialised with the context on construction and stored
 * under its runtime class. service() matches that exact class only, so a supertype finds nothing.
 * A miss logs a warning and returns null, and a hit whose isBind is false is initialised again
 * first.
 */
package com.syteza.sdk.lenovoone.manager.impl

import android.content.Context
import android.util.Log
import com.syteza.sdk.lenovoone.TAG
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import com.syteza.sdk.service.foundation.ZuiService

internal class LenovoOneManagerImpl(private val ctx: Context, services: List<ZuiService>) :
    LenovoOneManager {

    private val serviceMap: MutableMap<Class<out ZuiService>, ZuiService> = mutableMapOf()

    init {
        Log.i(TAG, "LenovoOneManagerImpl initialized")

        services.forEach { service ->

            val serviceClazz = service.javaClass

            service.onInit(ctx)

            // A later service of the same class replaces the earlier one.
            serviceMap[serviceClazz] = service

        }
    }

    override fun <T : ZuiService> service(clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        val ret = serviceMap[clazz] as? T

        if (ret == null) {
            Log.w(TAG, "service ${clazz.name} not installed")
        } else {
            if (!ret.isBind) {
                Log.i(TAG, "init ${clazz.name} again")
                ret.onInit(ctx)
            }
        }

        return ret
    }

}
