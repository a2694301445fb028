package app.storage

/**
 * Computes and caches a value lazily.
 *
 * @param T The type of the value to cache.
 */
interface LazySupplier<out T>:() -> T
