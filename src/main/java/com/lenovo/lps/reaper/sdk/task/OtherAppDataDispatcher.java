package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;

/**
 * Finds the event files that other apps left in this app's shared data folder.
 */
class OtherAppDataDispatcher {

    /**
     * The event files in the other-app data folder, empty when there is none.
     */
    File[] findDataFiles() {
        String path = ServerConfigStorage.getInstance().getOtherAppDataPath();
        if (path == null) {
            return new File[0];
        }
        File[] files = new File(path).listFiles(new DispatchOtherAppDataTask(this));
        if (files == null) {
            return new File[0];
        }
        Logger.debug("OtherAppDataDispatcher", files.length + " data file(s) under " + path);
        return files;
    }
}
