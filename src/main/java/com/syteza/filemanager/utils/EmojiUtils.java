/*
 * Classifies a pair of UTF-16 chars as emoji: a surrogate pair is combined into a code point and
 * tested against one range, while any other first char is tested against fixed BMP ranges and
 * values, or accepted when the second char is U+20E3.
 */
package com.syteza.filemanager.utils;

public class EmojiUtils {

    public static boolean isEmojiPair(char high, char low) {
        boolean result = false;
        if (0xD800 <= high && high <= 0xDBFF) {
            // Example: 0xD83D and 0xDE00 give 0x10000 + 0x3D*0x400 + 0x200 = 0x1F600, which lies
            // inside the range.
            int uc = 0x10000 + (high - 0xD800) * 0x400 + (low - 0xDC00);
            result = 0x1D000 <= uc && uc <= 0x1F77F;
        } else {
            result = (high >= 0x2100 && high <= 0x27FF && high != 0x263b) ||
                    (high >= 0x2B05 && high <= 0x2B07) || (high >= 0x2934 && high <= 0x2935) ||
                    (high >= 0x3297 && high <= 0x3299) ||
                    high == 0xa9 || high == 0xae || high == 0x303d || high == 0x3030 ||
                    high == 0x2b55 || high == 0x2b1c || high == 0x2b1b ||
                    high == 0x2b50 || high == 0x231a;

            if (!result && low == 0x20e3) {
                result = true;
            }
        }

        return result;
    }
}
