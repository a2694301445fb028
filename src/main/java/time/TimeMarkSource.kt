/*
 * Hands out marks that wrap elapsed-nanosecond readings from MonotonicTimeSource. markNow and read
 * both take a fresh reading.
 */
package time

/**
 * Provides time marks read from [MonotonicTimeSource].
 */
internal object TimeMarkSource {
    fun markNow(): TimeMark = read()

    fun read(): ValueTimeMark = MonotonicTimeSource.read()

    override fun toString(): String = MonotonicTimeSource.toString()

    @JvmInline
    value class ValueTimeMark(private val reading: Long) : TimeSourceMark {
        operator fun minus(other: ValueTimeMark): Long = MonotonicTimeSource.minusNanos(reading, other.reading)

        override fun minus(other: TimeSourceMark): Long {
            // Only marks from this source can be subtracted. After the type check, a smart cast
            // makes the call resolve to the ValueTimeMark overload.
            if (other !is ValueTimeMark) throw IllegalArgumentException("Subtracting or comparing time marks from different time sources is not possible: $this and $other")
            return minus(other)
        }
    }
}
