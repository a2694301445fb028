@file:JvmName("DiKt")

package com.syteza.sdk.lenovoone.di

import android.content.Context
import check.ServiceChecker
import service.ServiceConnector
import impl.EmptyServiceLocator
import impl.RemoteServiceLocator
import locator.ServiceLocator
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

// The Kodein dependency injection-related operation
val sdkKodein = Kodein {

    // Context and connector list are captured when this container is built, not looked up on each
    // injection.
    bind<Context>() with instance(ServiceLocator.getContext())
    bind<List<ServiceConnector>>() with instance(ServiceLocator.getServiceConnectionList())
    // Built once on first request; the supported check decides for the whole process whether a
    // remote or empty locator is used.
    bind<ServiceLocator>() with singleton {
        if (ServiceChecker.isSupported(instance())) {
            RemoteServiceLocator(instance(), instance())
        } else {
            EmptyServiceLocator()
        }
    }
}
