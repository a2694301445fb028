/*
 * Reversibly scrambles text. encode turns the UTF-8 bytes into letters A to P, one per 4-bit
 * nibble, after the prefix "EM01", and interleaves bytes taken from the two ends of the array.
 * decode undoes exactly that order. Because decode passes input without the "EM" mark through
 * unchanged, plain and encoded values can share one field.
 */
package com.lenovo.lsf.lds;

import java.io.UnsupportedEncodingException;

public class LDSCodecV1 {
    private static final String VERSION = "01";
    private static final String MARK = "EM";
    
    private static final char[] FOUR_BIT_CHAR_DIC = new char[] {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P'};
    
    private LDSCodecV1() {
    }
    
    private static void appendByteChar(StringBuilder result, byte b) {
        // Masks to 0..255 first so that negative bytes index the table correctly; the high nibble
        // comes first, e.g. 0x61 becomes "GB".
        int i = b & 0xff;
        result.append(FOUR_BIT_CHAR_DIC[i >> 4]);
        result.append(FOUR_BIT_CHAR_DIC[i & 0xf]);
    }
    
    public static String decode(final String source)
            throws UnsupportedEncodingException {
        // A null, too-short or unmarked string is returned as is. "EM01" alone decodes to "", and
        // any other version after "EM" throws UnsupportedEncodingException.
        if (source == null || source.length() < 4
                || !source.startsWith(MARK)) {
            return source;
        } else if (source.length() == 4) {
            return "";
        }

        String version = source.substring(2, 4);
        if (!VERSION.equals(version)) {
            throw new UnsupportedEncodingException("Bad EM version :" + version);
        }

        // getCharAt takes a byte index, not a char index: byte k is read from chars 2k and 2k+1. A
        // trailing unpaired char is ignored because of the integer division.
        char[] chs = source.substring(4).toCharArray();
        byte[] byteSource = new byte[chs.length / 2];
        for (int i = 0; i < byteSource.length / 2; i++) {
            byteSource[i] = getCharAt(chs, 2 * i + 1);
            byteSource[byteSource.length - i - 1] = getCharAt(chs, 2 * i);
        }

        if (byteSource.length % 2 != 0) {
            byteSource[byteSource.length / 2] = getCharAt(chs,
                    byteSource.length - 1);
        }
        String result = new String(byteSource, "UTF-8");
        return result;
    }

    public static String encode(final String source)
            throws UnsupportedEncodingException {
        if (source == null || source.isEmpty()) {
            return source;
        }
        StringBuilder result = new StringBuilder();
        result.append(MARK);
        result.append(VERSION);
        byte[] byteSource = source.getBytes("UTF-8");
        int len = byteSource.length;
        // Output order is last, first, second-last, second and so on; with an odd count the middle
        // byte goes last. Example: "abc" (0x61 0x62 0x63) encodes to "EM01GDGBGC".
        for (int i = 0; i < len / 2; i++) {
            appendByteChar(result, byteSource[len - i - 1]);
            appendByteChar(result, byteSource[i]);
        }
        if (len % 2 != 0) {
            appendByteChar(result, byteSource[len / 2]);
        }
        return result.toString();
    }

    private static byte getCharAt(final char[] chs, final int i) {
        return (byte) (((chs[i * 2] - FOUR_BIT_CHAR_DIC[0]) << 4) + (chs[i * 2 + 1] - FOUR_BIT_CHAR_DIC[0]));
    }
}
