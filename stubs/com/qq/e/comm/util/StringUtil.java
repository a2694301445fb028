/*
 * Stand-in for StringUtil of the GDT ad SDK (com.qq.e.comm.util), which no registry serves:
 * only the emptiness check that the tree's request class calls.
 */
package com.qq.e.comm.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
