package app.storage

/**
 * Computes and caches function values lazily.
 *
 * @param P The type of the function parameter.
 * @param R The return type of the function.
 */
interface MemoizedPredicate<P, R>:Function1<P, R> {
    /**
     * Tests the given function parameter.
     *
     * @param value The function parameter.
     */
    fun test(value: P): Boolean
}
