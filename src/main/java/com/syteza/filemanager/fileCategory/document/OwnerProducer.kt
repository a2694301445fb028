package com.syteza.filemanager.fileCategory.document

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Producer for ViewModelStoreOwner from the viewModels delegate.
 */
class OwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
