/*
 * Extension helpers that launch a coroutine tied to a lifecycle and run the suspend block each
 * time that lifecycle reaches minActiveState. The block is cancelled when the lifecycle drops
 * below that state, and the outer coroutine ends when the lifecycle is destroyed.
 */
package com.syteza.filemanager.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun Fragment.launchAndRepeatWithViewLifecycle(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
) {
    // Uses the fragment's view lifecycle, not the fragment's own, so this must be called while the
    // view exists; otherwise viewLifecycleOwner throws.
    viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState, block)
    }
}

fun FragmentActivity.launchAndRepeatWithViewLifecycle(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit
) {
    // The activity variant follows the activity's own lifecycle.
    lifecycleScope.launch {
        lifecycle.repeatOnLifecycle(minActiveState, block)
    }
}
