package app.math

/**
 * Exposes operations for rounding floating-point values to whole numbers.
 */
class RoundingUtils private constructor() : RoundingHelper() {
    companion object {
        /**
         * Rounds the provided [Float] value.
         *
         * @param value The float to round.
         *
         * @returns The closest whole number to *value*. Ties are rounded
         * towards positive infinity.
         *
         * @throws IllegalArgumentException if *value* is `NaN`.
         */
        @JvmStatic
        fun roundFloat(value: Float): Int {
            // Delegates to the helper, so the NaN check and the tie rule there apply here too:
            // 2.5f gives 3 and -2.5f gives -2.
            return RoundingHelper.roundFloat(value)
        }

        /**
         * Rounds the provided [Double] value.
         *
         * @param value The value to round.
         *
         * @returns The closest whole number to *value*. Ties are rounded
         * towards positive infinity.
         *
         * @throws IllegalArgumentException if *value* is `NaN`.
         */
        @JvmStatic
        fun roundDouble(value: Double): Long {
            // Values beyond the Long range come back clamped to Long.MAX_VALUE or Long.MIN_VALUE
            // rather than throwing.
            return RoundingHelper.roundDouble(value)
        }
    }
}
