package app.storage

/**
 * A mechanism responsible for managing storage.
 */
interface StorageManager {
    /**
     * Creates a by-key function cache.
     *
     * @param P The type of the function parameter.
     * @param R The return type of the function.
     * @param computation A computation used to compute the function value for its parameter.
     *
     * @returns A memoized function.
     */
    fun <P, R>createMemoizedFunction(computation:Function1<P, R>):MemoizedFunction<P, R>

    /**
     * Creates by-key function cache that caches null values.
     *
     * @param P The type of the function parameter.
     * @param R The return type of the function.
     * @param computation A computation used to compute the function value for its parameter.
     *
     * @returns A memoized function.
     */
    fun <P, R> createMemoizedFunctionWithNullableValues(computation: Function1<P, R?>):MemoizedPredicate<P, R>

    /**
     * Creates a lazy value with handling for recursive access.
     *
     * @param T The type of the value to cache.
     * @param computable A computation to compute the value.
     * @param onRecursion A function to call if the value is accessed recursively.
     * @param postRecursionCompute A function that receives the computed value.
     *
     * @returns A lazy value.
     */
    fun <T> createRecursiveLazyValue(
        computable: () -> T, onRecursion: Function1<Boolean, T>, postRecursionCompute: ((T) -> Unit)?):LazyValue<T>

    /**
     * Creates a lazy value.
     *
     * @param T The type of the value to cache.
     * @param computation A computation used to compute the value.
     *
     * @returns A lazy value.
     */
    fun <T>createLazySupplier(computation:() -> T):LazySupplier<T>

    /**
     * Creates a lazy value.
     *
     * @param T The type of the value to cache.
     * @param computation A computation used to compute the value.
     *
     * @returns A lazy value.
     */
    fun <T>createLazyValue(computation:() -> T):LazyValue<T>

    /**
     * Creates a lazy value.
     *
     * @param T The type of the value to cache.
     * @param computation A computation used to compute the value.
     * @param onRecursion The value used if the value is accessed recursively.
     *
     * @returns A lazy value.
     */
    fun <T>createLazyValueWithDefault(computation: () -> T, onRecursion: T):LazyValue<T>

    /**
     * Creates a computing cache.
     *
     * @param K The type of keys.
     * @param V The type values.
     *
     * @returns The computing cache.
     */
    fun <K, V>createCache():ComputingCache<K, V>

    /**
     * Creates a nullable computing cache.
     *
     * @param K The type of keys.
     * @param V The type values.
     *
     * @returns The nullable computing cache.
     */
    fun <K, V>createNullableCache():NullableCache<K, V>

    /**
     * Executes a computation.
     *
     * @param T The computation return type.
     * @param computation The computation.
     *
     * @returns The value returned by *computation*.
     */
    fun <T: Any>compute(computation: () -> T):T
}
