package app.storage

/**
 * Computes and caches function values lazily.
 *
 * @param P The type of the function parameter.
 * @param R The return type of the function.
 */
interface MemoizedFunction<P, R>:Function1<P, R>
