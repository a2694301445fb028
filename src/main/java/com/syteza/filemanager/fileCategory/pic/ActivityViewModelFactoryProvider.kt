/*
 * Looks up the host activity's default view-model factory on each invocation; requireActivity
 * throws if the fragment is detached.
 */
package com.syteza.filemanager.fileCategory.pic

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return this.fragment.requireActivity().defaultViewModelProviderFactory
    }
}
