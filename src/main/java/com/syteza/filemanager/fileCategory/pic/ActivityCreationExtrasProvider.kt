/*
 * Supplies view-model creation extras, using the optional producer's result and falling back to
 * the host activity's defaults when the producer is absent or returns null.
 */
package com.syteza.filemanager.fileCategory.pic

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val fragment: Fragment
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        var creationExtras: CreationExtras?
        if (this.extrasProducer != null) {
            creationExtras = this.extrasProducer.invoke()
            if (creationExtras != null) {
                return creationExtras
            }
        }

        // Throws unless the fragment is attached to an activity.
        creationExtras = this.fragment.requireActivity().defaultViewModelCreationExtras
        return creationExtras
    }
}
