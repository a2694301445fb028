/*
 * Compares two strings so that embedded digit runs are weighed as numbers: one index walks each
 * string, equal digit runs and equal characters are skipped together, and the first difference
 * decides.
 */
package com.syteza.filemanager.sort

object NaturalOrderComparator {
    @JvmStatic
    fun compare(string: String, anotherString: String): Int {
        val s1Len = string.length
        val s2Len = anotherString.length
        var s1Index = 0
        var s2Index = 0
        while (s1Index < s1Len && s2Index < s2Len) {
            val char1 = string[s1Index]
            val char2 = anotherString[s2Index]
            if (Character.isDigit(char1) && Character.isDigit(char2)) {
                // Digit runs are compared as numbers: a longer run is the larger number
                val int1 = takeDigits(s1Index, string)
                val int2 = takeDigits(s2Index, anotherString)
                if (int1 != int2) {
                    val len1 = int1.length
                    val len2 = int2.length
                    // "file12" vs "file9": run lengths 2 and 1 return 1, so file12 sorts later;
                    // equal lengths "25" vs "23" give '5' - '3' = 2.
                    return if (len1 != len2) {
                        len1 - len2
                    } else {
                        int1.compareTo(int2)
                    }
                }
                s1Index += int1.length
                s2Index += int2.length
            } else if (Character.isDigit(char1) && !Character.isDigit(char2)) {
                val digit1 = takeDigits(s1Index, string)
                // A digit facing a non-digit counts as '0': against 'a' this gives 48 - 97 = -49,
                // so numbers sort before letters.
                return if (digit1.length == 1) {
                    '0'.compareTo(char2)
                } else {
                    '0'.compareTo(char2)
                }
            } else if (!Character.isDigit(char1) && Character.isDigit(char2)) {
                val digit2 = takeDigits(s2Index, anotherString)
                return if (digit2.length == 1) {
                    char1.compareTo('0')
                } else {
                    char1.compareTo('0')
                }
            } else {
                if (char1.toString() != char2.toString()) {
                    // UTF-16 code difference, so case matters: 'B' - 'a' is -31.
                    return char1 - char2
                }
                s1Index++
                s2Index++
            }
        }
        // One string ran out with no difference found: the shorter sorts first, and equal strings
        // give 0.
        return s1Len - s2Len
    }

    /**
     * Gathers consecutive digits from start; callers pass a digit position, so the result is never
     * empty.
     */
    private fun takeDigits(start: Int, str: String): String {
        var i = start
        var digits = ""
        val len = str.length
        while (i < len) {
            val char = str[i]
            if (!Character.isDigit(char)) {
                break
            }
            digits += char
            i++
        }
        return digits
    }
}
