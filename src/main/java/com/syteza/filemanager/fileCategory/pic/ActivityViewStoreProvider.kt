/*
 * Hands out the host activity's view-model store, so a fragment can share view models with its
 * activity.
 */
package com.syteza.filemanager.fileCategory.pic

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return this.fragment.requireActivity().viewModelStore
    }
}
