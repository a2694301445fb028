/*
 * Turns each emitted Boolean into a mode switch on the fragment: true enters edit mode, false
 * leaves it.
 */
package com.syteza.filemanager.fileCategory.document

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for edit state.
 */
internal class StateCollector(
    private val fragment: LocalDocumentCategoryFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) fragment.enterEditMode() else fragment.exitEditMode()
    }
}
