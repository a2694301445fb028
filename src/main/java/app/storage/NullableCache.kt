package app.storage

/**
 * Provides mapping of arbitrary keys to values that may be null. A null
 * that was computed is kept like any other value, so it is not computed
 * again.
 *
 * @param K The type of the keys.
 * @param V The type of the values, nullable.
 */
interface NullableCache<K, V> {
    /**
     * Returns the value associated with the specified key, null included.
     * If no value was computed for the key yet, the key/value pair is added
     * using the supplied value creation function.
     *
     * @param key The key to find the value for.
     * @param computation A function used to create and cache the value
     * if it does not already exist.
     *
     * @returns The value for *key*.
     */
    fun getOrCompute(key:K, computation:() -> V):V
}
