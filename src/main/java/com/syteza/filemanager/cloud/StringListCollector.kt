package com.syteza.filemanager.cloud

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted list to the fragment in the collecting coroutine.
 */
private class StringListCollector(
    private val fragment: SearchContentFragment,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        fragment.collectList(value)
    }
}
