/*
 * Returns the caller-supplied creation extras when its producer yields non-null, otherwise the
 * hosting activity's defaults; requires an attached fragment.
 */
package com.syteza.filemanager.privacySpace

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

class ActivityCreationExtrasProducer(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val fragment: Fragment
) : Function0<CreationExtras> {

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
