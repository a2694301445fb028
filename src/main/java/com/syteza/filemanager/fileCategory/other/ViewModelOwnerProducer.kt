/*
 * Wraps an owner-producing function; each call runs it again without caching.
 */
package com.syteza.filemanager.fileCategory.other

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
