/*
 * Compares file names in natural order: digit runs are compared as whole numbers and other
 * characters by char code. Both indices advance together because matched digit runs are identical
 * strings. The loop returns at the first difference; if none is found, it compares the lengths.
 */
package com.syteza.filemanager.sort

object NameCompare {
        /**
         * 借鉴String的compactTo方法. 针对文件名中文排序的方式
         * 连续数字按数值位数及大小比较
         * @param string
         * @param anotherString
         * @return int
         */
        @JvmStatic
        fun compareTo(string: String, anotherString: String): Int {

            val len1 = string.length
            val len2 = anotherString.length

            var k1 = 0
            var k2 = 0

            var cur1: String
            var cur2: String
            var c1: Char
            var c2: Char

            while (k1 < len1 && k2 < len2) {
                c1 = string[k1]
                c2 = anotherString[k2]

                if (c1.isDigit() && c2.isDigit()) {
                    /**
                     * 纯数字
                     */
                    cur1 = continuousDigitString(k1, string)
                    cur2 = continuousDigitString(k2, anotherString)

                    if (cur1 != cur2) {
                        val len1 = cur1.length
                        val len2 = cur2.length

                        // A longer run counts as larger, leading zeros included: "file10" vs
                        // "file9" gives 2 - 1 = 1, and "007" vs "7" gives 3 - 1 = 2.
                        return if (len1 != len2) {
                            len1 - len2
                        } else {
                            // For equal-length ASCII digit runs, string order matches numeric
                            // order: "12" vs "19" gives '2' - '9' = -7.
                            cur1.compareTo(cur2)
                        }
                    }

                    k1 += cur1.length
                    k2 += cur2.length

                } else if (c1.isDigit() && !c2.isDigit()) {
                    // 如果data1为数字, data2为字符串
                    cur1 = continuousDigitString(k1, string)

                    // A single digit is compared as a character. A longer run is compared as '0',
                    // so it falls on the same side of c2 as any digit: "12a" sorts before "b".
                    return if (cur1.length == 1) {
                        cur1.compareTo(c2.toString())
                    } else {
                        '0' - c2
                    }


                } else if (!c1.isDigit() && c2.isDigit()) {
                    // 如果data1为字符串, data2为数字
                    cur2 = continuousDigitString(k2, anotherString)

                    // Mirrors the branch above with the sides swapped, so a multi-digit run again
                    // acts as '0'.
                    return if (cur2.length == 1) {
                        c1.toString().compareTo(cur2)
                    } else {
                        c1 - '0'
                    }


                } else if (c1.toString() != c2.toString()) {
                    // String 类型直接比较
                    return c1 - c2


                } else {
                    // Reached only for equal non-digit characters; differing ones already returned
                    // c1 - c2, so case matters and 'B' sorts before 'a'.
                    k1++
                    k2++
                }
            }

            // Reached when one name is a prefix of the other: "abc" vs "abcd" gives -1, and
            // identical names give 0.
            return len1 - len2
        }

        /**
         * Collects digits from start up to the first non-digit or the end, giving an empty string
         * if start is not a digit.
         */
        private fun continuousDigitString(start: Int, string: String): String {

            var len = string.length
            var result = ""

            for (k in start until len) {
                val c = string[k]

                if (c.isDigit()) {
                    result += c
                } else {
                    break
                }
            }
            return result
        }
    }
