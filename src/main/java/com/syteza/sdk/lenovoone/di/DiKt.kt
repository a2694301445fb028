/*
 * Builds the SDK's Kodein container from the context and service list held on LenovoOneManager.
 * LenovoOneManager itself resolves to one lazily created instance, which is the real
 * implementation or the mock depending on a feature check.
 */
@file:JvmName("DiKt")

package com.syteza.sdk.lenovoone.di

import android.content.Context
import com.syteza.sdk.lenovoone.util.isFeatureExist
import com.syteza.sdk.service.foundation.ZuiService
import com.syteza.sdk.lenovoone.manager.impl.LenovoOneManagerMock
import com.syteza.sdk.lenovoone.manager.impl.LenovoOneManagerImpl
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

// The Kodein dependency injection-related operation
val sdkKodein = Kodein {

    // These values are captured once, when sdkKodein is initialized, so LenovoOneManager.context
    // and serviceList must be set before that.
    bind<Context>() with instance(LenovoOneManager.context)
    bind<List<ZuiService>>() with instance(LenovoOneManager.serviceList)
    bind<LenovoOneManager>() with singleton {
        if (isFeatureExist(instance())) {
            LenovoOneManagerImpl(instance(), instance())
        } else {
            LenovoOneManagerMock()
        }
    }
}
