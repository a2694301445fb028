package time

/**
 * A point in time read from a time source.
 */
internal interface TimeMark

/**
 * A time mark that can be subtracted from another mark of the same source, giving nanoseconds.
 */
internal interface TimeSourceMark : TimeMark {
    operator fun minus(other: TimeSourceMark): Long
}

/**
 * one - another in nanoseconds; a difference that does not fit in a Long stays at the Long
 * bound of its sign instead of wrapping around.
 */
internal fun differenceNanos(one: Long, another: Long): Long {
    val result = one - another
    // Overflow happened when the operands have different signs and the result's sign differs
    // from one's.
    if (((one xor another) and (one xor result)) < 0) {
        return if (one < 0) Long.MIN_VALUE else Long.MAX_VALUE
    }
    return result
}
