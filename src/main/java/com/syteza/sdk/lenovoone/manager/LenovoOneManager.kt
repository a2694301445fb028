package com.syteza.sdk.lenovoone.manager

import android.content.Context
import com.syteza.sdk.lenovoone.di.sdkKodein
import com.syteza.sdk.service.file.ZuiTransferService
import com.syteza.sdk.service.foundation.ZuiService
import com.syteza.sdk.service.obmeza.ZuiObmezaService
import org.kodein.di.generic.instance
import java.lang.ref.WeakReference

interface LenovoOneManager {

    companion object {
        /**
         * Only the application context is held, weakly, so no Activity is retained.
         */
        private lateinit var weakCtx: WeakReference<Context>

        private lateinit var services: List<ZuiService>

        /**
         * Throws if init was not called or the context was collected.
         */
        val context: Context
            get() = weakCtx.get()!!

        val serviceList: List<ZuiService>
            get() = services

        /**
         * Initializes the SDK and its module services.
         */
        @JvmStatic
        fun init(context: Context) {

            weakCtx = WeakReference(context.applicationContext)

            // Module services registered with the manager; each is initialised in the manager
            // implementation.
            services = listOf(
                ZuiObmezaService(), ZuiTransferService()
            )

            // Resolves the manager now so services run onInit during init rather than on first
            // use.
            instance() //use this to initialize
        }

        /**
         * get manager to manipulate module service
         */
        @JvmStatic
        fun instance(): LenovoOneManager {
            // The concrete manager is whatever sdkKodein binds.
            val lenovoOneManager: LenovoOneManager by sdkKodein.instance()
            return lenovoOneManager
        }
    }

    /**
     * get module service, as ZuiService, not guarantee as the real implementation
     */
    fun <T : ZuiService> service(clazz: Class<T>): T?

}
