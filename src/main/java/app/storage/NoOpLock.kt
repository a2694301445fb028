/*
 * SimpleLock whose lock and unlock do nothing, giving no mutual exclusion.
 */
package app.storage

import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

/**
 * A no-op [SimpleLock].
 */
object NoOpLock:SimpleLock {
    override fun lock() {
    }
    override fun unlock() {
    }
}
