/*
 * Keeps one process-wide list of AppFile in static state, so one screen can store files and
 * another, such as ShowAllQuickEntryActivity, reads that same list reference. Both accessors turn
 * null into a new empty list.
 */
package com.syteza.filemanager.latest;

import com.syteza.filemanager.absstorage.AppFile;

import java.util.ArrayList;
import java.util.List;

public class LatestFileCache {
    public static List<AppFile> files = new ArrayList<>();


    public static List<AppFile> getFiles() {
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }

    public static void setFiles(List<AppFile> files) {
        if (files == null) {
            LatestFileCache.files = new ArrayList<>();
        } else {
            LatestFileCache.files = files;
        }
    }
}
