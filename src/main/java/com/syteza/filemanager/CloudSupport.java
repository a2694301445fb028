package com.syteza.filemanager;

/**
 * The cloud drive is not offered in the smart connect mode, where the app works with the nearby
 * devices instead; the mode is read once at start (AppGlobals.initialFlag).
 */
public final class CloudSupport {

    private CloudSupport() {
    }

    public static boolean isUnsupported() {
        return Boolean.TRUE.equals(AppGlobals.initialFlag);
    }
}
