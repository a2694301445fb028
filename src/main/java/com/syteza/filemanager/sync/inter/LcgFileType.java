/*
 * Kinds of entry a file can be, with an int lookup that reverses the ordinal.
 */
package com.syteza.filemanager.sync.inter;

public enum LcgFileType {
    DIRECTORY,
    IMAGE,
    VIDEO,
    AUDIO,
    FILE,
    APK,
    NONE;

    /**
     * Maps an ordinal back to its constant, so 4 gives FILE; NONE's own ordinal 6 and any
     * out-of-range value such as -1 fall through to NONE.
     */
    public static LcgFileType valueOf(int ordinal) {
        LcgFileType type;
        if (ordinal == DIRECTORY.ordinal()) {
            type = DIRECTORY;
        } else if (ordinal == IMAGE.ordinal()) {
            type = IMAGE;
        } else if (ordinal == VIDEO.ordinal()) {
            type = VIDEO;
        } else if (ordinal == FILE.ordinal()) {
            type = FILE;
        } else if (ordinal == APK.ordinal()) {
            type = APK;
        } else if (ordinal == AUDIO.ordinal()) {
            type = AUDIO;
        } else {
            type = NONE;
        }

        return type;
    }
}
