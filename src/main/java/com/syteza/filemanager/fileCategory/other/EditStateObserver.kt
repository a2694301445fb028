/*
 * Runs the block from owner.editStateCollector() each time the fragment's view lifecycle reaches
 * state, and cancels it below that; this suspends until the view is destroyed.
 */
package com.syteza.filemanager.fileCategory.other

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * 用当前 Fragment 的 view 生命周期订阅编辑态。
 */
internal suspend fun Fragment.observeEditState(
    state: Lifecycle.State,
    owner: LocalOtherCategoryFragment
) {
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(
        state,
        owner.editStateCollector()
    )
}
