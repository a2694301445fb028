package app.storage

/**
 * Computes and caches a value lazily.
 *
 * @param T The type of the value to cache.
 */
interface LazyValue<out T>:() -> T {
    /**
     * Gets a value indicating whether the value has been computed.
     *
     * @returns *true* if the value has been computed; otherwise, *false*.
     */
    val isComputed: Boolean
}
