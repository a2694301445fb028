/*
 * Looks up the activity on every call instead of caching it, so each call needs the fragment to be
 * attached.
 */
package com.syteza.filemanager.privacySpace

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 返回宿主Activity的ViewModelStore,同一个宿主Activity的Fragment共享View Model
 */
internal class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        val owner = fragment.requireActivity()
        return owner.viewModelStore
    }
}
