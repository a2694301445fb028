package app.storage

/**
 * Provides mapping of arbitrary keys to values.
 *
 * @param K The type of the keys.
 * @param V The type of the values.
 */
interface ComputingCache<K, V> {
    /**
     * Returns the value associated with the specified key. If the value
     * doesn't already exist, the key/value pair is added to the map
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
