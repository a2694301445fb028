package app.math

/**
 * Exposes operations for rounding floating-point values to whole numbers.
 */
open class RoundingHelper protected constructor() : RoundingBase() {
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
        fun roundFloat(value:Float):Int {
            // Math.round would quietly return 0 for NaN, so it is rejected here instead.
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Math.round(Float) already returns an Int, and values beyond that range are clamped
            // to Int.MAX_VALUE or Int.MIN_VALUE.
            return java.lang.Math.round(value).toInt()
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
        fun roundDouble(value:Double):Long {
            // Math.round(Double) would return 0L for NaN, so it is rejected explicitly.
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Ties go up, so -0.5 rounds to 0 and 0.5 rounds to 1.
            return java.lang.Math.round(value)
        }
    }
}
