/*
 * Converts text to lowercase, toneless pinyin with ü written as v. Both ends are first trimmed of
 * any char at or below a space. Then each CJK ideograph becomes its first reading, and other chars
 * pass through unchanged, so " 张三 " gives "zhangsan".
 */
package com.syteza.filemanager.faceCluster.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

object PinyinConverter {
    fun toPinyin(inputString: String): String {
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        format.vCharType = HanyuPinyinVCharType.WITH_V

        // 处理字符串的两端空格
        var startIndex = 0
        // Empty input gives endIndex -1, so the loop is skipped and the result is empty; all-blank
        // input runs startIndex past endIndex and also yields an empty string.
        var endIndex = inputString.length - 1
        var trimmingStartSpace = true

        while (startIndex <= endIndex) {
            val currentChar = if (trimmingStartSpace) inputString[startIndex] else inputString[endIndex]
            val isSpace = currentChar <= ' '  // 表示空格字符

            // 控制空格去除逻辑
            if (trimmingStartSpace) {
                if (!isSpace) {
                    trimmingStartSpace = false
                } else {
                    startIndex++
                }
                continue
            }

            if (!isSpace) {
                break
            }
            endIndex--
        }

        // 获取去除两端空格后的字符串
        val trimmedString = inputString.subSequence(startIndex, endIndex + 1).toString()

        // 生成拼音
        var pinyin = ""
        try {
            trimmedString.toCharArray().forEach { c ->
                if (c.toString().matches(Regex("[\\u4E00-\\u9FA5]+"))) {
                    val pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format)
                    if (pinyinArray != null) {
                        // Polyphonic characters take their first listed reading, and a character
                        // with no reading is dropped.
                        pinyin += pinyinArray[0]
                    }
                } else {
                    pinyin += c
                }
            }
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            // On this exception, the pinyin built so far is returned.
            e.printStackTrace()
        }
        return pinyin
    }
}
