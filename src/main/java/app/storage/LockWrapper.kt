package app.storage

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.storage.SimpleLock

/**
 * A [SimpleLock] that delegates to a compatible lock
 * implementation.
 *
 * @property lock The lock.
 */
open class LockWrapper(
    protected val lock:Lock = ReentrantLock()
):SimpleLock {
    override fun lock() {
        // Blocks until the lock is acquired and ignores interrupts.
        lock.lock()
    }
    /**
     * Must be called only by the thread that holds the lock, or the JDK lock throws.
     */
    override fun unlock() {
        lock.unlock()
    }
}
