package com.syteza.filemanager.utils

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Runs suspending blocks one at a time: a block waits until the one started before it has
 * finished.
 */
class SingleRunner {
    private val mutex = Mutex()

    suspend fun <T> runExclusive(block: suspend () -> T): T = mutex.withLock { block() }
}
