package com.syteza.filemanager.fileCategory

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Holds the [ActionBarOwner] whose action bar the grid fragments without an inline action bar
 * share (set through GridListFragment.register). The owner is forgotten when its lifecycle ends.
 */
object ActionBarProvider {
    private var owner: WeakReference<ActionBarOwner>? = null

    fun current(): ActionBarOwner? = owner?.get()

    fun set(actionBarOwner: ActionBarOwner) {
        owner = WeakReference(actionBarOwner)
        actionBarOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(lifecycleOwner: LifecycleOwner) {
                if (owner?.get() === actionBarOwner) {
                    owner = null
                }
            }
        })
    }
}
