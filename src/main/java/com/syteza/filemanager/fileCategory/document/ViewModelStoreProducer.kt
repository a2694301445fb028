/*
 * Returns the ViewModelStore of the lazily resolved owner.
 */
package com.syteza.filemanager.fileCategory.document

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** Producer for ViewModelStore from the viewModels delegate. */
class ViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The first call forces the Lazy owner, and later calls reuse that same owner's store.
        return ownerDelegate.value.viewModelStore
    }
}
