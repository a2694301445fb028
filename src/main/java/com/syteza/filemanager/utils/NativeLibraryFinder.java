/*
 * Looks up a native library's file path by name through the context's class loader. It returns
 * null for a null context or an empty name.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.PathClassLoader;

public class NativeLibraryFinder {
    public static String findLibraryPath(Context context, String libraryName) {
        String libraryPath = null;
        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(libraryName)) {
            return null;
        }

        // The cast expects the context's loader to be a PathClassLoader. findLibrary returns null
        // when no library of that name is found.
        PathClassLoader loader = (PathClassLoader) context.getClassLoader();
        libraryPath = loader.findLibrary(libraryName);
        return libraryPath;
    }
}
