/*
 * Lets a flow of delete models be collected straight into the fragment: each emitted value is
 * passed to collectState.
 */
package com.syteza.filemanager.cloud

import com.syteza.filemanager.cloud.model.CloudViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class CloudStateCollector(
    private val fragment: SearchContentFragment,
) : FlowCollector<CloudViewModel.DeleteModel> {
    override suspend fun emit(value: CloudViewModel.DeleteModel) {
        fragment.collectState(value)
    }
}
