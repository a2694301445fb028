package app.storage

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A [kotlin.reflect.jvm.internal.impl.storage.SimpleLock] that is cancellable
 * while waiting to be locked.
 *
 * Waiting for the lock to be released is aborted if the current thread is
 * interrupted.
 *
 * @property checkCancelled The routine run between attempts to lock.
 * @property interruptedExceptionHandler The handler that will be called if an
 * [InterruptedException] is thrown attempting to lock.
 */
class LockWithCancel(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler:(InterruptedException) -> Unit
):LockWrapper(lock) {
    /**
     * Uses a fresh ReentrantLock, so the same thread can lock again without blocking.
     */
    constructor(
        checkCancelled:Runnable,
        interruptedExceptionHandler:(InterruptedException) -> Unit
    ):this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    override fun lock() {
        try {
            while (true) {
                // Waits in 50 ms slices so the cancellation check runs at least every 50 ms while
                // the lock is held elsewhere.
                if (lock.tryLock(50, TimeUnit.MILLISECONDS)) break
                // This may throw to abort the wait, and in that case the lock is not held.
                checkCancelled.run()
            }
        } catch (e:InterruptedException) {
            // If the handler returns normally, lock() returns without the lock held, so the caller
            // must not unlock.
            interruptedExceptionHandler(e)
        }
    }
}
