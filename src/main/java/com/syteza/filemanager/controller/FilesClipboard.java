/*
 * Holds one process-wide clipboard: a synchronized set of file paths plus a Type. start clears it
 * and sets a new type, add collects paths, and getIfNotEmpty returns the instance only while paths
 * exist. Callers therefore treat null as nothing to paste. clear empties the paths but keeps the
 * type, so it can still be read after clearing.
 */
package com.syteza.filemanager.controller;

import com.syteza.filemanager.utils.AppLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FilesClipboard {
    private static FilesClipboard instance = new FilesClipboard();
    private Set<String> paths = null;
    private FilesClipboard.Type type;
    private boolean flagged = false;
    private String pendingPath = null;

    private FilesClipboard() {
        // A synchronized set lets different threads add or clear paths, and it drops duplicate
        // paths.
        this.paths = Collections.synchronizedSet(new HashSet<>());
    }

    public static FilesClipboard start(FilesClipboard.Type type) {
        getInstance().clear();
        instance.type = type;
        return instance;
    }

    public static FilesClipboard getIfNotEmpty() {
        if (instance == null) {
            return null;
        } else {
            Set<String> paths = instance.paths;
            // An empty set gives null, so callers test paste mode with a single null check.
            return paths != null && paths.size() != 0 ? instance : null;
        }
    }

    public static FilesClipboard getInstance() {
        return instance;
    }

    /**
     * Returns the live set, so changes through it affect the shared clipboard.
     */
    public final Set<String> getPaths() {
        return this.paths;
    }

    public void add(String path) {
        // Null paths are ignored.
        if (null != path) {
            this.paths.add(path);
        }

    }

    public final FilesClipboard.Type getType() {
        return this.type;
    }

    public void clear() {
        AppLogger.info("FilesClipboard", "clearClipboard....");
        if (this.paths != null) {
            this.paths.clear();
        }

        this.flagged = false;
        this.pendingPath = null;
    }

    public static enum Type {
        COPY,
        CUT,
        DECTYPT;
    }
}
