/*
 * Hands back the host activity's default view-model factory, so view models built through it are
 * created by the activity.
 */
package com.syteza.filemanager.remoteDevice

internal class ActivityViewModelFactoryProducer(private val fragment: androidx.fragment.app.Fragment):
    () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
