package time

/**
 * Based on [System.nanoTime].
 */
internal object MonotonicTimeSource {

    /**
     * Captured once at object initialization, so every reading is relative to the same origin and
     * stays small compared to raw nanoTime values.
     */
    private val startNanos: Long = System.nanoTime()

    /** Returns nanoseconds elapsed since [startNanos] was taken. */
    private fun elapsedNanos(): Long = System.nanoTime() - startNanos

    fun read(): TimeMarkSource.ValueTimeMark = TimeMarkSource.ValueTimeMark(elapsedNanos())

    override fun toString(): String = "TimeSource(System.nanoTime())"

    fun minusNanos(one: Long, another: Long): Long = differenceNanos(one, another)
}
