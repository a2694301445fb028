/*
 * Caches one accessor per key in a concurrent map, creates entries on demand through b(), and
 * closes them in bulk through a(). Entries hold the creator's next accessor, and a() invokes each
 * one to reach the object it closes.
 */
package org.kodein.di.bindings

import java.util.concurrent.ConcurrentHashMap

public class s_2 : q_2() {

    /**
     * Values are accessor functions, not the objects, so each lookup calls invoke().
     */
    private val a: MutableMap<Any, () -> Any?> = ConcurrentHashMap()

    private val b: Any? = Any()

    /**
     * The map is copied and cleared under the lock, then each accessor runs outside it, and
     * results that are ScopeCloseable are closed.
     */
    override fun a() {
        val lock = b
        val bindings: List<() -> Any?> = if (lock == null) {
            a.values.toList().also { a.clear() }
        } else {
            synchronized(lock) {
                a.values.toList().also { a.clear() }
            }
        }
        bindings.forEach { value ->
            val ret = value.invoke()
            (ret as? ScopeCloseable)?.close()
        }
    }

    override fun b(key: Any, locked: Boolean, creator: () -> Reference<Any>): Any? {
        // Only locked calls synchronize on b; unlocked calls create without it.
        val lock = if (locked) b else null
        // Looked up once without the lock, then again under it before creating
        return a[key]?.invoke() ?: if (lock == null) {
            a[key]?.invoke() ?: creator().let { created ->
                val value = created.current
                // The map keeps created.next, not the value, so later lookups go through that
                // accessor.
                a[key] = created.next
                value
            }
        } else {
            synchronized(lock) {
                a[key]?.invoke() ?: creator().let { created ->
                    val value = created.current
                    a[key] = created.next
                    value
                }
            }
        }
    }
}
