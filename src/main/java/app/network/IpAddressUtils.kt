/*
 * Validates dotted IPv4 strings and parses a "start-end" range that follows an '=' into a
 * two-element LongArray. Both are stateless helpers on a singleton object.
 */
package app.network

import java.util.regex.Pattern

object IpAddressUtils {
    fun isValidIp(ip: String): Boolean {
        val pattern = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])" +
                "\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)" +
                "\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)" +
                "\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$"
        return Pattern.compile(pattern).matcher(ip).matches()
    }

    // Parses the "start-end" part after '='; a missing start or end becomes 0.
    fun parseRange(value: String): LongArray {
        // With no '=', indexOf gives -1, so the whole string is used.
        var range = value.substring(value.indexOf("=") + 1)
        val result = LongArray(2)
        if (range.contains("-")) {
            range = if (range.startsWith("-")) {
                "0$range"
            } else if (range.endsWith("-")) {
                "${range}0"
            } else {
                range
            }
            // For example, "bytes=100-" becomes "100-0" and yields [100, 0]. Input with no dash
            // returns [0, 0].
            val parts = range.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            result[0] = parts[0].toLong()
            result[1] = parts[1].toLong()
        }
        return result
    }
}
