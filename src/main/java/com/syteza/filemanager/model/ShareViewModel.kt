/*
 * Shares ViewModels across lifecycle owners by keeping one VMStore per scope name in a global map.
 * Both entry points look up or create the store for the name and register the caller with it. They
 * then resolve the ViewModel from that store, lazily through ViewModelLazy or eagerly through
 * Koin.
 */
package com.syteza.filemanager.model

import android.content.ComponentCallbacks

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import kotlin.reflect.KClass

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Owners other than Fragment or FragmentActivity get a RuntimeException, but only after the store
 * has been created and the owner registered.
 */
inline fun <reified VM : ViewModel> LifecycleOwner.shareViewModel(
    scopeName: String,
    factory: ViewModelProvider.Factory? = null
): Lazy<VM> {
    val store: VMStore
    if (vMStores.keys.contains(scopeName)) {
        store = vMStores[scopeName]!!
    } else {
        store = VMStore()
        vMStores[scopeName] = store
    }
    store.register(this)

    // Both lambdas run only when the lazy value is first read, and the factory falls back to the
    // owner's default.
    return when (this) {
        is Fragment ->
            ViewModelLazy(
                VM::class,
                { store.viewModelStore },
                { factory ?: defaultViewModelProviderFactory }
            )
        is FragmentActivity ->
            ViewModelLazy(
                VM::class,
                { store.viewModelStore },
                { factory ?: defaultViewModelProviderFactory }
            )
        else ->
            throw RuntimeException(
                "Cannot support this lifecycleOwner",
                Throwable("Cannot support this lifecycleOwner")
            )

    }
}


inline fun <reified T : ViewModel> ViewModelStoreOwner.getShareViewModel(
    scopeName: String,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null
) = getShareViewModel(
    scopeName,
    T::class,
    qualifier,
    parameters
)

fun <T : ViewModel> ViewModelStoreOwner.getShareViewModel(
    scopeName: String,
    clazz: KClass<T>,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null
): T {
    val store: VMStore
    if (vMStores.keys.contains(scopeName)) {
        store = vMStores[scopeName]!!
    } else {
        store = VMStore()
        vMStores[scopeName] = store
    }
    store.register(this)
    // Koin resolves against the shared store rather than this owner's own store.
    return getKoin().getViewModel(store, clazz, qualifier, parameters)
}

// View model stores shared between owners, keyed by scope name
val vMStores = hashMapOf<String, VMStore>()

/**
 * Owners that are not ComponentCallbacks fail this cast with ClassCastException.
 */
private fun ViewModelStoreOwner.getKoin(): Koin {
    return (this as ComponentCallbacks).getKoin()
}
