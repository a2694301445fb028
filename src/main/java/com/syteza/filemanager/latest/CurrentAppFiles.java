/*
 * Holds one process-wide list of AppFile objects as static state shared by every caller;
 * getAppFiles never returns null.
 */
package com.syteza.filemanager.latest;

import com.syteza.filemanager.absstorage.AppFile;

import java.util.ArrayList;
import java.util.List;

public class CurrentAppFiles {
    public static List<AppFile> appFiles = new ArrayList<>();

    public static void clear() {

        appFiles.clear();
    }

    public static void setAppFiles(List<AppFile> currentAppFiles) {
        // Stores the caller's list itself, so clear() later empties that same list.
        appFiles = currentAppFiles == null ? new ArrayList<>() : currentAppFiles;
    }

    public static List<AppFile> getAppFiles() {
        List<AppFile> appFiles = CurrentAppFiles.appFiles;
        appFiles = appFiles == null ? new ArrayList<>() : appFiles;
        CurrentAppFiles.appFiles = appFiles;
        return appFiles;
    }

}
