/*
 * Supplies view-model creation extras: the given producer's result if one was passed, otherwise
 * the host activity's default extras.
 */
package com.syteza.filemanager.remoteDevice

internal class ActivityViewModelExtrasProducer(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val fragment: androidx.fragment.app.Fragment):
    () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
