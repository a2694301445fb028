package com.syteza.filemanager.utils;

import com.syteza.filemanager.absstorage.IStorage;

import java.io.File;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isEmptyOrNull(String str) {
        return isEmpty(str);
    }

    /**
     * True when the name holds only CJK ideographs (U+4E00..U+9FA5), ASCII letters and digits.
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9]*$");
    }

    /**
     * True when the text has at least one character that is not white space.
     */
    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }

    /**
     * True when the name is one of {@link IStorage.Name}, so that valueOf accepts it.
     */
    public static boolean isStorageName(String name) {
        if (isEmpty(name)) {
            return false;
        }
        for (IStorage.Name value : IStorage.Name.values()) {
            if (value.name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two paths, ignoring a trailing separator. Two null paths are the same.
     */
    public static boolean isSamePath(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return path1 == path2;
        }
        return trimSeparator(path1).equals(trimSeparator(path2));
    }

    private static String trimSeparator(String path) {
        String result = path;
        while (result.length() > 1 && result.endsWith(File.separator)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
