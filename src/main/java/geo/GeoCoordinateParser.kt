package geo

/**
 * Turns an EXIF GPS coordinate, three rationals "degrees/1,minutes/1,seconds/100", into decimal
 * degrees. A reference of "S" or "W" makes the value negative.
 */
object GeoCoordinateParser {

    fun parse(rational: String?, ref: String?): Double {
        if (rational.isNullOrBlank()) return 0.0
        val parts = rational.split(",")
        var result = 0.0
        var divisor = 1.0
        for (part in parts.take(3)) {
            result += toDouble(part.trim()) / divisor
            divisor *= 60.0
        }
        return if (ref.equals("S", true) || ref.equals("W", true)) -result else result
    }

    private fun toDouble(rational: String): Double {
        val slash = rational.indexOf('/')
        if (slash < 0) return rational.toDoubleOrNull() ?: 0.0
        val numerator = rational.substring(0, slash).toDoubleOrNull() ?: return 0.0
        val denominator = rational.substring(slash + 1).toDoubleOrNull() ?: return 0.0
        return if (denominator == 0.0) 0.0 else numerator / denominator
    }
}
