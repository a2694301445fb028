/*
 * Gives the hosting activity's default ViewModel factory on each invocation; requireActivity
 * throws if the fragment has no activity.
 */
package com.syteza.filemanager.privacySpace

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

class ActivityViewModelFactoryProducer(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
