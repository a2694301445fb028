/*
 * Returns the host activity's view-model store, so view models obtained through it are shared with
 * the activity.
 */
package com.syteza.filemanager.remoteDevice

internal class ActivityViewModelStoreProducer(private val fragment: androidx.fragment.app.Fragment):
    () -> androidx.lifecycle.ViewModelStore {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
