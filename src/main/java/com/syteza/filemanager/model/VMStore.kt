package com.syteza.filemanager.model

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * A view model store shared by the owners that ask for one scope name (see shareViewModel). The
 * owners register themselves; when the last of them is destroyed, other than for a configuration
 * change, the view models are cleared and the scope is dropped from vMStores.
 */
class VMStore : ViewModelStoreOwner {

    private val owners = mutableSetOf<LifecycleOwner>()

    private var store: ViewModelStore? = null

    override val viewModelStore: ViewModelStore
        get() = store ?: ViewModelStore().also { store = it }

    fun register(host: Any) {
        if (host !is LifecycleOwner || !owners.add(host)) {
            return
        }
        host.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_DESTROY) {
                    return
                }
                source.lifecycle.removeObserver(this)
                owners.remove(source)
                if (owners.isEmpty() && !isChangingConfigurations(source)) {
                    store?.clear()
                    store = null
                    vMStores.entries.removeAll { it.value === this@VMStore }
                }
            }
        })
    }

    private fun isChangingConfigurations(owner: LifecycleOwner): Boolean = when (owner) {
        is FragmentActivity -> owner.isChangingConfigurations
        is Fragment -> owner.activity?.isChangingConfigurations == true
        else -> false
    }
}
