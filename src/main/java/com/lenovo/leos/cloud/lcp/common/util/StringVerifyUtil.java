package com.lenovo.leos.cloud.lcp.common.util;

/**
 * Checks on strings that are about to become parts of a path.
 */
public class StringVerifyUtil {

    /**
     * The string itself, or "" for null, so a path part is never null.
     */
    public static String verifyNonNullString(String str) {
        return str == null ? "" : str;
    }
}
