/*
 * Forwards each emitted edit flag to the fragment: true enters edit mode and false exits it, with
 * repeated values calling again.
 */
package com.syteza.filemanager.fileCategory.other

import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理编辑态变化：进入或退出编辑模式。
 */
internal class EditStateCollector(
    private val fragment: LocalOtherCategoryFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            fragment.enterEditMode()
        } else {
            fragment.exitEditMode()
        }
    }
}
