/*
 * Ways to settle a name clash; LcgFile entries default to SKIP.
 */
package com.syteza.filemanager.sync.utils;

public enum ConflictStrategy {
    SKIP,
    RENAME,
    COVER;
}
